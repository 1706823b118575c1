/*
 * Creates a module from the tool's template. generate clears any existing module folder and
 * exports env.json there. It reads appId from the backend env list and calls generateOld to copy
 * and fill the template. When the module set has its own pom.xml, generate then lists the module
 * under <modules> and updates that module's poms through DevelopEnvironment with the set's
 * version. generateOld also works alone given an appId.
 */
package com.drarenor.dwapiplatform.devtool.util;

import com.drarenor.dwapiplatform.devtool.DevelopEnvironment;
import com.drarenor.dwapiplatform.devtool.vo.PomInfo;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 依工具目錄的 modular-dev-template/develop/module/module-template 產生模組
 */
public class ModuleGenerator {

    /**
     * Checks only that a folder with this name exists, not that it holds a module.
     */
    public static boolean isModuleExists(String moduleName, String destinationFolder) {
        return new File(destinationFolder, moduleName).exists();
    }

    /**
     * 產生新模組: 刪除原本的模組資料夾, 匯出 env.json(詢問產品名稱), 產生模組, 並加入模組集 pom.xml
     */
    public static void generate(Scanner scanner, String moduleName, String destinationFolder) throws Exception {
        File moduleFolder = new File(destinationFolder, moduleName);
        // Generating over an existing name discards that folder first. A missing folder is not an
        // error.
        FileCommonUtils.deleteDirectory(moduleFolder);
        ConfigUtils.export(scanner, moduleFolder.getPath());
        // env.json must hold a list under backend.env. convertToMap turns that list into a map,
        // and appId is read from it. A missing appId becomes the string "null" through
        // String.valueOf.
        Map<String, Object> envMap = JsonUtils.parseJsonFileToMap(moduleFolder.getPath() + ToolInfoUtils.SR + "env.json");
        List<Map<String, Object>> envs = (List<Map<String, Object>>) ((Map<String, Object>) envMap.get("backend")).get("env");
        String appId = String.valueOf(ConfigUtils.convertToMap(envs).get("appId"));
        generateOld(appId, moduleName, destinationFolder);

        // 模組集 pom.xml 存在時, 列入新模組, 並如同 upgradeModuleAndPoms 設定模組的 parent
        String modulesPom = destinationFolder + ToolInfoUtils.SR + "pom.xml";
        if (new File(modulesPom).exists()) {
            Document pomDoc = XMLUtils.read(modulesPom);
            // Only direct children of the root are scanned, so version is the set's own, not one
            // nested in <parent> or a dependency. If a tag repeats, the last one wins.
            NodeList pomProjectNodeList = pomDoc.getFirstChild().getChildNodes();
            String version = null;
            Node modulesNode = null;
            for (int i = 0; i < pomProjectNodeList.getLength(); i++) {
                Node node = pomProjectNodeList.item(i);
                if (node.getNodeName().equals("version")) {
                    version = node.getTextContent();
                }
                if (node.getNodeName().equals("modules")) {
                    modulesNode = node;
                }
            }
            // 沒有模組時 <modules> 可能已被移除(例如 JDK21 升級以 maven-model 重寫後), 覆蓋模組時已列出的模組不重複加入
            if (modulesNode == null) {
                modulesNode = pomDoc.getFirstChild().appendChild(pomDoc.createElement("modules"));
            }
            // The text of <modules> is split on whitespace into names, for example "\n  A\n  B\n"
            // gives [A, B]. An exact match then blocks a duplicate entry, and an empty element
            // gives [""], which matches no name.
            if (!Arrays.asList(modulesNode.getTextContent().trim().split("\\s+")).contains(moduleName)) {
                Node newModuleNode = pomDoc.createElement("module");
                newModuleNode.appendChild(pomDoc.createTextNode(moduleName));
                modulesNode.appendChild(newModuleNode);
            }
            // The pom is written back even when no module was added.
            XMLUtils.write(pomDoc, modulesPom);
            // Collects every module pom, then keeps only the entries named after the new module,
            // so only those are updated.
            List<PomInfo> pomInfos = (List<PomInfo>) DevelopEnvironment.collectModulePoms().get("pomInfos");
            pomInfos.removeIf(pomInfo -> !moduleName.equals(pomInfo.getModuleName()));
            // The groupId is com.drarenor plus the product name. version stays null if the set pom
            // has no <version> of its own.
            DevelopEnvironment.updateModulePoms("com.drarenor." + ToolInfoUtils.getProductName(), "modules", version, pomInfos);
        }
        System.out.println(String.format("模組 %s 產生完成!", moduleName));
    }

    /**
     * 產生模組骨架: &lt;模組&gt;/pom.xml, &lt;appId&gt;-service-interface-&lt;模組小寫&gt;(含 spring-module.xml、module.properties)
     * 與 &lt;appId&gt;-service-impl-&lt;模組小寫&gt;, 以及兩者的 com/drarenor/&lt;appId&gt;/&lt;模組小寫&gt; 套件資料夾
     */
    public static void generateOld(String appId, String moduleName, String destinationFolder) throws Exception {
        // The lowercase form names the folders and package, for example OrderCenter gives
        // ordercenter.
        String moduleNameLower = moduleName.toLowerCase();
        File moduleFolder = new File(destinationFolder, moduleName);
        // When generateOld is called alone, the template is merged over whatever the module folder
        // already holds.
        FileUtils.copyDirectory(new File(ToolInfoUtils.getModularDevTemplatePath() + ToolInfoUtils.SR + "develop"
                + ToolInfoUtils.SR + "module" + ToolInfoUtils.SR + "module-template"), moduleFolder);
        for (File file : FileUtils.listFiles(moduleFolder, new String[] {"xml", "properties"}, true)) {
            String content = FileUtils.readFileToString(file, "UTF-8");
            // Placeholders are replaced literally and only in .xml and .properties files. Files
            // with other extensions keep them.
            content = content.replace("@appId@", appId).replace("@moduleNameLower@", moduleNameLower)
                    .replace("@moduleName@", moduleName);
            FileUtils.writeStringToFile(file, content, "UTF-8");
        }
        // For example, appId demo with module Order gives src/main/java/com/drarenor/demo/order.
        String packagePath = "src" + ToolInfoUtils.SR + "main" + ToolInfoUtils.SR + "java" + ToolInfoUtils.SR + "com"
                + ToolInfoUtils.SR + "drarenor" + ToolInfoUtils.SR + appId + ToolInfoUtils.SR + moduleNameLower;
        for (String subModule : new String[] {"interface", "impl"}) {
            File subModuleFolder = new File(moduleFolder, appId + "-service-" + subModule + "-" + moduleNameLower);
            // Renames the template's interface and impl folders, for example to
            // demo-service-interface-order. moveDirectory fails if the source is missing or the
            // destination exists.
            FileUtils.moveDirectory(new File(moduleFolder, subModule), subModuleFolder);
            // mkdirs creates every missing folder on the package path.
            subModuleFolder.toPath().resolve(packagePath).toFile().mkdirs();
        }
    }
}
