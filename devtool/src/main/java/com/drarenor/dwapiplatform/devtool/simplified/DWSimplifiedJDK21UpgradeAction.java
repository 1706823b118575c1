/*
 * Walks the user through upgrading the simplified development environment to JDK 21 as an
 * interactive console action, in a fixed order: IDE, pom.xml files, application.properties, then
 * Dockerfile. Each step prints what it would change, reads one line from the Scanner shared
 * through the context, and runs only when the answer is exactly "Y" or "y". Any other input,
 * including an empty line, just logs a skip message. A declined step does not stop the later ones,
 * but an exception from any step propagates out of execute and the remaining steps do not run.
 */
package com.drarenor.dwapiplatform.devtool.simplified;

import com.drarenor.dwapiplatform.devtool.AbstractCodeAction;
import com.drarenor.dwapiplatform.devtool.DevelopEnvironment;
import com.drarenor.dwapiplatform.devtool.UserActionContext;
import com.drarenor.dwapiplatform.devtool.simplified.util.DWSimplifiedDevUtils;
import com.drarenor.dwapiplatform.devtool.simplified.util.DWSimplifiedFileUtils;
import com.drarenor.dwapiplatform.devtool.simplified.util.DWSimplifiedPomXmlUtils;
import com.drarenor.dwapiplatform.devtool.util.DevToolLog;

import java.io.File;
import java.util.Scanner;

public class DWSimplifiedJDK21UpgradeAction extends AbstractCodeAction
{
    public DWSimplifiedJDK21UpgradeAction(String code, String name)
    {
        // Code and name are passed unchanged to the base action.
        super(code, name);
    }

    @Override
    public void execute(UserActionContext context) throws Exception
    {
        //使用者输入信息
        Scanner scanner = context.getScanner();
        // Starting at zero makes each step's header log at top level and its details at level 1.
        int baseIndentCount = 0;

        //IDE转JDK21
        //询问是否升级IDE
        DevelopEnvironment.upgradeIde(scanner);

        // A blank line separates the output of consecutive steps.
        DevToolLog.log(0, "");

        //简易开发环境pom.xml，升级JDK21
        upgradePomXml(scanner, baseIndentCount, context);

        DevToolLog.log(0, "");

        //简易开发环境application.properties，升级JDK21
        upgradeApplicationProperties(scanner, baseIndentCount, context);

        DevToolLog.log(0, "");

        //简易开发环境Dockerfile，升级JDK21
        upgradeDockerfile(scanner, baseIndentCount, context);

        DevToolLog.log(0, "");
    }

    //更新简易开发环境pom.xml，升级JDK21
    public void upgradePomXml(Scanner scanner, int baseIndentCount, UserActionContext context) throws Exception{
        System.out.println("請問是否升級開發環境中的pom.xml?");
        System.out.println("(1)將maven-complier-plugin的source/target從1.8改為21");
        System.out.println("(2)spring boot版本調整至3.2.1");
        // The version shown comes from the same context value that the pom updates write as the
        // API version.
        System.out.println("(3)將微服務平台依賴的版本調整至支持jdk21的版本(" + context.getDapVersion() + ")");//Dapi Version
        System.out.println("(4)將模組化pom.xml(interface和impl)的maven-ant-plugin指定1.8版本");
        System.out.print(">>>");
        // The whole line is consumed and compared without trimming, so input such as " y" or "yes"
        // counts as a refusal.
        String needUpgrade = scanner.nextLine();

        // The literal is on the left of equals, so the check cannot throw on a null answer.
        if("Y".equals(needUpgrade) || "y".equals(needUpgrade))
        {
            //缩排
            if(baseIndentCount < 0)
            {
                baseIndentCount = 0;
            }
            int detailIndentCount = baseIndentCount + 1;

            DevToolLog.log(baseIndentCount, "升級簡易式開發環境pom.xml...");

            //更新Root POM
            DevToolLog.log(detailIndentCount, "更新根 pom.xml...");
            // Every update gets detailIndentCount so its own log lines nest under the surrounding
            // headers. The four files are handled in order root, develop, modules root, then
            // module, and a failure in one leaves the later files untouched.
            DWSimplifiedPomXmlUtils.updateRootPomXmlJDK21(detailIndentCount, context);
            DevToolLog.log(detailIndentCount, "更新根 pom.xml完成...");

            //更新Develop POM
            DevToolLog.log(detailIndentCount, "更新開發 pom.xml...");
            DWSimplifiedPomXmlUtils.updateDevelopPomXmlJDK21(detailIndentCount, context);
            DevToolLog.log(detailIndentCount, "更新開發 pom.xml完成...");

            //更新ModulesRoot POM
            DevToolLog.log(detailIndentCount, "更新模組集根 pom.xml...");
            DWSimplifiedPomXmlUtils.updateModulesRootPomXmlJDK21(detailIndentCount, context);
            DevToolLog.log(detailIndentCount, "更新模組集根 pom.xml完成...");

            //更新ModulesModule POM
            DevToolLog.log(detailIndentCount, "更新模組集模組 pom.xml...");
            DWSimplifiedPomXmlUtils.updateModulePomXmlJDK21(detailIndentCount, context);
            DevToolLog.log(detailIndentCount, "更新模組集模組 pom.xml完成...");

            DevToolLog.log(detailIndentCount, "完成所有簡易式開發環境pom.xml更新!");
        }
        else
        {
            DevToolLog.log(baseIndentCount, "不升級簡易式開發環境pom.xml...");
        }
    }

