/*
 * Reads a UTF-8 text file into one string line by line, rebuilding the line ends with the platform
 * separator.
 */
package com.drarenor.dwapiplatform.devtool.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileReadUtil {
    public static String readFile(String fileName) throws Exception {
        //把檔案全部內容取出
        StringBuilder result = new StringBuilder();

        File f = null;
        String tempReadLine = null;
        InputStreamReader isr = null;
        BufferedReader read = null;
        List<String> tempReadLines = new ArrayList<>();
        // Exceptions from opening or reading are caught below and not rethrown. Any lines read
        // before the failure are still returned.
        try {
            f = new File(fileName);
            isr = new InputStreamReader(new FileInputStream(f), "UTF-8");
            read = new BufferedReader(isr);
            while ((tempReadLine = read.readLine()) != null) {
                tempReadLines.add(tempReadLine);
            }
            // A file holding a single line of one character is treated as empty, and readFile
            // returns an empty string.
            if (tempReadLines.size() == 1 && tempReadLines.get(0).length() == 1) {
                tempReadLines = new ArrayList<>();
            }
        } catch (Exception e) {

        } finally {
            if (read != null) {
                read.close();
            }
            if (isr != null) {
                isr.close();
            }
        }

        // Every line, including the last, gets System.lineSeparator(). For example, "a\r\nb" read
        // on Linux comes back as "a\nb\n".
        for (String line: tempReadLines) {
            //因為是用readLine取出來的，需要補回換行
            result.append(line + System.lineSeparator());
        }
        return result.toString();
    }
}
