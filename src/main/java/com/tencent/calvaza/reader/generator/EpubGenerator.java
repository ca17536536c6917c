/*
 * Builds an EPUB book from one HTML string. generateEpubFromHtml makes a new folder named by the
 * current time in milliseconds and fills it from the "template" asset tree through
 * copyFormAssetToDest, which recurses into subfolders and fills in the $title$, $author$ and
 * $date$ placeholders. It then writes the HTML as the only chapter, zips the folder and returns
 * the archive path, which is the folder path plus ".epub".
 */
package com.tencent.calvaza.reader.generator;

import android.content.res.AssetManager;

import com.google.common.io.Closeables;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.parseutil.FileUtils;
import com.tencent.calvaza.util.DateUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;

import moai.io.Files;

public class EpubGenerator {

    /**
     * Copies the asset tree under source into dest one text line at a time, and creates dest first
     * if it is missing.
     */
    private static void copyFormAssetToDest(AssetManager assets, String source, String dest, HtmlInfo info)
            throws IOException {
        File file = new File(dest);
        if (!file.exists()) {
            new File(dest).mkdirs();
        }
        String fileNames[] = assets.list(source);
        if (fileNames.length == 0) {
            return;
        } else {//如果是目录
            for (String fileName : fileNames) {
                String fileNameTrim = fileName.trim();
                if (fileNameTrim.length() == 0) {
                    continue;
                }
                // An entry whose own listing is empty is copied as a file; an entry with children
                // is copied as a directory by the recursive call below.
                if (assets.list(source + File.separator + fileName).length <= 0) {
                    InputStream is = null;
                    BufferedReader in = null;
                    BufferedWriter out = null;
                    String line;
                    try {
                        is = assets.open(source + File.separator + fileName,
                                AssetManager.ACCESS_BUFFER);
                        in = new BufferedReader(new InputStreamReader(is));
                        out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dest + File.separator + fileName),
                                "utf-8"));

                        while ((line = in.readLine()) != null) {
                            line = line.replace("$title$", info.getTitle());
                            // $title$ is filled in every file, but $author$ and $date$ only in
                            // content.opf, so those markers stay unchanged in other files.
                            if (fileName.equals("content.opf")) {
                                line = line.replace("$author$", info.getAuthor());
                                line = line.replace("$date$", info.getDate());
                            }
                            // readLine drops line endings, so each line is written with a single
                            // \n, and the file always ends with a newline.
                            out.write(line + "\n");
                        }
                        out.flush();
                    } finally {
                        Closeables.closeQuietly(is);
                        // Passing false makes close rethrow an IOException from closing the
                        // writer, unlike the quiet close of the input stream.
                        Closeables.close(out, false);
                    }
                } else {//如果是目录
                    copyFormAssetToDest(assets, source + File.separator + fileName,
                            dest + File.separator + fileName, info);
                }
            }
        }

    }

    public static String generateEpubFromHtml(String html, String title, String author) throws IOException {
        HtmlInfo info;
        String resPath;
        long time = System.currentTimeMillis();
        File externalCacheDir = Files.getExternalCacheDir(WRApplicationContext.sharedContext());
        String filePath;
        // If there is no external cache directory, the app's internal files directory is used
        // instead.
        if (externalCacheDir == null) {
            filePath = WRApplicationContext.sharedContext().getFilesDir().getAbsolutePath();
        } else {
            filePath = externalCacheDir.getAbsolutePath();
        }
        resPath = filePath + File.separator + "official" + File.separator + time;

        if (!(new File(resPath)).exists()) {
            new File(resPath).mkdirs();
        }
        AssetManager assets = WRApplicationContext.sharedContext().getAssets();

        info = new HtmlInfo(title, author, DateUtil.INSTANCE.getFormat_yyyyMMdd__(new Date()));
        copyFormAssetToDest(assets, "template", resPath, info);
        // The chapter goes in OEBPS/Text, and that folder is created here in case the template
        // does not provide it.
        String textPath = resPath + File.separator + "OEBPS" + File.separator + "Text";
        if (!(new File(textPath)).exists()) {
            new File(textPath).mkdirs();
        }
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(textPath + File.separator + "Chapter_1.xhtml"),
                    "utf-8"));
            out.write(html);
            out.flush();
        } finally {
            Closeables.close(out, false);
        }

        // Zipping runs only after the chapter writer is flushed and closed, so the archive holds
        // the full HTML.
        FileUtils.INSTANCE.zipFolder(resPath, resPath + ".epub");

        return resPath + ".epub";
    }
}
