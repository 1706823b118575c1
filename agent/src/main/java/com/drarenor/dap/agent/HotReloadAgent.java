/*
 * Runs as a Java agent before the application's main method and starts three class reloaders in a
 * fixed order: platform, application, then module. Each reloader is initialised and then started,
 * so its file monitor watches its directories and redefines changed classes through the given
 * Instrumentation. If any step throws, the later reloaders are not started and hot deploy is not
 * switched off. The failure's message and stack trace are then written to a log file.
 */
package com.drarenor.dap.agent;

import com.drarenor.app.container.DWContainerContext;
import com.drarenor.dap.agent.reloader.DWApplicationClassReloader;
import com.drarenor.dap.agent.reloader.DWModuleClassReloader;
import com.drarenor.dap.agent.reloader.DWSystemClassReloader;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.instrument.Instrumentation;

/**
 * Hot reload agent main class
 *
 */
public class HotReloadAgent {

    /**
     * Java programing entry point
     * @param agentArgs
     * @param inst
     */
    public static void premain(String agentArgs, Instrumentation inst) {

        System.out.println("Hot reload agent premaning...");

        try {

            DWSystemClassReloader systemClassReloader = new DWSystemClassReloader(inst);
            systemClassReloader.initMonitor();
            systemClassReloader.runMonitor();

            DWApplicationClassReloader applicationClassReloader = new DWApplicationClassReloader(inst);
            applicationClassReloader.initMonitor();
            applicationClassReloader.runMonitor();

            DWModuleClassReloader moduleClassReloader = new DWModuleClassReloader(inst);
            moduleClassReloader.initMonitor();
            moduleClassReloader.runMonitor();

            // Reached only when all three reloaders started without an exception.
            DWContainerContext.setHotDeploy(false);
        }
        catch (Exception e) {

            String message = e.getMessage();
            StringWriter stacktrace = new StringWriter();
            e.printStackTrace(new PrintWriter(stacktrace, true));
            StringBuilder log = new StringBuilder();
            log.append("[message]" + message + System.getProperty("line.separator"));
            log.append("[stackTrace]" + stacktrace.toString() + System.getProperty("line.separator"));

            // A relative path, so the file is created in the process's working directory.
            // FileWriter without append overwrites any earlier log.
            File errorFile = new File("HotReloadAgentError.log");
            String consoleMessage = String.format("Hot reload agent執行發生異常!異常記錄將寫入%s，麻煩提供給DAP微服務平台人員排查問題", errorFile.getAbsolutePath());
            System.err.println(consoleMessage);

            try {
                FileWriter fw = new FileWriter(errorFile);
                fw.write(log.toString());
                fw.close();

            } catch (IOException ioe) {

                // If the log file cannot be written, the full log is printed to standard error
                // instead, so the failure details still appear somewhere.
                System.err.println("Hot reload agent執行異常! 錯誤訊息如下");
                System.err.println(log.toString());

                System.err.println("Hot reload agent異常訊息寫入日誌檔錯誤! 錯誤訊息如下");
                System.err.println(ioe.getMessage());
            }
        }
    }
}
