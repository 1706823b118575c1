/*
 * Runs the interactive setup of the simplified development environment as a menu action. It
 * prompts for the appId, the POM coordinates, the app version and the default service group name,
 * then installs IDE files, the root, develop and modules POMs, the conf, lang and platform
 * resources, and the default service group. The answers are kept in a DWSimplifiedDevContext that
 * is attached to the UserActionContext, which is the only argument most later steps receive. Order
 * matters: POMs are installed before their base data is updated, group sources before their
 * package is renamed, and conf files before their variables are replaced last.
 */
package com.drarenor.dwapiplatform.devtool.simplified;

import com.drarenor.dwapiplatform.devtool.AbstractCodeAction;
import com.drarenor.dwapiplatform.devtool.DevelopEnvironment;
import com.drarenor.dwapiplatform.devtool.UserActionContext;
import com.drarenor.dwapiplatform.devtool.simplified.util.DWSimplifiedDevUtils;
import com.drarenor.dwapiplatform.devtool.simplified.util.DWSimplifiedGroupMavenProjectUtils;
import com.drarenor.dwapiplatform.devtool.simplified.util.DWSimplifiedPomXmlUtils;
import com.drarenor.dwapiplatform.devtool.util.ConfigUtils;
import com.drarenor.dwapiplatform.devtool.util.DevToolLog;
import com.drarenor.dwapiplatform.devtool.util.ScannerInputUtils;
import com.drarenor.dwapiplatform.devtool.util.ToolInfoUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * 初始化简化开发环境, 初建立必要资源
 */
public class DWSimplifiedInitializeDevEnvAction extends AbstractCodeAction {

    /**
     * 建构式
     * @param code 功能选项代码
     * @param title 功能选项标题
     */
    public DWSimplifiedInitializeDevEnvAction(String code, String title) {	
    	super(code, title);
    }
	
    @Override
    public void execute(UserActionContext context) throws Exception {
        DevToolLog.log("確認簡易式開發環境信息...");
        		
        // 显示工具执行路径上层文件夹的名称
		File rootPathFile = new File(ToolInfoUtils.getRootPath());
		// getName returns only the last path element, so the log shows a single folder name rather
		// than the full tool path.
		String rootFolderName = rootPathFile.getName();
		DevToolLog.log(1, "工具所在位置的上一層文件夾名稱為: " + rootFolderName);
		
		// 设定 POM 信息
		DWSimplifiedDevContext devContext = collectPOMInfo(1, context);
		
		// 安装 IDE 相关档案
		Scanner scanner = context.getScanner();
		// The IDE install reads from the same Scanner as the POM prompts, so it runs only after
		// collectPOMInfo has consumed its answers.
		DevelopEnvironment.installIde(scanner);
		
		// 安装简易式开发环境 POM
		installPomXml(0, context);
		
		// 更新所有 POM 中基础资料
		updatePomXmlBaseData(0, context);
		
		// 安装简易式开发环境 conf 资源档
		DWSimplifiedDevUtils.installConfResources(0, context);
		
		// 安装简易式开发环境 lang 资源档
		DWSimplifiedDevUtils.installLangResources(0, context);
		
		// 安装简易式开发环境 Platform 套件资源档
		DWSimplifiedDevUtils.installPlatformResources(0, context);
		
		// 安装预设服务群组资源档
		installDefaultGroup(0, devContext, context);
		
		// 根据使用者输入值，更新预设服务群组的 dap-info.json
		String updateLog = String.format("%s\\%s\\%s", DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP, DWSimplifiedDevUtils.RELATIVE_FOLDER_SRC_MAIN, DWSimplifiedDevUtils.RELATIVE_FILE_NAME_RESOURCES_DAP_INFO);	
		// The display path is joined with backslashes on every platform and is passed as text
		// along with the group name the user entered.
		DWSimplifiedDevUtils.updateDefaultServiceGroupDapInfo(0, updateLog, devContext.getDefaultGroupName(), context);
		
		// 依据使用者输入值，设定相关属性档范本档中变数值
		replaceConfigValueInConfResources(context);
    }
    
