/*
 * Converts a modular environment to the simplified layout with job 3, once for a whole environment
 * and once for a single module used as the workspace root. setUp prepares the workspace only once;
 * each test calls resetRoot, which wipes everything but the tool folder and copies in its own
 * source tree, so the tests do not depend on each other's order. Assertions read the console
 * output and the generated poms and folders.
 */
package com.drarenor.dwapiplatform.devtool.simplified;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarenor.dwapiplatform.devtool.ToolMainTestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 簡易式: 將模組化開發環境轉換為簡易式 (job 3), 整個環境與單一模組兩種模式
 */
public class DWSimplifiedConvertFromModularTest {

    /**
     * Relative to the module folder, the Surefire working directory, just as the workspace paths
     * in ToolMainTestSupport are.
     */
    private static final File MODULAR_ENV = new File("src/test/resources/modular-env");

    /**
     * Workspace root, kept across tests; its contents are replaced by resetRoot.
     */
    private static File root;

    @BeforeClass
    public static void setUp() throws Exception {
        root = ToolMainTestSupport.prepareWorkspace("DWSimplifiedConvertFromModularTest");
    }

    /**
     * 清除工具目錄以外的內容, 再放入指定的模組化環境
     */
    private static void resetRoot(File source) throws Exception {
        // The tool folder is kept so tool.properties and the user.dir set in setUp stay valid.
        for (File file : root.listFiles()) {
            if (!file.getName().equals("tool")) {
                FileUtils.forceDelete(file);
            }
        }
        // Copies the contents of source into root, so the chosen tree becomes the workspace
        // itself.
        FileUtils.copyDirectory(source, root);
    }

    private static String read(String path) throws Exception {
        return FileUtils.readFileToString(new File(root, path), StandardCharsets.UTF_8);
    }

    @Test
    public void convertWholeEnvironmentListsInvalidModule() throws Exception {
        resetRoot(MODULAR_ENV);
        File oldLib = new File(root.getParentFile(), "oldlib");
        // A lib folder outside the workspace; its jar should end up in develop/lib.
        FileUtils.write(new File(oldLib, "old.jar"), "old", StandardCharsets.UTF_8);
        // lib 位置以完整路徑指定, 清空備份, 仍轉換(pay 無法轉換), 默認群組, 確認
        String output = ToolMainTestSupport.runToolMain("3", oldLib.getAbsolutePath(), "y", "y", "", "y");
        // pay cannot be converted, so it is listed, kept out of the modules pom and saved under
        // backup/simplified, as checked below.
        assertTrue(output.contains("無法轉換的清單: pay"));
        assertTrue(output.contains("完成轉換!"));
        String rootPom = read("pom.xml");
        // The parent artifact follows the app id (demo gives demo_parent); version and dependency
        // come from the modular files.
        assertTrue(rootPom.contains("<artifactId>demo_parent</artifactId>"));
        assertTrue(rootPom.contains("<version>1.3.0</version>"));
        assertTrue(rootPom.contains("<artifactId>commons-codec</artifactId>"));
        String modulesPom = read("develop/module/pom.xml");
        assertTrue(modulesPom.contains("<module>order</module>"));
        assertFalse(modulesPom.contains("<module>pay</module>"));
        assertTrue(read("develop/module/order/pom.xml").contains("<artifactId>modules</artifactId>"));
        // The interface pom gains the execution that copies the parent's META-INF.
        assertTrue(read("develop/module/order/demo-service-interface-order/pom.xml").contains("<id>copy-parent-meta-inf</id>"));
        assertTrue(new File(root, "develop/conf/service-retry-config-application.json").exists());
        assertTrue(new File(root, "develop/lang/message-application_zh_TW.properties").exists());
        assertTrue(new File(root, "develop/lib/order-sdk.jar").exists());
        assertTrue(new File(root, "develop/lib/old.jar").exists());
        assertTrue(new File(root, "backup/simplified/develop/module/pay/pom.xml").exists());
        assertFalse(new File(root, "tool/error.log").exists());
    }

    @Test
    public void convertSingleModule() throws Exception {
        // Root now holds only the order module, so the tool is told it is a non-standard
        // structure.
        resetRoot(new File(MODULAR_ENV, "develop/module/order"));
        // 非標準結構, 單一模組, 模組位置, 跳過 conf/lang/lib/DWThirdPartyLibrary, 清空備份, 默認群組, 確認
        String output = ToolMainTestSupport.runToolMain("3", "y", "y", root.getAbsolutePath(), "", "", "", "", "y", "", "y");
        assertTrue(output.contains("完成轉換!"));
        assertTrue(read("pom.xml").contains("<artifactId>order_parent</artifactId>"));
        // The module folder takes the workspace folder's name, demo_backend, while the parent
        // artifact takes the module's name, giving order_parent.
        assertTrue(read("develop/module/pom.xml").contains("<module>demo_backend</module>"));
        assertTrue(new File(root, "develop/module/demo_backend/demo-service-impl-order/pom.xml").exists());
        // Skipping conf still leaves an application.properties in develop/conf.
        assertTrue(new File(root, "develop/conf/application.properties").exists());
        assertFalse(new File(root, "tool/error.log").exists());
    }
}
