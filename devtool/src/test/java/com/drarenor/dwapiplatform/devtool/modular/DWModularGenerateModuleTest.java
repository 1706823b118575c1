/*
 * Runs the modular module generator (job 7) and then the JDK 21 upgrade (job 9) on one workspace
 * that setUp initialises once with job 5. Name ordering makes t1 run before t2, and t2 depends on
 * the Order module that t1 leaves behind. Both tests share the static root and the Dockerfile
 * written beside it.
 */
package com.drarenor.dwapiplatform.devtool.modular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarenor.dwapiplatform.devtool.ToolMainTestSupport;
import com.drarenor.dwapiplatform.devtool.simplified.util.DWSimplifiedPomXmlUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * 產生新模組 (job 7) 與 JDK 21 升級 (job 9), 在 job 5 初始化的環境上依序執行
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DWModularGenerateModuleTest {

    /**
     * Workspace root shared by both tests and set once in setUp.
     */
    private static File root;

    @BeforeClass
    public static void setUp() throws Exception {
        // The workspace and the download server are both set up before any ToolMain run, since
        // both support classes require that.
        root = ToolMainTestSupport.prepareWorkspace("DWModularGenerateModuleTest");
        ModularNexusTestSupport.start(root);
        // Job 5 builds the modular environment that jobs 7 and 9 work on; answers are consumed in
        // prompt order.
        ToolMainTestSupport.runToolMain("5", "n", "demo", "10.1.1.1", "", "/var/log/dw", "N");
        // The Dockerfile sits in the workspace's parent folder, the same place t2 reads it back
        // from.
        FileUtils.writeStringToFile(new File(root.getParentFile(), "Dockerfile"),
                "FROM maven:3.5.3-jdk-8 AS builder\nFROM registry.devcloud.example/dwsidecar-2.0.0.0:0.0.0.1\n", StandardCharsets.UTF_8);
    }

    private static String read(String path) throws Exception {
        return FileUtils.readFileToString(new File(root, path), StandardCharsets.UTF_8);
    }

    @Test
    public void t1_job7GeneratesModuleAndOverwritesIt() throws Exception {
        // On the first run Order does not exist yet, so there is no overwrite prompt: the answers
        // are the job, the module name and the app id.
        ToolMainTestSupport.runToolMain("7", "Order", "demo");
        // Module folders follow the app id and the lowercased module name, for example
        // demo-service-interface-order for app id demo and module Order.
        File module = new File(root, "develop/module/Order");
        assertTrue(new File(module, "demo-service-interface-order/src/main/resources/conf/spring-module.xml").exists());
        assertTrue(new File(module, "demo-service-impl-order/src/main/java/com/drarenor/demo/order").isDirectory());
        assertTrue(read("develop/module/Order/env.json").contains("\"appId\": \"demo\""));
        assertEquals("modules", DWSimplifiedPomXmlUtils.readPomXml(new File(module, "pom.xml")).getParent().getArtifactId());
        // A marker file that only survives if the module folder is not regenerated.
        new File(module, "old.txt").createNewFile();
        // The extra y answers the overwrite prompt that now appears; the vanished marker proves
        // the folder was replaced, and exactly one module entry proves the modules pom got no
        // duplicate.
        ToolMainTestSupport.runToolMain("7", "Order", "y", "demo");
        assertFalse(new File(module, "old.txt").exists());
        assertEquals(1, StringUtils.countMatches(read("develop/module/pom.xml"), "<module>Order</module>"));
    }

    @Test
    public void t2_job9UpgradesPomsPropertiesAndDockerfile() throws Exception {
        // The three y answers turn on every upgrade step, so poms, platform properties and the
        // Dockerfile are all checked below.
        ToolMainTestSupport.runToolMain("9", "n", "y", "y", "y");
        assertTrue(read("develop/module/pom.xml").contains("<spring.version>6.1.2</spring.version>"));
        assertTrue(read("develop/module/Order/pom.xml").contains("<source>21</source>"));
        // The group pom moves to source level 21, while the impl sub-module pom still holds a 1.8
        // version element.
        assertTrue(read("develop/module/Order/demo-service-impl-order/pom.xml").contains("<version>1.8</version>"));
        assertTrue(read("running/app_backend/platform/conf/platform.properties").contains("spring.data.redis.host=10.1.1.1"));
        String dockerfile = FileUtils.readFileToString(new File(root.getParentFile(), "Dockerfile"), StandardCharsets.UTF_8);
        // Both FROM lines are swapped: the builder image and the sidecar image.
        assertTrue(dockerfile.contains("java-alpline:1.0.0.1 AS builder"));
        assertTrue(dockerfile.contains("dwsidecar-3.0.0.0:0.0.0.5"));
    }
}