    /**
     * 安装预设服务群组档案资源
     * @param indent int 缩排单位
     * @param devContext DWSimplifiedDevContext 互动使用的上下文变数
     * @param context UserActionContext 使用者互动主控端变数
     * @throws Exception 执行期间例外
     */
    private void installDefaultGroup(int indent, DWSimplifiedDevContext devContext, UserActionContext context) throws Exception {
    	
    	// 安装 预设服务群组 src 资源档
    	DWSimplifiedDevUtils.installDefaultGroupSrcResources(0, context);

    	// 更新 预设服务群组 的 Java Package Name	
        String appId = devContext.getAppId();
		String defaultGroupName = devContext.getDefaultGroupName();
		// The package rename runs after installDefaultGroupSrcResources so that the copied sources
		// exist, and it uses the appId and group name from the prompts.
		DWSimplifiedGroupMavenProjectUtils.renameDefaultGroupPackageName(2, appId, defaultGroupName);
    }
        
    /**
     * 设定 POM 信息
     * @param indent 缩排单位
     * @param context UserActionContext 使用者互动主控端变数
     * @return DWSimplifiedDevContext 互动使用的上下文变数
     * @throws Exception 执行期间例外
     */
    private DWSimplifiedDevContext collectPOMInfo(int indent, UserActionContext context) throws Exception {

    	DevToolLog.log(indent, "確認 POM 信息...");
    	
        int detailIndent = indent + 1;
        // seq numbers the five prompts in order: appId 1, develop groupId 2, develop artifactId 3,
        // app version 4, default group name 5.
        int seq = 1;
        String defaultAppId = ToolInfoUtils.getProductName();
        String userInputAppId = ScannerInputUtils.input(detailIndent, seq++, "請輸入應用Id(appId)", defaultAppId, context);
        DWSimplifiedDevContext devContext = new DWSimplifiedDevContext(userInputAppId);
        // The context is attached right after creation, so the UserActionContext already holds it
        // while the remaining fields are filled in.
        devContext.attachToUserActionContext(context);
        
        // 设定 dapVersion
        devContext.setDapLibraryVersion(context.getDapVersion());
        
        // Only the artifactId is lowercased. For appId "Demo" the defaults are groupId
        // "com.drarenor.Demo" and artifactId "demo_backend".
        String defaultDevelopGroupId = String.format("com.drarenor.%s", userInputAppId);
        String developArtifactId = String.format("%s_backend", userInputAppId).toLowerCase();
        devContext.setDevelopPomGroupId(ScannerInputUtils.input(detailIndent, seq++, "請輸入開發 pom 的 groupId", defaultDevelopGroupId, context));
        devContext.setDevelopPomArtifactId(ScannerInputUtils.input(detailIndent, seq++, "請輸入開發 pom 的 artifactId", developArtifactId, context));
        
        // The root POM reuses the develop groupId as entered, which may differ from the suggested
        // default.
        String rootGroupId = devContext.getDevelopPomGroupId();
        // The root artifactId is derived, not prompted: for appId "Demo" it becomes "demo_parent".
        String rootArtifactId = String.format("%s_parent", userInputAppId).toLowerCase();
        devContext.setRootPomGroupId(rootGroupId);
        devContext.setRootPomArtifactId(rootArtifactId);                        
        
        // Both root coordinates are only logged because the user is never asked for them.
        DevToolLog.log(detailIndent + 1, String.format("根 pom 的 groupId 為: %s", rootGroupId));
        DevToolLog.log(detailIndent + 1, String.format("根 pom 的 artifactId 為: %s", rootArtifactId));
        
        // 应用版本号预设为 DAP 版本
        devContext.setAppVersion(ScannerInputUtils.input(detailIndent, seq++, "請輸入應用版本號", devContext.getDapLibraryVersion(), context));
        
        // 预设服务群组名称
        devContext.setDefaultGroupName(ScannerInputUtils.input(detailIndent, seq++, "請輸入微服務默認的群組名稱", DWSimplifiedDevUtils.DEFAULT_SERVICE_GROUP_NAME, context));
        
        return devContext;
    }
    
