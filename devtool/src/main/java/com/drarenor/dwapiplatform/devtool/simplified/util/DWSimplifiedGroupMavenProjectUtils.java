/*
 * Generates a module group project in the development environment from a template. It deletes any
 * existing group folder, copies the template, and reads the module-set pom.xml one level up to get
 * the groupId, version and appId. It then renames the interface and implementation subfolders and
 * their package folders, rewrites the module-set, group, interface and implementation pom.xml
 * files, adds both new artifacts to the development pom, and updates the group's dap-info.json. A
 * private per-run context carries the group name, resolved folders and parent pom info between
 * steps, so the steps must run in order: the renames need the appId from the parent pom, and the
 * pom edits need the renamed folders. Two public helpers, for renaming default package folders and
 * merging dependencies into the development pom, can also be called on their own.
 */
package com.drarenor.dwapiplatform.devtool.simplified.util;

import com.drarenor.dwapiplatform.devtool.UserActionContext;
import com.drarenor.dwapiplatform.devtool.simplified.DWSimplifiedFileInfo;
import com.drarenor.dwapiplatform.devtool.simplified.DWSimplifiedLocationType;
import com.drarenor.dwapiplatform.devtool.simplified.DWSimplifiedPomInfo;
import com.drarenor.dwapiplatform.devtool.util.DevToolLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.apache.maven.model.Dependency;
import org.apache.maven.model.DependencyManagement;
import org.apache.maven.model.Model;

/**
 * Holds no static state; each generate call builds its own context, so separate calls share
 * nothing but the files on disk.
 */
public class DWSimplifiedGroupMavenProjectUtils {

    /**
     * Per-run state for one group. interfaceFolder and implementationFolder stay null until
     * cleanAndCopyGroupProjectTemplate assigns them, so anything that reads them must run after
     * that step.
     */
    private static class GenerateGroupProjectContext {
        private String groupName;
        private String groupFolderDisplayName;
        private String groupDapInfoDisplayName;
        private File groupFolder;
        private File groupDapInfo;
        private File interfaceFolder;
        private File implementationFolder;
        /**
         * Created empty and filled in place by loadParentPomInfo; getParentPomInfo hands out this
         * same instance, so later steps see the groupId, version and appId written there.
         */
        private DWSimplifiedPomInfo parentPomInfo = new DWSimplifiedPomInfo();

        /**
         * @return parentPomInfo
         */
        public DWSimplifiedPomInfo getParentPomInfo() {
            return parentPomInfo;
        }

        /**
         * Only resolves paths and display names; nothing is read or written on disk here.
         */
        public GenerateGroupProjectContext(String groupName) {
            this.groupName = groupName;

            // Backslash-joined text used only in log messages: the develop folder, the module
            // folder and the group name; the real File comes from DWSimplifiedDevUtils on the next
            // statement.
            this.groupFolderDisplayName = String.format(
                    "%s\\%s\\%s",
                    DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP, DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_MODULE,
                    groupName);
            this.groupFolder = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(
                    DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_MODULE,
                    groupName);

            // Same display pattern as the group folder, with the dap-info relative file name
            // appended as a fourth part.
            this.groupDapInfoDisplayName = String.format(
                    "%s\\%s\\%s\\%s",
                    DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP, DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_MODULE,
                    groupName, DWSimplifiedDevUtils.RELATIVE_FILE_NAME_RESOURCES_DAP_INFO);
            this.groupDapInfo = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(
                    DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_MODULE,
                    groupName, DWSimplifiedDevUtils.RELATIVE_FILE_NAME_RESOURCES_DAP_INFO);
        }

        /**
         * Precondition: interfaceFolder must already be set by the rename step, otherwise getName
         * is called on null.
         */
        private String getInterfaceFolderDisplayName() {
            return String.format(
                    "%s\\%s",
                    groupFolderDisplayName, interfaceFolder.getName());
        }

