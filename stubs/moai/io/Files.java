// Stand-in for the moai framework's Files (the maker's, not served): written from the project's callers.
package moai.io;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/** File helpers; the "quiet" ones answer with a flag instead of throwing. */
public final class Files {
    private Files() {
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isFileExist(File file) {
        return file != null && file.exists();
    }

    public static long getFileSize(String path) {
        return path == null ? 0 : getFileSize(new File(path));
    }

    /** The size of a file, or of everything under a folder. */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File c : children) {
                size += getFileSize(c);
            }
        }
        return size;
    }

    public static boolean mkdirs(File dir) {
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    public static boolean tryMkdirs(File dir) {
        return mkdirs(dir);
    }

    public static boolean tryMkdirs(String dir) {
        return dir != null && mkdirs(new File(dir));
    }

    /** Deletes the file or folder (with its content); false when something stayed. */
    public static boolean deleteQuietly(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        try {
            if (file.isDirectory()) {
                cleanDirectory(file);
            }
        } catch (IOException ignored) {
            // delete what can be deleted
        }
        return file.delete();
    }

    public static boolean deleteQuietly(String path) {
        return path != null && deleteQuietly(new File(path));
    }

    public static void delFile(String... paths) {
        if (paths == null) {
            return;
        }
        for (String p : paths) {
            deleteQuietly(p);
        }
    }

    public static void delFile(File... files) {
        if (files == null) {
            return;
        }
        for (File f : files) {
            deleteQuietly(f);
        }
    }

    public static void cleanDirectory(File dir) throws IOException {
        if (!dir.isDirectory()) {
            throw new IOException(dir + " is not a directory");
        }
        File[] children = dir.listFiles();
        if (children == null) {
            throw new IOException("cannot list " + dir);
        }
        IOException failed = null;
        for (File c : children) {
            try {
                forceDelete(c);
            } catch (IOException e) {
                failed = e;
            }
        }
        if (failed != null) {
            throw failed;
        }
    }

    public static void deleteDirectory(File dir) throws IOException {
        if (!dir.exists()) {
            return;
        }
        cleanDirectory(dir);
        if (!dir.delete()) {
            throw new IOException("cannot delete " + dir);
        }
    }

    public static void forceDelete(File file) throws IOException {
        if (file.isDirectory()) {
            deleteDirectory(file);
        } else if (file.exists() && !file.delete()) {
            throw new IOException("cannot delete " + file);
        }
    }

    public static boolean renameFile(String from, String to) {
        File src = new File(from);
        File dst = new File(to);
        if (dst.exists()) {
            dst.delete();
        }
        return src.renameTo(dst);
    }

    public static boolean move(File from, File to) {
        if (from.renameTo(to)) {
            return true;
        }
        if (copyFile(from, to) == 0) {
            return from.delete();
        }
        return false;
    }

    /** Copies a file; 0 on success, -1 on failure. */
    public static int copyFile(File from, File to) {
        try {
            copy(from, to);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public static int copyFile(String from, String to) {
        return copyFile(new File(from), new File(to));
    }

    public static void copy(File from, File to) throws IOException {
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            Caches.copy(in, out);
        }
    }

    public static byte[] readFile(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            return Caches.toByteArray(in);
        }
    }

    public static List<String> readFileByLine(String path) {
        List<String> lines = new ArrayList<String>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException ignored) {
            // what was read
        }
        return lines;
    }

    /** The files' text, one after the other. */
    public static String readFileList(List<File> files) {
        StringBuilder sb = new StringBuilder();
        for (File f : files) {
            try (InputStream in = new FileInputStream(f)) {
                sb.append(new String(Caches.toByteArray(in), StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // skip unreadable ones
            }
        }
        return sb.toString();
    }

    public static boolean writeFile(String path, byte[] data, boolean append) {
        return writeFile(new File(path), data, append);
    }

    public static boolean writeFile(File file, byte[] data, boolean append) {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes (and so empties) the buffer into the file. */
    public static boolean writeFile(String path, okio.Buffer buffer, boolean append) {
        return writeFile(new File(path), buffer.readByteArray(), append);
    }

    public static boolean writeFile(String path, String text, boolean append) {
        return writeFile(path, text.getBytes(StandardCharsets.UTF_8), append);
    }

    /** The last path element ("a/b/c.txt" gives "c.txt"); a query is cut. */
    public static String getName(String path) {
        if (path == null) {
            return null;
        }
        int q = path.indexOf('?');
        String p = q >= 0 ? path.substring(0, q) : path;
        int slash = Math.max(p.lastIndexOf('/'), p.lastIndexOf('\\'));
        return p.substring(slash + 1);
    }

    /** The extension without the dot, or "". */
    public static String getSuffix(String path) {
        String name = getName(path);
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** Resolves "." and ".." in a path. */
    public static String simplifyPath(String path) {
        if (path == null) {
            return null;
        }
        boolean absolute = path.startsWith("/");
        Deque<String> parts = new ArrayDeque<String>();
        for (String s : path.split("/")) {
            if (s.isEmpty() || s.equals(".")) {
                continue;
            }
            if (s.equals("..")) {
                if (!parts.isEmpty() && !parts.peekLast().equals("..")) {
                    parts.pollLast();
                } else if (!absolute) {
                    parts.addLast(s);
                }
            } else {
                parts.addLast(s);
            }
        }
        StringBuilder sb = new StringBuilder(absolute ? "/" : "");
        for (String s : parts) {
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '/') {
                sb.append('/');
            }
            sb.append(s);
        }
        return sb.toString();
    }

    public static File getExternalCacheDir(Context context) {
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? context.getExternalCacheDir() : null;
        return dir != null ? dir : context.getCacheDir();
    }
}
