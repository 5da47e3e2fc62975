/*
 * Checks get_ts_from_jar against the packaged test jar holding the demo suites, and that an
 * unreadable jar yields an exception naming it.
 */
package com.pridetia.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XMLGenTest {

    /**
     * Also read by DispatcherTest.
     */
    public static final String JAR = "target/dispatcher-1.0-tests.jar";

    @org.junit.Test
    public void readsEveryTestOfTheJar() {
        List<String> read = new ArrayList<String>();
        for (Test t : XMLGen.get_ts_from_jar(JAR, "com.pridetia.testsuites").getAllTest()) {
            read.add(t.getQName().replace("com.pridetia.testsuites.demo.", "") + " " + t.isIgnore + " " + t.getAttr());
        }
        // Sorting removes the dependence on jar entry order and reflection order.
        Collections.sort(read);
        assertEquals("[mms.Mms_Send#testReceive false [],"
                + " mms.Mms_Send#testSend false [NONE_OR_ONE, CU, NONE_OR_ANY, NONE_OR_ANY, FWD],"
                + " phone.Call_Basic_Stress#testDial false [ONE_SD, DEPENDS, CM, ANY, NONE],"
                + " phone.Call_Basic_Stress#testHangUp true []]", read.toString());
        // The narrower package finds only Mms_Send's two tests.
        assertEquals(2, XMLGen.get_ts_from_jar(JAR, "com.pridetia.testsuites.demo.mms").getAllTest().size());
    }

    @org.junit.Test
    public void namesAJarItCannotRead() {
        assertTrue(assertThrows(IllegalStateException.class, () -> XMLGen.get_ts_from_jar("missing.jar", "com"))
                .getMessage().contains("missing.jar"));
    }
}