        /**
         * Same precondition as the interface display name, for implementationFolder.
         */
        private String getImplementationFolderDisplayName() {
            return String.format(
                    "%s\\%s",
                    groupFolderDisplayName, implementationFolder.getName());
        }

        /**
         * Per-context cache, so repeated lookups of one subfolder name return the same File
         * instance.
         */
        Map<String, File> subFolderCacheMap = new HashMap<>();

        /**
         * Resolves module/groupName/subFolderName once per name and returns the cached File on
         * later calls.
         */
        private File getSubFolder(String subFolderName) {
            return subFolderCacheMap.computeIfAbsent(subFolderName,
                    key -> DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(
                            DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_MODULE,
                            groupName, key));
        }

        private String getSubFolderDisplayName(String subFolderName) {
            return String.format(
                    "%s\\%s",
                    groupFolderDisplayName, subFolderName);
        }
    }

    /**
     * 產生指定的群組專案
     *
     * @param groupName
     * @throws Exception 產生失敗產生例外
     */
    public static void generate(String groupName, UserActionContext context) throws Exception {
        // Rejects a null or empty name before any folder is deleted.
        if (groupName == null || groupName.length() == 0)
            throw new IllegalArgumentException("groupName is null or empty!");

        // Order matters here: the copy step sets parent pom info and the renamed subfolders, which
        // updateGroupPomXmlInfo reads to write coordinates and module names.
        GenerateGroupProjectContext gpContext = new GenerateGroupProjectContext(groupName);
        cleanAndCopyGroupProjectTemplate(gpContext, context);
        updateGroupPomXmlInfo(gpContext);

        // 更新群組的 dap-info.json
        DWSimplifiedDevUtils.updateDapInfo(gpContext.groupDapInfo, groupName, 1, gpContext.groupDapInfoDisplayName,
                context);
    }

    /**
     * 清除現有群組專案檔案夾後，從模板複製群組專案
     *
     * @param gpContext
     * @throws Exception 失敗產生例外
     */
    private static void cleanAndCopyGroupProjectTemplate(GenerateGroupProjectContext gpContext,
            UserActionContext context) throws Exception {
        // 如果有同名專案，覆蓋刪除
        // 1. 顯示警告訊息
        if (gpContext.groupFolder.exists()) {
            // Only a warning; generation still goes on and the existing folder is wiped below.
            DevToolLog.warn(
                    1,
                    String.format(
                            "開發環境中存在群組文件夾 %s, 將會進行覆蓋!",
                            gpContext.groupFolderDisplayName));
        }
        // 2. 刪除群組文件夾內容
        DevToolLog.log(
                1,
                String.format(
                        "清除開發環境群組文件夾 %s ...",
                        gpContext.groupFolderDisplayName));
        // Recursively removes the group folder and everything in it; commons-io returns without
        // error when the folder does not exist, which covers a first-time generation.
        FileUtils.deleteDirectory(gpContext.groupFolder);

        // 從模板複製群組專案
        // 1. 顯示複製專案訊息
        String templateGroupFolderDisplayName = String.format(
                "%s\\%s\\%s",
                DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP,
                DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_MODULE,
                DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_MODULE_MODULE_TEMPLATE);
        // After this message the template is copied into the empty group folder, the parent pom
        // info is loaded, and then both subfolders are renamed; loadParentPomInfo must come before
        // the renames because they read appId from it.
        DevToolLog.log(
                1,
                String.format(
                        "複製群組文件夾模版 %s 到開發環境中 ...",
                        templateGroupFolderDisplayName));
        // 2. 取得要複製的模版群組專案的 File 物件
        File templateGroupMavenProjectFolder = DWSimplifiedDevUtils.getSimplifiedDevTemplateFile(
                DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP,
                DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_MODULE,
                DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_MODULE_MODULE_TEMPLATE);
        // 3. 將群組專案從模版專案複製到 開發環境中的相同名稱的新資料夾
        FileUtils.copyDirectory(templateGroupMavenProjectFolder, gpContext.groupFolder);

        // 讀取父層 pom.xml 資訊
        loadParentPomInfo(gpContext);

        // 修改群組檔案
        DevToolLog.log(
                1,
                "修改群組子文件夾名稱...");
        // 描述群組接口的文件夾
        gpContext.interfaceFolder = renameGroupSubFolderName("%s-service-interface-%s", "接口", gpContext);
        // 描述群組實現的文件夾
        gpContext.implementationFolder = renameGroupSubFolderName("%s-service-impl-%s", "實現", gpContext);
    }

