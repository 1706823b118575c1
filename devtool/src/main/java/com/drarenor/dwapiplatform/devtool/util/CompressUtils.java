/*
 * Extracts tar or zip archives into a folder. Each format reads its entries in order from one
 * stream and hands each entry to a shared extract step. That step creates directories and copies
 * file bytes straight from the archive stream. Existing files are kept unless overwrite is true,
 * and directory entries are always created.
 */
package com.drarenor.dwapiplatform.devtool.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.io.FileUtils;

/**
 * 解壓縮的工具, 壓縮檔保留不刪除
 */
public class CompressUtils {

    /**
     * 解壓縮 tar 檔至目標資料夾
     * @param overwrite 已存在的檔案是否覆蓋
     */
    public static void decompressTar(String archive, String targetFolder, boolean overwrite) throws IOException {
        // The archive is read as plain, uncompressed tar. Closing this stream after the last entry
        // also closes the file.
        try (TarArchiveInputStream tis = new TarArchiveInputStream(new FileInputStream(archive))) {
            TarArchiveEntry entry;
            while ((entry = tis.getNextTarEntry()) != null) {
                // Passing the archive stream itself makes extract read only the current entry's
                // bytes.
                extract(tis, entry.getName(), entry.isDirectory(), targetFolder, overwrite);
            }
        }
    }

    /**
     * 解壓縮 zip 檔至目標資料夾
     * @param overwrite 已存在的檔案是否覆蓋
     */
    public static void decompressZip(String archive, String targetFolder, boolean overwrite) throws IOException {
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(archive))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                extract(zis, entry.getName(), entry.isDirectory(), targetFolder, overwrite);
            }
        }
    }

    private static void extract(InputStream is, String entryName, boolean directory, String targetFolder,
            boolean overwrite) throws IOException {
        // Entry names resolve under targetFolder as given, for example a/b.txt becomes
        // targetFolder/a/b.txt.
        File target = new File(targetFolder, entryName);
        if (directory) {
            target.mkdirs();
        } else if (overwrite || !target.exists()) {
            // copyToFile creates missing parent folders and leaves the stream open. This lets the
            // loop move on to the next entry, and a file listed before its directory entry still
            // extracts.
            FileUtils.copyToFile(is, target);
        }
    }
}
