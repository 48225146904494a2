/*
 * Tests ReloadableC_Agent against a client whose connection the test opens and closes itself. The
 * tests cover reloading by target or by whole type, the fields and codes of each reload record,
 * reloadAll, the registration list sent to the agent, the send thread that retries while the link
 * is down, and the service's lifecycle. Each test builds its own counters. After each test, the
 * context ends, the send thread is awaited and the client is closed, so the next test starts
 * disconnected.
 */
package jex.agent.reload.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jex.JexContextManager;
import jex.agent.client.AgentClient;
import jex.agent.client.cache.file.FileCacheManager;
import jex.agent.client.conn.AgentClientConnection;
import jex.agent.reload.ReloadableType;
import jex.agent.reload.impl.AbstractJexReloadable;
import jex.agent.reload.prop.ReloadProperties;
import jex.json.JSONArray;
import jex.json.JSONObject;

class ReloadableC_AgentTest {

    /**
     * Counts and stamps its reload time before throwing for ids starting with FAIL, so a failed
     * reload still shows in _nCount.
     */
    static class Counter extends AbstractJexReloadable {
        int _nCount = 0;

        Counter(String id, ReloadableType type) {
            super(id, "counter " + id, type);
        }

        public void reload() throws Throwable {
            _nCount++;
            this.updateLastReloadTime();
            if (this.getId().startsWith("FAIL")) {
                throw new IllegalStateException("reload failed");
            }
        }
    }

    /**
     * A new agent for each test, since JUnit makes a fresh instance per test method.
     */
    private ReloadableC_Agent _agent = new ReloadableC_Agent();

    @BeforeAll
    static void home() throws Exception {
        // Needs jex.home already set; a fresh folder is made inside it so these tests share no
        // files with the other classes.
        File base = new File(System.getProperty("jex.home"));
        base.mkdirs();
        System.setProperty("jex.home", Files.createTempDirectory(base.toPath(), "agent").toString());
    }

    @AfterEach
    void endContext() throws InterruptedException {
        // Looked up before the context ends and joined after, so no "ReloadbleInfo Send" thread
        // carries over into the next test.
        Thread robot = sendRobot();
        JexContextManager.destroyContext();
        if (robot != null) {
            robot.join(6000);
        }
        AgentClient.getInstance().close();
    }

    private static JSONObject request(String type, String target) {
        JSONObject json = new JSONObject();
        json.put("TYPE", type);
        json.put("TARGET", target);
        return json;
    }

    private static JSONArray registered() {
        return (JSONArray) AgentClientConnection.getLastRequest("AGENT_RELOADBLE", "REG").get("ITEMS");
    }

