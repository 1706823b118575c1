/*
 * Drives the interactive steps that install and upgrade a local development environment. It
 * downloads and unpacks an IDE archive and a backend runtime package, copies bundled template
 * projects and config files, and rewrites Maven pom files and IDE project XML. The entry points
 * init, upgradeForLargeVersion and upgradeForSmallVersion each run a fixed sequence of the static
 * helpers below. Those helpers read answers from the one Scanner carried by UserActionContext and
 * take every path from ToolInfoUtils. Later steps depend on files that earlier ones produce, so
 * the order inside each sequence matters: the small-version upgrade backs up the platform
 * directory before replacing it, then restores log4j2.xml from that backup. Pom and IDE XML edits
 * are made in place through XMLUtils, which reads a DOM document, lets it be changed and writes it
 * back.
 */
package com.drarenor.dwapiplatform.devtool;

import com.drarenor.dwapiplatform.devtool.util.CompressUtils;
import com.drarenor.dwapiplatform.devtool.util.ConfigUtils;
import com.drarenor.dwapiplatform.devtool.util.DatabaseUpgrader;
import com.drarenor.dwapiplatform.devtool.util.FileCommonUtils;
import com.drarenor.dwapiplatform.devtool.util.HttpConnectionUtils;
import com.drarenor.dwapiplatform.devtool.util.ModuleGenerator;
import com.drarenor.dwapiplatform.devtool.util.ModuleUpgrader;
import com.drarenor.dwapiplatform.devtool.util.PomUtils;
import com.drarenor.dwapiplatform.devtool.util.ToolInfoUtils;
import com.drarenor.dwapiplatform.devtool.util.XMLUtils;
import com.drarenor.dwapiplatform.devtool.vo.PomInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds only static methods and no fields. Each step prints to standard output and reads from the
 * caller's Scanner, so one Scanner must be shared to keep the user's input lines in the same order
 * as the prompts.
 */
public class DevelopEnvironment {

    /**
     * 配置用戶端開發環境
     */
    public static void init(UserActionContext userActionContext) throws Exception {
        // The same Scanner goes to every prompting step, so successive nextLine calls take the
        // user's answers in the order the prompts appear.
        Scanner scanner = userActionContext.getScanner();

        installIde(scanner);
        installDWThirdPartyProject();
        installRunningPackage(userActionContext);
        // Config setup runs only after the runtime package has been unpacked and its extra
        // template conf files are in place.
        settingConfigs(userActionContext);
        // Called with two nulls, so the new aggregator pom lists no modules and keeps the
        // template's version text.
        installModulesPom(null, null);

        // The run configuration is edited last; the dev agent path is injected only when that
        // agent jar sits in the tool directory.
        setIdeaRunConfigurations();
    }

    /**
     * 配置用戶端開發環境
     */
    public static void upgradeForLargeVersion(UserActionContext userActionContext) throws Exception {
        Scanner scanner = userActionContext.getScanner();

        installIde(scanner);
        installDWThirdPartyProject();
        installRunningPackage(userActionContext);
        // Unlike init, this asks for the old gateway directory and migrates its properties instead
        // of generating fresh ones.
        upgradeConfigs(userActionContext);
        // The third-party pom merge and the module migration each prompt for their own source
        // paths; an empty answer skips only the third-party merge.
        upgradeThirdPartyProject(scanner);
        upgradeModule(scanner);
    }

    public static void installOrUpgradeDB(Scanner scanner) throws Exception {
        // Delegates entirely to DatabaseUpgrader, passing the same Scanner.
        DatabaseUpgrader.installOrUpgradeDB(scanner);
    }

    public static void generateModule(Scanner scanner) throws Exception {
        // Asks for a module name. If a folder for it already exists under the module path, it
        // loops until the user confirms overwrite (y/Y), quits (q/Q, returning without
        // generating), or types a name not yet taken; any other text is treated as a new name and
        // checked again. Example: "sys" exists, the user types "sys2", which is free, so the loop
        // ends and "sys2" is generated.
        String destinationFolder = ToolInfoUtils.getModulePath();
        System.out.println("請輸入模組名稱");
        System.out.print(">>>");
        String moduleName = scanner.nextLine();
        boolean isModuleExistsFirstChecked = ModuleGenerator.isModuleExists(moduleName, destinationFolder);
        if (true == isModuleExistsFirstChecked) {
            boolean isModuleExistsSecondChecked = true;
            while (true == isModuleExistsSecondChecked) {
                System.out.println(String.format("模組 %s已經存在", moduleName));
                System.out.println(">確定要覆蓋模組，輸入y|Y(注意，此動作會刪除原本模組資料夾，建議先備份後再繼續)");
                System.out.println(">不要覆蓋模組，直接重新輸入新的模組名稱");
                System.out.println(">結束，輸入q|Q");
                System.out.print(">>>");
                String moduleExistsUserInput = scanner.nextLine();
                // Only the exact letters y, Y, q or Q act as commands; any other text, including
                // an empty line, is taken as a candidate module name.
                if ("Y".equals(moduleExistsUserInput) || "y".equals(moduleExistsUserInput)) {
                    /*
                     * 用戶選擇覆蓋
                     */
                    isModuleExistsSecondChecked = false;
                } else if ("q".equals(moduleExistsUserInput) || "Q".equals(moduleExistsUserInput)) {
                    /**
                     * 直接結束執行
                     */
                    return;
                } else {
                    // The new name is checked against the same destination folder; if it also
                    // exists, the prompt repeats and the message shows that name.
                    isModuleExistsSecondChecked = ModuleGenerator.isModuleExists(moduleExistsUserInput,
                            destinationFolder);
                    moduleName = moduleExistsUserInput;
                }
            }
        }

        // Reached either after the user agreed to overwrite an existing module or with a name not
        // yet in use.
        ModuleGenerator.generate(scanner, moduleName, destinationFolder);
    }

