/*
 * Converts a modular, multi-module Maven development environment into the simplified layout,
 * asking the user for confirmation and missing values on the console. execute wraps the user
 * action context in a fresh DWSimplifiedConvertContext, and convert runs the phases in order:
 * validate and locate old resources, confirm and clear the backup folder, back up the POMs while
 * sorting modules into convertible and invalid lists, confirm again if any are invalid, then
 * rewrite the project. State passes between the phases through that convert context, through the
 * DWSimplifiedOldResourceInfo obtained from it, and through a DWSimplifiedDevContext that
 * collectOldPOMInfo attaches to the user action context. The backup phase must run first, because
 * it fills the module lists and target items that every conversion step reads.
 */
package com.drarenor.dwapiplatform.devtool.simplified;

import com.drarenor.dwapiplatform.devtool.AbstractCodeAction;
import com.drarenor.dwapiplatform.devtool.UserActionContext;
import com.drarenor.dwapiplatform.devtool.exception.DWToolActionException;
import com.drarenor.dwapiplatform.devtool.exception.DWToolUserTerminationException;
import com.drarenor.dwapiplatform.devtool.simplified.predicate.IDWSimplifiedModuleTypePredicate;
import com.drarenor.dwapiplatform.devtool.simplified.predicate.utils.DWSimplifiedModuleTypePredicateUtils;
import com.drarenor.dwapiplatform.devtool.simplified.util.DWSimplifiedDevUtils;
import com.drarenor.dwapiplatform.devtool.simplified.util.DWSimplifiedFileUtils;
import com.drarenor.dwapiplatform.devtool.simplified.util.DWSimplifiedGroupMavenProjectUtils;
import com.drarenor.dwapiplatform.devtool.simplified.util.DWSimplifiedPomXmlUtils;
import com.drarenor.dwapiplatform.devtool.util.DevToolLog;
import com.drarenor.dwapiplatform.devtool.util.ScannerInputUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.maven.model.Build;
import org.apache.maven.model.Dependency;
import org.apache.maven.model.Model;
import org.apache.maven.model.Parent;
import org.apache.maven.model.Plugin;
import org.apache.maven.model.PluginExecution;
import org.apache.maven.model.Resource;

public class DWSimplifiedConvertFromModularDevEnvAction extends AbstractCodeAction {

    /**
     * Context data key under which backupServiceGroupPOM records whether the modules pom.xml was
     * found; it is written here but not read anywhere in this class.
     */
    private static String KEY_MODULES_POM_EXISTS = "modulesPomExists";

    /**
     * The code and title are passed unchanged to AbstractCodeAction.
     */
    public DWSimplifiedConvertFromModularDevEnvAction(String code, String title) {
        super(code, title);
    }

    @Override
    public void execute(UserActionContext context) throws Exception {
        DevToolLog.log("將模組化開發/運行環境轉換為簡易式-適用於2.0.2.1000之後版本");

        // A new convert context is built on every run, so module lists, target items and old
        // resource locations from an earlier run are not carried over.
        DWSimplifiedConvertContext convertContext = new DWSimplifiedConvertContext(context);

        convert(convertContext);
    }

    /**
     * Runs the conversion phases and stops at the first one that returns false. Nothing in the
     * environment changes before confirmToConvert except the backup folder, which that method
     * clears. A refusal in confirmIfConvertWithInvalidModule leaves the backups in place but
     * converts nothing. User termination is logged and swallowed. Other exceptions are rethrown.
     */
    private void convert(DWSimplifiedConvertContext context) throws Exception {
        DevToolLog.log("確認目前開發環境是否可以轉換到簡易式開發環境");
        try {
            // 判斷是否可以轉換
            boolean convertible = validateConvertible(context);
            // validateConvertible returns false only when no develop folder exists and the user's
            // single-module path holds no pom.xml.
            if (!convertible) {
                DevToolLog.warn(1, "停止轉換!");
                return;
            }
            // 確定轉換
            if (!confirmToConvert(context)) {
                DevToolLog.log(1, "結束轉換!");
                return;
            }

            DevToolLog.log("開始轉換...");

            // Backup also classifies modules: it fills the convertible and invalid lists and
            // registers the primary POM target items that convertPrimaryPomXml later checks for
            // null.
            backupDevEnvFile(context);

            if (!confirmIfConvertWithInvalidModule(context)) {
                DevToolLog.log("結束轉換!");
                return;
            }

            convertToSimplifiedProject(context);

            DevToolLog.log("完成轉換!");
        } catch (DWToolUserTerminationException e) {
            DevToolLog.log(1, String.format("結束轉換! 原因: %s", e.getMessage()));
        } catch (Exception e) {
            // A DWToolActionException is rethrown without the generic failure log. Any other
            // exception, including RuntimeExceptions wrapped inside prompt lambdas, first logs
            // that the conversion failed.
            if (!(e instanceof DWToolActionException)) {
                DevToolLog.error(1, "轉換失敗");
            }
            throw e;
        }
    }

    /**
     * The order matters. collectOldPOMInfo creates the default group POM info and attaches the
     * DWSimplifiedDevContext that convertPrimaryPomXml and convertDefaultGroup read. Moving old
     * resources comes next, because every later step resolves files through their DevEnv locations
     * under the develop folder. Interface POMs are rewritten before their coordinates are added to
     * the develop POM, and platform resources are installed last.
     */
    private void convertToSimplifiedProject(DWSimplifiedConvertContext context) throws Exception {
        collectOldPOMInfo(context);
        moveOldResourcesToNewLocation(context);
        convertPrimaryPomXml(context);
        convertDefaultGroup(context);
        convertResourceName(context);
        convertServiceGroupPomXml(context);
        addServiceGroupDependenciesToDevelopPom(context);
        moveServiceGroupInterfaceLibToDevelopLib(context);
        mergeThirdPartyLibraryPomToRootPOM(context);
        DWSimplifiedDevUtils.installPlatformResources(0, context.getUserActionContext());
    }