    /**
     * 修改群組子文件夾名稱為當前專案的名稱
     *
     * @param subFolderNamePattern
     * @param typeDisplayName
     * @param gpContext
     * @return
     * @throws Exception
     */
    private static File renameGroupSubFolderName(String subFolderNamePattern, String typeDisplayName,
            GenerateGroupProjectContext gpContext) throws Exception {
        // Expects loadParentPomInfo to have run; a null appId would fail at toLowerCase.
        DWSimplifiedPomInfo pomInfo = gpContext.getParentPomInfo();
        // 應用平台 id
        String appId = pomInfo.getAppId();
        // appId keeps its case in the folder name but is lowercased for the Java package folder.
        String lowercaseAppId = appId.toLowerCase();
        // 群組名稱
        String groupName = gpContext.groupName;
        String lowercaseGroupName = groupName.toLowerCase();

        // 取出將被重新命名的檔案夾
        String templateSubFolderName = String.format(subFolderNamePattern, "dwapiplatform", "dwmodule");
        // The template name is the pattern filled with the placeholder words, e.g.
        // "%s-service-interface-%s" gives "dwapiplatform-service-interface-dwmodule".
        File templateSubFolder = gpContext.getSubFolder(templateSubFolderName);
        // 設定新的檔案夾名稱: %s-service-interface-%s (接口) , %s-service-impl-%s (實現)
        String groupSubFolderName = String.format(subFolderNamePattern, appId, lowercaseGroupName);
        // The new name uses appId as is and the lowercased group name: appId "Shop" and group
        // "Order" give "Shop-service-interface-order".
        File groupSubFolder = gpContext.getSubFolder(groupSubFolderName);
        // Text for the log only; the actual rename target is groupSubFolder.
        String groupSubFolderDisplayName = gpContext.getSubFolderDisplayName(groupSubFolderName);
        DevToolLog.log(
                2,
                String.format(
                        "修改群組 %s文件夾名稱為 %s ...",
                        typeDisplayName, groupSubFolderDisplayName));
        // 重新命名檔案夾
        templateSubFolder.renameTo(groupSubFolder);
        // 修改群組接口專案 appId 應用文件夾 和 群組名稱文件夾

        // 指定要操作的資料夾
        String[] keyPackage = new String[] { DWSimplifiedDevUtils.RELATIVE_FOLDER_SRC_MAIN_JAVA_COM_DRARENOR,
                DWSimplifiedDevUtils.RELATIVE_FOLDER_SRC_TEST_JAVA_COM_DRARENOR };
        // Parallel to keyPackage and indexed by the same i, so both arrays must keep the same
        // length and order.
        String[] keyPackageDisplayName = new String[] { "main", "test" };
        // Runs twice, once for the main source root and once for the test source root.
        for (int i = 0; i < keyPackage.length; i++) {
            // 指定修改前和修改後的 file 對象
            File oldGroupMainAppPackageFolder = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(
                    DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_MODULE,
                    groupName, groupSubFolderName, keyPackage[i],
                    "dwapiplatform");
            // Both paths sit under the new subfolder name, so they only exist after the subfolder
            // rename above.
            File groupMainAppPackageFolder = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(
                    DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_MODULE,
                    groupName, groupSubFolderName, keyPackage[i], lowercaseAppId);
            // Logs the new package path as subfolder, source root and lowercased appId.
            DevToolLog.log(
                    3,
                    String.format(
                            "修改 %s 應用 package 文件夾名稱為 %s\\%s\\%s ...",
                            keyPackageDisplayName[i], groupSubFolderDisplayName, keyPackage[i], lowercaseAppId));
            // 修改文件夾名稱
            oldGroupMainAppPackageFolder.renameTo(groupMainAppPackageFolder);

            // 修改 群組主服務 專案
            // 指定修改前和修改後的 file 對象
            File oldGroupMainServicePackageFolder = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(
                    DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_MODULE,
                    groupName, groupSubFolderName, keyPackage[i], lowercaseAppId,
                    "dwmodule");
            // The second rename lives under the lowercased appId folder, so it depends on the
            // first rename in this iteration having moved the placeholder app folder.
            File groupMainServicePackageFolder = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(
                    DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_MODULE,
                    groupName, groupSubFolderName, keyPackage[i], lowercaseAppId, lowercaseGroupName);
            // Logs the full target path including the lowercased group name.
            DevToolLog.log(
                    3,
                    String.format(
                            "修改 %s 群組 package 文件夾名稱為 %s\\%s\\%s\\%s ...",
                            keyPackageDisplayName[i], groupSubFolderDisplayName, keyPackage[i], lowercaseAppId,
                            lowercaseGroupName));
            // 修改文件夾名稱
            oldGroupMainServicePackageFolder.renameTo(groupMainServicePackageFolder);
        }

        // The renamed subfolder becomes interfaceFolder or implementationFolder in the context;
        // its folder name is later used as artifactId and module name.
        return groupSubFolder;
    }

