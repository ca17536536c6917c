/*
 * Writes every file under srcPath into a zip at zipPath, recursing through subdirectories. Only
 * files become entries, so empty directories are not stored.
 */
package com.tencent.calvaza.reader.util;

import com.google.common.d.i;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {
    public static void zipFolder(String srcPath, String zipPath) throws IOException {
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipPath));
            zipFiles(srcPath, new File(srcPath), zos);
        }finally {
            if (zos != null) {
                try {
                    // finish sits in its own try so that close still runs if finish throws.
                    zos.finish();
                } finally {
                    zos.close();
                }
            }
        }
    }


    private static void zipFiles(String parentPath,File file,ZipOutputStream zos)throws IOException {
        if(zos == null) {
            return;
        }
        if(file.isFile()) {
            // The entry name is the absolute path with srcPath plus a separator removed, so
            // srcPath /data/book and file /data/book/a/b.txt give a/b.txt. If srcPath is not in
            // absolute form, the prefix is not found and the full path is kept.
            ZipEntry entry = new ZipEntry(file.getAbsolutePath().replace(parentPath + File.separator, ""));
            FileInputStream fi = null;
            try {
                fi = new FileInputStream(file);
                zos.putNextEntry(entry);
                int count = 0;
                byte[] bufs = new byte[4096];
                while((count = fi.read(bufs)) != -1) {
                    zos.write(bufs, 0, count);
                }
                zos.closeEntry();
            } finally {
                i.c(fi);
            }

        }else {
            File[] files = file.listFiles();
            // listFiles returns null when a directory cannot be listed, and that subtree is then
            // skipped silently.
            if(files == null)return;
            for(File f:files) {
                zipFiles(parentPath, f, zos);
            }
        }
    }
}
