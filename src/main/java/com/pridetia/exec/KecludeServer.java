/*
 * Reads a lab's test plan from a PostgreSQL database over one shared JDBC connection. getInstance
 * opens the connection once. getLabId finds a lab by version and name, getTestCaseIdByLabId lists
 * its lab_case rows, and getDescByCaseId turns those into package-qualified test names. All three
 * go through query, which maps each row's first column to its second.
 */
package com.pridetia.exec;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @ClassName: KecludeServer
 * @Description: db connector of the Keclude test-plan database (keclude.sql), settings keclude.url,
 *               keclude.user and keclude.password
 *
 */
public class KecludeServer {

    /**
     * Set only once a connection succeeds; a failed attempt leaves it null so the next getInstance
     * tries again.
     */
    private static KecludeServer instance;

    private final Connection conn;

    private KecludeServer() throws SQLException {
        // The system properties are read only here, so changing them after the first successful
        // getInstance does not affect the open connection.
        conn = DriverManager.getConnection(
                System.getProperty("keclude.url", "jdbc:postgresql://localhost:5432/keclude"),
                System.getProperty("keclude.user", "postgres"), System.getProperty("keclude.password", ""));
    }

    public static synchronized KecludeServer getInstance() {
        if (instance == null) {
            try {
                instance = new KecludeServer();
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    /**
     * Returns the key of the first row, the lowest id among labs of that version and name, or null
     * when none match.
     */
    public String getLabId(final String versionId, final String labName) {
        for (String id : query("SELECT id, name FROM lab WHERE version_id = ? AND name = ? ORDER BY id",
                versionId, labName).keySet()) {
            return id;
        }
        return null;
    }

    /**
     * A null resultFilter makes "? IS NULL" true and returns every case of the lab, keyed by
     * lab_case id with the case id as value; a null labId matches no row.
     */
    public Map<String, String> getTestCaseIdByLabId(final String labId, final String resultFilter) {
        return query("SELECT id, case_id FROM lab_case WHERE lab_id = CAST(? AS INTEGER)"
                + " AND (? IS NULL OR result = ?) ORDER BY id", labId, resultFilter, resultFilter);
    }

    /**
     * Keeps each lab_case id as key and prefixes the description with packageName: with "p" and
     * description demo.a.A_B#t2 the value is p.demo.a.A_B#t2. A case id with no test_case row adds
     * nothing.
     */
    public Map<String, String> getDescByCaseId(final Map<String, String> caseIds, final String jarPath,
            final String packageName) {
        Map<String, String> descs = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> entry : caseIds.entrySet()) {
            descs.putAll(query("SELECT CAST(? AS TEXT), ? || '.' || description FROM test_case"
                    + " WHERE id = CAST(? AS INTEGER)", entry.getKey(), packageName, entry.getValue()));
        }
        return descs;
    }

    /** @return the first column to the second of each row */
    private Map<String, String> query(final String sql, final String... values) {
        // The LinkedHashMap keeps row order; a repeated first column replaces the earlier value
        // but keeps its place.
        Map<String, String> rows = new LinkedHashMap<String, String>();
        try (PreparedStatement st = conn.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                st.setString(i + 1, values[i]);
            }
            // Closing st at the end of the try also closes rs.
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                rows.put(rs.getString(1), rs.getString(2));
            }
        } catch (SQLException e) {
            // SQL failures reach callers as an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
        return rows;
    }
}
