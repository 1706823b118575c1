/*
 * Initialises a modular environment with job 5 and then runs the minor-version upgrade, job 8,
 * twice on that same workspace. Name ordering fixes the sequence: t1 creates the files that t2
 * edits and t3 deletes, so no test reproduces its expected state when run alone. setUp also starts
 * the local download server and puts an empty agent jar into the tool folder.
 */
package com.drarenor.dwapiplatform.devtool.modular;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarenor.dwapiplatform.devtool.ToolMainTestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * 模組化開發環境初始化 (job 5) 與小版本升級 (job 8), 依序在同一個工作區執行
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DWModularInitializeDevEnvActionTest {

    /**
     * Workspace root shared by all three tests.
     */
    private static File root;

    @BeforeClass
    public static void setUp() throws Exception {
        root = ToolMainTestSupport.prepareWorkspace("DWModularInitializeDevEnvActionTest");
        ModularNexusTestSupport.start(root);
        // An empty jar is enough for the agent path that t1 expects in the generated run
        // configuration.
        new File(root, "tool/dwapiplatform-dev-agent.jar").createNewFile();
    }

    private static String read(String path) throws Exception {
        return FileUtils.readFileToString(new File(root, path), StandardCharsets.UTF_8);
    }

    @Test
    public void t1_job5InstallsIdeRunningPackageAndModulesPom() throws Exception {
        // Unlike the job 5 run in the module test, the second answer here is y, and the IDE
        // archive is unpacked under develop/ide, as checked below.
        ToolMainTestSupport.runToolMain("5", "y", "demo", "10.1.1.1", "", "/var/log/dw", "N");
        assertTrue(new File(root, "develop/ide/Idea-2023.3.4/README.txt").exists());
        assertTrue(new File(root, "develop/DWThirdPartyLibrary/pom.xml").exists());
        assertTrue(read("running/app_backend/platform/conf/platform.properties").contains("spring.redis.host=10.1.1.1"));
        // The log path answer is joined with the app id and the file name: with /var/log/dw and
        // demo the result is /var/log/dw/demo/app.log.
        assertTrue(read("running/app_backend/platform/conf/log4j2.xml").contains("fileName=\"/var/log/dw/demo/app.log\""));
        assertTrue(read("develop/module/pom.xml").contains("<groupId>com.drarenor.demo</groupId>"));
        assertTrue(read(".idea/runConfigurations/app_backend.xml").contains("-javaagent:" + new File(root, "tool").getPath()));
    }

    @Test
    public void t2_job8KeepsFoundValuesAndSwapsPlatform() throws Exception {
        String platformProperties = "running/app_backend/platform/conf/platform.properties";
        // Captured before job 8 so the test can show the log config comes through unchanged.
        String log4j2 = read("running/app_backend/platform/conf/log4j2.xml");
        // Simulates local edits: a changed host value that job 8 must keep, and an extra key that
        // the new template does not have.
        FileUtils.writeStringToFile(new File(root, platformProperties),
                read(platformProperties).replace("10.1.1.1", "10.9.9.9") + "old.only=1\n", StandardCharsets.UTF_8);
        // 只重新詢問備份中找不到的 logPath, 接著是 Idea 專案檔的詢問
        ToolMainTestSupport.runToolMain("8", "/var/log/dw", "Y", "");
        // The edited host comes back from the backup instead of the template value.
        assertTrue(read(platformProperties).contains("spring.redis.host=10.9.9.9"));
        assertFalse(read(platformProperties).contains("old.only"));
        // The dropped key survives only in the backup copy of the old file.
        assertTrue(read("backup/platform/conf/platform.properties").contains("old.only=1"));
        assertEquals(log4j2, read("running/app_backend/platform/conf/log4j2.xml"));
        // The IDE project files point at the modules pom and module file via the project dir
        // variable.
        assertTrue(read(".idea/misc.xml").contains("$PROJECT_DIR$/develop/module/pom.xml"));
        assertTrue(read(".idea/modules.xml").contains("$PROJECT_DIR$/develop/module/module.iml"));
    }

    @Test
    public void t3_job8AsksValuesWhenBackupHasNoPlatformProperties() throws Exception {
        String platformProperties = "running/app_backend/platform/conf/platform.properties";
        // With the file deleted, the backup job 8 makes contains no platform.properties to read
        // old values from.
        new File(root, platformProperties).delete();
        // 備份中沒有 platform.properties, 依序詢問 redis 主機、連接埠、logPath、db_url
        ToolMainTestSupport.runToolMain("8", "10.2.2.2", "", "/var/log/dw", "");
        assertTrue(read(platformProperties).contains("spring.redis.host=10.2.2.2"));
        // No error.log means the run that fell back to prompting for every value finished without
        // the tool logging an error.
        assertFalse(new File(root, "tool/error.log").exists());
    }
}