    /*
     * 升級小版本 1.備份運行包平台目錄 2.下載並解壓縮新運行包至download/app_backend
     * 3.更新平台目錄、還原log4j2.xml、設定配置檔 4.升級應用層文件
     * 5.更新模組pom 6.更新Idea專案檔
     */
    public static void upgradeForSmallVersion(UserActionContext userActionContext) throws Exception {
        String version = userActionContext.getDapVersion();
        Scanner scanner = userActionContext.getScanner();

        // Backing up must come first: upgradeRunning deletes the platform directory and then
        // copies log4j2.xml back from this backup, so without it that copy would have no source
        // file.
        backupRunning(userActionContext);
        // The context's version picks which war is fetched. It is saved under the download path,
        // not the running path.
        downloadNewRunning(version, scanner);
        upgradeRunning(userActionContext);
        upgradeApplicationFilesFromModularTemplate(userActionContext);
        // upgradeModuleAndPoms and upgradeIdeaProject act only when develop/module/pom.xml or
        // module.iml, respectively, is absent, so rerunning this upgrade leaves an already
        // migrated layout unchanged.
        upgradeModuleAndPoms(scanner);
        upgradeIdeaProject(scanner);
    }

    public static void installIde(Scanner scanner) throws Exception {
        // installIde and upgradeIde share installIdeInner and differ only in the three messages
        // they pass.
        installIdeInner(scanner, "請問是否安裝Idea?要安裝請輸入y|Y，再按下Enter", "Idea安裝完成!", "不安裝Idea");
    }

    public static void upgradeIde(Scanner scanner) throws Exception {
        installIdeInner(scanner, "請問是否升級Idea?要安裝請輸入y|Y，再按下Enter", "Idea升級完成!", "不升級Idea");
    }

    public static void installIdeInner(Scanner scanner, String questionMessage, String completedMessage,
            String noExecuteMessage) throws Exception {
        // Proceeds only on an exact y or Y; any other answer, including an empty line, prints the
        // decline message and nothing is downloaded.
        System.out.println(questionMessage);
        System.out.print(">>>");
        String installIdea = scanner.nextLine();
        if ("Y".equals(installIdea) || "y".equals(installIdea)) {
            System.out.println("下載Idea，檔案大小約770MB，請稍等...");
            String url = ToolInfoUtils.getNexusIde();
            String fileName = "Idea-2023.3.4.zip";
            String savePath = ToolInfoUtils.getIdePath();
            HttpConnectionUtils.downLoadFromUrl(url, fileName, savePath);
            System.out.println("下載完成!");
            System.out.println("Idea解壓縮，請稍等...");
            // The archive is saved under the IDE path and then unpacked into that same folder from
            // its saved location.
            CompressUtils.decompressZip(savePath + ToolInfoUtils.SR + fileName, savePath, true);
            System.out.println(completedMessage);
        } else {
            System.out.println(noExecuteMessage);
        }
    }

    public static void installDWThirdPartyProject() throws Exception {
        System.out.print("安裝第三方Lib專案...");
        // Copies the bundled third-party library project from the tool's own directory
        // (ToolInfoUtils.UD) into the develop path, keeping the same folder name.
        String dwThirdpartyProjectPath = ToolInfoUtils.UD + ToolInfoUtils.SR + "DWThirdPartyLibrary";
        String savePath = ToolInfoUtils.getDevelopPath() + ToolInfoUtils.SR + "DWThirdPartyLibrary";
        FileCommonUtils.copyDirectory(dwThirdpartyProjectPath, savePath);
        System.out.println("安裝完成!");
    }

    public static void installApplicationFilesFromModularTemplate(UserActionContext userActionContext)
            throws Exception {
        // Copies each plain file directly inside the template's develop/conf into develop/conf and
        // into the runtime's application/conf, but only where no file of that name is present yet,
        // so copies the user already has are never overwritten. Subfolders are skipped, and
        // nothing happens when the template folder is missing.
        String modularDevTemplateDevelopConfPath = ToolInfoUtils.getModularDevTemplatePath() + ToolInfoUtils.SR
                + "develop" + ToolInfoUtils.SR + "conf";
        File modularDevTemplateDevelopConfFolder = new File(modularDevTemplateDevelopConfPath);
        System.out.println("確認是否有需要安裝的額外應用層文件...");
        if (modularDevTemplateDevelopConfFolder.exists() && modularDevTemplateDevelopConfFolder.isDirectory()) {
            File[] configFiles = modularDevTemplateDevelopConfFolder.listFiles();
            for (File upgradeConfigFile : configFiles) {
                if (!upgradeConfigFile.isDirectory()) {
                    String installConfigFileName = upgradeConfigFile.getName();
                    System.out.println("> installConfigFileName = " + installConfigFileName);
                    File userDevelopConfFile = new File(ToolInfoUtils.getDevelopPath() + ToolInfoUtils.SR + "conf"
                            + ToolInfoUtils.SR + installConfigFileName);
                    // Each target is checked on its own, so a file can be copied into one location
                    // and skipped in the other.
                    if (!userDevelopConfFile.exists()) {
                        System.out.println(">> 安裝用戶開發文件 - 複製目標: ");
                        System.out.println("  +---" + userDevelopConfFile.getAbsolutePath());
                        FileUtils.copyFile(upgradeConfigFile, userDevelopConfFile);
                        System.out.println("      ^^^^^ 完成!");
                    }
                    // The runtime copy goes under app_backend/application/conf inside the running
                    // path, the same base folder installRunningPackage unpacks the war into.
                    File userRunningApplicationConfFile = new File(ToolInfoUtils.getRunningPath() + ToolInfoUtils.SR
                            + ToolInfoUtils.SR + "app_backend" + ToolInfoUtils.SR + "application" + ToolInfoUtils.SR
                            + "conf" + ToolInfoUtils.SR + installConfigFileName);
                    if (!userRunningApplicationConfFile.exists()) {
                        System.out.println(">> 安裝用戶本地運行文件 - 複製目標: ");
                        System.out.println("  +---" + userRunningApplicationConfFile.getAbsolutePath());
                        FileUtils.copyFile(upgradeConfigFile, userRunningApplicationConfFile);
                        System.out.println("      ^^^^^ 完成!");
                    }
                }
            }
        }
    }

