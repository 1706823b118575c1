/*
 * Builds a small old-style layout next to the workspace and runs job 6 to migrate it. The layout
 * is a gateway with platform.properties, a third-party pom, and a source tree with a service
 * interface, its implementation, a Spring XML file and a properties file. Each test calls
 * prepareWorkspace with the same name; that deletes the whole base folder, including the old tree,
 * so neither test sees the other's files. Assertions follow each old piece to its place in the new
 * modular layout.
 */
package com.drarenor.dwapiplatform.devtool.modular;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarenor.dwapiplatform.devtool.ToolMainTestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * 升級舊版開發環境與模組代碼 (job 6), 舊環境由程式建立
 */
public class DWModularUpgradeForLargeVersionTest {

    /**
     * Writes UTF-8 text and creates any missing parent folders, so the old tree can be laid out
     * file by file.
     */
    private static void write(File file, String content) throws Exception {
        FileUtils.writeStringToFile(file, content, StandardCharsets.UTF_8);
    }

    private static String read(File file) throws Exception {
        return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
    }

    @Test
    public void job6UpgradesConfigsThirdPartyPomAndModule() throws Exception {
        File root = ToolMainTestSupport.prepareWorkspace("DWModularUpgradeForLargeVersionTest");
        ModularNexusTestSupport.start(root);
        // The old tree lives in the base folder beside demo_backend, so the next prepareWorkspace
        // wipes it.
        File old = new File(root.getParentFile(), "old");
        // Old-style keys without the spring prefix; redis.host should come out as
        // spring.redis.host.
        write(new File(old, "gateway/WebContent/WEB-INF/properties/platform.properties"), "redis.host=10.2.2.2\nredis.port=6380\n");
        // A dependency the migration must carry into the new third-party library pom.
        write(new File(old, "third/pom.xml"), "<project><dependencies><dependency><artifactId>lib</artifactId></dependency></dependencies></project>");
        File source = new File(old, "src/com/drarenor/dwoee");
        // The interface and impl live in packages under the dwoee segment that the migration
        // renames.
        write(new File(source, "service/IFoo.java"), "package com.drarenor.dwoee.service;\npublic interface IFoo {}\n");
        write(new File(source, "service/impl/Foo.java"), "package com.drarenor.dwoee.service.impl;\nimport com.drarenor.dwoee.service.IFoo;\npublic class Foo implements IFoo {}\n");
        write(new File(source, "spring-dwoee.xml"), "<beans><bean id=\"foo\" class=\"Foo\"/></beans>");
        write(new File(source, "dwoee.properties"), "oee.greeting=hello\n");

        // Paths are absolute, because the base folder was made absolute, so the tool does not
        // resolve them against its own user.dir.
        ToolMainTestSupport.runToolMain("6", "n", new File(old, "gateway").getPath(), new File(old, "third").getPath(),
                new File(old, "src").getPath(), "dwoee", "");

        assertTrue(read(new File(root, "running/app_backend/platform/conf/platform.properties")).contains("spring.redis.host=10.2.2.2"));
        assertTrue(read(new File(root, "develop/DWThirdPartyLibrary/pom.xml")).contains("<artifactId>lib</artifactId>"));
        File module = new File(root, "develop/module/dwoee");
        File interfaceFolder = new File(module, "oee-service-interface-dwoee/src/main");
        // The package segment dwoee becomes oee.dwoee, both in the folder path and in the package
        // line, and the interface artifact becomes oee-service-interface-dwoee.
        assertTrue(read(new File(interfaceFolder, "java/com/drarenor/oee/dwoee/service/IFoo.java")).startsWith("package com.drarenor.oee.dwoee.service;"));
        assertTrue(read(new File(module, "oee-service-impl-dwoee/src/main/java/com/drarenor/oee/dwoee/service/impl/Foo.java"))
                .contains("import com.drarenor.oee.dwoee.service.IFoo;"));
        // Beans from spring-dwoee.xml move into spring-module.xml, and dwoee.properties content
        // moves into module.properties.
        assertTrue(read(new File(interfaceFolder, "resources/conf/spring-module.xml")).contains("id=\"foo\""));
        assertTrue(read(new File(interfaceFolder, "resources/conf/module.properties")).contains("oee.greeting=hello"));
    }

    /**
     * 舊 gateway 缺少對應的舊 key、第三方 pom 沒有 dependencies、aop:config 的 pointcut 前沒有空白
     */
    @Test
    public void job6KeepsDefaultForMissingOldKeyAndMergesPlainSources() throws Exception {
        // Same workspace name as the first test, so this recreates the folder from the skeleton.
        File root = ToolMainTestSupport.prepareWorkspace("DWModularUpgradeForLargeVersionTest");
        ModularNexusTestSupport.start(root);
        File old = new File(root.getParentFile(), "old");
        // Only the host is given; with no old port key the new file must keep its template port.
        write(new File(old, "gateway/WebContent/WEB-INF/properties/platform.properties"), "redis.host=10.2.2.2\n");
        // A third-party pom with no dependencies element must not stop the migration.
        write(new File(old, "third/pom.xml"), "<project><artifactId>third</artifactId></project>");
        File source = new File(old, "src/com/drarenor/dwoee");
        // The pointcut follows aop:config with no whitespace in between.
        write(new File(source, "spring-dwoee.xml"), "<beans xmlns:aop=\"http://www.springframework.org/schema/aop\"><bean id=\"foo\" class=\"Foo\"/>"
                + "<aop:config><aop:pointcut id=\"logInputOutPointCut\" expression=\"execution(* *(..))\"/></aop:config></beans>");
        write(new File(source, "dwoee.properties"), "oee.greeting=hello\n");

        ToolMainTestSupport.runToolMain("6", "n", new File(old, "gateway").getPath(), new File(old, "third").getPath(),
                new File(old, "src").getPath(), "dwoee", "");

        // The template port stays because the old file had no redis.port to map.
        assertTrue(read(new File(root, "running/app_backend/platform/conf/platform.properties")).contains("spring.redis.port=6379"));
        String springModule = read(new File(root, "develop/module/dwoee/oee-service-interface-dwoee/src/main/resources/conf/spring-module.xml"));
        assertTrue(springModule.contains("id=\"foo\""));
        // The bean is merged but the logging pointcut from aop:config is left out.
        assertFalse(springModule.contains("logInputOutPointCut"));
        assertFalse(new File(root, "tool/error.log").exists());
    }
}
