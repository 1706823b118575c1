/*
 * Reads Maven pom.xml files of the simplified development project into Maven Model objects, edits
 * their coordinates or build settings, and writes them back. Each public update method follows the
 * same sequence: locate the file, parse it with readPomXml, change the Model in memory, then
 * persist it with savePomXml, so an edit only reaches disk when it is followed by a save. The
 * BaseData methods copy the group id, artifact id and version from the DWSimplifiedDevContext into
 * the root pom, and copy the same values into the parent block of the develop and modules poms, so
 * those child poms point at the root. The JDK21 methods write the fixed values held in the static
 * fields: the compiler source and target, the root parent version and the antrun plugin version.
 * The only shared state is those public static fields, which are not final.
 */
package com.drarenor.dwapiplatform.devtool.simplified.util;

import com.drarenor.dwapiplatform.devtool.UserActionContext;
import com.drarenor.dwapiplatform.devtool.simplified.DWSimplifiedDevContext;
import com.drarenor.dwapiplatform.devtool.simplified.DWSimplifiedFileInfo;
import com.drarenor.dwapiplatform.devtool.simplified.DWSimplifiedLocationType;
import com.drarenor.dwapiplatform.devtool.util.DevToolLog;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;

import org.apache.maven.model.Model;
import org.apache.maven.model.Parent;
import org.apache.maven.model.Plugin;
import org.apache.maven.model.io.xpp3.MavenXpp3Reader;
import org.apache.maven.model.io.xpp3.MavenXpp3Writer;
import org.codehaus.plexus.util.ReaderFactory;
import org.codehaus.plexus.util.WriterFactory;
import org.codehaus.plexus.util.xml.Xpp3Dom;

public class DWSimplifiedPomXmlUtils {

    /**
     * Keys and plugin ids are compared with equals, so they must match the pom text exactly.
     * Because the fields are not final, reassigning one changes every later update.
     */
    public static String PROPERTY_KEY_API_VERSION = "api.version";
    public static String PROPERTY_KEY_BASE_DIR = "module.basedir";
    public static String BUILD_PLUGIN_ARTIFACT_ID_ANT_RUN = "maven-antrun-plugin";
    public static String BUILD_PLUGIN_EXECUTION_ID_COPY_PARENT_META_INF = "copy-parent-meta-inf";
    public static String BUILD_PLUGIN_ARTIFACT_ID_COMPILER = "maven-compiler-plugin";
    public static String PLUGIN_CONFIGURATION_SOURCE = "source";
    public static String PLUGIN_CONFIGURATION_TARGET = "target";

    /**
     * Written verbatim as XML text, so for example both source and target become 21 after an
     * upgrade.
     */
    public static String JDK21_COMPLIER_PLUGIN_CONFIGURATION_SOURCE_AND_TARGET = "21";
    public static String JDK21_ANTRUN_PLUGIN_VERSION = "1.8";
    public static String JDK21_SPRING_BOOT_STARTER_PARENT_VERSION = "3.2.1";

    /**
     * 修改根pom.xml 的部分數據
     *
     * @param context 使用者操作資訊物件
     * @throws Exception 操作時的例外
     */
    public static void updateRootPomXmlBaseData(UserActionContext context) throws Exception {
        DWSimplifiedDevContext devContext = DWSimplifiedDevContext.getDevContext(context);
        // 讀取根pom後設置並保存
        File userRootPomFile = DWSimplifiedDevUtils.getSimplifiedDevFile(DWSimplifiedDevUtils.FILE_NAME_POM_XML);
        Model rootPomModel = readPomXml(userRootPomFile);
        // These three root coordinates are the values the other BaseData methods put into the
        // develop and modules parent blocks, which keeps each child's parent reference equal to
        // the root.
        rootPomModel.setGroupId(devContext.getRootPomGroupId());
        rootPomModel.setArtifactId(devContext.getRootPomArtifactId());
        rootPomModel.setVersion(devContext.getAppVersion());
        Properties properties = rootPomModel.getProperties();
        // Properties.put replaces an existing api.version value or adds the key when it is absent.
        properties.put(PROPERTY_KEY_API_VERSION, devContext.getDapLibraryVersion());
        savePomXml(rootPomModel, userRootPomFile);
    }
    