    public static void installRunningPackage(UserActionContext userActionContext) throws Exception {
        System.out.println(String.format("下載運行包(%s)，請稍等...", userActionContext.getDapVersion()));
        // The version text is appended directly to the running-package base URL, with no separator
        // added here.
        String url = ToolInfoUtils.getNexusRunningPackage() + userActionContext.getDapVersion();
        String fileName = "appBackend.war";
        String savePath = ToolInfoUtils.getRunningPath();
        HttpConnectionUtils.downLoadFromUrl(url, fileName, savePath);
        System.out.println("下載完成!");
        System.out.print("運行包解壓縮，請稍等...");
        // Unpacks the war under the running path, then adds any template conf files that are not
        // already there.
        CompressUtils.decompressTar(savePath + ToolInfoUtils.SR + fileName, savePath, true);
        installApplicationFilesFromModularTemplate(userActionContext);
        System.out.println("運行包安裝完成!");
    }

    public static void settingConfigs(UserActionContext userActionContext) throws Exception {
        System.out.println("設定運行包配置檔...");
        // The properties JSON is produced before ConfigUtils.replace runs, the same order the
        // upgrade paths follow in upgradeConfigs and upgradeRunning.
        ConfigUtils.generateDevelopPropertiesJson(userActionContext);
        ConfigUtils.replace(userActionContext);
        System.out.println("運行包配置檔配置完成!");
    }

    public static void installModulesPom(List<PomInfo> pomInfos, String version) throws Exception {
        // Overwrites develop/module/pom.xml with the bundled template, then edits the root's
        // direct children. groupId becomes the fixed prefix plus the product name, and artifactId
        // and name become "modules". version changes only for a non-null argument, the modules
        // list is rebuilt from pomInfos, and api.version under properties is set to the latest
        // version from ToolInfoUtils.
        String developModulePom = ToolInfoUtils.getDevelopPath() + ToolInfoUtils.SR + "module" + ToolInfoUtils.SR
                + "pom.xml";
        String templateModulePom = ToolInfoUtils.UD + ToolInfoUtils.SR + "DWModulesTemplate" + ToolInfoUtils.SR
                + "pom.xml";
        FileCommonUtils.copyFile(templateModulePom, developModulePom);

        Document pomDoc = XMLUtils.read(developModulePom);
        // Only direct children of the document's first child are visited, so same-named elements
        // nested deeper, such as a dependency's version, are left untouched.
        NodeList pomProjectNodeList = pomDoc.getFirstChild().getChildNodes();
        Node node = null;
        for (int i = 0; i < pomProjectNodeList.getLength(); i++) {
            node = pomProjectNodeList.item(i);
            String nodeName = node.getNodeName();
            if (nodeName.equals("groupId")) {
                node.getFirstChild().setNodeValue("com.drarenor." + ToolInfoUtils.getProductName());
            }

            if (nodeName.equals("artifactId") || nodeName.equals("name")) {
                node.getFirstChild().setNodeValue("modules");
            }

            if (nodeName.equals("version")) {
                // A null version keeps whatever version text the template carries.
                if (null != version) {
                    node.getFirstChild().setNodeValue(version);
                }
            }

            if (nodeName.equals("modules")) {
                // Removes the child at node index 1 of modules before appending. DOM child indexes
                // count whitespace text nodes too, so this is a node position rather than the
                // second module element.
                node.removeChild(node.getChildNodes().item(1));
                if (pomInfos != null) {
                    for (PomInfo pomInfo : pomInfos) {
                        String moduleName = pomInfo.getModuleName();
                        // Appends one module element per PomInfo, named after its folder, after
                        // any children that remain; a null list adds nothing.
                        Node newModuleNode = pomDoc.createElement("module");
                        newModuleNode.appendChild(pomDoc.createTextNode(moduleName));
                        node.appendChild(newModuleNode);
                    }
                }

            }

            if (nodeName.equals("properties")) {
                NodeList propertiesNodeList = node.getChildNodes();
                for (int j = 0; j < propertiesNodeList.getLength(); j++) {
                    Node propNode = propertiesNodeList.item(j);
                    // Only a property element named exactly api.version is updated; other
                    // properties keep their template values.
                    if (propNode.getNodeName().equals("api.version")) {
                        propNode.getFirstChild().setNodeValue(ToolInfoUtils.getLastetVersion());
                    }
                }
            }
        }
        // The edited DOM is written back to the develop path, replacing the copied template.
        XMLUtils.write(pomDoc, developModulePom);
    }