    /**
     * 修改默認群組 package 文件夾名稱
     *
     * @param indent
     * @param appId
     * @param groupName
     * @throws Exception
     */
    public static void renameDefaultGroupPackageName(int indent, String appId, String groupName)
            throws Exception {
        // 應用平台 id
        String lowercaseAppId = appId.toLowerCase();
        // 群組名稱
        String lowercaseGroupName = groupName.toLowerCase();

        // 指定要操作的資料夾
        String[] keyPackage = new String[] { DWSimplifiedDevUtils.RELATIVE_FOLDER_SRC_MAIN_JAVA_COM_DRARENOR,
                DWSimplifiedDevUtils.RELATIVE_FOLDER_SRC_TEST_JAVA_COM_DRARENOR };
        // Same two-step rename as the group version, but the paths are resolved straight under the
        // develop root, with no module or group segments.
        String[] keyPackageDisplayName = new String[] { "main", "test" };
        // Covers the main and test source roots in turn.
        for (int i = 0; i < keyPackage.length; i++) {
            // 指定修改前和修改後的 file 對象
            File oldGroupMainAppPackageFolder = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(
                    keyPackage[i],
                    "dwapiplatform");
            // Step one moves the placeholder app folder to the lowercased appId.
            File groupMainAppPackageFolder = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(
                    keyPackage[i], lowercaseAppId);
            // Uses the caller's indent for nesting instead of a fixed level.
            DevToolLog.log(
                    indent,
                    String.format(
                            "修改默認群組 %s package 文件夾名稱為 %s\\%s ...",
                            keyPackageDisplayName[i], DWSimplifiedDevUtils.PACKAGE_FOLDER_JAVA_COM_DRARENOR, lowercaseAppId));
            // 修改文件夾名稱
            oldGroupMainAppPackageFolder.renameTo(groupMainAppPackageFolder);

            // 修改 群組主服務 專案
            // 指定修改前和修改後的 file 對象
            File oldGroupMainServicePackageFolder = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(
                    keyPackage[i], lowercaseAppId, "dwmodule");
            // Step two is resolved under the already renamed app folder, so it must run after step
            // one in the same iteration.
            File groupMainServicePackageFolder = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(
                    keyPackage[i], lowercaseAppId, lowercaseGroupName);
            // Logs the group package target path.
            DevToolLog.log(
                    indent,
                    String.format(
                            "修改默認群組 %s package 文件夾名稱為 %s\\%s\\%s ...",
                            keyPackageDisplayName[i], DWSimplifiedDevUtils.PACKAGE_FOLDER_JAVA_COM_DRARENOR, lowercaseAppId,
                            lowercaseGroupName));
            // 修改文件夾名稱
            oldGroupMainServicePackageFolder.renameTo(groupMainServicePackageFolder);
        }
    }

