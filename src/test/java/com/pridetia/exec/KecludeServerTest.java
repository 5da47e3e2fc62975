/*
 * Seeds the keclude database directly and checks KecludeServer's lookups against the ids the
 * inserts returned; lab is also used by DispatcherTest.
 */
package com.pridetia.exec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class KecludeServerTest {

    /** a version of its own for each run, so that the labs of other runs don't count */
    static final String VERSION = "test-" + System.nanoTime();

    /** loads keclude.sql and a lab of the cases given as description, result, ...; returns its id, then theirs */
    static String[] lab(final String version, final String name, final String... cases) throws Exception {
        // Same URL and user as KecludeServer's defaults, so getInstance sees these rows when no
        // keclude property is set.
        Connection c = DriverManager.getConnection("jdbc:postgresql://localhost:5432/keclude", "postgres", "");
        // Runs keclude.sql on every call, before the inserts.
        c.createStatement().execute(new String(
                KecludeServer.class.getResourceAsStream("/keclude.sql").readAllBytes()));
        // One slot for the lab id plus one per description and result pair, so eight strings give
        // five ids.
        String[] ids = new String[cases.length / 2 + 1];
        ids[0] = returnedId(c.prepareStatement("INSERT INTO lab (version_id, name) VALUES (?, ?) RETURNING id"),
                version, name);
        // One statement adds the test_case row and the lab_case row pointing at it, returning the
        // lab_case id.
        PreparedStatement labCase = c.prepareStatement("WITH c AS (INSERT INTO test_case (description) VALUES (?)"
                + " RETURNING id) INSERT INTO lab_case (result, lab_id, case_id) SELECT ?, CAST(? AS INTEGER), id"
                + " FROM c RETURNING id");
        for (int i = 0; i < cases.length; i += 2) {
            ids[i / 2 + 1] = returnedId(labCase, cases[i], cases[i + 1], ids[0]);
        }
        c.close();
        return ids;
    }

    /**
     * Binds every value as a string in order and returns the first column of the first row.
     */
    private static String returnedId(final PreparedStatement st, final String... values) throws Exception {
        for (int i = 0; i < values.length; i++) {
            st.setString(i + 1, values[i]);
        }
        ResultSet rs = st.executeQuery();
        rs.next();
        return rs.getString(1);
    }

    @Test
    public void readsTheLabPlan() throws Exception {
        String[] lab = lab(VERSION, "plan", "demo.a.A_B#t1", "PASS", "demo.a.A_B#t2", "FAIL");
        // A lab with the same name under another version, so getLabId must filter on version too.
        String[] otherVersion = lab(VERSION + "b", "plan");
        KecludeServer server = KecludeServer.getInstance();
        assertEquals(lab[0], server.getLabId(VERSION, "plan"));
        assertEquals(otherVersion[0], server.getLabId(VERSION + "b", "plan"));
        assertNull(server.getLabId(VERSION, "no-such-lab"));
        assertEquals(Arrays.asList(lab[1], lab[2]),
                Arrays.asList(server.getTestCaseIdByLabId(lab[0], null).keySet().toArray()));
        // A null lab id matches no row.
        assertEquals(Collections.emptyMap(), server.getTestCaseIdByLabId(null, null));
        // Only t2 failed, and its description gets the "p." prefix.
        assertEquals(Collections.singletonMap(lab[2], "p.demo.a.A_B#t2"),
                server.getDescByCaseId(server.getTestCaseIdByLabId(lab[0], "FAIL"), null, "p"));
    }
}
