/*
 * Upgrades a modular development environment for JDK 21 and Spring Boot 3 through a fixed chain of
 * interactive steps: the IDE first, then pom.xml files, properties files and the Dockerfile. Each
 * of the last three steps prints the changes it would make and reads one line from the shared
 * Scanner. It applies the change only when the answer is exactly "Y" or "y", and logs a skip
 * message for any other answer, including an empty line. The context supplies both the Scanner and
 * the platform version named in the pom prompt.
 */
package com.drarenor.dwapiplatform.devtool.modular;

import com.drarenor.dwapiplatform.devtool.AbstractCodeAction;
import com.drarenor.dwapiplatform.devtool.DevelopEnvironment;
import com.drarenor.dwapiplatform.devtool.UserActionContext;
import com.drarenor.dwapiplatform.devtool.modular.util.DWModularPomXmlUtils;
import com.drarenor.dwapiplatform.devtool.simplified.util.DWSimplifiedDevUtils;
import com.drarenor.dwapiplatform.devtool.simplified.util.DWSimplifiedPomXmlUtils;
import com.drarenor.dwapiplatform.devtool.util.DevToolLog;
import com.drarenor.dwapiplatform.devtool.util.ToolInfoUtils;

import java.io.File;
import java.util.Scanner;

public class DWModularJDK21UpgradeAction extends AbstractCodeAction {

    /**
     * Spring Boot 2 Redis property prefix; the properties prompt describes renaming it to the
     * Spring Boot 3 prefix below.
     */
    public final static String SPRING_BOOT_2_SPRING_REDIS_KEY_PREFIX = "spring.redis";

    public final static String SPRING_BOOT_3_SPRING_REDIS_KEY_PREFIX = "spring.data.redis";

    /**
     * A complete key=value line, not just a key, which enables bean definition overriding.
     */
    public final static String SPRING_BOOT_3_MAIN_ALLOW_BEAN_DEFINITION_OVERRIDING = "spring.main.allow-bean-definition-overriding=true";

    public DWModularJDK21UpgradeAction(String code, String title) {
        super(code, title);
    }

    /**
     * Calls the steps in order, starting at indent 0, and logs an empty line at indent 0 after
     * each one. A step that throws stops the chain and leaves the rest unrun.
     */
    @Override
    public void execute(UserActionContext context) throws Exception {
        Scanner scanner = context.getScanner();
        int indent = 0;
        //升級IDE
        DevelopEnvironment.upgradeIde(scanner);
        DevToolLog.log(0, "");

        //升級pom.xml
        upgradePomXml(scanner,indent,context);
        DevToolLog.log(0, "");

        //升級platform.properties和application.properties
        upgradeProperties(scanner,indent,context);
        DevToolLog.log(0,"");

        //更新dockerfile
        upgradeDockerfile(scanner,indent,context);
        DevToolLog.log(0,"");

    }

    /**
     * Updates the modules' root pom.xml through the modular utility. It then updates the module
     * pom.xml files through the simplified utility, and both receive the same detail indent and
     * context.
     */
    public void upgradePomXml(Scanner scanner, int indent,UserActionContext context) throws  Exception{
        System.out.println("請問是否升級開發環境中的pom.xml?");
        System.out.println("(1)將maven-complier-plugin的source/target從1.8改為21");
        System.out.println("(2)spring version版本調整至6.1.2");
        System.out.println("(3)將微服務平台依賴的版本調整至支持jdk21的版本(" + context.getDapVersion() + ")");
        System.out.println("(4)將模組化pom.xml(interface和impl)的maven-ant-plugin指定1.8版本");
        System.out.print(">>>");
        String needUpgrade = scanner.nextLine();
        if ("Y".equals(needUpgrade) || "y".equals(needUpgrade)) {
            // A negative indent is raised to 0, so detail lines always sit one level deeper; for
            // example -2 becomes 0 and the detail indent becomes 1.
            if (indent < 0) {
                indent = 0;
            }

            int detailIndent = indent+1;

            DevToolLog.log(indent, "升級模組化開發環境pom.xml...");
            DevToolLog.log(detailIndent, "更新模組集根 pom.xml...");
            DWModularPomXmlUtils.updateModulesRootPomXmlJDK21(detailIndent, context);
            DevToolLog.log(detailIndent, "更新模組集根 pom.xml完成...");

            DevToolLog.log(detailIndent, "更新模組集模組 pom.xml...");
            // Module poms are handled by the simplified utility, not by DWModularPomXmlUtils.
            DWSimplifiedPomXmlUtils.updateModulePomXmlJDK21(detailIndent, context);
            DevToolLog.log(detailIndent, "更新模組集模組 pom.xml完成...");
            DevToolLog.log(detailIndent, "完成所有模組化開發環境pom.xml更新!");

        } else {
            DevToolLog.log(indent, "不升級模組化開發環境pom.xml...");
        }
    }

