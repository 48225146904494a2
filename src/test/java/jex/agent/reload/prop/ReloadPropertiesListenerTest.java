/*
 * Tests the listener that turns pushed property rows into one file per mode under the configured
 * root and reloads ReloadProperties on change. It also checks that an id reaching outside the root
 * is refused and leaves no file behind.
 */
package jex.agent.reload.prop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ReloadPropertiesListenerTest {

    private static File _root = null;

    @BeforeAll
    static void home() throws Exception {
        File base = new File(System.getProperty("jex.home"));
        base.mkdirs();
        File home = Files.createTempDirectory(base.toPath(), "prop").toFile();
        System.setProperty("jex.home", home.getPath());
        // Selects the test file, whose values override the default ones when the properties are
        // read.
        System.setProperty("jex.agent.properties.mode", "TEST");
        // The folder that the configured path sub/../files resolves to.
        _root = new File(home, "files");
        // the configured path is taken in its canonical form
        Files.writeString(new File(home, "jex.xml").toPath(),
                "<jex><agent><reloadProperties path=\"" + home.getPath() + "/sub/../files\"/></agent></jex>");
    }

    @Test
    void pushedRowsAreWrittenToTheModeFilesAndReloadedOnChange() throws IOException {
        ReloadPropertiesListener listener = new ReloadPropertiesListener();
        assertFalse(listener.hasCache());

        String uuid = listener.beginUpdate();
        // An id of 14 digits, an underscore and 4 digits; two calls give different ids.
        assertTrue(uuid.matches("\\d{14}_\\d{4}"), uuid);
        assertNotEquals(uuid, listener.beginUpdate());
        listener.updateCache(uuid, PropertiesCreatorTest.row("UP.PROP", "0", "ROOT", "NAME", "base", null, "real"));
        listener.updateCache(uuid, PropertiesCreatorTest.row("UP.PROP", "0", "DB", "URL", "jdbc:default", "jdbc:test", null));
        listener.updateCache(uuid, PropertiesCreatorTest.row("UP.PROP", "0", "DB", "USER", "scott", null, null));
        listener.endUpdate(uuid);
        // An unknown work id is ignored without an exception.
        listener.endUpdate("unknown work");
        assertTrue(new File(_root, "UP.PROP.real.prop").exists());
        // The test file holds only rows with a test value, here URL under [DB].
        assertEquals("[DB]\nURL=jdbc:test\n", Files.readString(new File(_root, "UP.PROP.test.prop").toPath()).replace(System.lineSeparator(), "\n"));

        listener.change();
        assertTrue(ReloadProperties.getProperties("UP.PROP").toString().startsWith(
                String.join(System.lineSeparator(), "NAME=base", "[DB]", "URL=jdbc:test", "USER=scott", "[__ReloadProperties_INFO__]")));
        assertTrue(listener.hasCache());
        assertEquals(1, ReloadProperties.size());
        // The debug string lists each loaded id followed by a newline.
        assertTrue(ReloadProperties.getDebugString().contains("UP.PROP\n"));

        // a later update with no real value removes the older real file
        uuid = listener.beginUpdate();
        listener.updateCache(uuid, PropertiesCreatorTest.row("UP.PROP", "0", "ROOT", "NAME", "base2", null, null));
        listener.endUpdate(uuid);
        assertFalse(new File(_root, "UP.PROP.real.prop").exists());
        // The test file goes too, since no row has a test value.
        assertFalse(new File(_root, "UP.PROP.test.prop").exists());

        assertTrue(ReloadProperties.getProperties("NO.SUCH").toString().isEmpty());
        // An unknown id gives empty properties but is still added, raising the size from 1 to 2.
        assertEquals(2, ReloadProperties.size());
    }

    @Test
    void aPropertiesIdOutsideTheRootIsRefused() throws IOException {
        ReloadPropertiesListener listener = new ReloadPropertiesListener();
        String uuid = listener.beginUpdate();
        // The id ../x would put the file in the parent of the root; endUpdate throws, and neither
        // the file nor its .tmp is left there.
        listener.updateCache(uuid, PropertiesCreatorTest.row("../x", "0", null, "KEY", "value", null, null));
        assertThrows(IOException.class, () -> listener.endUpdate(uuid));
        assertFalse(new File(_root.getParentFile(), "x.default.prop").exists());
        assertFalse(new File(_root.getParentFile(), "x.default.prop.tmp").exists());
    }
}