    public static void setIdeaRunConfigurations() throws Exception {
        File javaAgentJar = new File(ToolInfoUtils.UD + ToolInfoUtils.SR + "dwapiplatform-dev-agent.jar");
        // Whether the agent jar exists decides how VM_PARAMETERS lines are treated below.
        boolean haveJavaAgentJar = javaAgentJar.exists();
        StringBuilder newContent = new StringBuilder();
        // app_backend.xml must already exist under the IDE project folder. The FileReader is
        // opened outside the inner try, so an opening failure propagates without the log messages
        // printed below.
        File ideaRunConfigurationFile = new File(ToolInfoUtils.getIdeaPath() + ToolInfoUtils.SR + "runConfigurations"
                + ToolInfoUtils.SR + "app_backend.xml");
        try (FileReader fr = new FileReader(ideaRunConfigurationFile)) {
            try (BufferedReader br = new BufferedReader(fr)) {
                String line;
                while ((line = br.readLine()) != null) {
                    // A line containing VM_PARAMETERS has @devPath@ replaced by the tool directory
                    // when the agent jar exists; otherwise its text is dropped, leaving only a
                    // line break in its place.
                    if (line.indexOf("VM_PARAMETERS") > -1) {
                        if (haveJavaAgentJar) {
                            line = line.replace("@devPath@", ToolInfoUtils.UD);
                        } else {
                            line = "";
                        }

                    }
                    // Every line is re-terminated with the platform separator, so the rewritten
                    // file uses the local line ending whatever the original used.
                    line = line + System.lineSeparator();
                    newContent.append(line);
                }
            } catch (IOException ioexception) {
                System.out.println("File load fail:" + ideaRunConfigurationFile);
                System.out.println(ioexception.getMessage());
                throw ioexception;
            } catch (Exception exception) {
                System.out.println("File replace fail:" + ideaRunConfigurationFile);
                System.out.println(exception.getMessage());
                throw exception;
            }
        }

        // Writing starts only after the whole file is held in memory and the reader is closed,
        // because opening a FileWriter truncates the file it rewrites.
        try (FileWriter fw = new FileWriter(ideaRunConfigurationFile)) {
            fw.write(newContent.toString());
        }
    }

    public static void upgradeConfigs(UserActionContext userActionContext) throws Exception {
        Scanner scanner = userActionContext.getScanner();
        // The typed path goes straight to ConfigUtils.upgradeDevelopPropertiesJson; nothing here
        // checks that it exists.
        System.out.println("請輸入本地開發DWApiGateway目錄位置(舊版)");
        System.out.print(">>>");
        String apiGatewayPath = scanner.nextLine();
        System.out.print("設定配置檔升級...");
        ConfigUtils.upgradeDevelopPropertiesJson(apiGatewayPath);
        ConfigUtils.replace(userActionContext);
        System.out.println("配置檔升級完成!");
    }

    public static void upgradeThirdPartyProject(Scanner scanner) throws Exception {
        System.out.println("請輸入本地打包第三方lib專案pom檔路徑(沒有直接按下Enter)");
        System.out.print(">>>");
        String thirdPartyProjectPomPath = scanner.nextLine();
        // An empty line cancels the merge. Otherwise the answer is a directory, and pom.xml is
        // appended to it to form the source for PomUtils.mergeDependenciesNode. The target is the
        // pom of the develop copy of the third-party project.
        if (null != thirdPartyProjectPomPath && !"".equals(thirdPartyProjectPomPath)) {
            System.out.print("本地打包第三方Lib專案pom檔升級...");
            String sourcePomPath = thirdPartyProjectPomPath + ToolInfoUtils.SR + "pom.xml";
            String targetPomPath = ToolInfoUtils.getDevelopPath() + ToolInfoUtils.SR + "DWThirdPartyLibrary"
                    + ToolInfoUtils.SR + "pom.xml";
            PomUtils.mergeDependenciesNode(sourcePomPath, targetPomPath);
            System.out.println("升級完成!");
        } else {
            System.out.println("取消第三方專案升級");
        }
    }

    public static void upgradeModule(Scanner scanner) throws Exception {
        // Asks for the old source root (the folder directly above the package directories), the
        // module name and an optional product id. It then calls ModuleGenerator.generateOld and
        // ModuleUpgrader.upgrade with the same id, name and module path; only upgrade gets the
        // source root.
        System.out.println("進行模組升級...");
        String sourceFolder = null;
        System.out.println("請輸入原模組資料夾根目錄，必須輸入到package的上一層(例:D:/DWSys/src/main/java)");
        System.out.print(">>>");
        sourceFolder = scanner.nextLine();
        String destinationFolder = ToolInfoUtils.getModulePath();
        System.out.println("請輸入模組名稱");
        System.out.print(">>>");
        String moduleName = scanner.nextLine();
        System.out.println("請輸入產品名稱，如果不輸入，則會等於模組名稱，且會去掉模組名稱開頭的dw(不區分大小寫)");
        System.out.println("(例:模組名稱為dwoee，則產品名稱會為oee；模組名稱為sys，則產品名稱會為sys)");
        System.out.print(">>>");
        String appId = scanner.nextLine();
        // A blank answer, including one of only spaces, derives the id from the module name: it is
        // lower-cased and a leading "dw" is cut. Examples: "DWOee" gives "oee", "Sys" gives "sys",
        // and "dw" gives an empty id.
        if (null == appId || appId.trim().equals("")) {
            String tempModuleName = moduleName.toLowerCase();
            if (tempModuleName.startsWith("dw")) {
                tempModuleName = tempModuleName.substring(2);
            }
            appId = tempModuleName;
        }
        ModuleGenerator.generateOld(appId, moduleName, destinationFolder);
        ModuleUpgrader.upgrade(appId, moduleName, sourceFolder, destinationFolder);
        System.out.println("模組升級完成!");
    }