    /**
     * Builds each properties path from a base path plus conf and the file name. Both files go
     * through the same updatePropertiesSpringBoot3 call with the step's indent and false.
     */
    public void upgradeProperties(Scanner scanner, int indent,UserActionContext context) throws  Exception{
        System.out.println("請問是否升級開發環境中的platform.properties和application.properties?");
        System.out.println("(1)把spring.redis prefix的配置調整為spring.data.redis");
        System.out.print(">>>");
        String needUpgrade = scanner.nextLine();
        if ("Y".equals(needUpgrade) || "y".equals(needUpgrade)) {
            if (indent < 0) {
                indent = 0;
            }

            int detailIndent = indent + 1;
            DevToolLog.log(indent, "升級模組化開發環境platform.properties...");

            // The platform file comes from ToolInfoUtils.getPlatformPath, while the application
            // file below comes from getApplicationPath.
            String platformProperties = ToolInfoUtils.getPlatformPath() + File.separator + "conf" + File.separator + "platform.properties";
            File platformPropertiesFile = new File(platformProperties);
            DWSimplifiedDevUtils.updatePropertiesSpringBoot3(platformPropertiesFile,indent, false);
            DevToolLog.log(indent, "完成模組化開發環境platform.properties...");

            DevToolLog.log(indent, "升級模組化開發環境application.properties...");

            String applicationProperties = ToolInfoUtils.getApplicationPath() + File.separator + "conf" + File.separator + "application.properties";
            File applicationPropertiesFile = new File(applicationProperties);
            DWSimplifiedDevUtils.updatePropertiesSpringBoot3(applicationPropertiesFile,indent,false);
            DevToolLog.log(indent, "完成升級模組化開發環境application.properties...");

        } else {
            DevToolLog.log(indent, "不升級開發環境中的platform.properties和application.properties...");
        }
    }

    /**
     * After a yes answer the work is a single call to updateDockerfileJDK21 with no arguments, so
     * which Dockerfile is changed is decided inside that utility rather than here.
     */
    public void upgradeDockerfile(Scanner scanner, int indent, UserActionContext context) throws Exception{
        System.out.println("請問是否升級開發環境中的Dockerfile?");
        System.out.println("(1)把運行基礎鏡像的版本改為registry.vendor.example/dap/dwsidecar-3.0.0.0:0.0.0.5");
        System.out.println("(2)把打包基礎鏡像的版本改為registry-cn.vendor.example/tiger/java-alpline:1.0.0.1");
        System.out.print(">>>");
        String needUpgrade = scanner.nextLine();
        if ("Y".equals(needUpgrade) || "y".equals(needUpgrade)) {
            if (indent < 0) {
                indent = 0;
            }

            int detailIndent = indent + 1;
            DevToolLog.log(indent, "升級模組化開發環境Dockerfile...");

            DWSimplifiedDevUtils.updateDockerfileJDK21();
            DevToolLog.log(indent, "完成升級模組化開發環境Dockerfile...");

        } else {
            DevToolLog.log(indent, "不升級Dockerfile...");
        }

    }

}
