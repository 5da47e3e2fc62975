package com.pridetia.build;

import java.util.List;

/**
 * @ClassName: TS
 * @Description: a test suite
 *
 */
public class TS {

    private final List<Test> allTest;

    public TS(final List<Test> allTest) {
        this.allTest = allTest;
    }

    public List<Test> getAllTest() {
        return allTest;
    }
}
