/*
 * setUp runs job 1 once to initialise a simplified environment; one test checks the files job 1
 * wrote and the other runs job 2 on top to add a group. Neither test needs the other to run first:
 * both rely only on what setUp built, and job 2 adds files without changing the ones the first
 * test checks.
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
 * 簡易式: 初始化開發環境 (job 1) 與產生新模組 (job 2)
 */
public class DWSimplifiedInitializeAndGroupTest {

    /**
     * Workspace root initialised once by job 1 and shared by both tests.
     */
    private static File root;

    @BeforeClass
    public static void setUp() throws Exception {
        // Blank answers take defaults derived from the app id: with demo the groupId ends in .demo
        // and the parent artifact is demo_parent.
        root = ToolMainTestSupport.prepareWorkspace("DWSimplifiedInitializeAndGroupTest");
        // appId, groupId, artifactId, 版本, 默認群組, 不安裝 Idea, base 參數, 配置 db
        ToolMainTestSupport.runToolMain("1", "demo", "", "", "", "order", "n",
                "", "10.0.0.5", "6380", "D:\\DWLogs\\demo", "y", "jdbc:mysql://db:3306/demo");
    }

    private static String read(String path) throws Exception {
        return FileUtils.readFileToString(new File(root, path), StandardCharsets.UTF_8);
    }

    @Test
    public void initializeInstallsTemplateWithUserValues() throws Exception {
        String rootPom = read("pom.xml");
        assertTrue(rootPom.contains("<groupId>com.drarenor.demo</groupId>"));
        assertTrue(rootPom.contains("<artifactId>demo_parent</artifactId>"));
        assertTrue(read("develop/pom.xml").contains("<artifactId>demo_backend</artifactId>"));
        // The group name order becomes a package folder under the app id's package.
        assertTrue(new File(root, "develop/src/main/java/com/drarenor/demo/order").isDirectory());
        assertTrue(read("develop/src/main/resources/META-INF/dap.info").contains("group.name=order"));
        assertTrue(new File(root, "tool/developProperties.json").exists());
        String application = read("develop/conf/application.properties");
        assertTrue(application.contains("spring.redis.host=10.0.0.5"));
        assertTrue(read("develop/conf/platform.properties").contains("db.url=jdbc:mysql://db:3306/demo"));
        String log4j2 = read("develop/conf/log4j2.xml");
        // The Windows-style log path is written as typed, backslashes included.
        assertTrue(log4j2.contains("D:\\DWLogs\\demo"));
        assertFalse(log4j2.contains("@"));
        // No error.log means job 1 finished without the tool logging a failure.
        assertFalse(new File(root, "tool/error.log").exists());
    }

    @Test
    public void generateGroupRefusesBlankNameThenCreatesGroup() throws Exception {
        // The blank first answer is refused and the tool asks again, so the second answer, pay,
        // creates the group.
        String output = ToolMainTestSupport.runToolMain("2", "", "pay");
        assertTrue(output.contains("群組名稱不可為空白!"));
        assertTrue(new File(root, "develop/module/pay/demo-service-interface-pay/src/main/java/com/drarenor/demo/pay").isDirectory());
        assertTrue(new File(root, "develop/module/pay/demo-service-impl-pay/pom.xml").exists());
        assertTrue(read("develop/module/pom.xml").contains("<module>pay</module>"));
        // The new group's impl artifact becomes a dependency of the develop pom.
        assertTrue(read("develop/pom.xml").contains("<artifactId>demo-service-impl-pay</artifactId>"));
        // The group's dap.info records its name, just as job 1 did for order.
        assertTrue(read("develop/module/pay/resources/META-INF/dap.info").contains("group.name=pay"));
        assertFalse(new File(root, "tool/error.log").exists());
    }
}
