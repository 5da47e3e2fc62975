/*
 * Two empty demo tests: testSend with an @Attribute giving SIM and resource types, testReceive
 * with none.
 */
package com.pridetia.testsuites.demo.mms;

import com.pridetia.common.Attribute;

import org.junit.Test;

public class Mms_Send {

    @Test
    @Attribute(priority = Attribute.Priority.P1, sim_all = Attribute.SIMType.CU, otherRes = Attribute.ResType.FWD)
    public void testSend() {
    }

    @Test
    public void testReceive() {
    }
}
