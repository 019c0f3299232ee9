/*
 * Reads whole files into memory, and makes folders before a file is placed in them.
 */
package app.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Files of the watch's dials and firmware. */
public final class FileHelper {
    /** The file's bytes, or null when it cannot be read. */
    public static byte[] getFileBytes(String path) {
        try {
            // The whole file is read in one call; any IOException gives null.
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return null;
        }
    }

    /** The file name in dir, with dir made when it is missing. */
    public static File createFile(String dir, String name) {
        File folder = new File(dir);
        // Only the folder is made; the returned File names a file that is not created here.
        folder.mkdirs();
        return new File(folder, name);
    }
}
