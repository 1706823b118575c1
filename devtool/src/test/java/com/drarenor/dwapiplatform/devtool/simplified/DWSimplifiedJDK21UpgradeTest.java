/*
 * Exercises job 4, the JDK 21 and Spring Boot 3 upgrade, on a simplified environment that setUp
 * builds with job 1 and job 2, plus a Dockerfile beside the workspace. The methods run in name
 * order and share one workspace. The first upgrades it, the second adds a modular group and strips
 * a compiler configuration before upgrading again, and the third edits a pom and runs the tool in
 * a child JVM. Each later test therefore starts from the files the earlier ones left.
 */
package com.drarenor.dwapiplatform.devtool.simplified;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarenor.dwapiplatform.devtool.ToolMain;
import com.drarenor.dwapiplatform.devtool.ToolMainTestSupport;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * 簡易式: JDK 21 & Spring boot 3 升級 (job 4), 環境由 job 1 與 job 2 建立, 各案例依名稱順序執行
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DWSimplifiedJDK21UpgradeTest {

    /**
     * Every pom whose compiler source level must move to 21.
     */
    private static final String[] POMS = {"pom.xml", "develop/pom.xml", "develop/module/pom.xml",
            "develop/module/pay/pom.xml"};

    private static File root;
    private static File dockerfile;

    @BeforeClass
    public static void setUp() throws Exception {
        root = ToolMainTestSupport.prepareWorkspace("DWSimplifiedJDK21UpgradeTest");
        // All-blank answers take the defaults; the resulting app id demo shows in the demo-service
        // paths checked later.
        ToolMainTestSupport.runToolMain("1", "", "", "", "", "", "n", "", "", "", "", "n");
        ToolMainTestSupport.runToolMain("2", "pay");
        dockerfile = new File(root.getParentFile(), "Dockerfile");
        // Builder and sidecar FROM lines that the Dockerfile step must rewrite; the RUN line in
        // between must not matter.
        FileUtils.write(dockerfile, "FROM maven:3.5.3-jdk-8 AS builder\nRUN mvn package\n"
                + "FROM registry.devcloud.example/dwsidecar-2.0.0.0:0.0.0.1\n", StandardCharsets.UTF_8);
    }

    private static String read(String path) throws Exception {
        return FileUtils.readFileToString(new File(root, path), StandardCharsets.UTF_8);
    }

    @Test
    public void upgradePomsPropertiesAndDockerfile() throws Exception {
        String application = read("develop/conf/application.properties");
        // With every answer n nothing changes: the properties are identical and the root pom stays
        // at source 1.8.
        ToolMainTestSupport.runToolMain("4", "n", "n", "n", "n");
        assertEquals(application, read("develop/conf/application.properties"));
        assertTrue(read("pom.xml").contains("<source>1.8</source>"));

        // The second y selects the pom upgrade, as the next test shows with its pom completion
        // message; the other two cover properties and the Dockerfile.
        ToolMainTestSupport.runToolMain("4", "n", "y", "y", "y");
        for (String pom : POMS) {
            assertTrue(pom, read(pom).contains("<source>21</source>"));
            // The pom name is the assertion message, so a failure shows which pom still has a 1.8
            // source.
            assertFalse(pom, read(pom).contains("1.8</source>"));
        }
        assertTrue(read("pom.xml").contains("<version>3.2.1</version>"));
        for (String subModule : new String[] {"demo-service-interface-pay", "demo-service-impl-pay"}) {
            // Sub-module poms of the pay group keep their 1.8 version element.
            assertTrue(read("develop/module/pay/" + subModule + "/pom.xml").contains("<version>1.8</version>"));
        }
        application = read("develop/conf/application.properties");
        // Redis keys move under spring.data, and bean definition overriding is switched on.
        assertTrue(application.contains("spring.data.redis.host=127.0.0.1"));
        assertTrue(application.contains("spring.main.allow-bean-definition-overriding=true"));
        String docker = FileUtils.readFileToString(dockerfile, StandardCharsets.UTF_8);
        assertTrue(docker.contains("FROM registry.devcloud-cn.example/tiger/java-alpline:1.0.0.1 AS builder"));
        assertTrue(docker.contains("FROM registry.devcloud.example/dap/dwsidecar-3.0.0.0:0.0.0.5"));
        assertFalse(new File(root, "tool/error.log").exists());
    }

    @Test
    public void upgradeTakesPomsWithoutBuildOrCompilerConfiguration() throws Exception {
        // 模組化群組的 pom 沒有 build, 由上層繼承外掛; pay 的 compiler plugin 沒有 configuration
        FileUtils.copyDirectory(new File("src/test/resources/modular-env/develop/module/order"), new File(root, "develop/module/order"));
        // The (?s) flag lets . cross line breaks, and the lazy match removes each configuration
        // block separately instead of everything between the first and last.
        String payPom = read("develop/module/pay/pom.xml").replaceAll("(?s)<configuration>.*?</configuration>", "");
        FileUtils.write(new File(root, "develop/module/pay/pom.xml"), payPom, StandardCharsets.UTF_8);
        // Only the pom step is chosen, so this run shows poms of both shapes are handled.
        String output = ToolMainTestSupport.runToolMain("4", "n", "y", "n", "n");
        assertTrue(output.contains("完成所有簡易式開發環境pom.xml更新!"));
        assertFalse(new File(root, "tool/error.log").exists());
    }

    @Test
    public void upgradeUnderAsciiDefaultCharsetKeepsUtf8Text() throws Exception {
        // Adds non-ASCII text that a default-charset read or write would damage.
        File payPom = new File(root, "develop/module/pay/pom.xml");
        FileUtils.write(payPom, read("develop/module/pay/pom.xml").replace("<packaging>pom</packaging>",
                "<packaging>pom</packaging>\n  <description>支付群組</description>"), StandardCharsets.UTF_8);
        // 以預設字元集為 US-ASCII 的 JVM 執行工具
        Process tool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dfile.encoding=US-ASCII",
                "-cp", System.getProperty("java.class.path"), ToolMain.class.getName())
                .directory(new File(root, "tool")).redirectErrorStream(true).redirectOutput(new File(root.getParentFile(), "ascii-run.log")).start();
        // Closing stdin after the answers gives the child end of input; the last empty line
        // answers the closing Enter prompt.
        try (OutputStream input = tool.getOutputStream()) {
            input.write("4\nn\ny\nn\nn\n\n".getBytes(StandardCharsets.US_ASCII));
        }
        // The wait is capped at 60 seconds; on timeout waitFor returns false and the test fails.
        assertTrue(tool.waitFor(60, TimeUnit.SECONDS));
        // The description survives, so the tool read and wrote the pom as UTF-8 despite the
        // US-ASCII default.
        assertTrue(read("develop/module/pay/pom.xml").contains("<description>支付群組</description>"));
        assertFalse(new File(root, "tool/error.log").exists());
    }
}
