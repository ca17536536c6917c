// Stand-in for the moai framework's Archive (the maker's, not served): written from the project's callers.
package moai.io;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Zips files for upload. */
public final class Archive {

    /** Told of each file as it goes into the archive. */
    public interface Listener {
        void onFileArchived(File file, long bytesWritten);
    }

    private Archive() {
    }

    /**
     * Writes the files (null and missing ones skipped) into a new zip at zipPath, each under its
     * name (a repeated name gets "-1", "-2" ...). A file longer than maxFileSize contributes only
     * its last maxFileSize bytes (logs keep their newest lines); maxFileSize <= 0 means no cut.
     */
    public static boolean ArchiveFiles(Context context, String zipPath, long maxFileSize,
                                       List<File> files, Listener listener) {
        File zip = new File(zipPath);
        File parent = zip.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Set<String> names = new HashSet<>();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip, false))) {
            if (files != null) {
                for (File f : files) {
                    if (f == null || !f.isFile()) {
                        continue;
                    }
                    String name = f.getName();
                    for (int i = 1; !names.add(name); i++) {
                        name = f.getName() + "-" + i;
                    }
                    out.putNextEntry(new ZipEntry(name));
                    long written = 0;
                    try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
                        long length = raf.length();
                        long start = maxFileSize > 0 && length > maxFileSize ? length - maxFileSize : 0;
                        raf.seek(start);
                        byte[] buf = new byte[16384];
                        int n;
                        while ((n = raf.read(buf)) > 0) {
                            out.write(buf, 0, n);
                            written += n;
                        }
                    }
                    out.closeEntry();
                    if (listener != null) {
                        listener.onFileArchived(f, written);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
