/*
 * Runs the reload service end to end in one process. It points jex home at a fresh temporary
 * folder and the IDO URL at an in-memory H2 database when these are unset, creates and fills table
 * EX_CODE, and writes the IDO SQL file. It starts the reload agent, creates two counting
 * reloadables and a code table, and connects the client. It then prints the results of reloading
 * one target, one type and every type, and the last registration list. Finally it pushes property
 * rows, prints the merged properties, waits for the code table to load, and shuts down.
 */
package jex.agent.reload.example;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import jex.JexContextManager;
import jex.agent.client.AgentClient;
import jex.agent.client.cache.file.FileCacheManager;
import jex.agent.client.conn.AgentClientConnection;
import jex.agent.reload.ReloadableType;
import jex.agent.reload.client.ReloadableC_Agent;
import jex.agent.reload.impl.AbstractIDODataJexReloadable;
import jex.agent.reload.impl.AbstractJexReloadable;
import jex.agent.reload.prop.ReloadProperties;
import jex.agent.reload.prop.ReloadPropertiesListener;
import jex.data.JexData;
import jex.data.JexDataMap;
import jex.json.JSONObject;

/**
 * Plays the host's part, the agent client and the agent server, around the reload service.
 */
public class ReloadExample {

    /**
     * Counts its reloads.
     */
    static class CountingReloadable extends AbstractJexReloadable {
        private int _nCount = 0;

        CountingReloadable(String id) {
            super(id, "counter " + id, ReloadableType.USER);
        }

        /**
         * Stamps the reload time as well as counting, since the agent reports that time as the
         * item's TIME.
         */
        public void reload() {
            _nCount++;
            this.updateLastReloadTime();
        }
    }

    /**
     * A code table read through the IDO EX_CODE.
     */
    static class CodeTable extends AbstractIDODataJexReloadable {
        /**
         * success swaps in a whole new list, so main, which polls this field from its own thread,
         * sees either the empty list or a complete load; volatile makes the swap visible.
         */
        private volatile List<JexData> _rows = new ArrayList<JexData>();
        /**
         * Filled between init and success by the load; a failed load leaves _rows as it was.
         */
        private List<JexData> _loading = null;

        CodeTable() {
            // The id must match the IDO file name, EX_CODE.sql under jex home/ido.
            super("EX_CODE", "code table", ReloadableType.BIZ_SYSTEM, true);
        }

        /**
         * The single value binds the ? of the SQL file, so CODE >= 'A' selects all three rows A, B
         * and C.
         */
        protected JexData createInputData() {
            JexDataMap input = new JexDataMap("EX_CODE");
            input.put("FROM", "A");
            return input;
        }

        /**
         * A fresh list on each load keeps rows from an earlier load out of the new one.
         */
        protected void init() {
            _loading = new ArrayList<JexData>();
        }

        protected void process(JexData data) {
            _loading.add(data);
        }

        protected void success() {
            _rows = _loading;
        }

        protected void failed() {}
    }

    /**
     * Takes alternating keys and values, so json("TYPE", "USER") gives {"TYPE":"USER"}; an odd
     * count fails at keyValues[i + 1].
     */
    private static JSONObject json(String... keyValues) {
        JSONObject result = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            result.put(keyValues[i], keyValues[i + 1]);
        }
        return result;
    }

    public static void main(String[] args) throws Throwable {
        // Values set by the caller are kept; only missing ones get these defaults.
        if (System.getProperty("jex.home") == null) {
            System.setProperty("jex.home", Files.createTempDirectory("jex-home").toString());
        }
        if (System.getProperty("jex.ido.url") == null) {
            // In H2, DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last
            // connection closes, so the table outlives the try block below.
            System.setProperty("jex.ido.url", "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1");
        }
        try (Connection conn = DriverManager.getConnection(System.getProperty("jex.ido.url"));
                Statement stmt = conn.createStatement()) {
            stmt.execute("CREATE TABLE EX_CODE (CODE VARCHAR(10), NAME VARCHAR(40))");
            stmt.execute("INSERT INTO EX_CODE VALUES ('A', 'Alpha'), ('B', 'Beta'), ('C', 'Gamma')");
        }
        File ido = new File(System.getProperty("jex.home"), "ido");
        ido.mkdirs();
        Files.writeString(new File(ido, "EX_CODE.sql").toPath(), "SELECT CODE, NAME FROM EX_CODE WHERE CODE >= ? ORDER BY CODE");

        // initiation joins the service to the host before any reloadable exists; the test shows it
        // is also what lets pushed properties reach ReloadProperties.
        ReloadableC_Agent agent = new ReloadableC_Agent();
        agent.initiation();
        // The instances are not kept; creating a reloadable is enough for it to be listed in REG
        // ITEMS and reloaded by type.
        new CountingReloadable("A");
        new CountingReloadable("B");
        CodeTable codes = new CodeTable();

        // Connecting after the reloadables exist makes the agent reload them on connect, as the
        // test shows, before the explicit reloads below.
        AgentClient.getInstance().connect();
        System.out.println("RELOAD USER A: " + agent.reloadAgent(json("TYPE", "USER", "TARGET", "A")));
        System.out.println("RELOAD USER: " + agent.reloadAgent(json("TYPE", "USER")));
        System.out.println("RELOAD_ALL: " + agent.reloadAll(new JSONObject()));
        System.out.println("REG ITEMS: " + AgentClientConnection.getLastRequest("AGENT_RELOADBLE", "REG").get("ITEMS"));

        List<JSONObject> rows = new ArrayList<JSONObject>();
        rows.add(json("PRPT_ID", "EX.PROP", "GRP_ID", "ROOT", "PRPT_TP", "0", "PRPT_KEY", "NAME", "PRPT_VAL", "example", "PRPT_VAL_TEST", "example-test"));
        rows.add(json("PRPT_ID", "EX.PROP", "GRP_ID", "DB", "PRPT_TP", "0", "PRPT_KEY", "URL", "PRPT_VAL", "jdbc:h2:mem:example"));
        // Type 1 rows are left out of every properties file, so PASSWORD does not appear in the
        // printed text.
        rows.add(json("PRPT_ID", "EX.PROP", "GRP_ID", "DB", "PRPT_TP", "1", "PRPT_KEY", "PASSWORD", "PRPT_VAL", "memory only"));
        // The rows go to the listener registered under this id, which writes the files and then
        // reloads them.
        FileCacheManager.update(ReloadPropertiesListener.KEY_ID, rows);
        System.out.println("EX.PROP:");
        System.out.print(ReloadProperties.getProperties("EX.PROP"));

        // The code table loads on another thread; this waits up to 300 × 100 ms = 30 s for the
        // first rows.
        for (int i = 0; i < 300 && codes._rows.isEmpty(); i++) {
            Thread.sleep(100);
        }
        System.out.println("EX_CODE rows: " + codes._rows);

        // Ends the context first so the listeners stop their threads; System.exit ends anything
        // left.
        JexContextManager.destroyContext();
        agent.destroy();
        System.exit(0);
    }
}
