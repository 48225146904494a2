// Stand-in for the framework's FileUtil.
package jex.util.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtil {

    public static void move(File from, File to) throws IOException {
        Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public static void delete(File file) {
        if (file != null) {
            file.delete();
        }
    }

    /**
     * The name less its last extension.
     */
    public static String getBaseName(File file) {
        String name = file.getName();
        int index = name.lastIndexOf('.');
        return index == -1 ? name : name.substring(0, index);
    }
}
