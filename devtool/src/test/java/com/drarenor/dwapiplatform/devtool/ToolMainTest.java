/*
 * Runs the tool's menu through ToolMainTestSupport against a prepared workspace and checks the
 * console output and error.log. setUp runs once for the class, so both tests see version.info with
 * a trailing blank line.
 */
package com.drarenor.dwapiplatform.devtool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 功能清單 (job 0)
 */
public class ToolMainTest {

    private static File root;

    @BeforeClass
    public static void setUp() throws Exception {
        root = ToolMainTestSupport.prepareWorkspace("ToolMainTest");
        // version.info 結尾多一行空行, 版本仍取最後一個版本行
        FileUtils.write(new File(root, "tool/version.info"), "\n", StandardCharsets.UTF_8, true);
    }

    @Test
    public void unknownCodeShowsMenuAndEndsAtEnterPrompt() throws Exception {
        // Code 99 starts no action, so the tool prints the version and menu and ends at the final
        // prompt without writing error.log.
        String output = ToolMainTestSupport.runToolMain("99");
        assertTrue(output.contains("版本2.0.2.1001"));
        assertTrue(output.contains("C.其他"));
        assertTrue(output.contains("\t10.安裝/升級平台數據庫"));
        assertTrue(output.endsWith("完成!請按下Enter鍵結束..."));
        assertFalse(new File(root, "tool/error.log").exists());
    }

    @Test
    public void failureOtherThanToolExceptionWritesErrorLog() throws Exception {
        // These inputs make action 10 fail with an exception other than the tool's own, which
        // writes error.log starting with [message].
        String output = ToolMainTestSupport.runToolMain("10", "127.0.0.1:1", "demo", "user", "password");
        File errorLog = new File(root, "tool/error.log");
        assertTrue(errorLog.exists());
        assertTrue(FileUtils.readFileToString(errorLog, StandardCharsets.UTF_8).startsWith("[message]"));
        assertTrue(output.endsWith("請按下Enter鍵結束..."));
        // Deleted so that a later run of the first test, which requires the log to be absent,
        // still passes.
        errorLog.delete();
    }
}
