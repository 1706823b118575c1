/*
 * Integration tests for a hot-reload agent and for the file monitor it relies on. The first test
 * compiles three demo classes into platform, application and module folders under a temporary
 * home. It then starts a separate JVM host with the packaged agent jar and reads the host's merged
 * output on a background thread. After recompiling the classes to v2, it waits until each class
 * prints the new text. The second test drives FileChangedMonitor directly and checks that a file
 * created while an observer is still handling an earlier event is still delivered. Both tests poll
 * a StringBuffer through waitFor, which gives up after 30 seconds.
 */
package com.drarenor.dap.agent;

import static org.junit.Assert.assertTrue;

import com.drarenor.app.common.DWPathUtils;
import com.drarenor.dap.agent.monitor.FileChangedInfo;
import com.drarenor.dap.agent.monitor.FileChangedMonitor;
import com.drarenor.dap.agent.monitor.FileChangedMonitorConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

import javax.tools.ToolProvider;

import org.apache.commons.vfs2.FileName;
import org.junit.Test;

/**
 * 以打包好的 agent 啟動範例宿主 (平台替身), 監看目錄中的 .class 變更後, 各類別載入器載入的類別回傳新內容
 *
 */
public class HotReloadAgentIT {

    @Test
    public void changedClassFilesAreRedefinedInTheirOwningLoaders() throws Exception {

        // Each run gets its own home folder, which the finally block deletes deepest paths first.
        Path home = Files.createTempDirectory("dap-home");
        String[] dirs = { "platform/lib", "application/lib", "application/module/hello" };
        String[] names = { "PlatformHello", "ApplicationHello", "ModuleHello" };
        // dirs and names are paired by index, so both arrays must keep the same length.
        for (int i = 0; i < dirs.length; i++) {
            compile(home, dirs[i], names[i], "v1");
        }

        // CommonUtils 去掉 file:/// 後為相對路徑, 因此工作目錄為 /, 平台主目錄以相對於 / 的路徑給定
        String stubClassPath = new File(DWPathUtils.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // -Ddap.home drops the first character of the temp path, the leading slash on Unix, so
        // that the path is relative to the working directory /. Stdout and stderr are merged so
        // the reader thread sees both. --add-opens makes java.net open to reflection from
        // classpath code.
        Process host = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Xshare:off",
                "--add-opens", "java.base/java.net=ALL-UNNAMED",
                "-Djava.system.class.loader=com.drarenor.app.example.DWExampleSystemClassLoader",
                "-Ddap.home=" + home.toString().substring(1),
                "-javaagent:" + new File("target/dwapiplatform-dev-agent.jar").getAbsolutePath(),
                "-cp", stubClassPath + File.pathSeparator + home.resolve("platform/lib"),
                "com.drarenor.app.example.DWExampleHost", "demo.PlatformHello", "demo.ApplicationHello", "hello", "demo.ModuleHello")
                .directory(new File("/")).redirectErrorStream(true).start();
        // StringBuffer is used because the reader thread appends while the test thread reads it in
        // waitFor.
        StringBuffer output = new StringBuffer();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(host.getInputStream(), StandardCharsets.UTF_8))) {
                // The loop ends when the host closes its output. The exception caught below is
                // swallowed because it occurs when destroy cuts the stream.
                for (String line; (line = in.readLine()) != null;) {
                    output.append(line).append('\n');
                }
            }
            catch (Exception e) {
                // 宿主結束
            }
        });
        reader.start();
        try {
            // output is the assertion message, so a timeout shows everything the host printed.
            assertTrue(output.toString(), waitFor(output, "PlatformHello v1", "ApplicationHello v1", "ModuleHello v1"));
            for (int i = 0; i < dirs.length; i++) {
                // Overwrites the same .class files in place. Only the text changes from v1 to v2.
                compile(home, dirs[i], names[i], "v2");
            }
            assertTrue(output.toString(), waitFor(output, "PlatformHello v2", "ApplicationHello v2", "ModuleHello v2"));
        }
        finally {
            // The host is stopped and the home folder removed even when an assertion fails.
            host.destroy();
            Files.walk(home).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    @Test
    public void aClassFileCreatedWhileABatchIsReloadingIsStillReloaded() throws Exception {

        Path dir = Files.createTempDirectory("dap-monitor");
        FileChangedMonitorConfig config = new FileChangedMonitorConfig();
        config.addFilePath(dir.toString());
        config.addFileExtension("class");
        // The config limits watching to .class files in dir.
        FileChangedMonitor monitor = new FileChangedMonitor(1, config);
        StringBuffer reloaded = new StringBuffer();
        // 如 DWBaseClassReloader.update 逐一走訪批次; 重加載 A 期間建立 B, 監看執行緒於此期間收到 B 的事件
        monitor.addObserver((o, arg) -> {
            for (FileName file : ((FileChangedInfo) arg).getCreateFiles()) {
                reloaded.append(file.getBaseName()).append('\n');
                try {
                    // Writing B and then sleeping 3 seconds inside A's callback keeps this batch
                    // busy, so the event for B arrives while A is still being handled.
                    if (file.getBaseName().equals("A.class")) {
                        Files.write(dir.resolve("B.class"), new byte[0]);
                        Thread.sleep(3000);
                    }
                }
                catch (Exception e) {
                    // Wraps checked exceptions, because the observer callback cannot throw them.
                    throw new IllegalStateException(e);
                }
            }
        });
        // A is written only after the monitor has started, so its creation is seen as a change.
        monitor.runMonitor();
        try {
            Files.write(dir.resolve("A.class"), new byte[0]);
            // The 30-second window covers the 3-second sleep plus the monitor's own delay before
            // it reports B.
            assertTrue(reloaded.toString(), waitFor(reloaded, "A.class", "B.class"));
        }
        finally {
            Files.walk(dir).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    /**
     * 編譯 demo.{name}, 其 toString() 回傳 "{name} {version}", 輸出到平台主目錄下的 dir
     */
    private static void compile(Path home, String dir, String name, String version) throws Exception {
        // All three classes share the home folder for their sources, and each call overwrites that
        // class's source file.
        Path source = home.resolve(name + ".java");
        Files.write(source, ("package demo; public class " + name + " { public String toString() { return \"" + name + " " + version + "\"; } }").getBytes(StandardCharsets.UTF_8));
        Files.createDirectories(home.resolve(dir));
        // The compiler returns 0 on success. Null streams make it use System.in, out and err.
        assertTrue(ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", home.resolve(dir).toString(), source.toString()) == 0);
    }

    /**
     * Checks every 500 ms, for up to 30 seconds, whether every expected string appears anywhere in
     * output. It returns true as soon as they all do and false at the deadline. With no expected
     * strings, the first check returns true.
     */
    private static boolean waitFor(StringBuffer output, String... expected) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(500)) {
            boolean all = true;
            for (String value : expected) {
                // &= keeps checking the rest, but any miss leaves all false.
                all &= output.indexOf(value) >= 0;
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}
