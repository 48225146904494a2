// Stand-in for the framework's JexMessageDigest: the hex digest of a file.
package jex.util.crypto;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class JexMessageDigest {

    public enum Algorithm {
        MD5
    }

    public static String getHashString(Algorithm algorithm, File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm.name());
            return HexFormat.of().formatHex(digest.digest(Files.readAllBytes(file.toPath())));
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
