/*
 * Thin wrappers that turn path strings into Files and pass them to Commons IO to copy files or
 * trees and to delete a tree.
 */
package com.drarenor.dwapiplatform.devtool.util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * 檔案複製與刪除的工具
 */
public class FileCommonUtils {

    /**
     * 複製檔案, 目標已存在時覆蓋, 目標資料夾不存在時建立
     */
    public static void copyFile(String source, String target) throws IOException {
        FileUtils.copyFile(new File(source), new File(target));
    }

    /**
     * 複製資料夾及其內容
     */
    public static void copyDirectory(String source, String target) throws IOException {
        // Copies the whole tree and merges into target if it already exists.
        FileUtils.copyDirectory(new File(source), new File(target));
    }

    /**
     * 刪除資料夾及其內容
     */
    public static void deleteDirectory(File directory) throws IOException {
        // Does nothing when the folder does not exist.
        FileUtils.deleteDirectory(directory);
    }
}