    /**
     * Finds the send thread by name among the live threads; null when there is none.
     */
    private static Thread sendRobot() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("ReloadbleInfo Send") && thread.isAlive()) {
                return thread;
            }
        }
        return null;
    }

    @Test
    void reloadTakesTheTargetOrElseTheWholeType() throws Throwable {
        AgentClient.getInstance().connect();
        Counter a = new Counter("A", ReloadableType.USER);
        Counter b = new Counter("B", ReloadableType.USER);
        Counter other = new Counter("A", ReloadableType.JEX_SYSTEM);

        // Type USER with target A reloads only a: b, and the JEX_SYSTEM reloadable that has the
        // same id, stay untouched.
        JSONArray rec = (JSONArray) _agent.reloadAgent(request("USER", "A")).get("REC");
        assertEquals(1, rec.size());
        JSONObject record = (JSONObject) rec.get(0);
        // Keys come in this order; CODE 0000 marks success, CLASS carries the instance's @ suffix,
        // and TRACE holds the stack of the caller.
        assertEquals(List.of("BOX", "AGENT", "CLASS", "TIME0", "TIME", "TRACE", "CODE"), List.copyOf(record.keySet()));
        assertEquals("0000", record.getString("CODE"));
        assertTrue(record.getString("CLASS").startsWith(Counter.class.getName() + "@"));
        assertTrue(record.getString("TRACE").contains("reloadTakesTheTargetOrElseTheWholeType"));
        assertEquals(1, a._nCount);
        assertEquals(0, b._nCount);

        // A null target reloads the whole type: one record each for a and b.
        assertEquals(2, ((JSONArray) _agent.reloadAgent(request("USER", null)).get("REC")).size());
        assertEquals(2, a._nCount);
        assertEquals(1, b._nCount);
        assertEquals(0, other._nCount);
    }

    @Test
    void aFailingReloadGivesA9999RecordAndAnUnknownTypeThrows() throws Throwable {
        AgentClient.getInstance().connect();
        new Counter("FAIL", ReloadableType.USER);
        Counter b = new Counter("B", ReloadableType.USER);

        // Records follow creation order: FAIL gives 9999 with the exception message in ERR, and B
        // is still reloaded after it.
        JSONArray rec = (JSONArray) _agent.reloadAgent(request("USER", null)).get("REC");
        assertEquals(2, rec.size());
        assertEquals("9999", ((JSONObject) rec.get(0)).getString("CODE"));
        assertTrue(((JSONObject) rec.get(0)).getString("ERR").contains("reload failed"));
        assertEquals("0000", ((JSONObject) rec.get(1)).getString("CODE"));
        assertEquals(1, b._nCount);

        // An unknown type name throws IllegalArgumentException, and a request with no TYPE throws
        // NullPointerException.
        assertThrows(IllegalArgumentException.class, () -> _agent.reloadAgent(request("NO_SUCH_TYPE", null)));
        assertThrows(NullPointerException.class, () -> _agent.reloadAgent(new JSONObject()));
    }

    @Test
    void reloadAllReloadsEveryType() throws Throwable {
        AgentClient.getInstance().connect();
        Counter user = new Counter("FAIL", ReloadableType.USER);
        Counter system = new Counter("S", ReloadableType.JEX_SYSTEM);

        // Returns an empty object even though the USER reload throws, and reloads both types.
        assertTrue(_agent.reloadAll(new JSONObject()).isEmpty());
        assertEquals(1, user._nCount);
        assertEquals(1, system._nCount);
    }

    @Test
    void theAgentIsToldOfEachReloadableAddedOrRemoved() {
        AgentClient.getInstance().connect();
        Counter a = new Counter("A", ReloadableType.USER);

        // ITEMS holds one entry per type, each with an ITEM array; TIME is the last reload time as
        // text and CLASS is the plain class name, without the @ suffix of a reload record.
        JSONArray items = registered();
        assertEquals(1, items.size());
        JSONObject type = (JSONObject) items.get(0);
        assertEquals("USER", type.getString("TYPE"));
        JSONObject item = (JSONObject) ((JSONArray) type.get("ITEM")).get(0);
        assertEquals("A", item.getString("ID"));
        assertEquals("counter A", item.getString("NAME"));
        assertEquals(String.valueOf(a.getLastReloadTime()), item.getString("TIME"));
        assertEquals(Counter.class.getName(), item.getString("CLASS"));
        assertTrue(item.getString("TRACE").contains("CallTrace"));

        // Removing a listener sends the list again, now with no items under USER.
        ReloadableManager.removeListener(a);
        assertTrue(((JSONArray) ((JSONObject) registered().get(0)).get("ITEM")).isEmpty());
    }

    @Test
    void whileTheLinkIsDownOneRobotRetriesUntilTheAgentTakesTheList() throws Exception {
        // The client is closed here, so creating a reloadable starts the send thread, and the
        // second one reuses the same thread.
        Counter a = new Counter("A", ReloadableType.USER);
        Thread robot = sendRobot();
        assertTrue(robot != null);
        new Counter("B", ReloadableType.USER);
        assertEquals(robot, sendRobot());

        // the robot alone sends: the connection listeners are left out
        AgentClient.getInstance().removeAgentConnectionStateListener(ReloadableManager.getInstance());
        try {
            AgentClient.getInstance().connect();
            // The thread must send the list holding both items and then end within 7 s; a is not
            // reloaded because the manager was not told of the connect.
            robot.join(7000);
        }
        finally {
            AgentClient.getInstance().addAgentConnectionStateListener(ReloadableManager.getInstance());
        }
        assertFalse(robot.isAlive());
        assertEquals(2, ((JSONArray) ((JSONObject) registered().get(0)).get("ITEM")).size());
        assertEquals(0, a._nCount);

        AgentClient.getInstance().close();
        // With the manager listening again, a reconnect reloads a.
        AgentClient.getInstance().connect();
        assertTrue(a._nCount >= 1);
    }

    @Test
    void initiationAndDestroyJoinTheServiceToTheHostAndTheContextEndClearsThePool() throws Throwable {
        _agent.initiation();
        JSONObject row = new JSONObject();
        row.put("PRPT_ID", "LIFE.PROP");
        row.put("PRPT_KEY", "KEY");
        row.put("PRPT_VAL", "first");
        // initiation registered the properties listener under JEX.PROP, so these rows reach
        // ReloadProperties.
        FileCacheManager.update("JEX.PROP", List.of(row));
        assertEquals("KEY=first", ReloadProperties.getProperties("LIFE.PROP").toString().split("\\R")[0]);

        AgentClient.getInstance().connect();
        Counter a = new Counter("A", ReloadableType.USER);
        AgentClient.getInstance().close();
        // the service and the manager each reload on connect
        AgentClient.getInstance().connect();
        assertEquals(2, a._nCount);

        // After destroy, pushed rows no longer change LIFE.PROP, and a reconnect adds only the
        // manager's reload, taking a from 2 to 3.
        _agent.destroy();
        row.put("PRPT_VAL", "second");
        FileCacheManager.update("JEX.PROP", List.of(row));
        assertEquals("KEY=first", ReloadProperties.getProperties("LIFE.PROP").toString().split("\\R")[0]);
        AgentClient.getInstance().close();
        AgentClient.getInstance().connect();
        assertEquals(3, a._nCount);

        AgentClient.getInstance().close();
        new Counter("B", ReloadableType.USER);
        Thread robot = sendRobot();
        // Ending the context stops the send thread and empties the pool, so a later reload finds
        // no reloadables and no thread is left.
        JexContextManager.destroyContext();
        robot.join(6000);
        assertFalse(robot.isAlive());
        assertTrue(((JSONArray) _agent.reloadAgent(request("USER", null)).get("REC")).isEmpty());
        assertNull(sendRobot());
    }
}