    /**
     * Moves each old folder that DWSimplifiedOldResourceInfo holds into the develop folder.
     * collectOldResourceLocation fills those fields only for folders found outside the standard
     * develop folder, or for folders the user typed in, so an environment already using the
     * develop layout moves nothing here. Commons IO moveDirectory fails if the destination
     * directory already exists, which would abort the conversion after the backups were made.
     */
    private void moveOldResourcesToNewLocation(DWSimplifiedConvertContext context) throws Exception {
        DevToolLog.log(1, "確認是否有舊資源需要移動到新的位置...");
        boolean hasOldResources = false;
        DWSimplifiedOldResourceInfo oldResourceInfo = DWSimplifiedOldResourceInfo.get(context);
        { // conf 文件夾
            final File oldConfFolder = oldResourceInfo.getConfFolder();
            if (oldConfFolder != null) {
                final File newConfFolder = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_CONF);
                DevToolLog.log(2, "移動舊的配置文件夾到 develop 文件夾下... ");
                DevToolLog.log(3, String.format("舊的位置: %s", oldConfFolder.getAbsolutePath()));
                DevToolLog.log(3, String.format("新的位置: %s", newConfFolder.getAbsolutePath()));
                FileUtils.moveDirectory(oldConfFolder, newConfFolder);
                DevToolLog.log(3, "移動完成!");
                hasOldResources = true;
            }
        }
        { // lang 文件夾
            final File oldLangFolder = oldResourceInfo.getLangFolder();
            if (oldLangFolder != null) {
                final File newLangFolder = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_LANG);
                DevToolLog.log(2, "移動舊的多語文件夾到 develop 文件夾下... ");
                DevToolLog.log(3, String.format("舊的位置: %s", oldLangFolder.getAbsolutePath()));
                DevToolLog.log(3, String.format("新的位置: %s", newLangFolder.getAbsolutePath()));
                FileUtils.moveDirectory(oldLangFolder, newLangFolder);
                DevToolLog.log(3, "移動完成!");
                hasOldResources = true;
            }
        }
        { // lib 文件夾
            final File oldLibFolder = oldResourceInfo.getLibFolder();
            if (oldLibFolder != null) {
                // The lib destination is resolved with the module-resources lib folder name,
                // relative to the develop folder, in the same way as the conf and lang folders.
                final File newLibFolder = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(DWSimplifiedDevUtils.FOLDER_NAME_MODULE_RESOURCES_LIB);
                DevToolLog.log(2, "移動舊的類庫文件夾到 develop 文件夾下... ");
                DevToolLog.log(3, String.format("舊的位置: %s", oldLibFolder.getAbsolutePath()));
                DevToolLog.log(3, String.format("新的位置: %s", newLibFolder.getAbsolutePath()));
                FileUtils.moveDirectory(oldLibFolder, newLibFolder);
                DevToolLog.log(3, "移動完成!");
                hasOldResources = true;
            }
        }
        // In single-module mode, backupSingleModularModulePOM throws unless the one module it
        // checks ends up convertible. The list therefore holds exactly one entry at this point, so
        // get(0) is that module.
        if (context.isSingleModularModuleConvertMode()) { // 單一模組模式
            final DWSimplifiedConvertContext.ConvertibleModuleInfo singleModuleInfo = context.getConvertibleModuleInfoList().get(0);
            final String moduleName = singleModuleInfo.getModuleName();
            File oldInterfaceFolder;
            File oldImplementationFolder;
            { // 模組 pom.xml
                DevToolLog.log(2, String.format("移動舊的模組 pom.xml 文件夾到 develop\\module\\%s\\ 文件夾下... ", moduleName));
                DWSimplifiedLocationType locationType = DWSimplifiedLocationType.DevEnv;
                // A user-defined pom location wins over the DevEnv one, in the same way as in
                // backup, so the file that gets moved is the same file that was backed up.
                if (singleModuleInfo.getModulePomInfo().contains(DWSimplifiedLocationType.UserDefined)) {
                    locationType = DWSimplifiedLocationType.UserDefined;
                }
                File oldPOMFile = singleModuleInfo.getModulePomInfo().getFile(locationType);
                DWSimplifiedFileInfo newPOMFileInfo = DWSimplifiedFileUtils.getModulePOMLocation(moduleName);
                File newPOMFile = newPOMFileInfo.getFile(DWSimplifiedLocationType.DevEnv);
                DevToolLog.log(3, String.format("舊的位置: %s", oldPOMFile.getAbsolutePath()));
                DevToolLog.log(3, String.format("新的位置: %s", newPOMFile.getAbsolutePath()));
                // The module POM goes to the standard module location for moduleName under the
                // develop module folder. moveFile fails if a file is already there.
                FileUtils.moveFile(oldPOMFile, newPOMFile);
                DevToolLog.log(3, "移動完成!");
            }
            { // 接口模組
                DevToolLog.log(2, String.format("移動舊的模組接口文件夾到 develop\\module\\%s\\ 文件夾下... ", moduleName));
                DWSimplifiedLocationType locationType = singleModuleInfo.getInterfacePomInfo().contains(DWSimplifiedLocationType.UserDefined) ? DWSimplifiedLocationType.UserDefined : DWSimplifiedLocationType.DevEnv;
                oldInterfaceFolder = singleModuleInfo.getInterfacePomInfo().getFile(locationType).getParentFile();
                // The interface folder keeps its own name and becomes a child of
                // develop/module/<moduleName>. For example, a folder x-interface ends up at
                // develop/module/<moduleName>/x-interface.
                File newInterfaceFolder = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_MODULE, moduleName, oldInterfaceFolder.getName());
                DevToolLog.log(3, String.format("舊的位置: %s", oldInterfaceFolder.getAbsolutePath()));
                DevToolLog.log(3, String.format("新的位置: %s", newInterfaceFolder.getAbsolutePath()));
                FileUtils.moveDirectory(oldInterfaceFolder, newInterfaceFolder);
                DevToolLog.log(3, "移動完成!");
            }
            { // 實現模組
                DevToolLog.log(2, String.format("移動舊的模組實現文件夾到 develop\\module\\%s\\ 文件夾下... ", moduleName));
                DWSimplifiedLocationType locationType = singleModuleInfo.getImplementationPomInfo().contains(DWSimplifiedLocationType.UserDefined) ? DWSimplifiedLocationType.UserDefined : DWSimplifiedLocationType.DevEnv;
                oldImplementationFolder = singleModuleInfo.getImplementationPomInfo().getFile(locationType).getParentFile();
                File newImplementationFolder = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_MODULE, moduleName, oldImplementationFolder.getName());
                DevToolLog.log(3, String.format("舊的位置: %s", oldImplementationFolder.getAbsolutePath()));
                DevToolLog.log(3, String.format("新的位置: %s", newImplementationFolder.getAbsolutePath()));
                FileUtils.moveDirectory(oldImplementationFolder, newImplementationFolder);
                DevToolLog.log(3, "移動完成!");
            }
            // Points the module info at the moved files. Later steps read getFile(DevEnv) on these
            // infos, so without this they would look in the old locations. Each sub-module keeps
            // its original file type and folder name.
            singleModuleInfo.updateInfo(
                    DWSimplifiedFileUtils.getModulePOMLocation(moduleName),
                    DWSimplifiedFileUtils.getModuleSubModulePOMLocation(moduleName, oldInterfaceFolder.getName(), singleModuleInfo.getInterfacePomInfo().getFileType()),
                    DWSimplifiedFileUtils.getModuleSubModulePOMLocation(moduleName, oldImplementationFolder.getName(), singleModuleInfo.getImplementationPomInfo().getFileType())
            );
        } else { // 非單一模組
            // In multi-module mode the whole old modules folder is moved in one step. The
            // per-module infos already describe paths under the develop module folder, so they
            // need no update.
            final File oldModulesFolder = oldResourceInfo.getModulesFolder();
            if (oldModulesFolder != null) {
                final File newModulesFolder = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_MODULE);
                DevToolLog.log(2, "移動舊的模組集文件夾到 develop 文件夾下... ");
                DevToolLog.log(3, String.format("舊的位置: %s", oldModulesFolder.getAbsolutePath()));
                DevToolLog.log(3, String.format("新的位置: %s", newModulesFolder.getAbsolutePath()));
                FileUtils.moveDirectory(oldModulesFolder, newModulesFolder);
                DevToolLog.log(3, "移動完成!");
                hasOldResources = true;
            }
        }
        if (!hasOldResources) {
            DevToolLog.log(2, "沒有需要移動的舊資源!");
        }
    }

    /**
     * For each convertible module, moves the regular files directly inside the interface's
     * resources lib folder into the develop lib folder. Subfolders are not moved, but they still
     * count toward the completion message. For example, foo.jar in two modules' interface lib
     * folders ends up as a single develop/lib/foo.jar, holding the copy from the module processed
     * last.
     */
    private void moveServiceGroupInterfaceLibToDevelopLib(DWSimplifiedConvertContext context) throws Exception {
        boolean hasLib = false;
        DevToolLog.log(1, "將接口下的 lib 文件複製到 develop\\lib 下...");
        List<DWSimplifiedConvertContext.ConvertibleModuleInfo> convertibleModuleInfoList = context.getConvertibleModuleInfoList();
        File developLibFolder = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(DWSimplifiedDevUtils.FOLDER_NAME_MODULE_RESOURCES_LIB);
        for (DWSimplifiedConvertContext.ConvertibleModuleInfo moduleInfo : convertibleModuleInfoList) {
            // Uses the DevEnv location, so it relies on moveOldResourcesToNewLocation having moved
            // the files, or updated the info in single-module mode, before this runs.
            File interfaceFolder = moduleInfo.getInterfacePomInfo().getFile(DWSimplifiedLocationType.DevEnv).getParentFile();
            File interfaceResourcesLibFolder = new File(interfaceFolder, DWSimplifiedDevUtils.RELATIVE_FOLDER_SRC_MAIN_RESOURCES_LIB);
            if (interfaceResourcesLibFolder.exists()) {
                String moduleName = moduleInfo.getModuleName();
                File[] libFiles = interfaceResourcesLibFolder.listFiles();
                // An existing but empty lib folder logs nothing and leaves hasLib false.
                if (libFiles.length > 0) {
                    DevToolLog.log(2, String.format("移動群組 %s 接口資源類庫文件夾下的文件...", moduleName));
                }
                for (File file : libFiles) {
                    hasLib = true;
                    if (file.isFile()) {
                        DevToolLog.log(3, String.format("移動文件: %s ...", file.getName()));
                        File newLocation = new File(developLibFolder, file.getName());
                        if (newLocation.exists()) {
                            DevToolLog.warn(4, "文件已經存在於新的位置, 將進行覆蓋!");
                            // The existing target is deleted first because Commons IO moveFile
                            // refuses to overwrite an existing destination.
                            newLocation.delete();
                        }
                        DevToolLog.log(4, String.format("舊的位置: %s", file.getAbsolutePath()));
                        DevToolLog.log(4, String.format("新的位置: %s", newLocation.getAbsolutePath()));
                        FileUtils.moveFile(file, newLocation);
                    }
                }
            }
        }
        if (hasLib) {
            DevToolLog.log(2, "移動完成!");
            DevToolLog.log(3, String.format("註: 簡易式架構下, 第三方 jar 可以直接設置在 %s 中", DWSimplifiedFileUtils.getDevelopPOMLocation().getLocationDescription(DWSimplifiedLocationType.DevEnv)));
        } else {
            DevToolLog.log(2, "沒有需要移動的文件!");
        }
    }

    /**
     * Both target items are registered by backupPrimaryPOM through addToContextAndBackup, whether
     * or not the files exist. The install and base-data update then build the root and develop
     * POMs from the DWSimplifiedDevContext that collectOldPOMInfo attached to the user action
     * context.
     */
    private void convertPrimaryPomXml(DWSimplifiedConvertContext context) throws Exception {
        DevToolLog.log(1, "蒐集 pom.xml 相關信息...");
        { // 檢查
            if (context.getRootPomTargetItem() == null) {
                throw new RuntimeException("轉換程序無法取得根 pom.xml!");
            }
            if (context.getDevelopPomTargetItem() == null) {
                throw new RuntimeException("轉換程序無法取得開發 pom.xml!");
            }
            DWSimplifiedInitializeDevEnvAction.installPomXml(1, context.getUserActionContext());
            DWSimplifiedInitializeDevEnvAction.updatePomXmlBaseData(1, context.getUserActionContext());
        }
    }

    /**
     * Works out the groupId, version, appId and package segments for the simplified POMs. It reads
     * the modules POM, or in single-module mode the module POM. If that file is missing, it falls
     * back to the first convertible module's POM, and it asks the user for any groupId or version
     * that is still null. The results go both into the default service group POM info and into a
     * new DWSimplifiedDevContext attached to the user action context, and the user must accept the
     * logged summary before the steps that follow.
     */
    private void collectOldPOMInfo(DWSimplifiedConvertContext context) throws Exception {
        DWSimplifiedFileInfo oldPomFileInfo;
        if (context.isSingleModularModuleConvertMode()) {
            oldPomFileInfo = DWSimplifiedSingleModularModuleFileUtils.getModulePOMInfo(context);
        } else {
            // In multi-module mode, the modules POM must have been registered as a target item
            // during backupPrimaryPOM; otherwise the conversion aborts here.
            oldPomFileInfo = context.getModulesPomTargetItem();
            if (oldPomFileInfo == null) {
                throw new RuntimeException("轉換程序無法取得模組集 pom.xml!");
            }
        }
        // 讀取 pom.xml 蒐集資料
        DWSimplifiedPomInfo oldPomInfo = null;
        // 蒐集資訊
        DWSimplifiedPomInfo defaultServiceGroupPomInfo = new DWSimplifiedPomInfo();
        // The object is stored before it is filled; the setters below change the same instance
        // that later steps read back from the context.
        context.setDefaultServiceGroupPomInfo(defaultServiceGroupPomInfo);
        DevToolLog.log(1, "蒐集舊的 POM 信息...");
        DWSimplifiedLocationType locationType = DWSimplifiedLocationType.DevEnv;
        if (oldPomFileInfo.contains(DWSimplifiedLocationType.UserDefined)) {
            // 優先使用使用者指定的
            locationType = DWSimplifiedLocationType.UserDefined;
        }
        File oldPOM = oldPomFileInfo.getFile(locationType);
        if (oldPOM.exists()) {
            // 可以從模組集 pom.xml 中取得訊息
            oldPomInfo = readOldPOMInfo(oldPomFileInfo, context);
        } else if (context.getConvertibleModuleInfoList().size() > 0) {
            // 改用從第一個模組的 pom.xml 中取得訊息
            oldPomInfo = readOldPOMInfo(context.getConvertibleModuleInfoList().get(0).getModulePomInfo(), context);
        }
        if (oldPomInfo != null) {
            defaultServiceGroupPomInfo.setGroupId(oldPomInfo.getGroupId());
            defaultServiceGroupPomInfo.setVersion(oldPomInfo.getVersion());
        }
        String oldGroupId = defaultServiceGroupPomInfo.getGroupId();
        if (oldGroupId == null) {
            // 無法取得, 只能使用者輸入
            oldGroupId = askUserInput(1, "無法取得舊的 POM groupId, 請重新輸入轉換後欲使用的 groupId", "無法取得轉換後欲使用的 groupId!", context);
        }
        String oldVersion = defaultServiceGroupPomInfo.getVersion();
        if (oldVersion == null) {
            // 無法取得, 只能使用者輸入
            oldVersion = askUserInput(1, "無法取得到舊的 POM version, 請重新輸入轉換後欲使用的 version", "無法取得轉換後欲使用的 version!", context);
        }
        // The user may keep the offered DEFAULT_SERVICE_GROUP_NAME or type another name; the value
        // becomes the default group's artifactId and, later, its package and dapInfo name.
        String defaultServiceGroupName = ScannerInputUtils.input(1, -1, "請輸入簡易式微服務默認的群組名稱", DWSimplifiedDevUtils.DEFAULT_SERVICE_GROUP_NAME, context.getUserActionContext());
        defaultServiceGroupPomInfo.setGroupId(oldGroupId);
        defaultServiceGroupPomInfo.setArtifactId(defaultServiceGroupName);
        defaultServiceGroupPomInfo.setVersion(oldVersion);
        defaultServiceGroupPomInfo.setDapVersion(context.getUserActionContext().getDapVersion());

        String oldAppId, oldAppIdInPackage;
        if (context.isSingleModularModuleConvertMode()) {
            // 使用 artifactId
            oldAppId = oldPomInfo.getArtifactId();
            oldAppIdInPackage = oldAppId.toLowerCase();
        } else {
            // groupId 最後一個part, 例如 com.example.demo-order1 => demo-order1
            oldAppId = oldGroupId.split("\\.")[oldGroupId.split("\\.").length - 1];
            // 例如 demo-order1 => demo.order1
            oldAppIdInPackage = oldAppId.replace("_", ".").replace("-", ".");
        }
        // The package string is split again into segments, so demo.order1 is stored as ["demo",
        // "order1"] alongside the joined form.
        defaultServiceGroupPomInfo.setAppIdInPackages(oldAppIdInPackage.split("\\."));
        defaultServiceGroupPomInfo.setAppIdInPackage(oldAppIdInPackage);
        defaultServiceGroupPomInfo.setAppId(oldAppId);

        DWSimplifiedDevContext devContext = new DWSimplifiedDevContext(oldAppId);
        devContext.attachToUserActionContext(context.getUserActionContext());

        String developGroupId = oldGroupId;
        // Both artifactIds derive from appId and are lowercased after the suffix is added, so
        // appId Demo-Order1 gives demo-order1_backend and demo-order1_parent. Both POMs reuse the
        // old groupId.
        String developArtifactId = String.format("%s_backend", oldAppId).toLowerCase();
        String rootGroupId = oldGroupId;
        String rootArtifactId = String.format("%s_parent", oldAppId).toLowerCase();
        devContext.setAppVersion(oldVersion);
        devContext.setDevelopPomGroupId(developGroupId);
        devContext.setDevelopPomArtifactId(developArtifactId);
        devContext.setRootPomArtifactId(rootArtifactId);
        devContext.setRootPomGroupId(rootGroupId);
        devContext.setRootPomArtifactId(rootArtifactId);
        devContext.setDefaultGroupName(defaultServiceGroupName);
        // 設定開發包使用的類庫版號
        devContext.setDapLibraryVersion(context.getUserActionContext().getDapVersion());

        DevToolLog.log(1, "將使用下列信息設定簡易式根/開發/模組集/默認群組 pom.xml 和默認群組 package 文件夾名稱，舊有模組 pom.xml 設定值不變");

        DevToolLog.log(2, "根 pom 的設定:");
        DevToolLog.log(3, String.format(" <groupId>%s</groupId>", devContext.getRootPomGroupId()));
        DevToolLog.log(3, String.format(" <artifactId>%s</artifactId>", devContext.getRootPomArtifactId()));
        DevToolLog.log(3, String.format(" <version>%s</version>", defaultServiceGroupPomInfo.getVersion()));
        DevToolLog.log(3, String.format(" <properties><%s>%s</%s>...",
                DWSimplifiedPomXmlUtils.PROPERTY_KEY_API_VERSION,
                context.getUserActionContext().getDapVersion(), DWSimplifiedPomXmlUtils.PROPERTY_KEY_API_VERSION));
        if (oldPomInfo != null && oldPomInfo.getDapVersion() != null) {
            DevToolLog.log(4, String.format("原本值為 %s", oldPomInfo.getDapVersion()));
        }

        DevToolLog.log(3, "開發 pom 的設定:");
        DevToolLog.log(4, String.format(" <artifactId>%s</artifactId>", devContext.getDevelopPomArtifactId()));

        DevToolLog.log(3, String.format("默認群組名稱: %s", devContext.getDefaultGroupName()));

        DevToolLog.log(3, "其他設定:");
        if (context.isSingleModularModuleConvertMode()) {
            DevToolLog.log(4, String.format(" 依據 artifactId 解析出的 appId 為: %s", defaultServiceGroupPomInfo.getAppId()));
        } else {
            // groupId 最後一個part
            DevToolLog.log(4, String.format(" 依據 groupId 解析出的 appId 為: %s", defaultServiceGroupPomInfo.getAppId()));
        }
        DevToolLog.log(4, String.format(" 依據 pom.xml groupId 解析出的 package 為: %s", defaultServiceGroupPomInfo.getAppIdInPackage()));
        DevToolLog.log("");
        // This is the last prompt before files are moved, so whatever is logged above is what the
        // later steps will write.
        ScannerInputUtils.inputYToContinue(1, "上述資料皆正確無誤", "使用者中止轉換程序", context.getUserActionContext());
    }

    /**
     * Reads groupId, artifactId, version and the API version property from one POM, prefers the
     * user-defined location, and logs what it found. Missing groupId and version are taken from
     * the <parent> block, following Maven inheritance. A missing API version property is looked up
     * in the parent POM file on disk. Fields that still cannot be found stay null and are only
     * warned about.
     */
    private DWSimplifiedPomInfo readOldPOMInfo(DWSimplifiedFileInfo oldPomFileInfo, DWSimplifiedConvertContext context) throws Exception {
        DWSimplifiedPomInfo oldPomInfo = new DWSimplifiedPomInfo();
        DWSimplifiedLocationType locationType = DWSimplifiedLocationType.DevEnv;
        if (oldPomFileInfo.contains(DWSimplifiedLocationType.UserDefined)) {
            locationType = DWSimplifiedLocationType.UserDefined;
        }
        DevToolLog.log(1, String.format("讀取 %s ...", oldPomFileInfo.getLocationDescription(locationType)));
        File oldPOM = oldPomFileInfo.getFile(locationType);
        Model oldModel = DWSimplifiedPomXmlUtils.readPomXml(oldPOM);
        oldPomInfo.setGroupId(oldModel.getGroupId());
        oldPomInfo.setArtifactId(oldModel.getArtifactId());
        oldPomInfo.setVersion(oldModel.getVersion());
        if (oldPomInfo.getGroupId() == null && oldModel.getParent() != null) {
            oldPomInfo.setGroupId(oldModel.getParent().getGroupId());
        }
        if (oldPomInfo.getVersion() == null && oldModel.getParent() != null) {
            oldPomInfo.setVersion(oldModel.getParent().getVersion());
        }
        if (oldModel.getProperties() != null) {
            oldPomInfo.setDapVersion(oldModel.getProperties().getProperty(DWSimplifiedPomXmlUtils.PROPERTY_KEY_API_VERSION));
        }
        if (oldPomInfo.getDapVersion() == null && oldModel.getParent() != null) {
            DevToolLog.log(2, "嘗試讀取父 pom 取得使用的平台版本號...");
            File parentPom;
            // With no relativePath, the parent is assumed to be ../pom.xml next to this POM's
            // folder. Otherwise the relativePath is resolved against this POM's folder, for
            // example ../parent/pom.xml.
            if (oldModel.getParent().getRelativePath() == null) {
                // 預設就是一層上層資料夾
                parentPom = new File(oldPOM.getParent(), ".." + File.separator + DWSimplifiedDevUtils.FILE_NAME_POM_XML);
            } else {
                parentPom = new File(oldPOM.getParent(), oldModel.getParent().getRelativePath());
            }
            // A missing parent POM file only causes a warning, and the API version stays null;
            // this method does not depend on it.
            if (parentPom.exists()) {
                Model parentPOMModel = DWSimplifiedPomXmlUtils.readPomXml(parentPom);
                if (parentPOMModel.getProperties() != null) {
                    oldPomInfo.setDapVersion(parentPOMModel.getProperties().getProperty(DWSimplifiedPomXmlUtils.PROPERTY_KEY_API_VERSION));
                }
            } else {
                DevToolLog.warn(3, "無法找到父 pom 文件!");
            }
        }
        if (oldPomInfo.getGroupId() == null) {
            DevToolLog.warn(2, "groupId 為 null!");
        } else {
            DevToolLog.log(2, String.format("groupId 為: %s", oldPomInfo.getGroupId()));
        }
        DevToolLog.log(2, String.format("artifactId 為: %s", oldPomInfo.getArtifactId()));
        if (oldPomInfo.getVersion() == null) {
            DevToolLog.warn(2, "version 為 null!");
        } else {
            DevToolLog.log(2, String.format("version 為: %s", oldPomInfo.getVersion()));
        }
        if (oldPomInfo.getDapVersion() == null) {
            DevToolLog.warn(2, "平台版本 為 null!");
        } else {
            DevToolLog.log(2, String.format("平台版本 為: %s", oldPomInfo.getDapVersion()));
        }
        return oldPomInfo;
    }

    /**
     * Installs the default group's src resources, renames their package from the old appId to the
     * chosen default group name, and sets the group's dapInfo name. It needs the
     * DWSimplifiedDevContext attached by collectOldPOMInfo, because getDevContext reads the group
     * name from it.
     */
    private void convertDefaultGroup(DWSimplifiedConvertContext context) throws Exception {
        { // 安裝默認群組 src 資源
            DWSimplifiedDevUtils.installDefaultGroupSrcResources(1, context.getUserActionContext());
        }
        { // 轉換預設群組包名
            DWSimplifiedDevContext devContext = DWSimplifiedDevContext.getDevContext(context.getUserActionContext());
            String defaultGroupName = devContext.getDefaultGroupName();
            DWSimplifiedPomInfo pomInfo = context.getDefaultServiceGroupPomInfo();
            DWSimplifiedGroupMavenProjectUtils.renameDefaultGroupPackageName(2, pomInfo.getAppId(), defaultGroupName);
            // 轉換 dapInfo name 為預設群組名稱
            String updateLog = String.format("%s\\%s\\%s", DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP, DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_SRC, DWSimplifiedDevUtils.RELATIVE_FILE_NAME_RESOURCES_DAP_INFO);
            DWSimplifiedDevUtils.updateDefaultServiceGroupDapInfo(2, updateLog, defaultGroupName, context.getUserActionContext());
        }
    }

    /**
     * Makes sure the simplified environment has the resource files it needs. It copies a missing
     * required file from the template, but it does not overwrite an existing file. It renames the
     * modular service retry config to the application name, and it brings the message properties
     * into the simplified naming, renaming existing locale files and copying template files for
     * locales that have none.
     */
    private void convertResourceName(DWSimplifiedConvertContext context) throws Exception {
        DevToolLog.log(1, "轉換資源名稱 ...");
        DWSimplifiedFileInfo[] necessaryCopyFileArray = new DWSimplifiedFileInfo[]{
                // 複製 platform.properties
                DWSimplifiedFileUtils.getResourcePlatformProperties(),
                // 複製 application.properties
                DWSimplifiedFileUtils.getResourceApplicationProperties(),
                // 複製 log4j2.xml
                DWSimplifiedFileUtils.getResourceLog4j2XML(),
                // serviceRetryConfig.json
                DWSimplifiedFileUtils.getResourcePlatformServiceRetryConfigJson(),
                // application.xml
                DWSimplifiedFileUtils.getResourceApplicationSpringXml(),
        };
        for (DWSimplifiedFileInfo fileInfo: necessaryCopyFileArray) {
            DevToolLog.log(2, String.format("檢查簡易式環境所需的 %s ...", fileInfo.getDescription()));
            File devFile = fileInfo.getFile(DWSimplifiedLocationType.DevEnv);
            // An existing file is kept as it is, so settings moved over from the old conf folder
            // take priority over the template.
            if (devFile.exists()) {
                DevToolLog.log(3, "文件已經存在, 不需要從模版複製!");
            } else {
                DevToolLog.log(4, "從模版複製...");
                File templateFile = fileInfo.getFile(DWSimplifiedLocationType.Template);
                FileUtils.copyFile(templateFile, devFile);
            }
        }
        { // serviceRetryConfig.json 更名 application..., 因為這個是模組化模組中的資源檔
            File oldRetryConfigFile = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_CONF, DWSimplifiedDevUtils.MODULAR_RESOURCE_SERVICE_RETRY_CONFIG_JSON);
            // The rename happens only when the application-named file does not exist yet. This
            // avoids replacing a file that was just copied from the template above or was already
            // present.
            if (oldRetryConfigFile.exists()) {
                File newApplicationRetryConfigFile = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_CONF, DWSimplifiedDevUtils.RESOURCE_APPLICATION_SERVICE_RETRY_CONFIG_JSON);
                if (!newApplicationRetryConfigFile.exists()) {
                    DevToolLog.log(2, String.format("將開發環境 conf 文件夾下的服務重試文件 %s 更名為 %s ...", oldRetryConfigFile.getName(), newApplicationRetryConfigFile.getName()));
                    oldRetryConfigFile.renameTo(newApplicationRetryConfigFile);
                }
            }
        }
        { // 轉換多語系文件名稱
            DWSimplifiedI18nFileInfo messageI18nFileInfo = DWSimplifiedFileUtils.getResourceApplicationMessageProperties();
            DevToolLog.log(2, String.format("更改多語資源名稱 %s ...", messageI18nFileInfo.getDescription()));
            File modularDefaultI18nFile = messageI18nFileInfo.getFile(DWSimplifiedLocationType.DevEnv);
            File simplifiedDefaultI18nTemplateFile = messageI18nFileInfo.getFile(DWSimplifiedLocationType.Template);
            File devLangFolder = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_LANG);
            // base name
            copyLangTemplateResourceToDevEnv(simplifiedDefaultI18nTemplateFile, modularDefaultI18nFile);
            // 區域化名稱模版
            String extNamePattern = DWSimplifiedDevUtils.RESOURCE_APPLICATION_MESSAGE_BASE_NAME.getSimplifiedBaseName() + "_%s.properties";
            // 開發環境的區域化
            Map<Locale, File> devExtensionFileMap = messageI18nFileInfo.getExtensionFileMap(DWSimplifiedLocationType.DevEnv);
            // 模版環境的區域化
            Map<Locale, File> templateExtensionFileMap = messageI18nFileInfo.getExtensionFileMap(DWSimplifiedLocationType.Template);
            for (Map.Entry<Locale, File> item : devExtensionFileMap.entrySet()) {
                Locale locale = item.getKey();
                File devExtFile = item.getValue();
                if (devExtFile.exists()) {
                    // 開發環境的區域化文件存在, 直接更名
                    String simplifiedExtFileName = String.format(extNamePattern, locale.toString());
                    DevToolLog.log(3, String.format("將開發環境 lang 文件夾下的文件 %s 更名為 %s ...", devExtFile.getName(), simplifiedExtFileName));
                    devExtFile.renameTo(new File(devLangFolder, simplifiedExtFileName));
                    // Once a locale has been renamed from the development file, it is taken out of
                    // the template map so that the loop below does not also copy the template for
                    // it.
                    templateExtensionFileMap.remove(locale);
                }
            }
            for (Map.Entry<Locale, File> item : templateExtensionFileMap.entrySet()) {
                File devExtTempFile = item.getValue();
                // 複製模版到開發環境
                copyLangTemplateResourceToDevEnv(devExtTempFile, new File(devLangFolder,  devExtTempFile.getName()));
            }
        }
    }

    /**
     * Resolves the target as the template's file name inside the develop lang folder. It leaves an
     * existing target alone, renames the modular file to the target if that file exists, and
     * otherwise copies the template. The rename is tried before any copy, so existing translations
     * are kept.
     */
    private void copyLangTemplateResourceToDevEnv(File simplifiedI18nTemplateFile, File modularI18nFile) throws Exception {
        File devLangFolder = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_LANG);
        File simplifiedI18nFile = new File(devLangFolder, simplifiedI18nTemplateFile.getName());
        if (simplifiedI18nFile.exists()) {
            DevToolLog.log(3, String.format("文件 %s 已經存在, 不需要從模版複製!", simplifiedI18nFile.getName()));
        } else {
            if (modularI18nFile.exists()) {
                DevToolLog.log(3, String.format("將 %s 更名為 %s ...", modularI18nFile.getName(), simplifiedI18nFile.getName()));
                modularI18nFile.renameTo(simplifiedI18nFile);
            } else {
                DevToolLog.log(3, String.format("複製模版 %s 到開發環境 lang 文件夾下", simplifiedI18nTemplateFile.getName()));
                FileUtils.copyFile(simplifiedI18nTemplateFile, simplifiedI18nFile);
            }
        }
    }

    /**
     * Rewrites the POMs of each convertible module. It copies the template resources into the
     * module folder and updates its dapInfo. It then adjusts the interface and implementation POMs
     * for the simplified build and re-parents the module POM under the modules POM. Finally, the
     * modules POM's <modules> list is replaced with the convertible module names alone, so invalid
     * modules drop out of the build.
     */
    private void convertServiceGroupPomXml(DWSimplifiedConvertContext context) throws Exception {
        DevToolLog.log(1, "轉換服務群組 pom.xml ...");
        List<String> modules = new ArrayList<>();
        // 這裡進行轉換時, 將接口和實現的 properties 移除
        List<DWSimplifiedConvertContext.ConvertibleModuleInfo> convertibleModuleInfoList = context.getConvertibleModuleInfoList();
        if (convertibleModuleInfoList.size() > 0) {
            DevToolLog.log(2, "處理可轉換的模組 pom.xml...");
            for (DWSimplifiedConvertContext.ConvertibleModuleInfo convertibleModuleInfo : convertibleModuleInfoList) {
                final String moduleName = convertibleModuleInfo.getModuleName();
                modules.add(moduleName);

                DevToolLog.log(3, String.format("轉換模組(%s)", moduleName, convertibleModuleInfo.getModulePomInfo().getDescription()));
                { // resources/
                    File moduleResources = new File(convertibleModuleInfo.getModuleFolder(DWSimplifiedLocationType.DevEnv), DWSimplifiedDevUtils.FOLDER_NAME_MODULE_RESOURCES);
                    File templateModuleResources = DWSimplifiedDevUtils.getSimplifiedDevDevelopTemplateFile(DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_MODULE,
                            DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_MODULE_MODULE_TEMPLATE,
                            DWSimplifiedDevUtils.FOLDER_NAME_MODULE_RESOURCES);
                    DevToolLog.log(4, "安裝簡易式群組資源...");
                    DevToolLog.log(5, String.format("複製 resources 模版到 %s ...", moduleResources.getAbsolutePath()));
                    // Commons IO copyDirectory merges the template into the existing resources
                    // folder and overwrites files that have the same name.
                    FileUtils.copyDirectory(templateModuleResources, moduleResources);
                    DevToolLog.log(5, "複製完成!");
                }

                { // resources/dapInfo.json
                    File dapInfoFile = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_MODULE, moduleName, DWSimplifiedDevUtils.RELATIVE_FILE_NAME_RESOURCES_DAP_INFO);
                    DWSimplifiedDevUtils.updateDapInfo(dapInfoFile, moduleName, 6, "", context.getUserActionContext());
                }

                { // 轉換接口的 pom.xml
                    DWSimplifiedFileInfo interfaceFileInfo = convertibleModuleInfo.getInterfacePomInfo();
                    DevToolLog.log(4, String.format("讀取接口 %s ...", interfaceFileInfo.getDescription()));
                    File interfacePOM = interfaceFileInfo.getFile(DWSimplifiedLocationType.DevEnv);
                    Model interfaceModel = DWSimplifiedPomXmlUtils.readPomXml(interfacePOM);

                    // Sets the basedir property to the parent folder of the sub-module, so paths
                    // built from it point at the module folder that holds the interface and
                    // implementation sub-modules.
                    setBaseDirPropertyToDoubleDots(5, interfaceModel);

                    // An empty Build is created here because removeExcludeResourceSetup calls
                    // getBuild() without a null check.
                    if (interfaceModel.getBuild() == null) {
                        interfaceModel.setBuild(new Build());
                    }

                    { // 添加簡易式群組 pom.xml 的透過 ant-run 將 ..\META-INF 複製到當前 META-INF 的功能
                        // 從簡易式群組接口模版 pom.xml 裡取得 COPY_PARENT_META_INF 執行動作
                        String templateInterfaceFolderName = String.format("%s-service-interface-%s", "dwapiplatform", "dwmodule");
                        File templateGroupInterfacePOM = DWSimplifiedDevUtils.getSimplifiedDevTemplateFile(
                                DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP,
                                DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_MODULE,
                                DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_MODULE_MODULE_TEMPLATE,
                                templateInterfaceFolderName,
                                DWSimplifiedDevUtils.FILE_NAME_POM_XML
                        );
                        // A missing template only logs an error; the interface POM is still saved
                        // without the copy-META-INF execution.
                        if (!templateGroupInterfacePOM.exists()) {
                            DevToolLog.error(5, "找不到接口樣板! 無法加入接口樣板中的簡易式架構建置動作!");
                        } else {
                            Model templateInterfaceModel = DWSimplifiedPomXmlUtils.readPomXml(templateGroupInterfacePOM);
                            // 添加至 interface pom.xml 當中
                            addCopyParentMetaInfExecutionToAntRunPlugin(5, templateInterfaceModel, interfaceModel);
                        }
                    }

                    { // 移除 build resource 中的 <exclude>**/*.*</exclude> 設定
                        // Removing the blanket exclude lets resources be packed into the interface
                        // jar; implementation POMs are not given this step.
                        removeExcludeResourceSetup(5, interfaceModel);
                    }
                    // 移除重複 properties
                    removeDuplicateProperties(interfaceModel);
                    DevToolLog.log(5, "保存...");
                    DWSimplifiedPomXmlUtils.savePomXml(interfaceModel, interfacePOM);
                }
                { // 轉換實現的 pom.xml
                    DWSimplifiedFileInfo implementationFileInfo = convertibleModuleInfo.getImplementationPomInfo();
                    DevToolLog.log(4, String.format("轉換實現 %s ...", implementationFileInfo.getDescription()));
                    File implementationPOM = implementationFileInfo.getFile(DWSimplifiedLocationType.DevEnv);
                    Model implementationModel = DWSimplifiedPomXmlUtils.readPomXml(implementationPOM);

                    setBaseDirPropertyToDoubleDots(5, implementationModel);

                    if (implementationModel.getBuild() == null) {
                        implementationModel.setBuild(new Build());
                    }

                    { // 添加簡易式群組 pom.xml 的透過 ant-run 將 ..\META-INF 複製到當前 META-INF 的功能
                        // 從簡易式群組實現模版 pom.xml 裡取得 COPY_PARENT_META_INF 執行動作
                        String templateImplementationFolderName = String.format("%s-service-impl-%s", "dwapiplatform", "dwmodule");
                        File templateGroupImplementationPOM = DWSimplifiedDevUtils.getSimplifiedDevTemplateFile(
                                DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP,
                                DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_MODULE,
                                DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_MODULE_MODULE_TEMPLATE,
                                templateImplementationFolderName,
                                DWSimplifiedDevUtils.FILE_NAME_POM_XML
                        );
                        if (!templateGroupImplementationPOM.exists()) {
                            DevToolLog.error(5, "找不到實現樣板! 無法加入實現樣板中的簡易式架構建置動作!");
                        } else {
                            Model templateImplementationModel = DWSimplifiedPomXmlUtils.readPomXml(templateGroupImplementationPOM);
                            // 添加至 implementation pom.xml 當中
                            addCopyParentMetaInfExecutionToAntRunPlugin(5, templateImplementationModel, implementationModel);
                        }
                    }
                    // 移除重複 properties
                    removeDuplicateProperties(implementationModel);
                    DevToolLog.log(5, "保存...");
                    DWSimplifiedPomXmlUtils.savePomXml(implementationModel, implementationPOM);
                }
                { // 轉換模組 pom.xml
                    DWSimplifiedFileInfo modulePomFileInfo = convertibleModuleInfo.getModulePomInfo();
                    DevToolLog.log(4, String.format("轉換實現 %s ...", modulePomFileInfo.getDescription()));
                    File modulePOM = modulePomFileInfo.getFile(DWSimplifiedLocationType.DevEnv);
                    Model moduleModel = DWSimplifiedPomXmlUtils.readPomXml(modulePOM);

                    { // 設定 parent
                        // 讀取模組集 pom.xml
                        File moduleListPOM = context.getModulesPomTargetItem().getFile(DWSimplifiedLocationType.DevEnv);
                        Model moduleListModel = DWSimplifiedPomXmlUtils.readPomXml(moduleListPOM);
                        Parent moduleParent = new Parent();
                        moduleModel.setParent(moduleParent);
                        moduleParent.setGroupId(moduleListModel.getParent().getGroupId());
                        moduleParent.setVersion(moduleListModel.getParent().getVersion());
                        moduleParent.setArtifactId(moduleListModel.getArtifactId());
                    }
                    // 移除重複 properties
                    removeDuplicateProperties(moduleModel);
                    DevToolLog.log(5, "保存...");
                    DWSimplifiedPomXmlUtils.savePomXml(moduleModel, modulePOM);
                }
            }
        }
        List<String> invalidModuleList = context.getInvalidModuleNameList();
        if (invalidModuleList.size() > 0) {
            DevToolLog.log(2, String.format("不可轉換的模組不設定到模組集 <modules> 中: %s", String.join(", ", invalidModuleList)));
        }
        // When there are no modules at all, the modules POM is left untouched. If every module is
        // invalid, <modules> is rewritten as an empty list.
        if (convertibleModuleInfoList.size() == 0 && invalidModuleList.size() == 0) {
            DevToolLog.log(2, "沒有任何模組化模組需要進行轉換!");
        } else {
            DevToolLog.log(2, String.format("保存 %s ...", context.getModulesPomTargetItem().getDescription()));
            File modulesPOM = context.getModulesPomTargetItem().getFile(DWSimplifiedLocationType.DevEnv);
            Model modulesModel = DWSimplifiedPomXmlUtils.readPomXml(modulesPOM);
            modulesModel.setModules(modules);
            DWSimplifiedPomXmlUtils.savePomXml(modulesModel, modulesPOM);
        }
    }

    /**
     * Removes only the API version property; the root POM now declares it for the whole project,
     * as the summary in collectOldPOMInfo shows.
     */
    private void removeDuplicateProperties(Model pomModel) {
        pomModel.getProperties().remove(DWSimplifiedPomXmlUtils.PROPERTY_KEY_API_VERSION);
    }

    /**
     * Adds each convertible module's interface and implementation as dependencies of the develop
     * POM. The version is the literal Maven expression ${project.version}, so it resolves to the
     * version of whichever project declares the dependency. If a sub-POM leaves groupId to
     * inheritance, its <parent> groupId is used instead.
     */
    private void addServiceGroupDependenciesToDevelopPom(DWSimplifiedConvertContext context) throws Exception {
        List<DWSimplifiedConvertContext.ConvertibleModuleInfo> convertibleModuleInfoList = context.getConvertibleModuleInfoList();
        for (DWSimplifiedConvertContext.ConvertibleModuleInfo moduleInfo : convertibleModuleInfoList) {
            File interfacePomFile = moduleInfo.getInterfacePomInfo().getFile(DWSimplifiedLocationType.DevEnv);
            Model interfacePomModel = DWSimplifiedPomXmlUtils.readPomXml(interfacePomFile);
            DWSimplifiedPomInfo interfacePomInfo = new DWSimplifiedPomInfo();
            interfacePomInfo.setGroupId(interfacePomModel.getGroupId());
            interfacePomInfo.setArtifactId(interfacePomModel.getArtifactId());
            interfacePomInfo.setVersion("${project.version}");
            File implementationPomFile = moduleInfo.getImplementationPomInfo().getFile(DWSimplifiedLocationType.DevEnv);
            Model implementationPomModel = DWSimplifiedPomXmlUtils.readPomXml(implementationPomFile);
            DWSimplifiedPomInfo implementationPomInfo = new DWSimplifiedPomInfo();
            implementationPomInfo.setGroupId(implementationPomModel.getGroupId());
            implementationPomInfo.setArtifactId(implementationPomModel.getArtifactId());
            implementationPomInfo.setVersion("${project.version}");

            if (interfacePomInfo.getGroupId() == null) {
                interfacePomInfo.setGroupId(interfacePomModel.getParent().getGroupId());
            }
            if (implementationPomInfo.getGroupId() == null) {
                implementationPomInfo.setGroupId(implementationPomModel.getParent().getGroupId());
            }

            DWSimplifiedGroupMavenProjectUtils.addDependenciesToDevelopPom(1, interfacePomInfo, implementationPomInfo);
        }
    }

    private void setBaseDirPropertyToDoubleDots(int indent, Model pomModel) {
        DevToolLog.log(indent, String.format("設定 <properties><%s>..<%s> ...", DWSimplifiedPomXmlUtils.PROPERTY_KEY_BASE_DIR, DWSimplifiedPomXmlUtils.PROPERTY_KEY_BASE_DIR));
        // Overwrites any existing basedir value; the model is saved by the caller.
        pomModel.getProperties().setProperty(DWSimplifiedPomXmlUtils.PROPERTY_KEY_BASE_DIR, "..");
    }

    private void removeExcludeResourceSetup(int indent, Model pomModel) {
        String allResourcesPattern = "**/*.*";
        String targetDirectory = "src/main/resources";
        List<Resource> resources = pomModel.getBuild().getResources();
        Resource targetResource = null;
        for (Resource resource : resources) {
            if (!Objects.equals(targetDirectory, resource.getDirectory())) {
                continue;
            }
            List<String> excludes = resource.getExcludes();
            if ((excludes != null) && excludes.contains(allResourcesPattern)) {
                targetResource = resource;
                // The loop stops at the first match, so removing the resource after the loop does
                // not change the list while it is being iterated.
                break;
            }
        }
        if (targetResource != null) {
            DevToolLog.log(indent, String.format("找到了設定 <directory>%s</directory> 且有 <exclude>%s</exclude> 的 resource 設定", targetDirectory, allResourcesPattern));
            DevToolLog.log(indent + 1, String.format("簡易式架構下, 需要把資源打包至 jar 中, 所以移除此設定..."));
            resources.remove(targetResource);
            DevToolLog.log(indent + 1, String.format("完成移除此 resource!"));
        }
    }

    /**
     * Copies the copy-parent-META-INF execution from the template POM into the target's ant-run
     * plugin, creating the plugin if it is missing. An existing execution with the same id is
     * removed first, so running this twice leaves a single entry. The copied execution is inserted
     * at index 0, ahead of the plugin's other executions.
     */
    private void addCopyParentMetaInfExecutionToAntRunPlugin(int indent, Model templatePOMModel, Model targetPOMModel) {
        // 從接口/實現模版裡 取得 COPY_PARENT_META_INF 執行動作
        PluginExecution copyParentMetaInfExecution = findExecution(
                templatePOMModel,
                DWSimplifiedPomXmlUtils.BUILD_PLUGIN_ARTIFACT_ID_ANT_RUN,
                DWSimplifiedPomXmlUtils.BUILD_PLUGIN_EXECUTION_ID_COPY_PARENT_META_INF
        );

        // 將 COPY_PARENT_META_INF 添加至目標 pom 的 ant-run 裡
        Plugin antRunPlugin = findPlugin(targetPOMModel, DWSimplifiedPomXmlUtils.BUILD_PLUGIN_ARTIFACT_ID_ANT_RUN, true);
        if (findExecution(antRunPlugin, DWSimplifiedPomXmlUtils.BUILD_PLUGIN_EXECUTION_ID_COPY_PARENT_META_INF) == null) {
            DevToolLog.log(indent, "加入拷貝父層 META-INF 文件夾執行動作");
        } else {
            DevToolLog.log(indent, "覆蓋拷貝父層 META-INF 文件夾執行動作");
            antRunPlugin.getExecutions().removeIf(e -> {
                return DWSimplifiedPomXmlUtils.BUILD_PLUGIN_EXECUTION_ID_COPY_PARENT_META_INF.equals(e.getId());
            });
        }
        antRunPlugin.getExecutions().add(0, copyParentMetaInfExecution);
    }

    /**
     * Matches plugins by artifactId alone, ignoring groupId. When asked to create a missing
     * plugin, it adds a bare plugin to the build, which it also creates if needed; that plugin
     * carries only the artifactId, with no groupId or version.
     */
    private Plugin findPlugin(Model pomModel, String pluginId, boolean createIfNotExist) {
        Plugin targetPlugin = null;
        if (pomModel.getBuild() != null) {
            targetPlugin = pomModel.getBuild().getPlugins().stream().filter(p -> pluginId.equals(p.getArtifactId())).findFirst().orElse(null);
        }
        if ((targetPlugin == null) && createIfNotExist) {
            Build build = pomModel.getBuild();
            if (build == null) {
                build = new Build();
                pomModel.setBuild(build);
            }
            targetPlugin = new Plugin();
            targetPlugin.setArtifactId(pluginId);
            build.addPlugin(targetPlugin);
        }
        return targetPlugin;
    }

    /**
     * Returns null when the model has no build or the plugin is absent, so callers only need to
     * handle a null result.
     */
    private PluginExecution findExecution(Model pomModel, String pluginId, String executionId) {
        if (pomModel.getBuild() == null) {
            return null;
        }
        Plugin targetPlugin = findPlugin(pomModel, pluginId, false);
        return findExecution(targetPlugin, executionId);
    }

    /**
     * The filter compares against BUILD_PLUGIN_EXECUTION_ID_COPY_PARENT_META_INF directly; every
     * caller in this class passes that same id.
     */
    private PluginExecution findExecution(Plugin plugin, String executionId) {
        if (plugin == null) {
            return null;
        }
        return plugin.getExecutions().stream().filter(
                e -> DWSimplifiedPomXmlUtils.BUILD_PLUGIN_EXECUTION_ID_COPY_PARENT_META_INF.equals(e.getId())
        ).findFirst().orElse(null);
    }

    /**
     * Lists the convertible and invalid module names. With no invalid modules it returns true
     * without asking. Otherwise it continues only if the user answers y or Y.
     */
    private boolean confirmIfConvertWithInvalidModule(DWSimplifiedConvertContext context) {
        List<DWSimplifiedConvertContext.ConvertibleModuleInfo> convertibleModuleInfoList = context.getConvertibleModuleInfoList();
        List<String> validModuleNameList = convertibleModuleInfoList.stream().map(c -> c.getModuleName()).collect(Collectors.toList());
        List<String> invalidModuleNameList = context.getInvalidModuleNameList();

        DevToolLog.log(1, "轉換的服務模組信息");
        DevToolLog.log(2, String.format("可進行轉換的清單: %s", String.join(", ", validModuleNameList)));
        if (invalidModuleNameList.size() > 0) {
            // An AtomicBoolean serves as a mutable holder, because the answer is set inside
            // lambdas, which can only capture effectively final locals.
            AtomicBoolean confirm = new AtomicBoolean(false);
            DevToolLog.warn(2, String.format("無法轉換的清單: %s", String.join(", ", invalidModuleNameList)));
            ScannerInputUtils.inputMatch("開發環境中有無法轉換的服務模組信息, 你仍然可以按下 y|Y 開始轉換, 其他鍵結束", "y", context.getUserActionContext(), userActionContext -> {
                confirm.set(true);
            }, userActionContext -> {
                confirm.set(false);
            });
            return confirm.get();
        }
        return true;
    }

    /**
     * Logs the mode and the development, template and backup locations, then asks for
     * confirmation. Answering y or Y empties the backup folder before returning true, so earlier
     * backups are lost even if a later step stops the conversion.
     */
    private boolean confirmToConvert(DWSimplifiedConvertContext context) {
        DevToolLog.log(1, "轉換相關信息如下:");
        if (context.isSingleModularModuleConvertMode()) {
            DevToolLog.log(2,"***單一模組化轉化模式***");
            DevToolLog.log(3, String.format("單一模組化模組位置: %s", context.getSingleModularModuleFolder()));
        }
        { // 開發環境文件夾
            File devEnvLocation = DWSimplifiedFileUtils.getLocationFile(DWSimplifiedLocationType.DevEnv);
            DevToolLog.log(2, String.format("開發環境文件夾: %s", devEnvLocation.getAbsolutePath()));
            File devDevelopLocation = DWSimplifiedFileUtils.getLocationFile(DWSimplifiedLocationType.DevEnvDevelop);
            DevToolLog.log(3, String.format("開發區文件夾: %s", devDevelopLocation.getAbsolutePath()));
            logOldResourceFile(3, context);
        }
        { // 模版位置
            File templateLocation = DWSimplifiedFileUtils.getLocationFile(DWSimplifiedLocationType.Template);
            DevToolLog.log(2, String.format("模版位置: %s", templateLocation.getAbsolutePath()));
        }
        // 備份位置
        File backupLocation = DWSimplifiedFileUtils.getLocationFile(DWSimplifiedLocationType.Backup);
        DevToolLog.log(2, String.format("備份位置: %s", backupLocation.getAbsolutePath()));
        AtomicBoolean confirm = new AtomicBoolean(false);
        ScannerInputUtils.inputMatch("轉換開始前需要先清空備份位置, 以便備份文件, 按下 y|Y 開始轉換, 其他鍵結束", "y", context.getUserActionContext(), userActionContext -> {
            try {
                // 清空備份文件夾
                DevToolLog.log(2, "清空備份位置...");
                FileUtils.deleteDirectory(backupLocation);
                DevToolLog.log(2, "完成清空!");
            } catch (Exception e) {
                // The callback cannot throw checked exceptions, so a failed delete is wrapped in a
                // RuntimeException and reaches the generic failure handling in convert.
                throw new RuntimeException(e);
            }
            confirm.set(true);
        }, userActionContext -> {
            confirm.set(false);
        });
        return confirm.get();
    }

    private void logOldResourceFile(int indent, DWSimplifiedConvertContext context) {
        DWSimplifiedOldResourceInfo oldResourceInfo = DWSimplifiedOldResourceInfo.get(context);
        logOldResourceFile(indent, DWSimplifiedFileType.ResourceConfFolder, oldResourceInfo::getConfFolder, context);
        logOldResourceFile(indent, DWSimplifiedFileType.ResourceLangFolder, oldResourceInfo::getLangFolder, context);
        logOldResourceFile(indent, DWSimplifiedFileType.ResourceLibFolder, oldResourceInfo::getLibFolder, context);
        logOldResourceFile(indent, DWSimplifiedFileType.ResourceModulesFolder, oldResourceInfo::getModulesFolder, context);
        logOldResourceFile(indent, DWSimplifiedFileType.ResourceThirdPartyLibraryMavenProjectFolder, oldResourceInfo::getThirdPartyLibraryPomXmlFolder, context);
    }

    /**
     * Logs where one type of old resource lives. A user-defined or non-standard folder from
     * DWSimplifiedOldResourceInfo is preferred. Otherwise the default develop subfolder is shown,
     * but only if it exists, and a missing folder is logged as none.
     */
    private void logOldResourceFile(int indent, DWSimplifiedFileType fileType, Supplier<File> userDefinedFileSupplier, DWSimplifiedConvertContext context) {
        File file = userDefinedFileSupplier==null?null: userDefinedFileSupplier.get();
        if (file == null) {
            // 使用預設文件夾
            switch (fileType) {
                case ResourceConfFolder:
                    file = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_CONF);
                    break;
                case ResourceLangFolder:
                    file = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_LANG);
                    break;
                case ResourceLibFolder:
                    file = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(DWSimplifiedDevUtils.FOLDER_NAME_MODULE_RESOURCES_LIB);
                    break;
                case ResourceModulesFolder:
                    file = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_MODULE);
                    break;
                case ResourceThirdPartyLibraryMavenProjectFolder:
                    file = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_THIRD_PARTY_LIBRARY);
                    break;
                default:
                    break;
            }
            if (file != null) {
                if (!file.exists()) {
                    file = null;
                }
            }
        }
        String log = String.format("舊的 %s 位置: ", fileType.getValue());
        if (file == null) {
            log += "無";
        } else {
            log += file.getAbsolutePath();
        }
        DevToolLog.log(indent, log);
    }

    private void backupDevEnvFile(DWSimplifiedConvertContext context) throws Exception {
        DevToolLog.log(1, "備份開發環境下的文件...");
        // 根 pom
        // 開發 pom
        // 模組集 pom
        // 模組/接口/實現 pom
        backupPrimaryPOM(context);
        // In single-module mode, only the one module POM and its sub-modules are backed up and
        // classified, instead of every module listed by the modules POM.
        if (context.isSingleModularModuleConvertMode()) {
            backupSingleModularModulePOM(context);
        } else {
            backupServiceGroupPOM(context);
        }
    }

    /**
     * Checks that the single module's POM exists, then backs it up and classifies it through
     * backupServiceGroupPOM. Both failures throw DWToolActionException, so convert stops without
     * its generic failure log. If this returns normally, the context holds exactly one convertible
     * module.
     */
    private void backupSingleModularModulePOM(DWSimplifiedConvertContext context) throws Exception {
        DWSimplifiedFileInfo modulePOMInfo = DWSimplifiedSingleModularModuleFileUtils.getModulePOMInfo(context);
        DWSimplifiedLocationType locationType = DWSimplifiedLocationType.DevEnv;
        if (modulePOMInfo.contains(DWSimplifiedLocationType.UserDefined)) {
            // 優先使用使用者指定的
            locationType = DWSimplifiedLocationType.UserDefined;
        }
        File modulePOM = modulePOMInfo.getFile(locationType);
        if (!modulePOM.exists()) {
            // 單一模組化模組的 pom.xml 不存在, 則轉換將停止
            throw new DWToolActionException("找不到單一模組化模組 pom.xml!");
        }
        // The module name used for classifying and logging is the name of the DevEnv location
        // folder.
        String singleModularModuleName = DWSimplifiedFileUtils.getLocationFile(DWSimplifiedLocationType.DevEnv).getName();
        backupServiceGroupPOM(context, singleModularModuleName);
        if (context.getInvalidModuleNameList().size() > 0) {
            throw new DWToolActionException(2, "無法找到對應接口或實現的子模組名稱!");
        }
    }

    /**
     * Registers the five primary items (root POM, develop POM, modules POM, default group src and
     * platform resources) as target items and backs up any that exist. Registration happens even
     * for missing files, which lets convertPrimaryPomXml find the root and develop items later.
     */
    private void backupPrimaryPOM(DWSimplifiedConvertContext context) throws Exception {
        // 根 pom
        DWSimplifiedFileInfo rootPOMInfo = DWSimplifiedFileUtils.getRootPOMLocation();
        backupPrimaryFile(context, rootPOMInfo);

        // 開發 pom
        DWSimplifiedFileInfo developPOMInfo = DWSimplifiedFileUtils.getDevelopPOMLocation();
        backupPrimaryFile(context, developPOMInfo);

        // 模組集 pom
        DWSimplifiedFileInfo modulesPOMInfo = DWSimplifiedFileUtils.getModulesPOMLocation(context);
        backupPrimaryFile(context, modulesPOMInfo);

        // 默認群組 src
        DWSimplifiedFileInfo defaultGroupSrcFileInfo = DWSimplifiedFileUtils.getDefaultGroupSrcLocation();
        backupPrimaryFile(context, defaultGroupSrcFileInfo);
        // 平台資源
        DWSimplifiedFileInfo platformFolderInfo = DWSimplifiedFileUtils.getResourcePlatformFolder();
        backupPrimaryFile(context, platformFolderInfo);
    }

    /**
     * The existence log checks the DevEnv file, while backup prefers a user-defined location when
     * there is one. The return value is the result of backup.
     */
    private boolean backupPrimaryFile(DWSimplifiedConvertContext context, DWSimplifiedFileInfo fileInfo) throws Exception {
        DevToolLog.log(2, fileInfo.getDescription());
        File devFile = fileInfo.getFile(DWSimplifiedLocationType.DevEnv);
        boolean exists = devFile.exists();
        String description = fileInfo.getLocationDescription(DWSimplifiedLocationType.DevEnv);
        DevToolLog.log(3, String.format("%s 是否存在: %s", description, getExistsDisplayName(exists)));
        return addToContextAndBackup(4, context, fileInfo);
    }

    /**
     * Collects the module names from the modules POM's <modules>, or, when that POM is missing,
     * from the subfolders of its folder. Each module is then classified with
     * backupServiceGroupPOM. With no names at all, both module lists stay empty.
     */
    private void backupServiceGroupPOM(DWSimplifiedConvertContext context) throws Exception {
        DWSimplifiedFileInfo modulesPOMInfo = DWSimplifiedFileUtils.getModulesPOMLocation(context);
        DWSimplifiedLocationType locationType = DWSimplifiedLocationType.DevEnv;
        if (modulesPOMInfo.contains(DWSimplifiedLocationType.UserDefined)) {
            // 優先使用使用者指定的
            locationType = DWSimplifiedLocationType.UserDefined;
        }
        File modulesPOM = modulesPOMInfo.getFile(locationType);
        String description = modulesPOMInfo.getLocationDescription(locationType);

        List<String> modules = null;

        boolean modulesPOMExists = modulesPOM.exists();
        context.putData(KEY_MODULES_POM_EXISTS, modulesPOMExists);
        if (modulesPOMExists) { // 模組集 pom.xml 存在
            DevToolLog.log(1, String.format("讀取 %s ...", description));
            Model model = DWSimplifiedPomXmlUtils.readPomXml(modulesPOM);
            modules = model.getModules();
        } else {
            // 使用 develop/module/ 所有子資料夾
            File modulesFolder = modulesPOM.getParentFile();
            if (modulesFolder.exists()) {
                // Only directories are kept, in the order File.list returns them, and each one is
                // treated as a module name whether or not it holds a pom.xml.
                modules = Arrays.asList(
                        modulesFolder.list((current, name) -> new File(current, name).isDirectory()));
            } else {
                DevToolLog.log(2, String.format("沒有模組集文件夾: %s", modulesFolder.getAbsolutePath()));
            }
        }
        if (modules == null || modules.size() == 0) {
            DevToolLog.log(2, "沒有設定任何的子模組");
            return;
        }
        DevToolLog.log(2, String.format("設定的子模組清單: %s", String.join(", ", modules)));
        for (String module : modules) {
            backupServiceGroupPOM(context, module);
        }
    }

    /**
     * A module counts as convertible only if its pom exists, declares at least one <module>, and
     * the resulting info passes isValid(). Every other path adds the name to the invalid list.
     * The sub-POM backups run only when both sub-module names were matched.
     */
    private void backupServiceGroupPOM(DWSimplifiedConvertContext context, String moduleName) throws Exception {
        boolean canConvert = false;
        // 檢查此模組對應的 pom.xml 是否存在
        DWSimplifiedFileInfo serviceGroupPOMInfo;
        if (context.isSingleModularModuleConvertMode()) {
            serviceGroupPOMInfo = DWSimplifiedSingleModularModuleFileUtils.getModulePOMInfo(context);
        } else {
            serviceGroupPOMInfo = DWSimplifiedFileUtils.getModulePOMLocation(moduleName, context);
        }
        DWSimplifiedLocationType locationType = DWSimplifiedLocationType.DevEnv;
        if (serviceGroupPOMInfo.contains(DWSimplifiedLocationType.UserDefined)) {
            // 優先使用使用者指定的
            locationType = DWSimplifiedLocationType.UserDefined;
        }
        File serviceGroupPOM = serviceGroupPOMInfo.getFile(locationType);
        String description = String.format("%s - %s", moduleName, serviceGroupPOMInfo.getLocationDescription(locationType));
        boolean serviceGroupPOMExists = serviceGroupPOM.exists();

        DevToolLog.log(3, String.format("%s 是否存在: %s", description, getExistsDisplayName(serviceGroupPOMExists)));
        if (serviceGroupPOMExists) {
            // The module POM is backed up before its contents are checked, so a module later found
            // invalid still has its backup.
            backup(4, context, serviceGroupPOMInfo);

            // 檢查 pom module 需要存在接口/群組模組名稱
            // 前提, 只有兩個 module(interface/implementation)
            // 檢查是否只有兩個 module(interface/implementation)
            DevToolLog.log(4, "讀取內容...");
            Model model = DWSimplifiedPomXmlUtils.readPomXml(serviceGroupPOM);

            List<String> modules = model.getModules();
            if (modules == null || modules.size() == 0) {
                DevToolLog.warn(5, "沒有設定任何的子模組, 無法處理此模組");
            } else {
                DWSimplifiedConvertContext.ConvertibleModuleInfo moduleInfo = new DWSimplifiedConvertContext.ConvertibleModuleInfo(moduleName, serviceGroupPOMInfo);
                DevToolLog.log(5, String.format("設定的子模組清單: %s", String.join(",", modules)));
                String interfaceModuleName = null, implementationModuleName = null;
                IDWSimplifiedModuleTypePredicate interfaceTypePredicate = null,
                        implementationTypePredicate = null;
                // A name is tested against the interface patterns first, so a name matching both
                // counts as an interface. If several names match the same type, the last one
                // listed is kept.
                for (String subModuleName : modules) {
                    IDWSimplifiedModuleTypePredicate matchedPredicate ;
                    if ((matchedPredicate = DWSimplifiedModuleTypePredicateUtils.matchInterface(subModuleName)) != null) {
                        interfaceTypePredicate = matchedPredicate;
                        interfaceModuleName = subModuleName;
                    } else if ((matchedPredicate = DWSimplifiedModuleTypePredicateUtils.matchImplementation(subModuleName)) != null) {
                        implementationTypePredicate = matchedPredicate;
                        implementationModuleName = subModuleName;
                    }
                }

                if (interfaceModuleName == null) {
                    DevToolLog.warn(6, "沒有任何的子模組名稱包含 '服務接口' 關鍵字!");
                } else {
                    DevToolLog.log(6, String.format("子模組名稱: %s %s %s 為 '服務接口'", interfaceModuleName, interfaceTypePredicate.getMethod(), interfaceTypePredicate.getPattern()));
                }

                if (implementationModuleName == null) {
                    DevToolLog.warn(6, "沒有任何的子模組名稱包含 '服務實現' 關鍵字!");
                } else {
                    DevToolLog.log(6, String.format("子模組名稱: %s %s %s 為 '服務實現'", implementationModuleName, implementationTypePredicate.getMethod(), implementationTypePredicate.getPattern()));
                }

                if (interfaceModuleName != null && implementationModuleName != null) {
                    // Extra sub-modules only cause a warning; the module is still converted with
                    // just its interface and implementation.
                    if (modules.size() != 2) {
                        // 只處理接口和實現兩個子模組
                        DevToolLog.warn(6, "子模組數量大於 2, 接口或實現以外的子模組不進行處理!");
                    }

                    // 備份 interface pom
                    moduleInfo.setInterfacePomInfo(backupServiceGroupSubModulePOM(7, context, moduleName,
                            interfaceModuleName, DWSimplifiedFileType.ServiceGroupInterfacePOM));
                    // 備份 implementation pom
                    moduleInfo.setImplementationPomInfo(backupServiceGroupSubModulePOM(7, context, moduleName, implementationModuleName, DWSimplifiedFileType.ServiceGroupImplementationPOM));
                    // The sub-POM infos are returned whether or not their files exist, and isValid
                    // decides whether the module is accepted.
                    if (moduleInfo.isValid()) {
                        context.addConvertibleModuleInfo(moduleInfo);
                        canConvert = true;
                    }
                } else {
                    DevToolLog.warn(6, "無法處理此模組");
                }
            }
        } else {
            DevToolLog.warn(4, "無法處理此模組");
        }
        // Every path that does not reach addConvertibleModuleInfo lands here, so each module name
        // ends up in exactly one of the two lists.
        if (!canConvert) {
            context.addInvalidModuleName(moduleName);
        }
    }

    /**
     * Resolves the interface or implementation POM location, from the single-module folder in
     * single-module mode or else from the module name, prefers a user-defined path, and backs up
     * the file when it exists. The info is returned even for a missing file, so the caller can
     * record it and let isValid judge.
     */
    private DWSimplifiedFileInfo backupServiceGroupSubModulePOM(int indent, DWSimplifiedConvertContext context, String moduleName, String subModuleName, DWSimplifiedFileType type) throws Exception {
        DWSimplifiedFileInfo serviceGroupSubModulePOMInfo;
        if (context.isSingleModularModuleConvertMode()) {
            serviceGroupSubModulePOMInfo = DWSimplifiedSingleModularModuleFileUtils.getModuleSubModulePOMLocation(context, subModuleName, type);
        } else {
            serviceGroupSubModulePOMInfo = DWSimplifiedFileUtils.getModuleSubModulePOMLocation(moduleName, subModuleName, type, context);
        }
        DWSimplifiedLocationType locationType = DWSimplifiedLocationType.DevEnv;
        if (serviceGroupSubModulePOMInfo.contains(DWSimplifiedLocationType.UserDefined)) {
            // 優先使用使用者指定的
            locationType = DWSimplifiedLocationType.UserDefined;
        }
        String description = serviceGroupSubModulePOMInfo.getLocationDescription(locationType);
        File serviceGroupSubModulePOM = serviceGroupSubModulePOMInfo.getFile(locationType);
        boolean serviceGroupSubModulePOMExists = serviceGroupSubModulePOM.exists();
        DevToolLog.log(indent, String.format("%s 是否存在: %s", description, getExistsDisplayName(serviceGroupSubModulePOMExists)));
        if (serviceGroupSubModulePOMExists) {
            backup(indent + 1, context, serviceGroupSubModulePOMInfo);
        }
        return serviceGroupSubModulePOMInfo;
    }

    private String getExistsDisplayName(boolean exists) {
        return exists ? "存在": "不存在!!";
    }

    /**
     * Registering before backing up means the item is known to the context even when the file is
     * missing and backup returns false.
     */
    private boolean addToContextAndBackup(int indent, DWSimplifiedConvertContext context, DWSimplifiedFileInfo fileInfo) throws Exception {
        context.addTargetItem(fileInfo);
        return backup(indent, context, fileInfo);
    }

    /**
     * Copies the file or folder at the user-defined location, or else at the DevEnv location, to
     * the item's Backup location. The default group src and platform resources are whole
     * directories, so they use copyDirectory; every other type is copied as a single file. Returns
     * whether anything existed to copy.
     */
    private boolean backup(int indent, DWSimplifiedConvertContext context, DWSimplifiedFileInfo fileInfo) throws Exception {
        // 優先考慮使用者指定的
        DWSimplifiedLocationType locationType = DWSimplifiedLocationType.DevEnv;
        if (fileInfo.contains(DWSimplifiedLocationType.UserDefined)) {
            locationType = DWSimplifiedLocationType.UserDefined;
        }
        File devFile = fileInfo.getFile(locationType);
        boolean exists = devFile.exists();
        if (exists) {
            DevToolLog.log(indent, DevToolLog.color("進行備份...", DevToolLog.ANSI_GREEN));
            switch (fileInfo.getFileType()) {
                case DefaultServiceGroupSRC:
                case ResourcePlatformFolder:
                    FileUtils.copyDirectory(devFile, fileInfo.getFile(DWSimplifiedLocationType.Backup));
                    break;
                default:
                    FileUtils.copyFile(devFile, fileInfo.getFile(DWSimplifiedLocationType.Backup));
                    break;
            }
        } else {
            DevToolLog.log(indent, "無須備份");
        }
        return exists;
    }

    /**
     * Accepts the environment at once if the develop folder exists. Otherwise the user must
     * confirm a non-standard layout and choose between single-module mode, which needs a folder
     * containing pom.xml, and a multi-module conversion that proceeds without a develop folder.
     * When accepted, the old resource locations are collected before returning.
     */
    private boolean validateConvertible(DWSimplifiedConvertContext context) throws Exception {
        DevToolLog.log(1, "檢查目前開發環境是否可以轉換到簡易式開發環境...");
        int indent = 1;
        int detailIndent = indent + 1;
        boolean convertible = false; // 判斷是否可以進行接下來的程序
        { // 判斷有沒有 develop 文件夾, 沒有詢問要搜尋的路徑位置, 有就到此為止
            File developFile = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(null);
            if (!developFile.exists()) {
                DevToolLog.error(2, String.format("開發區文件夾不存在: %s", developFile.getAbsolutePath()));
                { // 無法繼續執行, 詢問是否結束或進行 DWMODULE 結構轉換
                    // Declining here ends the conversion through ScannerInputUtils, before the
                    // single-module question is asked.
                    ScannerInputUtils.inputYToContinue(2, "是由 DAP 非標準結構轉換", "使用者中止程序", context.getUserActionContext());
                    String answer = ScannerInputUtils.input(2, 0, "是否為單一模組轉換, 按 y|Y 表示是, 其他鍵表示否", null, context.getUserActionContext());
                    if ("y".equalsIgnoreCase(answer)) {
                        // 判斷 pom.xml 所在地
                        answer = ScannerInputUtils.input(3, 0, "請輸入單一模組 pom.xml 所在文件夾路徑(完整或相對於開發包工具執行路徑)", null, context.getUserActionContext());
                        File singleModulePomXml = new File(answer, DWSimplifiedDevUtils.FILE_NAME_POM_XML);
                        // The canonical form resolves a relative answer against the working
                        // directory and removes .. segments, so the stored single-module folder is
                        // an absolute, normalised path.
                        singleModulePomXml = singleModulePomXml.getCanonicalFile();
                        if (singleModulePomXml.exists()) {
                            DevToolLog.log(4, String.format("找到文件: %s", singleModulePomXml.getAbsolutePath()));
                            context.setSingleModularModuleFolder(singleModulePomXml.getParentFile());
                            convertible = true;
                        } else {
                            DevToolLog.error(4, String.format("無法找到文件 %s", singleModulePomXml.getAbsolutePath()));
                        }
                    } else {
                        convertible = true;
                    }
                }
            } else {
                convertible = true;
            }
        }
        if (convertible) {
            collectOldResourceLocation(detailIndent, context);
        }
        return convertible;
    }

    /**
     * Chooses where to look for old resources: the single-module folder, otherwise the develop
     * folder, otherwise the development environment root. It then records conf, lang, lib and
     * third-party library folders. The modules folder is skipped in single-module mode, where
     * moveOldResourcesToNewLocation moves that module's own folders instead.
     */
    private void collectOldResourceLocation(int indent, DWSimplifiedConvertContext context) throws Exception {
        File lookUpFolder;
        if (context.isSingleModularModuleConvertMode()) {
            lookUpFolder = context.getSingleModularModuleFolder();
        } else {
            // 優先從開發區查找
            lookUpFolder = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(null);
            if (!lookUpFolder.exists()) {
                // 從開發環境查找
                lookUpFolder = DWSimplifiedDevUtils.getSimplifiedDevFile(null);
            }
        }
        DWSimplifiedOldResourceInfo oldResourceInfo = DWSimplifiedOldResourceInfo.get(context);
        // conf 文件夾
        collectOldResourceLocation(4, DWSimplifiedFileType.ResourceConfFolder, lookUpFolder, DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_CONF, oldResourceInfo::setConfFolder, context);
        // lang 文件夾
        collectOldResourceLocation(4, DWSimplifiedFileType.ResourceLangFolder, lookUpFolder, DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_LANG, oldResourceInfo::setLangFolder, context);
        // lib 文件夾
        collectOldResourceLocation(4, DWSimplifiedFileType.ResourceLibFolder, lookUpFolder, DWSimplifiedDevUtils.FOLDER_NAME_MODULE_RESOURCES_LIB, oldResourceInfo::setLibFolder, context);
        if (!context.isSingleModularModuleConvertMode()) {
            // 非單一模組模式
            // 模組集文件夾
            collectOldResourceLocation(4, DWSimplifiedFileType.ResourceModulesFolder, lookUpFolder, DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_MODULE, oldResourceInfo::setModulesFolder, context);
        }
        // 第三方jar依賴管理文件夾
        collectOldResourceLocation(4, DWSimplifiedFileType.ResourceThirdPartyLibraryMavenProjectFolder, lookUpFolder, DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_THIRD_PARTY_LIBRARY, oldResourceInfo::setThirdPartyLibraryPomXmlFolder, context);
    }

    /**
     * A child found directly under the lookup root is recorded only when the root is not the
     * standard develop folder, because files already there need no move. When nothing is found,
     * the user is asked for a location until the answer is valid or empty. An empty answer skips
     * the resource and records nothing.
     */
    private void collectOldResourceLocation(int indent, DWSimplifiedFileType fileType, File lookupRootFolder, String child, Consumer<File> oldFileSetter, DWSimplifiedConvertContext context) throws Exception {
        File standardLookUpFolder = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(null);
        boolean isStandard = standardLookUpFolder.getCanonicalPath().equals(lookupRootFolder.getCanonicalPath());
        int detailIndent = indent + 1;
        File childFile = new File(lookupRootFolder, child);
        if (childFile.exists()) {
            DevToolLog.log(indent, String.format("找到舊的 %s", fileType.getValue()));
            DevToolLog.log(detailIndent, String.format("位置: %s", childFile.getAbsolutePath()));
            if (!isStandard) {
                oldFileSetter.accept(childFile);
            }
        } else {
            DevToolLog.log(indent, String.format("無法找到舊的 %s", fileType.getValue()));
            AtomicReference<File> validFile = new AtomicReference<>();
            // 使用使用者指定的路徑
            ScannerInputUtils.buildQuestion(context)
                    .setIndent(detailIndent)
                    .setQuestion("請問是否要設定實際位置")
                    .addRemark("完整或相對於此路徑 %s", lookupRootFolder.getAbsolutePath())
                    .addRemark("如果沒有此類型舊資源可以按下 enter 鍵跳過此設定")
                    .loopAskIfAnswerInvalid("請重新輸入", (ans, ctx)-> {
                        try {
                            if (ans == null || ans.isEmpty()) {
                                return true;
                            }
                            // 使用者輸入
                            File userDefLocation = lookupRootFolder.toPath().resolve(ans).toFile().getCanonicalFile();
                            boolean exist = userDefLocation.exists();
                            if (exist) {
                                // A third-party library folder is only accepted if it holds a
                                // pom.xml, since mergeThirdPartyLibraryPomToRootPOM reads the
                                // dependencies from that file.
                                if (fileType == DWSimplifiedFileType.ResourceThirdPartyLibraryMavenProjectFolder) {
                                    // 判断是否有 pom.xml
                                    File pomFile = new File(userDefLocation, DWSimplifiedDevUtils.FILE_NAME_POM_XML);
                                    exist = pomFile.exists();
                                    if (exist) {
                                        DevToolLog.log(detailIndent + 1, "找到 pom.xml!");
                                    } else {
                                        DevToolLog.warn(detailIndent + 1, String.format("輸入的路徑下沒有 pom.xml: %s", userDefLocation.getAbsolutePath()));
                                    }
                                } else if (fileType == DWSimplifiedFileType.ResourceModulesFolder) {
                                    // 判斷是否有 pom.xml
                                    File pomFile = new File(userDefLocation, DWSimplifiedDevUtils.FILE_NAME_POM_XML);
                                    exist = pomFile.exists();
                                    if (exist) {
                                        DevToolLog.log(detailIndent + 1, "找到 pom.xml!");
                                    } else {
                                        DevToolLog.log(detailIndent + 1, String.format("輸入的路徑下沒有 pom.xml: %s", userDefLocation.getAbsolutePath()));
                                        // 再次確認
                                        String doubleCheck = ScannerInputUtils.buildQuestion(context)
                                                .setIndent(detailIndent + 2)
                                                .setQuestion("請問確認原本就沒有模組集 pom.xml 是否正確, 正確請按 y|Y 繼續, 其他鍵可重新指定")
                                                .ask();
                                        // A modules folder without pom.xml is accepted only after
                                        // an explicit y; any other answer makes the outer loop ask
                                        // for the path again.
                                        exist = "y".equalsIgnoreCase(doubleCheck);
                                    }
                                }
                                if (exist) {
                                    validFile.set(userDefLocation);
                                    oldFileSetter.accept(userDefLocation);
                                }
                            } else {
                                DevToolLog.warn(detailIndent + 1, String.format("輸入的路徑不存在: %s", userDefLocation.getAbsolutePath()));
                            }
                            return exist;
                        } catch (IOException e) {
                            // The validator lambda cannot throw checked exceptions, so a failure
                            // to canonicalise is wrapped in a RuntimeException.
                            throw new RuntimeException("getCanonicalFile failed!", e);
                        }
                    });

            File userDefFile = validFile.get();
            if (userDefFile == null) {
                DevToolLog.log(detailIndent + 1, String.format("跳過此設定!", fileType.getValue()));
            } else {
                DevToolLog.log(detailIndent + 1, String.format("指定位置: %s", userDefFile.getAbsolutePath()));
            }
        }
    }

    /**
     * Reads the third-party library POM, either from the user-specified folder or from the default
     * folder under develop, and appends its dependencies to the root POM, which is saved once
     * after all are added. A missing file or an empty dependency list leaves the root POM
     * untouched.
     */
    private void mergeThirdPartyLibraryPomToRootPOM(DWSimplifiedConvertContext context) throws Exception {
        DevToolLog.log(1, String.format("轉移 %s 中的依賴...", DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_THIRD_PARTY_LIBRARY));
        DWSimplifiedOldResourceInfo oldResourceInfo = DWSimplifiedOldResourceInfo.get(context);
        // 檢查開發環境中是否有 pomXmlFolder
        String description;
        File thirdPartyLibraryPOM;
        if (oldResourceInfo.getThirdPartyLibraryPomXmlFolder() == null) {
            description = DWSimplifiedDevUtils.getSimplifiedDevelopFileDescription(DWSimplifiedLocationType.DevEnv, DWSimplifiedFileType.ThirdPartyLibraryPOM, DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_THIRD_PARTY_LIBRARY, DWSimplifiedDevUtils.FILE_NAME_POM_XML);
            description = String.format("讀取 %s ...", description);
            thirdPartyLibraryPOM = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_THIRD_PARTY_LIBRARY, DWSimplifiedDevUtils.FILE_NAME_POM_XML);
        } else {
            thirdPartyLibraryPOM = new File(oldResourceInfo.getThirdPartyLibraryPomXmlFolder(), DWSimplifiedDevUtils.FILE_NAME_POM_XML);
            description = String.format("讀取使用者指定的文件: %s ...", thirdPartyLibraryPOM.getAbsolutePath());
        }
        if (thirdPartyLibraryPOM.exists()) {
            DevToolLog.log(2, description);
            // 讀取pom dependencies
            Model thirdPartyLibraryModel = DWSimplifiedPomXmlUtils.readPomXml(thirdPartyLibraryPOM);
            List<Dependency> thirdPartyLibraryDependencies = thirdPartyLibraryModel.getDependencies();
            if (thirdPartyLibraryDependencies == null) {
                thirdPartyLibraryDependencies = new ArrayList<>();
            }
            int dependencySize = thirdPartyLibraryDependencies.size();
            DevToolLog.log(3, String.format("dependencies 數量為: %s", dependencySize));
            if (dependencySize == 0) {
                DevToolLog.log(3, "沒有任何的 dependencies 需要轉移!");
            } else {
                // 加至根 pom dependencies
                DWSimplifiedFileInfo rootPOMFileInfo = DWSimplifiedFileUtils.getRootPOMLocation();
                File rootPOM = rootPOMFileInfo.getFile(DWSimplifiedLocationType.DevEnv);
                String rootPomDescription = rootPOMFileInfo.getLocationDescription(DWSimplifiedLocationType.DevEnv);
                DevToolLog.log(3, String.format("讀取 %s ...", rootPomDescription));
                Model rootModel = DWSimplifiedPomXmlUtils.readPomXml(rootPOM);
                List<Dependency> rootDependencies = rootModel.getDependencies();
                if (rootDependencies == null) {
                    rootDependencies = new ArrayList<>();
                    rootModel.setDependencies(rootDependencies);
                }
                for (Dependency dependency : thirdPartyLibraryDependencies) {
                    DevToolLog.log(4, String.format("將依賴 groupId=%s artifactId=%s version=%s 加入到 %s", dependency.getGroupId(),
                            dependency.getArtifactId(), dependency.getVersion(), rootPomDescription));
                    // Each Dependency object is appended as read, with whatever version, scope and
                    // exclusions it carries, after any dependencies the root POM already has.
                    rootDependencies.add(dependency);
                }
                DevToolLog.log(4, String.format("保存 %s ...", rootPomDescription));
                DWSimplifiedPomXmlUtils.savePomXml(rootModel, rootPOM);
                DevToolLog.log(2, String.format("完成依賴轉移!", description));
            }
        } else {
            DevToolLog.log(2, String.format("%s 不存在, 不需要進行轉移依賴!", description));
        }
    }

    /**
     * Clamps a negative indent to 0, adds the q or Q quit hint to the question, and throws
     * DWToolUserTerminationException with quitReason if the user types q.
     */
    private String askUserInput(int indent, String question, String quitReason, DWSimplifiedConvertContext context) {
        if (indent < 0) {
            indent = 0;
        }
        String answer = ScannerInputUtils.input(indent, -1, String.format("%s, 按下 q|Q 鍵可中止轉換程序", question), null, context.getUserActionContext());
        throwExceptionIfMatchQuitCode(answer, quitReason);
        return answer;
    }

    private void throwExceptionIfMatchQuitCode(String answer, String quitReason) throws DWToolUserTerminationException {
        // The comparison ignores case, so both q and Q end the conversion; a null answer does not
        // match.
        if ("q".equalsIgnoreCase(answer)) {
            throw new DWToolUserTerminationException(quitReason);
        }
    }
}