    public static void backupRunning(UserActionContext userActionContext) throws Exception {
        System.out.print("備份運行包平台目錄...");
        // Any earlier platform backup is deleted first, so no files from an older backup remain
        // beside the fresh copy.
        String sourcePath = ToolInfoUtils.getPlatformPath();
        String targetPath = ToolInfoUtils.getBackupPath() + ToolInfoUtils.SR + "platform";
        File backUpFile = new File(targetPath);
        if (backUpFile.exists()) {
            FileCommonUtils.deleteDirectory(backUpFile);
        }
        FileCommonUtils.copyDirectory(sourcePath, targetPath);
        System.out.println("完成");
    }

    public static void downloadNewRunning(String version, Scanner scanner) throws Exception {
        System.out.print(String.format("下載運行包(%s)，請稍等...", version));
        String url = ToolInfoUtils.getNexusRunningPackage() + version;
        String fileName = "appBackend.war";
        String savePath = ToolInfoUtils.getDownloadPath();
        System.out.println(String.format(">>> 保存至 > %s", savePath));
        /**
         * 檢查是否要使用已存在的 war 檔案, 如果有就使用已存在的。 
         */
        boolean warExists = false;
        // The system property useLocalExistWarFile (for example -DuseLocalExistWarFile=true) turns
        // on reuse; when it is unset, parseBoolean yields false. A present war with the flag off
        // is deleted and downloaded again; a present war with the flag on is reused; a missing war
        // is always downloaded.
        boolean useLocalExistWarFile = Boolean.parseBoolean(System.getProperty("useLocalExistWarFile"));
        File downloadWarFile = new File(savePath + ToolInfoUtils.SR + fileName);
        warExists = downloadWarFile.exists();
        if(warExists && !useLocalExistWarFile) {
        	downloadWarFile.delete();
        }

        // The old app_backend extraction folder is always removed, so the unpack below starts
        // empty and no files from an earlier package remain.
        File decompressFolder = new File(savePath + ToolInfoUtils.SR + "app_backend");
        if (decompressFolder.exists()) {
            FileCommonUtils.deleteDirectory(decompressFolder);
        }
        
        if(useLocalExistWarFile && warExists) {
        	System.out.println(">>> useLocalExistWarFile = true, 使用已經存在於本地的 war 文件, 不進行下載!");
        }else {
            HttpConnectionUtils.downLoadFromUrl(url, fileName, savePath);
            System.out.println("下載完成!");
        }

        System.out.print("運行包解壓縮，請稍等...");
        // Unpacks into the download path; upgradeRunning later reads app_backend/platform from
        // under this same path.
        CompressUtils.decompressTar(savePath + ToolInfoUtils.SR + fileName, savePath, true);
        System.out.println("運行包解壓縮完成!");
    }

    /**
     * 進行升級從 ModularDevTemplate 複製出來的應用層檔案。
     */
    public static void upgradeApplicationFilesFromModularTemplate(UserActionContext userActionContext)
            throws Exception {
        // Follows the same copy rule as installApplicationFilesFromModularTemplate and differs
        // only in its messages. A template conf file is copied into develop/conf and into the
        // runtime conf only when that name is missing there, so existing files are kept rather
        // than upgraded.
        String modularDevTemplateDevelopConfPath = ToolInfoUtils.getModularDevTemplatePath() + ToolInfoUtils.SR
                + "develop" + ToolInfoUtils.SR + "conf";
        File modularDevTemplateDevelopConfFolder = new File(modularDevTemplateDevelopConfPath);
        System.out.println("確認是否有需要升級的應用層文件...");
        if (modularDevTemplateDevelopConfFolder.exists() && modularDevTemplateDevelopConfFolder.isDirectory()) {
            File[] configFiles = modularDevTemplateDevelopConfFolder.listFiles();
            for (File upgradeConfigFile : configFiles) {
                if (!upgradeConfigFile.isDirectory()) {
                    String upgradeConfigFileName = upgradeConfigFile.getName();
                    System.out.println("> upgradeConfigFileName = " + upgradeConfigFileName);
                    File userDevelopConfFile = new File(ToolInfoUtils.getDevelopPath() + ToolInfoUtils.SR + "conf"
                            + ToolInfoUtils.SR + upgradeConfigFileName);
                    if (userDevelopConfFile.exists()) {
                        System.out.println(">> 不進行升級 - 用戶開發文件已經存在: ");
                        System.out.println("  +---" + userDevelopConfFile.getAbsolutePath());
                    } else {
                        System.out.println(">> 進行升級用戶開發文件 - 複製目標: ");
                        System.out.println("  +---" + userDevelopConfFile.getAbsolutePath());
                        FileUtils.copyFile(upgradeConfigFile, userDevelopConfFile);
                        System.out.println("      ^^^^^ 完成!");
                    }
                    File userRunningApplicationConfFile = new File(ToolInfoUtils.getRunningPath() + ToolInfoUtils.SR
                            + ToolInfoUtils.SR + "app_backend" + ToolInfoUtils.SR + "application" + ToolInfoUtils.SR
                            + "conf" + ToolInfoUtils.SR + upgradeConfigFileName);
                    if (userRunningApplicationConfFile.exists()) {
                        System.out.println(">> 不進行升級 - 用戶開本地運行文件已經存在: ");
                        System.out.println("  +---" + userRunningApplicationConfFile.getAbsolutePath());
                    } else {
                        System.out.println(">> 進行升級用戶本地運行文件 - 複製目標: ");
                        System.out.println("  +---" + userRunningApplicationConfFile.getAbsolutePath());
                        FileUtils.copyFile(upgradeConfigFile, userRunningApplicationConfFile);
                        System.out.println("      ^^^^^ 完成!");
                    }
                }
            }
        }
    }

