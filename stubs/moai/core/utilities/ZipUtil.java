// Stand-in for the moai framework's ZipUtil (the maker's, not served): written from the project's callers.
package moai.core.utilities;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Unpacking of zip files. */
public final class ZipUtil {
    private ZipUtil() {
    }

    /** Unpacks every entry of the zip into the folder; false when it failed. */
    public static boolean unzip(String zipPath, String destDir) {
        try (ZipFile zip = new ZipFile(zipPath)) {
            File root = new File(destDir);
            String rootPath = root.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry e = entries.nextElement();
                File out = new File(root, e.getName());
                if (!out.getCanonicalPath().startsWith(rootPath)) {
                    continue; // an entry pointing outside the folder
                }
                if (e.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(e)) {
                    write(in, out);
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Unpacks the one entry to the file; false when it failed or there is no such entry. */
    public static boolean unzip(String zipPath, String entryName, String destFile) {
        try (ZipFile zip = new ZipFile(zipPath)) {
            ZipEntry e = zip.getEntry(entryName);
            if (e == null) {
                return false;
            }
            File out = new File(destFile);
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            try (InputStream in = zip.getInputStream(e)) {
                write(in, out);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void write(InputStream in, File out) throws IOException {
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
        }
    }
}
