/*
 * Runs an interactive console menu: builds the action groups, prints them, reads one code from
 * standard input and runs the matching action with a context that carries the shared Scanner and
 * the fetched version. The static group list must be filled by initActionMap before the menu is
 * printed or a code is looked up. Every path ends by waiting for Enter and closing the Scanner,
 * whether through finished after a normal run or through handleException after a failure. The ANSI
 * console is installed before any output and uninstalled in the finally block.
 */
package com.drarenor.dwapiplatform.devtool;

import com.drarenor.dwapiplatform.devtool.exception.DWToolActionException;
import com.drarenor.dwapiplatform.devtool.modular.DWModularGenerateIntellijModuleProjectAction;
import com.drarenor.dwapiplatform.devtool.modular.DWModularInitializeDevEnvAction;
import com.drarenor.dwapiplatform.devtool.modular.DWModularJDK21UpgradeAction;
import com.drarenor.dwapiplatform.devtool.modular.DWModularUpgradeForLargeVersion;
import com.drarenor.dwapiplatform.devtool.modular.DWModularUpgradeForSmallVersion;
import com.drarenor.dwapiplatform.devtool.other.DWInstallOrUpgradeDBAction;
import com.drarenor.dwapiplatform.devtool.simplified.DWSimplifiedConvertFromModularDevEnvAction;
import com.drarenor.dwapiplatform.devtool.simplified.DWSimplifiedGenerateIntellijGroupProjectAction;
import com.drarenor.dwapiplatform.devtool.simplified.DWSimplifiedInitializeDevEnvAction;
import com.drarenor.dwapiplatform.devtool.simplified.DWSimplifiedJDK21UpgradeAction;
import com.drarenor.dwapiplatform.devtool.util.DevToolLog;
import com.drarenor.dwapiplatform.devtool.util.ToolInfoUtils;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Scanner;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.fusesource.jansi.AnsiConsole;

/**
 * 主程式
 */
public class ToolMain {

    /**
     * Stays null until initActionMap runs; its order is both the menu order and the lookup order
     * used by getAction.
     */
    private static List<DevToolActionGroup> actionGroupList;

    /**
     * The one Scanner created here is passed to every prompt, including those inside actions
     * through UserActionContext, so input is never read from a second reader on System.in.
     */
    public static void main(String[] args) throws Exception {
        Scanner scanner = new Scanner(System.in);
        try {
            if(DevToolLog.needColorPlugin()) {
                AnsiConsole.systemInstall();
            }
            // Must run before printFunctionMenu and getAction, since both iterate actionGroupList.
            initActionMap();
            String version = ToolInfoUtils.getLastetVersion();
            DevToolLog.clearAndPrintBanner(version);

            System.out.println("=====功能清單=====");
            printFunctionMenu();
            System.out.println("================");

            System.out.print("請輸入(輸入其他值則會跳出工具)>>>");
            String type = scanner.nextLine();
            // The version is fetched once and reused for both banners and the context, so actions
            // see the same value the banner showed.
            UserActionContext context = new UserActionContext(scanner).setDAPVersion(version);
            AbstractCodeAction targetAction = getAction(type);
            // An unknown entry such as "0" or an empty line leaves targetAction null; no action
            // runs and control goes straight to finished.
            if (targetAction != null) {
                DevToolLog.clearAndPrintBanner(version);
                targetAction.execute(context);
            }
            finished(scanner);
        } catch (Exception e) {
            handleException(e, scanner);
        } finally {
            // Runs after either finished or handleException, so the console is restored even when
            // handleException itself throws.
            if(DevToolLog.needColorPlugin()) {
                AnsiConsole.systemUninstall();
            }
        }
    }

    /**
     * Each action prints as a tab, its code, a dot and its title, for example "\t1.初始化開發環境" under
     * the group caption.
     */
    private static void printFunctionMenu() {
        for(DevToolActionGroup group: actionGroupList) {
            System.out.println(group.getCaption());
            group.getActionList().forEach(a->{
                System.out.println(String.format("\t%s.%s", a.getCode(), a.getTitle()));
            });
        }
    }

    /**
     * Rebuilds the list from scratch; groups are added in A, B, C order, and addActionGroup
     * rejects a group that repeats an action already registered.
     */
    private static void initActionMap() {
        actionGroupList = new ArrayList<>();
        addActionGroup(createSimplifiedActionGroup("A.簡易式開發/運行環境"));
        addActionGroup(createModularActionGroup("B.模組化開發/運行環境"));
        addActionGroup(createOtherActionGroup("C.其他"));
    }