    public static void upgradeRunning(UserActionContext userActionContext) throws Exception {
        // Replaces the whole platform directory with the freshly unpacked one. Local changes in it
        // are lost except log4j2.xml, which is copied back from the backup made by backupRunning.
        // Properties are then regenerated for the patch and ConfigUtils.replace is applied.
        Scanner scanner = userActionContext.getScanner();
        System.out.println("運行包升級中...");
        String oldRunningPlatformPath = ToolInfoUtils.getPlatformPath();
        File oldRunningPlatformFile = new File(oldRunningPlatformPath);
        // Deleting before copying means files dropped from the new package do not stay behind in
        // the platform directory.
        FileCommonUtils.deleteDirectory(oldRunningPlatformFile);
        String newRunningPlatformPath = ToolInfoUtils.getDownloadPath() + ToolInfoUtils.SR + "app_backend"
                + ToolInfoUtils.SR + "platform";
        FileCommonUtils.copyDirectory(newRunningPlatformPath, oldRunningPlatformPath);

        String backupLog4j2XmlPath = ToolInfoUtils.getBackupPath() + ToolInfoUtils.SR + "platform" + ToolInfoUtils.SR
                + "conf" + ToolInfoUtils.SR + "log4j2.xml";
        File backupLog4j2XmlFile = new File(backupLog4j2XmlPath);
        String newLog4j2Xml = ToolInfoUtils.getPlatformPath() + ToolInfoUtils.SR + "conf" + ToolInfoUtils.SR
                + "log4j2.xml";
        File newLog4j2XmlFile = new File(newLog4j2Xml);
        // FileUtils.copyFile writes the backed-up log4j2.xml over the one shipped in the new
        // package, and throws if the backup file is missing.
        FileUtils.copyFile(backupLog4j2XmlFile, newLog4j2XmlFile);

        ConfigUtils.generateDevelopPropertiesJsonAtPatch(scanner);
        ConfigUtils.replace(userActionContext);
        System.out.println("升級完成!");
    }

    public static void upgradeModuleAndPoms(Scanner scanner) throws Exception {
        // Acts only when develop/module has no aggregator pom yet. It scans the existing module
        // poms, creates the aggregator listing them with the collected version, backs the poms up,
        // then rewrites each one to inherit from the aggregator.
        String developModulePom = ToolInfoUtils.getDevelopPath() + ToolInfoUtils.SR + "module" + ToolInfoUtils.SR
                + "pom.xml";
        File developModulePomFile = new File(developModulePom);
        if (!developModulePomFile.exists()) {
            Map<String, Object> moduleInfos = collectModulePoms();
            // The unchecked cast relies on collectModulePoms storing a List of PomInfo under the
            // key "pomInfos".
            List<PomInfo> pomInfos = (List<PomInfo>) moduleInfos.get("pomInfos");
            String version = String.valueOf(moduleInfos.get("version"));

            installModulesPom(pomInfos, version);
            // The backup must come before updateModulePoms, which rewrites those same pom files in
            // place.
            backUpModulePoms(pomInfos);
            // The groupId follows the same "com.drarenor." plus product name rule as
            // installModulesPom, so each module's parent matches the aggregator pom.
            String groupId = "com.drarenor." + ToolInfoUtils.getProductName();
            String artifactId = "modules";
            // The parent coordinates match what installModulesPom just wrote into the aggregator:
            // the product-based groupId, "modules", and the collected version.
            updateModulePoms(groupId, artifactId, version, pomInfos);
        }
    }

    public static void backUpModulePoms(List<PomInfo> pomInfos) throws Exception {
        // Deletes any earlier backup tree first. Each module pom is then copied to
        // backup/develop/module/<module>/pom.xml and each sub-module pom to
        // backup/develop/module/<module>/<sub>/pom.xml.
        String targetPath = ToolInfoUtils.getBackupPath() + ToolInfoUtils.SR + "develop" + ToolInfoUtils.SR + "module";
        File backUpFile = new File(targetPath);
        if (backUpFile.exists()) {
            FileCommonUtils.deleteDirectory(backUpFile);
        }
        for (PomInfo info : pomInfos) {
            String targetPathPomXml = targetPath + ToolInfoUtils.SR + info.getModuleName() + ToolInfoUtils.SR
                    + "pom.xml";
            FileCommonUtils.copyFile(info.getModulePath(), targetPathPomXml);

            List<PomInfo> subInfos = info.getSubModules();
            for (PomInfo subInfo : subInfos) {
                String subTargetPathPomXml = targetPath + ToolInfoUtils.SR + info.getModuleName() + ToolInfoUtils.SR
                        + subInfo.getModuleName() + ToolInfoUtils.SR + "pom.xml";
                FileCommonUtils.copyFile(subInfo.getModulePath(), subTargetPathPomXml);
            }
        }
    }

