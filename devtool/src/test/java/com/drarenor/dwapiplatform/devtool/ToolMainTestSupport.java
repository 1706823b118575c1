/*
 * Builds a fresh copy of the demo workspace and runs ToolMain.main as if a user typed answers at
 * the console. Call prepareWorkspace first, because it points user.dir at the copied tool folder
 * before the tool reads it. runToolMain then swaps System.in and System.out for the length of one
 * main call and returns everything printed.
 */
package com.drarenor.dwapiplatform.devtool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.output.TeeOutputStream;

/**
 * 測試共用: 以 workspace/demo_backend 建立工作區, 並以腳本輸入執行 ToolMain。
 * ToolInfoUtils.UD 每個 JVM 只讀一次, 所以每個測試類別只能有一個工作區 (Surefire reuseForks=false)。
 */
public class ToolMainTestSupport {

    /**
     * 複製工作區骨架到 target/test-workspace/&lt;name&gt;/demo_backend, 並把工具目錄設為 user.dir。
     * 必須在 ToolInfoUtils 載入前呼叫。
     * @return 工作區根目錄 (demo_backend)
     */
    public static File prepareWorkspace(String name) throws IOException {
        File base = new File("target/test-workspace/" + name).getAbsoluteFile();
        // Deleting first means every run starts from the skeleton and never sees files left by an
        // earlier run with the same name.
        FileUtils.deleteDirectory(base);
        File root = new File(base, "demo_backend");
        FileUtils.copyDirectory(new File("../workspace/demo_backend"), root);
        // Later relative paths in the tool resolve against the copied tool folder, not the module
        // folder.
        System.setProperty("user.dir", new File(root, "tool").getPath());
        System.setProperty("colorMode", "off");
        return root;
    }

    /**
     * 以每行一個回答執行 ToolMain.main, 最後自動補上結束時的 Enter。
     * @return 主控台輸出
     */
    public static String runToolMain(String... answers) throws Exception {
        StringBuilder input = new StringBuilder();
        for (String answer : answers) {
            input.append(answer).append('\n');
        }
        // The trailing blank line answers the closing press-Enter prompt, so three answers become
        // four input lines.
        input.append('\n');
        InputStream originalIn = System.in;
        PrintStream originalOut = System.out;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(input.toString().getBytes(StandardCharsets.UTF_8)));
        // The tee keeps the output visible in the test log while also capturing it, and autoflush
        // means nothing is still buffered when main returns.
        System.setOut(new PrintStream(new TeeOutputStream(originalOut, output), true, "UTF-8"));
        try {
            ToolMain.main(new String[0]);
        } finally {
            // Restoring in finally keeps later tests from reading the scripted input or writing
            // into this capture if main throws.
            System.setIn(originalIn);
            System.setOut(originalOut);
        }
        return new String(output.toByteArray(), StandardCharsets.UTF_8);
    }
}