    /**
     * 依据使用者输入值，设定相关属性档范本档中变数值
     * @param context UserActionContext 使用者互动主控端变数
     * @throws Exception 执行期间例外
     */
    private void replaceConfigValueInConfResources(UserActionContext context) throws Exception {

        DevToolLog.log("依據使用者輸入值, 設定相關配置資源");
        
        // This backslash-joined path is used only in the warning text below.
        String confDisplayPath = String.format("%s\\%s", DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP, DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_CONF);
        File confFolder = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_CONF);
        // With no conf folder, the method returns before settingConfigs, so no template variables
        // are replaced.
        if (!confFolder.exists()) {
            DevToolLog.warn(1, String.format("找不到配置文件夾 %s , 無法繼續執行此功能!", confDisplayPath));
            return;
        }
        
        // A one-element array holds the primary file, so the anonymous provider reads it through
        // an effectively final reference.
        File[] primaryFile = {null};
        // The extension check is case-insensitive, so "App.XML" and "db.Properties" are both kept,
        // and files with any other extension are skipped.
        File[] files = confFolder.listFiles((dir, name) -> {
            String lowerCaseName = name.toLowerCase();
            return lowerCaseName.endsWith(".xml") || lowerCaseName.endsWith(".properties");
        });
        List<File> fileList = Arrays.asList(files);
        // The match here is exact and case-sensitive, so "Application.properties" passes the
        // filter but is not primary; with no exact match, getPrimary returns null.
        primaryFile[0] = fileList.stream().filter(f -> "application.properties".equals(f.getName())).findFirst().orElse(null);
        // The provider is stored under KEY_CUSTOM_FILE_PROVIDER before settingConfigs runs,
        // because that call receives only the context.
        context.putData(ConfigUtils.KEY_CUSTOM_FILE_PROVIDER, new ConfigUtils.IReplaceTargetFileProvider() {
            @Override
            public List<File> getList() {
                return fileList;
            }
            @Override
            public File getPrimary() {
                return primaryFile[0];
            }
        });
        
        // 设定相关属性档中变数值
        DevelopEnvironment.settingConfigs(context);
    }
    
    /**
     * 安装简易式开发者环境 POM
     * @param indent 缩排单位
     * @param context UserActionContext 使用者互动主控端变数
     * @throws Exception 执行期间例外
     */
    public static void installPomXml(int indent, UserActionContext context) throws Exception {
        
        // A negative indent is clamped, so -2 logs the header at 0 and the details at 1.
        if (indent < 0) {
        	indent = 0;
        }
        
        int detailIndent = indent + 1;
        
        DevToolLog.log(indent, "安裝簡易式開發環境 POM...");
                
        // 安装 简易式 根 pom.xml
        DWSimplifiedDevUtils.installRootPomXml(detailIndent, context);
        
        // 安装 开发 pom.xml
        DWSimplifiedDevUtils.installDevelopPomXml(detailIndent, context);
          
        // 安装 模组集 pom.xml
        DWSimplifiedDevUtils.installModulesPomXml(detailIndent, context);
        
        DevToolLog.log(detailIndent, "完成所有 POM 建立!");
    }   
     
    /**
     * 更新所有 POM 中基础资料
     * @param indent 缩排单位
     * @param context UserActionContext 使用者互动主控端变数
     * @throws Exception 执行期间例外
     */
    public static void updatePomXmlBaseData(int indent, UserActionContext context) throws Exception {
        
        // Same clamping as installPomXml: any negative indent becomes 0 before the detail level is
        // derived.
        if (indent < 0) {
        	indent = 0;
        }
        
        int detailIndent = indent + 1;
        
        DevToolLog.log(indent, "更新簡易式開發環境 POM 基礎資料...");
                
        // 更新 根 pom.xml 基础资料
        DevToolLog.log(detailIndent, "更新根 pom.xml...");
        // Base data is updated in the same root, develop, modules order used when the POMs are
        // installed.
        DWSimplifiedPomXmlUtils.updateRootPomXmlBaseData(context);
        
        // 更新 开发 pom.xml 基础资料
        DevToolLog.log(detailIndent, "更新開發 pom.xml...");
        DWSimplifiedPomXmlUtils.updateDevelopPomXmlBaseData(context);
          
        // 更新 模组集 pom.xml 基础资料
        DevToolLog.log(detailIndent, "更新模組集 pom.xml...");
        DWSimplifiedPomXmlUtils.updateModulesPomXmlBaseData(context);
        
        DevToolLog.log(detailIndent, "完成所有 pom.xml 基礎資料更新!");
    }	
}