    public static Map<String, Object> collectModulePoms() throws Exception {
        // Walks the module path two levels deep. A folder becomes a PomInfo only when it holds its
        // own pom.xml, and a child folder becomes one of its sub-modules only when that child
        // holds a pom.xml. Module folders without a pom.xml are therefore left out of the list.
        String sourcePath = ToolInfoUtils.getModulePath();
        Map<String, Object> result = new HashMap<>();

        List<PomInfo> pomInfos = new ArrayList<>();

        File sourcePathFile = new File(sourcePath);
        File[] sourcePathLevel1Files = sourcePathFile.listFiles();
        for (File sourcePathLevel1File : sourcePathLevel1Files) {
            if (sourcePathLevel1File.isDirectory()) {
                PomInfo pomInfo = new PomInfo();
                String moduleName = sourcePathLevel1File.getName();
                pomInfo.setModuleName(moduleName);
                File[] sourcePathLevel2Files = sourcePathLevel1File.listFiles();
                for (File sourcePathLevel2File : sourcePathLevel2Files) {
                    if (sourcePathLevel2File.isDirectory()) {
                        PomInfo subModuleInfo = new PomInfo();
                        String moduleMavenProjectName = sourcePathLevel2File.getName();
                        subModuleInfo.setModuleName(moduleMavenProjectName);
                        File[] sourcePathLevel3Files = sourcePathLevel2File.listFiles();
                        for (File sourcePathLevel3File : sourcePathLevel3Files) {
                            if (sourcePathLevel3File.getName().equals("pom.xml")) {
                                subModuleInfo.setModulePath(sourcePathLevel3File.getAbsolutePath());
                                pomInfo.addSubModule(subModuleInfo);
                            }
                        }
                    } else {
                        if (sourcePathLevel2File.getName().equals("pom.xml")) {
                            pomInfo.setModulePath(sourcePathLevel2File.getAbsolutePath());
                            Document pomDoc = XMLUtils.read(sourcePathLevel2File.getAbsolutePath());
                            NodeList pomProjectNodeList = pomDoc.getFirstChild().getChildNodes();
                            Node node = null;
                            for (int i = 0; i < pomProjectNodeList.getLength(); i++) {
                                node = pomProjectNodeList.item(i);
                                String nodeName = node.getNodeName();
                                if (nodeName.equals("version")) {
                                    // Each module pom's top-level version overwrites the previous
                                    // one. With differing versions, the result comes from
                                    // whichever pom is read last, and File.listFiles gives no
                                    // guaranteed order.
                                    result.put("version", node.getFirstChild().getNodeValue());
                                }
                            }
                            pomInfos.add(pomInfo);
                        }
                    }
                }
            }
        }
        result.put("pomInfos", pomInfos);
        return result;
    }

    public static void updateModulePoms(String groupId, String artifactId, String version, List<PomInfo> pomInfos)
            throws Exception {
        // In each sub-module pom, the parent's groupId and version are set to the given values and
        // its artifactId is kept. Each module pom gets a new parent element placed before its own
        // artifactId, and its top-level groupId and version are removed.
        Document pomDoc = null;
        Document subModulePomDoc = null;
        for (PomInfo pomInfo : pomInfos) {
            List<PomInfo> subModulePomInfos = pomInfo.getSubModules();
            for (PomInfo subModulePomInfo : subModulePomInfos) {
                subModulePomDoc = XMLUtils.read(subModulePomInfo.getModulePath());
                NodeList subPomProjectNodeList = subModulePomDoc.getFirstChild().getChildNodes();
                for (int i = 0; i < subPomProjectNodeList.getLength(); i++) {
                    Node node = subPomProjectNodeList.item(i);
                    String nodeName = node.getNodeName();
                    if (nodeName.equals("parent")) {
                        NodeList parentNodeList = node.getChildNodes();
                        for (int j = 0; j < parentNodeList.getLength(); j++) {
                            Node parentNode = parentNodeList.item(j);
                            if (parentNode.getNodeName().equals("groupId")) {
                                parentNode.getFirstChild().setNodeValue(groupId);
                            }
                            if (parentNode.getNodeName().equals("version")) {
                                parentNode.getFirstChild().setNodeValue(version);
                            }
                        }
                    }
                    XMLUtils.write(subModulePomDoc, subModulePomInfo.getModulePath());
                }
            }

            pomDoc = XMLUtils.read(pomInfo.getModulePath());
            Node newParentNode = pomDoc.createElement("parent");
            Node newGroupIdNode = pomDoc.createElement("groupId");
            newGroupIdNode.appendChild(pomDoc.createTextNode(groupId));
            Node newArtifactIdNode = pomDoc.createElement("artifactId");
            newArtifactIdNode.appendChild(pomDoc.createTextNode(artifactId));
            Node newVersionNode = pomDoc.createElement("version");
            newVersionNode.appendChild(pomDoc.createTextNode(version));
            newParentNode.appendChild(newGroupIdNode);
            newParentNode.appendChild(newArtifactIdNode);
            newParentNode.appendChild(newVersionNode);

            NodeList pomProjectNodeList = pomDoc.getFirstChild().getChildNodes();
            Node artifactIdNode = null;
            // Nodes to delete are collected first and removed after the loop, because the child
            // NodeList is live and removing during indexing would shift later nodes.
            List<Node> removeNodes = new ArrayList<Node>();
            for (int i = 0; i < pomProjectNodeList.getLength(); i++) {
                Node projectNode = pomProjectNodeList.item(i);
                String nodeName = projectNode.getNodeName();
                if (nodeName.equals("groupId") || nodeName.equals("version")) {
                    removeNodes.add(projectNode);
                }
                if (nodeName.equals("artifactId")) {
                    artifactIdNode = projectNode;
                }
            }
            // The new parent goes directly before the project's artifactId. If there is no
            // artifactId child, the reference is null and insertBefore appends the parent at the
            // end.
            pomDoc.getFirstChild().insertBefore(newParentNode, artifactIdNode);

            for (Node removeNode : removeNodes) {
                pomDoc.getFirstChild().removeChild(removeNode);
            }
            XMLUtils.write(pomDoc, pomInfo.getModulePath());
        }
    }