    //更新简易开发环境application.properties，升级JDK21
    public void upgradeApplicationProperties(Scanner scanner, int baseIndentCount, UserActionContext context) throws Exception{
        System.out.println("請問是否升級開發環境中的application.properties?");
        System.out.println("(1)把spring.redis prefix的配置調整為spring.data.redis");
        System.out.println("(2)增加spring.main.allow-bean-definition-overriding=true兼容配置，讓模組化服務可以運行");
        System.out.print(">>>");
        String needUpgrade = scanner.nextLine();

        if("Y".equals(needUpgrade) || "y".equals(needUpgrade))
        {
            //缩排
            if(baseIndentCount < 0)
            {
                baseIndentCount = 0;
            }
            int detailIndentCount = baseIndentCount + 1;

            DevToolLog.log(baseIndentCount, "升級簡易式開發環境application.properties...");

            //application.properties文件信息
            DWSimplifiedFileInfo applicationPropertiesFileInfo = DWSimplifiedFileUtils.getResourceApplicationProperties();
            // The file is resolved for the DevEnv location, meaning the development environment's
            // copy of application.properties.
            File applicationPropertiesFile = applicationPropertiesFileInfo.getFile(DWSimplifiedLocationType.DevEnv);

            //升级application
            DWSimplifiedDevUtils.updatePropertiesSpringBoot3(applicationPropertiesFile,baseIndentCount,true);

            DevToolLog.log(baseIndentCount, "完成升級簡易式開發環境application.properties...");
        }
        else
        {
            DevToolLog.log(baseIndentCount, "不升級application.properties...");
        }
    }

    //更新简易开发环境Dockerfile，升级JDK21
    public void upgradeDockerfile(Scanner scanner, int baseIndentCount, UserActionContext context) throws Exception{
        System.out.println("請問是否升級開發環境中的Dockerfile?");
        // These lines only describe the change; the Dockerfile is edited by the call below, not
        // from these strings.
        System.out.println("(1)把運行基礎鏡像的版本改為images.example/dap/dwsidecar-3.0.0.0:0.0.0.5");
        System.out.println("(2)把打包基礎鏡像的版本改為mirror.example/tiger/java-alpline:1.0.0.1");
        System.out.print(">>>");
        String needUpgrade = scanner.nextLine();

        if("Y".equals(needUpgrade) || "y".equals(needUpgrade))
        {
            //缩排
            if(baseIndentCount < 0)
            {
                baseIndentCount = 0;
            }
            int detailIndentCount = baseIndentCount + 1;

            DevToolLog.log(baseIndentCount, "升級簡易式開發環境Dockerfile...");

            //更新简易开发环境Dockerfile
            DWSimplifiedDevUtils.updateDockerfileJDK21();

            DevToolLog.log(baseIndentCount, "完成升級簡易式開發環境Dockerfile...");
        }
        else
        {
            // Declining only skips this step; execute still logs its closing blank line
            // afterwards.
            DevToolLog.log(baseIndentCount, "不升級Dockerfile...");
        }
    }
}