    /**
     * 修改develop模組下的pom.xml 的部分數據
     *
     * @param context 使用者操作資訊物件
     * @throws Exception 操作時的例外
     */
    public static void updateDevelopPomXmlBaseData(UserActionContext context) throws Exception {
        DWSimplifiedDevContext devContext = DWSimplifiedDevContext.getDevContext(context);
        // 讀取develop pom後設置並保存
        File userDevelopPomFile = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(DWSimplifiedDevUtils.FILE_NAME_POM_XML);
        Model developPomModel = readPomXml(userDevelopPomFile);
        developPomModel.setArtifactId(devContext.getDevelopPomArtifactId());
        // Clearing these makes the develop pom inherit groupId and version from the parent set
        // below. MavenXpp3Writer skips null fields, so both elements are removed from the saved
        // file.
        developPomModel.setGroupId(null);
        developPomModel.setVersion(null);
        // The pom must declare a parent element, because getParent returns null otherwise and the
        // next line would throw.
        Parent parent = developPomModel.getParent();
        parent.setGroupId(devContext.getRootPomGroupId());
        parent.setArtifactId(devContext.getRootPomArtifactId());
        parent.setVersion(devContext.getAppVersion());
        savePomXml(developPomModel, userDevelopPomFile);
    }

    /**
     * 修改develop模組下modules的pom.xml 的部分數據
     *
     * @param context 使用者操作資訊物件
     * @throws Exception 操作時的例外
     */
    public static void updateModulesPomXmlBaseData(UserActionContext context) throws Exception {
        DWSimplifiedDevContext devContext = DWSimplifiedDevContext.getDevContext(context);
        // 讀取modules pom後設置並保存
        File userModulesPomFile = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_MODULE, DWSimplifiedDevUtils.FILE_NAME_POM_XML);
        // Unlike the develop pom, the artifactId is kept here. Only groupId and version are
        // cleared, and the parent is repointed at the root.
        Model modulesPomModel = readPomXml(userModulesPomFile);
        modulesPomModel.setGroupId(null);
        modulesPomModel.setVersion(null);
        Parent parent = modulesPomModel.getParent();
        parent.setGroupId(devContext.getRootPomGroupId());
        parent.setArtifactId(devContext.getRootPomArtifactId());
        parent.setVersion(devContext.getAppVersion());
        savePomXml(modulesPomModel, userModulesPomFile);
    }

    /**
     * 升级根pom.xml到JDK21
     *
     * @param indent  打印栏位
     * @param context 使用者操作资讯物件
     * @throws Exception 操作时的例外
     */
    public static void updateRootPomXmlJDK21(int indent, UserActionContext context) throws Exception {
        // A negative indent is clamped, so detail lines are logged at indent 1 or more. For
        // example, -3 becomes 0 and detailIndent is 1.
        if (indent < 0) {
            indent = 0;
        }
        int detailIndent = indent + 1;
        File userRootPomFile = DWSimplifiedDevUtils.getSimplifiedDevFile(DWSimplifiedDevUtils.FILE_NAME_POM_XML);
        Model rootPomModel = readPomXml(userRootPomFile);
        // 更新parent spring boot start版本
        Parent rootPomParent = rootPomModel.getParent();
        // Only the parent's version changes. Its groupId and artifactId stay as read.
        rootPomParent.setVersion(JDK21_SPRING_BOOT_STARTER_PARENT_VERSION);

        // 修改相关数据
        Properties properties = rootPomModel.getProperties();
        // This value comes from context.getDapVersion(), while updateRootPomXmlBaseData takes
        // api.version from devContext.getDapLibraryVersion().
        properties.put(PROPERTY_KEY_API_VERSION, context.getDapVersion());

        // 更新maven compiler plugin的source/target
        updatePomXmlMavenCompilerPluginJDK21(rootPomModel);
        savePomXml(rootPomModel, userRootPomFile);
        // Logs the canonical path followed by a fixed message. getCanonicalFile can throw an
        // IOException, which propagates to the caller.
        DevToolLog.log(detailIndent, userRootPomFile.getCanonicalFile() + " \u66f4\u65b0\u5b8c\u6210");
    }

    /**
     * 升级develop/pom.xml到JDK21
     *
     * @param indent  打印栏位
     * @param context 使用者操作资讯物件
     * @throws Exception 操作时的例外
     */
    public static void updateDevelopPomXmlJDK21(int indent, UserActionContext context) throws Exception {
        if (indent < 0) {
            indent = 0;
        }
        int detailIndent = indent + 1;
        DWSimplifiedDevContext.getDevContext(context);
        // 更新develop/pom.xml
        File userDevelopPomFile = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(DWSimplifiedDevUtils.FILE_NAME_POM_XML);
        Model developPomModel = readPomXml(userDevelopPomFile);
        // 更新maven compiler plugin的source/target
        updatePomXmlMavenCompilerPluginJDK21(developPomModel);
        savePomXml(developPomModel, userDevelopPomFile);
        DevToolLog.log(detailIndent, userDevelopPomFile.getCanonicalFile() + " \u66f4\u65b0\u5b8c\u6210");
    }

    /**
     * 升级develop下modules的pom.xml到JDK21
     *
     * @param indent  打印栏位
     * @param context 使用者操作资讯物件
     * @throws Exception 操作时的例外
     */
    public static void updateModulesRootPomXmlJDK21(int indent, UserActionContext context) throws Exception {
        if (indent < 0) {
            indent = 0;
        }
        int detailIndent = indent + 1;
        DWSimplifiedDevContext.getDevContext(context);
        File userModulesPomFile = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(DWSimplifiedDevUtils.FOLDER_NAME_DEV_DEVELOP_MODULE, DWSimplifiedDevUtils.FILE_NAME_POM_XML);
        Model modulesPomModel = readPomXml(userModulesPomFile);
        // 更新maven compiler plugin的source/target
        updatePomXmlMavenCompilerPluginJDK21(modulesPomModel);
        savePomXml(modulesPomModel, userModulesPomFile);
        DevToolLog.log(detailIndent, userModulesPomFile.getCanonicalFile() + " \u66f4\u65b0\u5b8c\u6210");
    }

    /**
     * 升级各模組及其子模組的pom.xml到JDK21
     *
     * @param indent  打印栏位
     * @param context 使用者操作资讯物件
     * @throws Exception 操作时的例外
     */
    public static void updateModulePomXmlJDK21(int indent, UserActionContext context) throws Exception {
        if (indent < 0) {
            indent = 0;
        }
        int detailIndent = indent + 1;
        DWSimplifiedDevContext.getDevContext(context);
        File userModulesFolder = DWSimplifiedDevUtils.getSimplifiedDevModuleFile();
        // listFiles returns null when the folder is missing or unreadable. In that case nothing is
        // updated and no error is raised.
        File[] userModuleFiles = userModulesFolder.listFiles();
        if (userModuleFiles != null) {
            for (File userModuleFile : userModuleFiles) {
                // Plain files are skipped. Every subdirectory is treated as a module, and its pom
                // location comes from getModulePOMLocation.
                if (!userModuleFile.isDirectory()) {
                    continue;
                }
                // 更新模組的pom.xml
                String moduleName = userModuleFile.getName();
                DWSimplifiedFileInfo userModulePomFileInfo = DWSimplifiedFileUtils.getModulePOMLocation(moduleName);
                File userModulePomFile = userModulePomFileInfo.getFile(DWSimplifiedLocationType.DevEnv);
                // The module pom is read without an existence check. A module folder that lacks
                // one throws, and the modules after it are not processed.
                Model modulePomModel = readPomXml(userModulePomFile);
                // 更新maven compiler plugin的source/target
                updatePomXmlMavenCompilerPluginJDK21(modulePomModel);
                savePomXml(modulePomModel, userModulePomFile);
                DevToolLog.log(detailIndent, userModulePomFile.getCanonicalFile() + " \u66f4\u65b0\u5b8c\u6210");
                // 更新子模組pom.xml中antrun plugin的版本
                File userModuleFolder = DWSimplifiedDevUtils.getSimplifiedDevModuleFile(moduleName);
                File[] userSubModuleFiles = userModuleFolder.listFiles();
                if (userSubModuleFiles != null) {
                    for (File userSubModuleFile : userSubModuleFiles) {
                        if (!userSubModuleFile.isDirectory()) {
                            continue;
                        }
                        String subModuleName = userSubModuleFile.getName();
                        DWSimplifiedFileInfo userSubModulePomFileInfo = DWSimplifiedFileUtils.getModuleSubModulePOMLocation(moduleName, subModuleName);
                        File userSubModulePomFile = userSubModulePomFileInfo.getFile(DWSimplifiedLocationType.DevEnv);
                        if (userSubModulePomFile.exists()) {
                            Model subModulePomModel = readPomXml(userSubModulePomFile);
                            List<Plugin> plugins = subModulePomModel.getBuild() == null ? null : subModulePomModel.getBuild().getPlugins();
                            if (plugins != null) {
                                for (Plugin plugin : plugins) {
                                    // Every plugin entry with this artifactId gets the fixed
                                    // version, whatever its groupId.
                                    if (plugin.getArtifactId().equals(BUILD_PLUGIN_ARTIFACT_ID_ANT_RUN)) {
                                        plugin.setVersion(JDK21_ANTRUN_PLUGIN_VERSION);
                                    }
                                }
                            }
                            // Saved even when no antrun plugin was found, so each existing
                            // sub-module pom is rewritten in the writer's formatting.
                            savePomXml(subModulePomModel, userSubModulePomFile);
                            DevToolLog.log(detailIndent, userSubModulePomFile.getCanonicalFile() + " \u66f4\u65b0\u5b8c\u6210");
                        }
                    }
                }
            }
        }
    }

    /**
     * 將pom中maven compiler plugin的source與target設為21
     *
     * @param pomModel pom的Model
     * @throws Exception 操作时的例外
     */
    public static void updatePomXmlMavenCompilerPluginJDK21(Model pomModel) throws Exception {
        // A pom without a build section inherits its plugins from the parent and is left as it is.
        List<Plugin> plugins = pomModel.getBuild() == null ? null : pomModel.getBuild().getPlugins();
        if (plugins != null) {
            for (Plugin plugin : plugins) {
                // Only plugins with the compiler artifactId and a configuration element are
                // touched. One without configuration keeps its inherited or default level.
                if (plugin.getArtifactId().equals(BUILD_PLUGIN_ARTIFACT_ID_COMPILER) && plugin.getConfiguration() != null) {
                    // getConfiguration returns Object. Models parsed by MavenXpp3Reader hold the
                    // configuration as an Xpp3Dom, which makes this cast hold for poms read
                    // through readPomXml.
                    Xpp3Dom configuration = (Xpp3Dom) plugin.getConfiguration();
                    // Only direct children named source or target change, and none are added. For
                    // example, a configuration holding only <release>17</release> is left as it
                    // is.
                    for (int childIndex = 0; childIndex < configuration.getChildCount(); childIndex++) {
                        Xpp3Dom configurationChild = configuration.getChild(childIndex);
                        if (configurationChild.getName().equals(PLUGIN_CONFIGURATION_SOURCE) || configurationChild.getName().equals(PLUGIN_CONFIGURATION_TARGET)) {
                            configurationChild.setValue(JDK21_COMPLIER_PLUGIN_CONFIGURATION_SOURCE_AND_TARGET);
                        }
                    }
                }
            }
        }
    }

    /**
     * 取得某資料夾上層資料夾中的pom.xml File物件
     *
     * @param groupFolder 下層資料夾
     * @return pom.xml File物件
     * @throws Exception 操作時的例外
     */
    public static File getParentFolderPomXmlFile(File groupFolder) throws Exception {
        // The pom is looked up one level above the given folder, so for example .../module/sales
        // maps to .../module/pom.xml. The folder path must have a parent component, or getParent
        // returns null.
        return Paths.get(groupFolder.getParent(), DWSimplifiedDevUtils.FILE_NAME_POM_XML).toFile();
    }

    /**
     * 讀取Pom.xml檔案
     *
     * @param pomFile pom.xml的file物件
     * @return Model物件
     * @throws Exception 操作時的例外
     */
    public static Model readPomXml(File pomFile) throws Exception {
        MavenXpp3Reader reader = new MavenXpp3Reader();
        Model model;
        // The reader is closed before the model is returned, even if parsing throws. The text is
        // decoded with the encoding the file declares (UTF-8 when it declares none).
        try (Reader pomFileReader = ReaderFactory.newXmlReader(pomFile)) {
            // Malformed XML makes read throw, and the exception passes to the caller after the
            // reader has been closed.
            model = reader.read(pomFileReader);
        }
        return model;
    }

    /**
     * 保存Pom.xml檔案
     *
     * @param pomModel pom的Model物件
     * @param pomFile  pom.xml的file物件
     * @throws Exception 操作時的例外
     */
    public static void savePomXml(Model pomModel, File pomFile) throws Exception {
        // The file is written in the encoding its XML declaration names (UTF-8 when it names
        // none), the same one readPomXml decodes, so a read followed by a save keeps the text.
        MavenXpp3Writer writer = new MavenXpp3Writer();
        // 寫入檔案後關閉
        try (Writer pomFileWriter = WriterFactory.newXmlWriter(pomFile)) {
            writer.write(pomFileWriter, pomModel);
        }
    }

    public static void main(String[] args) throws Exception {
        File modulesFolder = new File("D:/test/2024/3/19/sctestapp_backend/sctestapp_backend/develop/module/");
        File[] moduleFolders = modulesFolder.listFiles();
        for (File moduleFolder : moduleFolders) {
            if (moduleFolder.isDirectory()) {
                System.out.println(moduleFolder.getName());
                System.out.println(moduleFolder.getCanonicalFile());
            }
        }
    }
}
