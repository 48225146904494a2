/*
 * Runs PTest.main for an id and checks its output: the merged properties with the test-mode file
 * over the default one, then an info section giving each file's path, size, hash and modification
 * date.
 */
package test;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class PTestTest {

    @Test
    void printsTheGroupWithTheModeFileOverTheDefaultOne() throws Exception {
        File home = new File(System.getProperty("jex.home"), "ptest");
        File props = new File(home, "props");
        props.mkdirs();
        // jex.home moves into a ptest folder whose jex.xml sets the root and mode test.
        System.setProperty("jex.home", home.getPath());
        Files.writeString(new File(home, "jex.xml").toPath(),
                "<jex><agent><reloadProperties path=\"" + props.getAbsolutePath() + "\" mode=\"test\"/></agent></jex>");
        Files.writeString(new File(props, "A.B.default.prop").toPath(), "NAME=base\n[DB]\nURL=jdbc:default\nUSER=scott\n");
        Files.writeString(new File(props, "A.B.test.prop").toPath(), "[DB]\nURL=jdbc:test\n");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            PTest.main(new String[] {"A.B"});
        }
        finally {
            System.setOut(stdout);
        }
        String text = out.toString().replace(System.lineSeparator(), "\n");
        assertTrue(text.startsWith("NAME=base\n[DB]\nURL=jdbc:test\nUSER=scott\n[__ReloadProperties_INFO__]\n"), text);
        assertTrue(text.contains("PATH_A.B.default.prop=" + new File(props, "A.B.default.prop").getAbsolutePath() + "\n"), text);
        // The test file is "[DB]\n" (5 bytes) plus "URL=jdbc:test\n" (14 bytes), 19 in all.
        assertTrue(text.contains("SIZE_A.B.test.prop=19\n"), text);
        // A fixed hash of those 19 bytes, so any change to the written text breaks this line.
        assertTrue(text.contains("HASH_A.B.test.prop=118982f23f918ced5d80cac37462c21b\n"), text);
        // The date is printed as year/month/day hour:minute:second.
        assertTrue(text.matches("(?s).*DATE_A\\.B\\.test\\.prop=\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}\n.*"), text);
        // The first argument is read without a check, so no arguments throws
        // ArrayIndexOutOfBoundsException.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> PTest.main(new String[0]));
    }
}
