/*
 * Tests the IDO-backed reloadable against the database at jex.ido.url. The SQL file is run with
 * the input value bound, the selected rows are written to a cache file, and the cache is used
 * while the table is missing. New data is picked up once the table returns. Loads finish on
 * another thread, so the test waits on a count of successful loads.
 */
package jex.agent.reload.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jex.agent.client.AgentClient;
import jex.agent.reload.ReloadableType;
import jex.data.JexData;
import jex.data.JexDataMap;

class AbstractIDODataJexReloadableTest {

    static class CodeTable extends AbstractIDODataJexReloadable {
        /**
         * Written by the loading thread and read by the test thread.
         */
        volatile List<Object> _rows = null;
        volatile int _nSuccess = 0;
        private List<Object> _loading = null;

        CodeTable() {
            super("CODES", "codes", ReloadableType.BIZ_SYSTEM, true);
        }

        protected JexData createInputData() {
            JexDataMap input = new JexDataMap("CODES");
            // Binds the ? of CODES.sql, so only rows with ID >= 2 are read.
            input.put("MIN", 2);
            return input;
        }

        protected void init() {
            _loading = new ArrayList<Object>();
        }

        protected void process(JexData data) {
            _loading.add(((JexDataMap) data).get("NAME"));
        }

        protected void success() {
            _rows = _loading;
            _nSuccess++;
        }

        protected void failed() {}

        /**
         * Polls up to 250 × 100 ms = 25 s, then asserts the count equals the target exactly, so an
         * extra success also fails.
         */
        void await(int success) throws InterruptedException {
            for (int i = 0; i < 250 && _nSuccess < success; i++) {
                Thread.sleep(100);
            }
            assertEquals(success, _nSuccess);
        }
    }

    @BeforeAll
    static void home() throws Exception {
        File base = new File(System.getProperty("jex.home"));
        base.mkdirs();
        System.setProperty("jex.home", Files.createTempDirectory(base.toPath(), "ido").toString());
        // This id becomes a folder of the cache path, .codeCache/SYS1/CODES.cache.
        System.setProperty("jex.system.id", "SYS1");
        new File(System.getProperty("jex.home"), "ido").mkdirs();
        Files.writeString(new File(System.getProperty("jex.home"), "ido/CODES.sql").toPath(), "SELECT ID, NAME FROM CODES WHERE ID >= ? ORDER BY ID");
        AgentClient.getInstance().connect();
    }

    private static void sql(String sql) throws Exception {
        try (Connection conn = DriverManager.getConnection(System.getProperty("jex.ido.url"));
                Statement stmt = conn.createStatement()) {
            stmt.execute(sql);
        }
    }

    @Test
    void loadsTheIDOAndFallsBackOnItsCacheFileWhileTheDatabaseFails() throws Throwable {
        sql("CREATE TABLE CODES (ID INT, NAME VARCHAR(20))");
        sql("INSERT INTO CODES VALUES (1, 'one'), (2, 'two'), (3, 'three')");
        CodeTable codes = new CodeTable();
        long created = codes.getLastReloadTime();

        codes.await(1);
        assertEquals(List.of("two", "three"), codes._rows);
        File cache = new File(System.getProperty("jex.home"), ".codeCache/SYS1/CODES.cache");
        // One JSON object per line, with every selected column and not only NAME.
        assertEquals(List.of("{\"ID\":2,\"NAME\":\"two\"}", "{\"ID\":3,\"NAME\":\"three\"}"), Files.readAllLines(cache.toPath()));
        long loaded = codes.getLastReloadTime();
        assertTrue(loaded > created);

        sql("DROP TABLE CODES");
        // With the table dropped, the load still counts as a success and serves the cached rows,
        // while the last reload time stays unchanged.
        codes.reload();
        codes.await(2);
        assertEquals(List.of("two", "three"), codes._rows);
        // /proc/self/fd exists only on Linux; elsewhere listFiles gives null and the check is
        // skipped.
        File[] fds = new File("/proc/self/fd").listFiles();
        for (File fd : fds == null ? new File[0] : fds) {
            assertFalse(fd.getCanonicalPath().endsWith("CODES.cache.save"), "the failed load left its .save file open");
        }
        assertEquals(loaded, codes.getLastReloadTime());

        sql("CREATE TABLE CODES (ID INT, NAME VARCHAR(20))");
        sql("INSERT INTO CODES VALUES (2, 'zwei'), (4, 'vier')");
        // reload is not called again: the third success comes from a retry on its own, reading 2
        // and 4 (both >= 2) and rewriting the cache with two lines.
        codes.await(3);
        assertEquals(List.of("zwei", "vier"), codes._rows);
        assertTrue(codes.getLastReloadTime() > loaded);
        assertEquals(2, Files.readAllLines(cache.toPath()).size());
    }
}