    /**
     * Locates the development pom, reads it, and for each given info replaces any dependency with
     * the same groupId and artifactId before appending the new one, then saves once. If the file
     * is missing it only logs a warning and writes nothing. With no arguments the pom is still
     * read and saved unchanged.
     */
    public static void addDependenciesToDevelopPom(int indent, DWSimplifiedPomInfo... dependencyInfoArray)
            throws Exception {
        DWSimplifiedFileInfo developPomInfo = DWSimplifiedFileUtils.getDevelopPOMLocation();
        // 開發環境中的指定 pom.xml
        File developPom = developPomInfo.getFile(DWSimplifiedLocationType.DevEnv);
        DevToolLog.log(
                indent,
                String.format("添加依賴到 %s ...", developPomInfo.getDescription()));

        // Lines below are logged one level deeper than the heading message.
        indent++;

        // Only an existing pom is edited; no new file is created.
        if (developPom.exists()) {
            // 讀取 pom.xml
            Model developPomModel = DWSimplifiedPomXmlUtils.readPomXml(developPom);
            List<Dependency> dependencyList = developPomModel.getDependencies();
            // Makes sure a list exists and is attached to the model, so entries added below are
            // included when it is saved.
            if (dependencyList == null) {
                // 建立
                dependencyList = new ArrayList<Dependency>();
                developPomModel.setDependencies(dependencyList);
            }

            // 以 groupId、artifactId 和 version 設定依賴
            int i = 1;
            // Infos are applied in argument order; a later info with the same groupId and
            // artifactId replaces an earlier one.
            for (DWSimplifiedPomInfo dependency : dependencyInfoArray) {
                // The counter starts at 1 and counts up per dependency, for log text only.
                DevToolLog.log(
                        indent,
                        String.format("依賴 %s: groupId=%s artifactId=%s version=%s",
                                i++,
                                dependency.getGroupId(), dependency.getArtifactId(),
                                dependency.getVersion()));

                // Only groupId, artifactId and version are copied; no scope or type is set.
                Dependency newDependency = new Dependency();
                newDependency.setGroupId(dependency.getGroupId());
                newDependency.setArtifactId(dependency.getArtifactId());
                newDependency.setVersion(dependency.getVersion());
                // 從現有依賴中刪除重複的
                dependencyList.removeIf(d -> {
                    // Matches on groupId and artifactId with null-tolerant equals and ignores
                    // version, so an existing a:b:1.0 is dropped in favour of
                    // a:b:${project.version}.
                    return Objects.equals(d.getGroupId(), newDependency.getGroupId()) &&
                            Objects.equals(d.getArtifactId(), newDependency.getArtifactId());
                });
                // Appended at the end, so a replaced dependency moves to the end of the list.
                dependencyList.add(newDependency);
            }

            // 儲存 pom.xml
            DevToolLog.log(indent, "保存...");
            // A single save after all changes, so a failure before this point leaves the file on
            // disk untouched.
            DWSimplifiedPomXmlUtils.savePomXml(developPomModel, developPom);
        } else {
            // Nothing is written in this case, and the caller gets no exception.
            DevToolLog.warn(
                    indent,
                    "文件不存在, 無法添加指定的依賴!");
        }
    }

