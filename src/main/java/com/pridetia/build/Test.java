package com.pridetia.build;

import java.util.List;

/**
 * @ClassName: Test
 * @Description: one test method of the suite
 *
 */
public class Test {

    public boolean isIgnore;

    private final String qName;

    private final List<String> attr;

    public Test(final String qName, final boolean isIgnore, final List<String> attr) {
        this.qName = qName;
        this.isIgnore = isIgnore;
        this.attr = attr;
    }

    public String getQName() {
        return qName;
    }

    /** empty without @Attribute, else its extSD, sim_all, sim1, sim2, otherRes */
    public List<String> getAttr() {
        return attr;
    }
}