    public static void upgradeIdeaProject(Scanner scanner) throws Exception {
        // Acts only when develop/module/module.iml is missing and the user answers Y in any case.
        // It installs the module .iml and backs up misc.xml and modules.xml into backup/.idea.
        // Then it registers the aggregator pom in misc.xml and adds the module.iml entry to
        // modules.xml.
        String developModuleIml = ToolInfoUtils.getDevelopPath() + ToolInfoUtils.SR + "module" + ToolInfoUtils.SR
                + "module.iml";
        File developModuleImlFile = new File(developModuleIml);
        if (!developModuleImlFile.exists()) {
            System.out.print("此次升級會更新idea的專案檔，是否有使用Idea?[Y/N]?");
            if (scanner.nextLine().equalsIgnoreCase("Y")) {
                System.out.print("請先關閉Idea，避免升級過程中專案檔被開啟鎖定中失敗!(按下任意鍵後繼續...)");
                // Waits for any input line so the user can close the IDE first; the answer itself
                // is ignored.
                scanner.nextLine();

                installModulesIml();

                String targetPath = ToolInfoUtils.getBackupPath() + ToolInfoUtils.SR + ".idea";
                File backUpFile = new File(targetPath);
                // Any earlier IDE backup is removed so the backup holds only the two files copied
                // next.
                if (backUpFile.exists()) {
                    FileCommonUtils.deleteDirectory(backUpFile);
                }
                String sourceMiscXml = ToolInfoUtils.getIdeaPath() + ToolInfoUtils.SR + "misc.xml";
                String targetMiscXml = targetPath + ToolInfoUtils.SR + "misc.xml";
                FileCommonUtils.copyFile(sourceMiscXml, targetMiscXml);
                String sourceModulesXml = ToolInfoUtils.getIdeaPath() + ToolInfoUtils.SR + "modules.xml";
                String targetModulesXml = targetPath + ToolInfoUtils.SR + "modules.xml";
                FileCommonUtils.copyFile(sourceModulesXml, targetModulesXml);

                Document sourceMiscXmlDoc = XMLUtils.read(sourceMiscXml);
                NodeList sourceMiscXmlDocNodeList = sourceMiscXmlDoc.getFirstChild().getChildNodes();
                for (int i = 0; i < sourceMiscXmlDocNodeList.getLength(); i++) {
                    Node node = sourceMiscXmlDocNodeList.item(i);
                    String nodeName = node.getNodeName();
                    if (nodeName.equals("component")) {
                        Node nodeNameNode = node.getAttributes().getNamedItem("name");
                        String nodeComponentValue = null;
                        if (null != nodeNameNode) {
                            nodeComponentValue = nodeNameNode.getNodeValue();
                        }
                        if ("MavenProjectsManager".equals(nodeComponentValue)) {
                            NodeList componentChildNodes = node.getChildNodes();
                            for (int j = 0; j < componentChildNodes.getLength(); j++) {
                                Node componentChildNode = componentChildNodes.item(j);
                                // Only the originalFiles option holds the list of pom files.
                                if (componentChildNode.getNodeName().equals("option")
                                        && "originalFiles".equals(((Element) componentChildNode).getAttribute("name"))) {
                                    // The child at node index 1 of the originalFiles option is
                                    // taken as the list to extend. The new entry's value points at
                                    // the aggregator pom relative to the project directory.
                                    Node listNode = componentChildNode.getChildNodes().item(1);
                                    Element newNode = sourceMiscXmlDoc.createElement("option");
                                    newNode.setAttribute("value", "$PROJECT_DIR$/develop/module/pom.xml");
                                    listNode.appendChild(newNode);
                                }
                            }
                        }
                    }
                }
                XMLUtils.write(sourceMiscXmlDoc, sourceMiscXml);

                Document sourceModulesXmlDoc = XMLUtils.read(sourceModulesXml);
                NodeList sourceModulesXmlDocNodeList = sourceModulesXmlDoc.getFirstChild().getChildNodes();
                for (int i = 0; i < sourceModulesXmlDocNodeList.getLength(); i++) {
                    Node node = sourceModulesXmlDocNodeList.item(i);
                    String nodeName = node.getNodeName();
                    // Every component's modules child in modules.xml gets a new module entry whose
                    // fileurl and filepath both point at develop/module/module.iml under the
                    // project directory.
                    if (nodeName.equals("component")) {
                        NodeList componentChildNodes = node.getChildNodes();
                        for (int j = 0; j < componentChildNodes.getLength(); j++) {
                            Node componentChildNode = componentChildNodes.item(j);
                            if (componentChildNode.getNodeName().equals("modules")) {
                                Element newNode = sourceModulesXmlDoc.createElement("module");
                                newNode.setAttribute("fileurl", "file://$PROJECT_DIR$/develop/module/module.iml");
                                newNode.setAttribute("filepath", "$PROJECT_DIR$/develop/module/module.iml");
                                componentChildNode.appendChild(newNode);
                            }
                        }
                    }
                }
                XMLUtils.write(sourceModulesXmlDoc, sourceModulesXml);
            }
        }
    }

    public static void installModulesIml() throws Exception {
        // Copies the bundled module.iml from the tool directory into develop/module.
        String developModuleIml = ToolInfoUtils.getDevelopPath() + ToolInfoUtils.SR + "module" + ToolInfoUtils.SR
                + "module.iml";
        String templateModuleIml = ToolInfoUtils.UD + ToolInfoUtils.SR + "module.iml";
        FileCommonUtils.copyFile(templateModuleIml, developModuleIml);

    }
}