    /**
     * Must run after cleanAndCopyGroupProjectTemplate, because it reads the parent pom info and
     * the renamed subfolder names. It saves the module-set pom, the group pom, the interface pom
     * and the implementation pom in that order, then updates the development pom.
     */
    private static void updateGroupPomXmlInfo(GenerateGroupProjectContext gpContext) throws Exception {
        DWSimplifiedPomInfo parentPomInfo = gpContext.getParentPomInfo();

        String groupId = parentPomInfo.getGroupId();
        String groupName = gpContext.groupName;
        List<String> developGroupModuleNameList = new ArrayList<>();

        // 修改模組集資訊
        // 模組集定義檔案夾's pom
        DevToolLog.log(1, String.format("修改模組集 %s\\..\\pom.xml 信息 ...", gpContext.groupFolderDisplayName));
        // The module-set pom is the pom.xml in the folder above the group folder.
        File parentPomFile = DWSimplifiedPomXmlUtils.getParentFolderPomXmlFile(gpContext.groupFolder);
        Model parentPom = DWSimplifiedPomXmlUtils.readPomXml(parentPomFile);
        DevToolLog.log(2, "增加群組子模組信息...");
        // The contains check keeps the module list free of duplicates when the same group is
        // generated again.
        if (!parentPom.getModules().contains(groupName)) {
            parentPom.getModules().add(groupName);
        }
        // Saved right away, before the group pom is edited.
        DWSimplifiedPomXmlUtils.savePomXml(parentPom, parentPomFile);

        // 修改群組資訊關於群組 pom.xml
        // 將 pom 中專案，群組等根據當前設置進行修改

        // 群組定義檔案夾's pom
        DevToolLog.log(1, String.format("修改群組 %s\\pom.xml 信息...", gpContext.groupFolderDisplayName));
        // Resolves to module/groupName/pom.xml in the newly copied template.
        File groupPomFile = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(
                DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_MODULE,
                groupName, DWSimplifiedDevUtils.FILE_NAME_POM_XML);
        Model groupPom = DWSimplifiedPomXmlUtils.readPomXml(groupPomFile);

        DevToolLog.log(2, "修改父信息...");
        // The group's parent coordinates point at the module-set pom, using the groupId and
        // version that may have come from its own parent.
        groupPom.getParent().setGroupId(parentPomInfo.getGroupId());
        groupPom.getParent().setArtifactId(parentPomInfo.getArtifactId());
        groupPom.getParent().setVersion(parentPomInfo.getVersion());
        DevToolLog.log(2, "修改基礎信息...");
        // Name and artifactId both become the raw group name; the interface and implementation
        // poms then use it as their parent artifactId.
        groupPom.setName(groupName);
        groupPom.setArtifactId(groupName);
        // Clearing groupId and version leaves them out of the saved pom, so Maven inherits them
        // from the parent element.
        groupPom.setGroupId(null);
        groupPom.setVersion(null);
        DevToolLog.log(2, "增加接口和實現子模組信息...");
        // Template module entries are dropped and replaced by the two renamed folder names, which
        // must match the folders on disk.
        groupPom.getModules().clear();
        groupPom.getModules().add(gpContext.interfaceFolder.getName());
        groupPom.getModules().add(gpContext.implementationFolder.getName());
        DevToolLog.log(2, "增加依賴管理信息...");
        List<Dependency> dependencyList = new ArrayList<>();
        // Any existing dependencyManagement is replaced by one that holds only the interface
        // artifact.
        Dependency interfaceDependency = new Dependency();
        dependencyList.add(interfaceDependency);
        interfaceDependency.setGroupId(parentPomInfo.getGroupId());
        interfaceDependency.setArtifactId(gpContext.interfaceFolder.getName());
        // ${project.version} is a Maven expression resolved at build time, not a literal version.
        interfaceDependency.setVersion("${project.version}");
        DependencyManagement groupPomDependencyManagement = new DependencyManagement();
        groupPomDependencyManagement.setDependencies(dependencyList);
        // This managed version lets the implementation pom declare the interface dependency
        // without a version.
        groupPom.setDependencyManagement(groupPomDependencyManagement);

        DevToolLog.log(2, "保存...");
        DWSimplifiedPomXmlUtils.savePomXml(groupPom, groupPomFile);

        // 修改群組資訊關於群組 接口 pom.xml
        // 將 pom 中專案，群組等根據當前設置進行修改

        // 接口檔案夾's pom
        DevToolLog.log(1, String.format("修改接口 %s\\pom.xml 信息...", gpContext.getInterfaceFolderDisplayName()));
        // Path is module/groupName/interfaceFolderName/pom.xml, valid only after the rename.
        File interfacePomFile = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(
                DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_MODULE,
                groupName, gpContext.interfaceFolder.getName(), DWSimplifiedDevUtils.FILE_NAME_POM_XML);
        Model interfacePom = DWSimplifiedPomXmlUtils.readPomXml(interfacePomFile);

        DevToolLog.log(2, "修改父信息...");
        interfacePom.getParent().setGroupId(parentPomInfo.getGroupId());
        interfacePom.getParent().setVersion(parentPomInfo.getVersion());
        // The parent is the group pom, whose artifactId was set to the group name above.
        interfacePom.getParent().setArtifactId(groupPom.getArtifactId());
        DevToolLog.log(2, "修改基礎信息...");
        interfacePom.setName(gpContext.interfaceFolder.getName());
        interfacePom.setArtifactId(gpContext.interfaceFolder.getName());
        // groupId and version are inherited from the group pom, just like the group pom inherits
        // them from the module set.
        interfacePom.setGroupId(null);
        interfacePom.setVersion(null);
        DevToolLog.log(2, "保存...");
        DWSimplifiedPomXmlUtils.savePomXml(interfacePom, interfacePomFile);

        // 實現檔案夾's pom
        DevToolLog.log(1, String.format("修改實現 %s\\pom.xml 信息...", gpContext.getImplementationFolderDisplayName()));
        // Same layout as the interface pom, under the implementation folder.
        File implementationPomFile = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(
                DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_MODULE,
                groupName, gpContext.implementationFolder.getName(), DWSimplifiedDevUtils.FILE_NAME_POM_XML);
        Model implementationPom = DWSimplifiedPomXmlUtils.readPomXml(implementationPomFile);

        DevToolLog.log(2, "修改父信息...");
        implementationPom.getParent().setGroupId(parentPomInfo.getGroupId());
        implementationPom.getParent().setVersion(parentPomInfo.getVersion());
        // Also parented to the group pom.
        implementationPom.getParent().setArtifactId(groupPom.getArtifactId());
        DevToolLog.log(2, "修改基礎信息...");
        implementationPom.setName(gpContext.implementationFolder.getName());
        implementationPom.setArtifactId(gpContext.implementationFolder.getName());
        implementationPom.setGroupId(null);
        implementationPom.setVersion(null);

        // A new list is built rather than reusing the group's list, so the two poms don't share
        // one Dependency object.
        dependencyList = new ArrayList<>();
        interfaceDependency = new Dependency();
        dependencyList.add(interfaceDependency);
        interfaceDependency.setGroupId(parentPomInfo.getGroupId());
        interfaceDependency.setArtifactId(gpContext.interfaceFolder.getName());
        // Replaces all of the template's dependencies with the single interface dependency; its
        // version comes from the group's dependencyManagement.
        implementationPom.setDependencies(dependencyList);

        DevToolLog.log(2, "保存...");
        DWSimplifiedPomXmlUtils.savePomXml(implementationPom, implementationPomFile);

        // 添加群組依賴到開發環境 pom.xml
        DWSimplifiedPomInfo interfacePomInfo = new DWSimplifiedPomInfo();
        // Both artifacts use the module-set groupId, since the generated poms leave theirs to
        // inheritance.
        interfacePomInfo.setGroupId(parentPomInfo.getGroupId());
        interfacePomInfo.setArtifactId(gpContext.interfaceFolder.getName());
        interfacePomInfo.setVersion("${project.version}");
        DWSimplifiedPomInfo implementationPomInfo = new DWSimplifiedPomInfo();
        implementationPomInfo.setGroupId(parentPomInfo.getGroupId());
        implementationPomInfo.setArtifactId(gpContext.implementationFolder.getName());
        implementationPomInfo.setVersion("${project.version}");
        // Adds interface and implementation to the development pom, replacing any entries with the
        // same groupId and artifactId.
        addDependenciesToDevelopPom(1, interfacePomInfo, implementationPomInfo);
    }