    /**
     * Compares every action already in earlier groups against the new group through
     * DevToolActionGroup.contains. On the first match it throws IllegalArgumentException naming
     * that action's code, and the group is not added.
     */
    private static void addActionGroup(DevToolActionGroup group) {
        Objects.requireNonNull(group, "group is null!");
        for(DevToolActionGroup existedGroup: actionGroupList) {
            for(AbstractCodeAction action: existedGroup.getActionList()) {
                if(group.contains(action)) {
                    throw new IllegalArgumentException(String.format("Action code %s is duplicated!", action.getCode()));
                }
            }
        }
        actionGroupList.add(group);
    }

    private static DevToolActionGroup createSimplifiedActionGroup(String caption) {
        DevToolActionGroup group = new DevToolActionGroup(caption);
        group.addAction(new DWSimplifiedInitializeDevEnvAction("1", "初始化開發環境"));
        group.addAction(new DWSimplifiedGenerateIntellijGroupProjectAction("2", "產生新模組"));
        group.addAction(new DWSimplifiedConvertFromModularDevEnvAction("3", "將模組化開發/運行環境轉換為簡易式-適用於2.0.2.1000之後版本"));
        group.addAction(new DWSimplifiedJDK21UpgradeAction("4", "JDK 21 & Spring boot 3本地開發環境升級"));
        return group;
    }

    private static DevToolActionGroup createModularActionGroup(String caption) {
        DevToolActionGroup group = new DevToolActionGroup(caption);
        group.addAction(new DWModularInitializeDevEnvAction("5", "初始化開發環境"));
        group.addAction(new DWModularUpgradeForLargeVersion("6", "升級開發環境與模組代碼-適用於2.0.2.1000之前版本"));
        group.addAction(new DWModularGenerateIntellijModuleProjectAction("7", "產生新模組"));
        group.addAction(new DWModularUpgradeForSmallVersion("8", "升級開發環境-適用於2.0.2.1000之後版本"));
        group.addAction(new DWModularJDK21UpgradeAction("9", "JDK 21 & Spring boot 3本地開發環境升級"));
        return group;
    }

    private static DevToolActionGroup createOtherActionGroup(String caption) {
        DevToolActionGroup group = new DevToolActionGroup(caption);
        group.addAction(new DWInstallOrUpgradeDBAction("10", "安裝/升級平台數據庫"));
        return group;
    }

    /**
     * Asks each group in list order and stops at the first non-null match, so if two groups
     * answered the same code the earlier group would win. Returns null when no group matches.
     */
    private static AbstractCodeAction getAction(String code) {
        AbstractCodeAction targetAction = null;
        for(DevToolActionGroup group: actionGroupList) {
            targetAction = group.getAction(code);
            if(targetAction != null) {
                break;
            }
        }
        return targetAction;
    }

    /**
     * Waits for one more line before closing; closing the Scanner also closes System.in, so no
     * input can be read afterwards.
     */
    private static void finished(Scanner scanner) {
        System.out.print("完成!請按下Enter鍵結束...");
        scanner.nextLine();
        scanner.close();
    }

    /**
     * A DWToolActionException is only reported on the console at its own indent. Any other
     * exception has its root cause's message and stack trace written to a file, and a console note
     * gives that file's path. If writing the file fails, the new exception propagates out of main.
     */
    private static void handleException(Exception e, Scanner scanner) throws Exception{
        if(e instanceof DWToolActionException) {
            DWToolActionException actionException = (DWToolActionException)e;
            DevToolLog.error(actionException.getIndent(), String.format("功能中止! 原因: %s", actionException.getMessage()));
        }else {
            Throwable rootCause = ExceptionUtils.getRootCause(e);
            String message = ExceptionUtils.getMessage(rootCause);
            String stacktrace = ExceptionUtils.getStackTrace(rootCause);
            StringBuilder log = new StringBuilder();
            log.append("[message]" + ToolInfoUtils.LS);
            log.append(message + ToolInfoUtils.LS);
            log.append("[stackTrace]" + ToolInfoUtils.LS);
            log.append(stacktrace + ToolInfoUtils.LS);

            // The path joins ToolInfoUtils.UD, ToolInfoUtils.SR and "error.log"; FileWriter
            // replaces any earlier content of that file.
            String errorFilePath = ToolInfoUtils.UD + ToolInfoUtils.SR +"error.log";
            File logFile = new File(errorFilePath);
            FileWriter fw = new FileWriter(logFile);
            fw.write(log.toString());
            fw.close();
            String consoleMessage = String.format("工具執行發生異常!異常記錄將寫入%s，麻煩提供給DAP微服務平台人員排查問題", errorFilePath);
            System.out.println(consoleMessage);
        }
        System.out.print("請按下Enter鍵結束...");
        scanner.nextLine();
        scanner.close();
    }
}
