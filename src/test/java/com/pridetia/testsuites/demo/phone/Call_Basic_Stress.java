/*
 * Two empty demo tests: testDial with an @Attribute giving SD card and SIM types, and testHangUp
 * without one, marked @Ignore.
 */
package com.pridetia.testsuites.demo.phone;

import com.pridetia.common.Attribute;

import org.junit.Ignore;
import org.junit.Test;

public class Call_Basic_Stress {

    @Test
    @Attribute(priority = Attribute.Priority.P0, extSD = Attribute.SDCard.ONE_SD,
            sim1 = Attribute.SIMType.CM, sim2 = Attribute.SIMType.ANY)
    public void testDial() {
    }

    @Ignore
    @Test
    public void testHangUp() {
    }
}