    /**
     * Reads the module-set pom above the group folder and fills the context's shared parent pom
     * info, falling back to its parent element for groupId and version, then derives the appId
     * from the groupId.
     */
    private static void loadParentPomInfo(GenerateGroupProjectContext gpContext) throws Exception {
        // 讀取父層文件夾 pom.xml 以獲得相關資訊
        DevToolLog.log(
                1,
                String.format(
                        "讀取父層文件夾 %s\\..\\pom.xml(模組集 pom.xml) ...",
                        gpContext.groupFolderDisplayName));

        // 模組集定義檔案夾's pom
        File parentPomFile = DWSimplifiedPomXmlUtils.getParentFolderPomXmlFile(gpContext.groupFolder);
        // The same file is read again and saved later by updateGroupPomXmlInfo; this read only
        // gathers coordinates.
        Model parentPom = DWSimplifiedPomXmlUtils.readPomXml(parentPomFile);
        DWSimplifiedPomInfo parentPomInfo = gpContext.getParentPomInfo();
        // These are the values declared directly in the module-set pom; groupId or version may be
        // absent when it inherits them.
        parentPomInfo.setGroupId(parentPom.getGroupId());
        parentPomInfo.setArtifactId(parentPom.getArtifactId());
        parentPomInfo.setVersion(parentPom.getVersion());

        DevToolLog.log(2, String.format("父層 pom.xml groupId 為: %s", parentPomInfo.getGroupId()));
        // The fallback goes up only one level, to the coordinates written in the parent element,
        // not to that parent pom's own parent.
        if (parentPomInfo.getGroupId() == null && parentPom.getParent() != null) {
            parentPomInfo.setGroupId(parentPom.getParent().getGroupId());
            DevToolLog.log(
                    3,
                    String.format("祖父層 pom.xml groupId 為: %s", parentPomInfo.getGroupId()));
        }
        // Only a warning; execution still continues to the appId step below.
        if (parentPomInfo.getGroupId() == null) {
            DevToolLog.warn(
                    3,
                    "父層和祖父層 groupId 為 null!");
        }
        DevToolLog.log(2, String.format("父層 pom.xml artifactId 為: %s", parentPomInfo.getArtifactId()));
        DevToolLog.log(2, String.format("父層 pom.xml version 為: %s", parentPomInfo.getVersion()));
        // Same one-level fallback for version.
        if (parentPomInfo.getVersion() == null && parentPom.getParent() != null) {
            parentPomInfo.setVersion(parentPom.getParent().getVersion());
            DevToolLog.log(
                    3,
                    String.format("祖父層 pom.xml version 為: %s", parentPomInfo.getVersion()));
        }
        // Only a warning; the null version would then be written into the generated poms' parent
        // elements.
        if (parentPomInfo.getVersion() == null) {
            DevToolLog.warn(
                    3,
                    "父層和祖父層 version 為 null!");
        }

        // 從父層進行解析應用 id
        String parentGroupId = parentPomInfo.getGroupId();
        // appId is the last dot-separated segment of the groupId: "a.b.my_app" gives "my_app"; a
        // groupId with no dots becomes the appId as a whole.
        String appId = parentGroupId.split("\\.")[parentGroupId.split("\\.").length - 1];
        parentPomInfo.setAppId(appId);
        // Underscores and hyphens become dots: "my_app-x" gives "my.app.x".
        String appIdInPackage = appId.replace("_", ".").replace("-", ".");
        parentPomInfo.setAppIdInPackage(appIdInPackage);
        // The package form split into segments, e.g. "my.app.x" gives ["my", "app", "x"].
        parentPomInfo.setAppIdInPackages(appIdInPackage.split("\\."));

        DevToolLog.log(2, String.format("依據父層 pom.xml groupId 解析出的 appId 為: %s", appId));
        // The logged package is the dotted form built above.
        DevToolLog.log(2, String.format("依據父層 pom.xml groupId 解析出的 package 為: %s", appIdInPackage));
    }
}
