/*
 * Builds the folder and file locations of a simplified development environment and installs
 * template resources into it. Paths are resolved from three roots: the template folder under
 * ToolInfoUtils.UD, the root from ToolInfoUtils.getRootPath(), and a "simplified" folder under the
 * backup path; most helpers add the "develop" segment in front. The install methods either copy
 * one POM described by a DWSimplifiedFileInfo from its Template location to its DevEnv location,
 * or wipe a develop subfolder and copy the template tree over it. The update methods rewrite files
 * in place: the group name in dap.info, Redis keys in a properties file, and FROM lines in the
 * Dockerfile.
 */
package com.drarenor.dwapiplatform.devtool.simplified.util;

import com.drarenor.dwapiplatform.devtool.UserActionContext;
import com.drarenor.dwapiplatform.devtool.simplified.DWSimplifiedFileInfo;
import com.drarenor.dwapiplatform.devtool.simplified.DWSimplifiedFileType;
import com.drarenor.dwapiplatform.devtool.simplified.DWSimplifiedLocationType;
import com.drarenor.dwapiplatform.devtool.simplified.exception.DWSimplifiedFileBaseNameMapping;
import com.drarenor.dwapiplatform.devtool.util.ConfigUtils;
import com.drarenor.dwapiplatform.devtool.util.DevToolLog;
import com.drarenor.dwapiplatform.devtool.util.FileCommonUtils;
import com.drarenor.dwapiplatform.devtool.util.ToolInfoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * Holds only static members; every field below is a mutable public static, so the derived paths
 * are computed once at class load from the values above them.
 */
public class DWSimplifiedDevUtils {

    public static String DEFAULT_SERVICE_GROUP_NAME = "default";

    public static String FOLDER_NAME_SIMPLIFIED_DEV_TEMPLATE = "simplified-dev-template";

    public static String FOLDER_NAME_DEV_DEVELOP = "develop";

    public static String FOLDER_NAME_DEV_BACKUP_SIMPLIFIED = "simplified";

    public static String FOLDER_NAME_DEV_DEVELOP_MODULE = "module";

    public static String FOLDER_NAME_DEV_DEVELOP_PLATFORM = "platform";

    public static String FOLDER_NAME_DEV_DEVELOP_MODULE_MODULE_TEMPLATE = "module-template";

    public static String FOLDER_NAME_DEV_DEVELOP_SRC = "src";

    public static String FOLDER_NAME_DEV_DEVELOP_THIRD_PARTY_LIBRARY = "DWThirdPartyLibrary";

    public static String FOLDER_NAME_DEV_DEVELOP_CONF = "conf";

    public static String FOLDER_NAME_DEV_DEVELOP_LANG = "lang";

    public static String FOLDER_NAME_MODULE_RESOURCES = "resources";

    public static String FOLDER_NAME_MODULE_RESOURCES_LIB = "lib";


    /**
     * Relative to a module's src/main folder; with the "/" separator it is
     * "resources/META-INF/dap.info".
     */
    public static String RELATIVE_FILE_NAME_RESOURCES_DAP_INFO = FOLDER_NAME_MODULE_RESOURCES
        + File.separator + "META-INF" + File.separator + "dap.info";

    //以下為建立環境資源位置設定集
    public static String RESOURCE_PLATFORM_PROPERTIES = "platform.properties";

    public static String RESOURCE_APPLICATION_PROPERTIES = "application.properties";

    public static String RESOURCE_LOG4J2_XML = "log4j2.xml";

    public static String RESOURCE_PLATFORM_SERVICE_RETRY_CONFIG_JSON = "service-retry-config-platform.json";

    public static String RESOURCE_APPLICATION_SPRING_XML = "spring-application.xml";

    public static String RESOURCE_APPLICATION_SERVICE_RETRY_CONFIG_JSON = "service-retry-config-application.json";

    public static String MODULAR_RESOURCE_SERVICE_RETRY_CONFIG_JSON = "service-retry-config.json";

    public static DWSimplifiedFileBaseNameMapping RESOURCE_APPLICATION_MESSAGE_BASE_NAME =
        new DWSimplifiedFileBaseNameMapping("message-application", "message");

    /**
     * Starts with a separator, so joining it after another segment (as below) gives a doubled
     * separator, such as "src/main//java/com/drarenor"; Java's File and Paths parsing collapse it.
     */
    public static String PACKAGE_FOLDER_JAVA_COM_DRARENOR = File.separator + "java"
        + File.separator + "com" + File.separator + "drarenor";

    public static String RELATIVE_FOLDER_SRC_MAIN_JAVA_COM_DRARENOR =
        FOLDER_NAME_DEV_DEVELOP_SRC + File.separator + "main" + File.separator
            + PACKAGE_FOLDER_JAVA_COM_DRARENOR;

    public static String RELATIVE_FOLDER_SRC_MAIN = FOLDER_NAME_DEV_DEVELOP_SRC
        + File.separator + "main";

    /**
     * Resolves to "src/main/resources/lib" when the separator is "/".
     */
    public static String RELATIVE_FOLDER_SRC_MAIN_RESOURCES_LIB =
        FOLDER_NAME_DEV_DEVELOP_SRC + File.separator + "main" + File.separator
            + FOLDER_NAME_MODULE_RESOURCES + File.separator + FOLDER_NAME_MODULE_RESOURCES_LIB;

    public static String RELATIVE_FOLDER_SRC_TEST_JAVA_COM_DRARENOR =
        FOLDER_NAME_DEV_DEVELOP_SRC + File.separator + "test" + File.separator
            + PACKAGE_FOLDER_JAVA_COM_DRARENOR;

    public static final String DAP_INFO_KEY_GROUP_NAME = "group.name";

    public static String FILE_NAME_POM_XML = "pom.xml";

    /**
     * The Spring Boot 2 prefix that updatePropertiesSpringBoot3 replaces with the Spring Boot 3
     * prefix on the next constant.
     */
    public static final String SPRING_BOOT_2_SPRING_REDIS_KEY_PREFIX = "spring.redis";

    public static final String SPRING_BOOT_3_SPRING_REDIS_KEY_PREFIX = "spring.data.redis";

    /**
     * A whole "key=value" line, appended as-is by updatePropertiesSpringBoot3 when its flag is
     * set.
     */
    public static final String SPRING_BOOT_3_MAIN_ALLOW_BEAN_DEFINITION_OVERRIDING = "spring.main.allow-bean-definition-overriding=true";

    /**
     * Any Dockerfile line containing this text after its first character is replaced by a FROM of
     * the running image below.
     */
    public static final String RUNNING_BASE_IMAGE_PREFIX =
        "registry.devcloud.example/dwsidecar";

    /**
     * Any Dockerfile line containing this image after its first character gets a FROM of the
     * packaging image below, keeping any " as <stage>" suffix.
     */
    public static final String JDK8_PACKAGING_BASE_IMAGE =
        "maven:3.5.3-jdk-8";

    public static final String JDK21_RUNNING_BASE_IMAGE =
        "registry.devcloud.example/dap/dwsidecar-3.0.0.0:0.0.0.5";

    public static final String JDK21_PACKAGING_BASE_IMAGE =
        "registry.devcloud-cn.example/tiger/java-alpline:1.0.0.1";

    public static String getSimplifiedDevTemplatePath() {
        // Returned as an absolute path, so callers get the same value whatever the current working
        // directory.
        return Paths.get(ToolInfoUtils.UD, FOLDER_NAME_SIMPLIFIED_DEV_TEMPLATE).toFile().getAbsolutePath();
    }

    /**
     * With first set to null the template root itself is returned and more is ignored; otherwise
     * first and more are joined under the root, e.g. ("develop/conf") gives
     * "<template>/develop/conf".
     */
    public static File getSimplifiedDevTemplateFile(String first, String... more) {
        String templatePath = getSimplifiedDevTemplatePath();
        if (first == null) {
            return new File(templatePath);
        }
        // first is put in front so Paths.get gets one varargs array; a null more array is skipped
        // instead of being passed to addAll.
        String[] templateMore = new String[] {first};
        if (more != null) {
            templateMore = ArrayUtils.addAll(templateMore, more);
        }
        return Paths.get(templatePath, templateMore).toFile();
    }

    public static File getSimplifiedDevDevelopTemplateFile(String first, String... more) {
        // "develop" is added with a separator inside first, so the segment reaches Paths.get as
        // one string that holds a separator.
        first = FOLDER_NAME_DEV_DEVELOP + File.separator + first;
        return getSimplifiedDevTemplateFile(first, more);
    }


    public static File getGitRepositoryRootFolder() {

        // Passing null makes getSimplifiedDevFile return the bare root path from
        // ToolInfoUtils.getRootPath().
        return getSimplifiedDevFile(null);
    }

    /**
     * Same joining rule as getSimplifiedDevTemplateFile, but rooted at
     * ToolInfoUtils.getRootPath(); a null first returns the root and ignores more.
     */
    public static File getSimplifiedDevFile(String first, String... more) {
        String developPath = ToolInfoUtils.getRootPath();
        if (first == null) {
            return new File(developPath);
        }
        String[] partArray = new String[] {first};
        if (more != null) {
            partArray = ArrayUtils.addAll(partArray, more);
        }
        return Paths.get(developPath, partArray).toFile();
    }

    /**
     * Builds a log label rather than a path: the file type's value, one space, then the parts
     * joined with the platform separator, e.g. "<type> conf/app.xml".
     */
    public static String getSimplifiedFileDescription(DWSimplifiedFileType type, String first,
        String... more) {
        String[] partArray = new String[] {first};
        if (more != null) {
            partArray = ArrayUtils.addAll(partArray, more);
        }
        return String.format("%s %s", type.getValue(),
            String.join(File.separator, partArray));
    }

    public static String getSimplifiedDevelopFileDescription(DWSimplifiedFileType type, String first,
        String... more) {
        // "develop" is always the first part, so ("conf", "x") becomes "<type> develop/conf/x"
        // when the separator is "/".
        String[] partArray = new String[] {FOLDER_NAME_DEV_DEVELOP, first};
        if (more != null) {
            partArray = ArrayUtils.addAll(partArray, more);
        }
        return String.format("%s %s", type.getValue(),
            String.join(File.separator, partArray));
    }


    //[DevEnv] develop\...
    public static String getSimplifiedDevelopFileDescription(DWSimplifiedLocationType locationType,
        DWSimplifiedFileType fileType, String first,
        String... more) {
        // Wraps the develop description in the location value, giving "[<location>] <type>
        // develop/...".
        String fileDescription = getSimplifiedDevelopFileDescription(fileType, first, more);
        return String.format("[%s] %s", locationType.getValue(),
            fileDescription);
    }


    public static File getSimplifiedDevDevelopFile(String first, String... more) {
        // The null case returns <root>/develop directly, because prefixing "develop" to a null
        // first would give the text "develop/null".
        if (first == null) {
            return getSimplifiedDevFile(FOLDER_NAME_DEV_DEVELOP);
        }
        first = FOLDER_NAME_DEV_DEVELOP + File.separator + first;
        return getSimplifiedDevFile(first, more);
    }

    public static File getSimplifiedDevBackupFile(String first, String... more) {
        // The backup root is plain string joining of the backup path and "simplified"; null first
        // returns it without joining more.
        String backupBath = ToolInfoUtils.getBackupPath()+File.separator+FOLDER_NAME_DEV_BACKUP_SIMPLIFIED;
        if (first == null) {
            return new File(backupBath);
        }
        String[] partArray = new String[] {first};
        if (more != null) {
            partArray = ArrayUtils.addAll(partArray, more);
        }
        return Paths.get(backupBath, partArray).toFile();
    }


    public static File getSimplifiedDevDevelopBackupFile(String first, String... more) {
        // Same prefixing as getSimplifiedDevDevelopTemplateFile, here resolved under the backup
        // root.
        first = FOLDER_NAME_DEV_DEVELOP + File.separator + first;
        return getSimplifiedDevBackupFile(first, more);
    }


    public static File getSimplifiedDevModuleFile() {
        // Resolves <root>/develop/module.
        return getSimplifiedDevFile(FOLDER_NAME_DEV_DEVELOP, FOLDER_NAME_DEV_DEVELOP_MODULE);
    }

    public static File getSimplifiedDevModuleFile(String moduleName) {
        // Resolves <root>/develop/module/<moduleName>.
        return getSimplifiedDevFile(FOLDER_NAME_DEV_DEVELOP, FOLDER_NAME_DEV_DEVELOP_MODULE,
            moduleName);
    }

    /**
     * Copies the root POM from its Template location to its DevEnv location and returns true;
     * returns false when the template is missing. An existing target only draws a warning and is
     * overwritten by the copy.
     */
    public static boolean installRootPomXml(int indent, UserActionContext context)
        throws Exception {

        // A negative indent is clamped to 0 before detail lines use indent + 1.
        if (indent < 0) {
            indent = 0;
        }
        int detailIndent = indent + 1;
        DevToolLog.log(indent, "建立簡易式開發環境中根的 pom.xml");

        // The DWSimplifiedFileInfo supplies both the source and the destination File plus the
        // description used in every log line of this method.
        DWSimplifiedFileInfo rootPomInfo = DWSimplifiedFileUtils.getRootPOMLocation();

        File destinationRootPomFile = rootPomInfo.getFile(DWSimplifiedLocationType.DevEnv);
        if (destinationRootPomFile.exists()) {
            DevToolLog.warn(detailIndent, String.format("開發環境中已存在 %s, 將會進行覆蓋!",
                rootPomInfo.getDescription()));
        }

        File templateRootPomFile = rootPomInfo.getFile(DWSimplifiedLocationType.Template);
        if (!templateRootPomFile.exists()) {
            // The abort message is passed through context.abortProcess and its result is what gets
            // logged; nothing is copied on this path.
            DevToolLog.error(detailIndent,
                context.abortProcess(String.format("複製來源 %s 不存在!", rootPomInfo.getDescription())));
            return false;
        }
        DevToolLog.log(detailIndent, String.format("安裝 %s ...", rootPomInfo.getDescription()));
        FileCommonUtils.copyFile(templateRootPomFile.getAbsolutePath(),
            destinationRootPomFile.getAbsolutePath());
        DevToolLog.log(detailIndent, "安裝完成!");

        return true;
    }

    /**
     * Same flow as installRootPomXml, using the develop POM location: warn on an existing target,
     * return false when the template is missing, otherwise copy and return true.
     */
    public static boolean installDevelopPomXml(int indent, UserActionContext context)
        throws Exception {

        if (indent < 0) {
            indent = 0;
        }
        int detailIndent = indent + 1;
        DevToolLog.log(indent, "建立簡易式開發環境中開發的 pom.xml");

        DWSimplifiedFileInfo developPomInfo = DWSimplifiedFileUtils.getDevelopPOMLocation();

        File destinationDevelopPomFile = developPomInfo.getFile(DWSimplifiedLocationType.DevEnv);
        if (destinationDevelopPomFile.exists()) {
            DevToolLog.warn(detailIndent, String.format("開發環境中已存在 %s, 將會進行覆蓋!",
                developPomInfo.getDescription()));
        }

        File templateDevelopPomFile = developPomInfo.getFile(DWSimplifiedLocationType.Template);
        if (!templateDevelopPomFile.exists()) {
            DevToolLog.error(detailIndent, context
                .abortProcess(String.format("複製來源 %s 不存在!", developPomInfo.getDescription())));
            return false;
        }
        DevToolLog.log(detailIndent, String.format("安裝 %s ...", developPomInfo.getDescription()));
        FileCommonUtils.copyFile(templateDevelopPomFile.getAbsolutePath(),
            destinationDevelopPomFile.getAbsolutePath());
        DevToolLog.log(detailIndent, "安裝完成!");

        return true;
    }


    /**
     * Same flow as installRootPomXml for the modules POM location.
     */
    public static boolean installModulesPomXml(int indent, UserActionContext context)
        throws Exception {

        if (indent < 0) {
            indent = 0;
        }
        int detailIndent = indent + 1;
        DevToolLog.log(indent, "建立簡易式開發環境中模組集的 pom.xml");

        DWSimplifiedFileInfo modulesPomInfo = DWSimplifiedFileUtils.getModulesPOMLocation();

        File destinationModulesPomFile = modulesPomInfo.getFile(DWSimplifiedLocationType.DevEnv);
        if (destinationModulesPomFile.exists()) {
            DevToolLog.warn(detailIndent, String.format("開發環境中已存在 %s, 將會進行覆蓋!",
                modulesPomInfo.getDescription()));
        }

        File templateModulesPomFile = modulesPomInfo.getFile(DWSimplifiedLocationType.Template);
        if (!templateModulesPomFile.exists()) {
            DevToolLog.error(detailIndent, context
                .abortProcess(String.format("複製來源 %s 不存在!", modulesPomInfo.getDescription())));
            return false;
        }
        DevToolLog.log(detailIndent, String.format("安裝 %s ...", modulesPomInfo.getDescription()));
        FileCommonUtils.copyFile(templateModulesPomFile.getAbsolutePath(),
            destinationModulesPomFile.getAbsolutePath());
        DevToolLog.log(detailIndent, "安裝完成!");

        return true;
    }

    /**
     * Replaces <root>/develop/conf with a full copy of the template's develop/conf tree and
     * returns true; the only way it fails is an exception.
     */
    public static boolean installConfResources(int indent, UserActionContext context)
        throws Exception {
        if (indent < 0) {
            indent = 0;
        }
        int detailIndent = indent + 1;
        DevToolLog.log(indent, "建立簡易式開發環境下配置資源集");

        // Display text only; it always uses a backslash, whatever the platform separator.
        String fileDisplayPath = String.format("%s\\%s", FOLDER_NAME_DEV_DEVELOP,
            FOLDER_NAME_DEV_DEVELOP_CONF);

        File destinationConfFolder = getSimplifiedDevDevelopFile(FOLDER_NAME_DEV_DEVELOP_CONF);

        //如果已存在conf,則先清除
        if (destinationConfFolder.exists()) {
            DevToolLog.log(detailIndent, String.format("清除開發環境 %s 文件夾 ...", fileDisplayPath));
            // The old folder is deleted as a whole before copying, so files that exist only in the
            // environment, and not in the template, do not survive.
            FileUtils.deleteDirectory(destinationConfFolder);
        }

        File templateConfFolder =
            getSimplifiedDevDevelopTemplateFile(FOLDER_NAME_DEV_DEVELOP_CONF);

        DevToolLog.log(detailIndent, "複製 conf 資源集 ");
        // There is no existence check on the template folder, so a missing source shows up as an
        // exception from copyDirectory, after the old folder has already been deleted.
        FileUtils.copyDirectory(templateConfFolder, destinationConfFolder);
        DevToolLog.log(detailIndent, "安裝完成!");

        return true;
    }


    /**
     * Same delete-then-copy flow as installConfResources, for develop/lang.
     */
    public static boolean installLangResources(int indent, UserActionContext context)
        throws Exception {
        if (indent < 0) {
            indent = 0;
        }
        int detailIndent = indent + 1;
        DevToolLog.log(indent, "建立簡易式開發環境下多語資源集");

        String fileDisplayPath = String.format("%s\\%s", FOLDER_NAME_DEV_DEVELOP,
            FOLDER_NAME_DEV_DEVELOP_LANG);

        File destinationLangFolder = getSimplifiedDevDevelopFile(FOLDER_NAME_DEV_DEVELOP_LANG);

        if (destinationLangFolder.exists()) {
            DevToolLog.log(detailIndent, String.format("清除開發環境 %s 文件夾...", fileDisplayPath));
            FileUtils.deleteDirectory(destinationLangFolder);
        }


        File templateLangFolder =
            getSimplifiedDevDevelopTemplateFile(FOLDER_NAME_DEV_DEVELOP_LANG);

        DevToolLog.log(detailIndent, String.format("複製多語資源集 %s ...", fileDisplayPath));
        FileUtils.copyDirectory(templateLangFolder, destinationLangFolder);
        DevToolLog.log(detailIndent, "安裝完成!");
        return true;
    }


    /**
     * Same delete-then-copy flow as installConfResources, for develop/platform.
     */
    public static boolean installPlatformResources(int indent, UserActionContext context)
        throws Exception {
        if (indent < 0) {
            indent = 0;
        }
        int detailIndent = indent + 1;
        DevToolLog.log(indent, "建立簡易式開發環境下平台資源集");

        String fileDisplayPath = String.format("%s\\%s", FOLDER_NAME_DEV_DEVELOP,
            FOLDER_NAME_DEV_DEVELOP_PLATFORM);

        File destinationPlatformFolder = getSimplifiedDevDevelopFile(FOLDER_NAME_DEV_DEVELOP_PLATFORM);

        if (destinationPlatformFolder.exists()) {
            DevToolLog.log(detailIndent, String.format("清除開發環境 %s 文件夾...", fileDisplayPath));
            FileUtils.deleteDirectory(destinationPlatformFolder);
        }

        File templatePlatformFolder =
            getSimplifiedDevDevelopTemplateFile(FOLDER_NAME_DEV_DEVELOP_PLATFORM);

        DevToolLog.log(detailIndent, String.format("複製平台資源集 %s ...", fileDisplayPath));
        FileUtils.copyDirectory(templatePlatformFolder, destinationPlatformFolder);
        DevToolLog.log(detailIndent, "安裝完成!");
        return true;
    }


    /**
     * Same delete-then-copy flow as installConfResources, for develop/src, which holds the default
     * group's sources.
     */
    public static boolean installDefaultGroupSrcResources(int indent, UserActionContext context)
        throws Exception {
        if (indent < 0) {
            indent = 0;
        }
        int detailIndent = indent + 1;
        DevToolLog.log(indent, "建立簡易式開發環境默認群組 src 資源集");

        String fileDisplayPath = String.format("%s\\%s", FOLDER_NAME_DEV_DEVELOP,
            FOLDER_NAME_DEV_DEVELOP_SRC);

        File destinationSrcFolder = getSimplifiedDevDevelopFile(FOLDER_NAME_DEV_DEVELOP_SRC);

        if (destinationSrcFolder.exists()) {
            DevToolLog.log(detailIndent, String.format("清除開發環境 %s 文件夾...", fileDisplayPath));
            FileUtils.deleteDirectory(destinationSrcFolder);
        }

        File templateSrcFolder =
            getSimplifiedDevDevelopTemplateFile(FOLDER_NAME_DEV_DEVELOP_SRC);

        DevToolLog
            .log(detailIndent, String.format("複製默認群組源碼資源集 %s ...", fileDisplayPath));
        FileUtils.copyDirectory(templateSrcFolder, destinationSrcFolder);
        // The completion line is logged one level deeper than the other detail lines of this
        // method.
        DevToolLog.log(detailIndent + 1, "安裝完成!");
        return true;
    }

    /**
     * Writes groupName into the default group's dap.info, found at
     * <root>/develop/src/main/resources/META-INF/dap.info when the separator is "/".
     */
    public static boolean updateDefaultServiceGroupDapInfo(int indent, String updateLog,
        String groupName, UserActionContext context)
        throws Exception {
        File dapInfoFile = getSimplifiedDevDevelopFile(RELATIVE_FOLDER_SRC_MAIN,
            RELATIVE_FILE_NAME_RESOURCES_DAP_INFO);

        return updateDapInfo(dapInfoFile, groupName, indent, updateLog, context);
    }


    /**
     * Loads dapInfoFile as Java properties, sets group.name to groupName and writes the whole set
     * back; returns false when the file does not exist. updateLog is only used in the first log
     * line.
     */
    public static boolean updateDapInfo(File dapInfoFile, String groupName, int logIndent,
        String updateLog, UserActionContext context)
        throws Exception {

        DevToolLog.log(logIndent, String.format("更新群組文件信息 %s", updateLog));

        if (!dapInfoFile.exists()) {
            // The missing-file case aborts through context and logs what abortProcess returns;
            // nothing is written.
            DevToolLog.error(context.abortProcess(
                String.format("找不到默認群組文件 %s , 無法繼續執行此功能!!", dapInfoFile)));
            return false;
        }

        DevToolLog.log(logIndent + 1, String.format("更新群組名稱為 %s ...", groupName));

        Properties dapInfoProperties = new Properties();
        // The input stream is closed before the same file is opened for writing below, so reading
        // finishes before the file is truncated.
        try (FileInputStream fis = new FileInputStream(dapInfoFile)) {
            // 加载properties文件
            dapInfoProperties.load(fis);
        }

        // put replaces an existing group.name or adds it. A null groupName would throw, because
        // Properties does not accept null values.
        dapInfoProperties.put(DAP_INFO_KEY_GROUP_NAME, groupName);
        try (FileOutputStream out = new FileOutputStream(dapInfoFile)) {
            // 保存修改后的properties文件
            dapInfoProperties.store(out, "save dap.info");
        }

        DevToolLog.log(logIndent + 1, "更新完成!");
        return true;
    }


    /**
     * 更新兩個參數
     * 1. spring.redis.* -> spring.data.redis.*
     * 2. spring.main.allow-bean-definition-overriding=true
     */
    public static void updatePropertiesSpringBoot3(File propertiesFile, int indent, boolean allowBeanDefinitionOverriding) throws Exception {
        // Counts every line read, including comments and blanks, so the warning below gives the
        // file's physical line number.
        int number = 0;
        StringBuilder newContent = new StringBuilder();
        try (FileReader fr = new FileReader(propertiesFile)) {
            try (BufferedReader br = new BufferedReader(fr)) {

                String line;
                // 一次讀入一行，直到讀入null為文件結束
                while ((line = br.readLine()) != null) {
                    number++;
                    // Comment lines that start with "#" and blank lines are copied unchanged; a
                    // comment indented by spaces is still parsed as a key line.
                    if (!line.startsWith("#") && !line.trim().equals("")) {
                        try {
                            // The result is read as the key at index 0 and the value at index 1;
                            // any exception from parsing or indexing is caught below, and the line
                            // is kept unchanged.
                            String[] keyValue = ConfigUtils.getKeyAndValue(line);
                            if (keyValue[0].startsWith(SPRING_BOOT_2_SPRING_REDIS_KEY_PREFIX)) {
                                // Only the prefix is swapped. "spring.redis.host=localhost" gives
                                // the postfix ".host", so the line becomes
                                // "spring.data.redis.host=" followed by the value ConfigUtils
                                // returned at index 1.
                                String keyPostFix = keyValue[0].substring(SPRING_BOOT_2_SPRING_REDIS_KEY_PREFIX.length(), keyValue[0].length());
                                String newKey = SPRING_BOOT_3_SPRING_REDIS_KEY_PREFIX+keyPostFix;
                                // A rewritten line is always rebuilt with a bare "=" between key
                                // and value, whatever separator the original line used.
                                line = newKey + "=" + keyValue[1];
                            }

                        } catch (Exception e) {
                            DevToolLog.log(indent, "[WARNING] file = "+propertiesFile.getAbsolutePath());
                            DevToolLog.log(indent, String.format(">> line %s. 解析異常(不支持 <KEY> = <VALUE> 以外的分隔符), 不進行處理! 請再確認是否需要手動替換參數值", number));
                        }
                    }
                    // Every line, changed or not, ends with the platform line separator, so a file
                    // that used other line endings is written back with this platform's endings.
                    line = line + System.lineSeparator();
                    // 同一行的數據進行處理
                    newContent.append(line);
                }
            }catch(IOException ioexception){
                // Read failures are printed to standard output and rethrown, so the file is never
                // rewritten after a partial read.
                System.out.println("File load fail:"+propertiesFile);
                System.out.println(ioexception.getMessage());
                throw ioexception;
            }catch (Exception exception){
                System.out.println("File replace fail:"+propertiesFile);
                System.out.println(exception.getMessage());
                throw exception;
            }

        }

        if(allowBeanDefinitionOverriding){
            // Appended after all original lines without checking whether the key is already
            // present.
            newContent.append(SPRING_BOOT_3_MAIN_ALLOW_BEAN_DEFINITION_OVERRIDING + System.lineSeparator());
        }

        // The whole file is rewritten from the buffered content only after reading has fully
        // succeeded.
        try (FileWriter fw = new FileWriter(propertiesFile)) {
            fw.write(newContent.toString());
        }

    }

    /**
     * Rewrites the Dockerfile path given by ToolInfoUtils.getDockerfile() line by line, swapping
     * the running and packaging base images for their JDK 21 versions. The new content is written
     * back only after the whole file has been read.
     */
    public static void updateDockerfileJDK21() throws Exception {
        String dockerFilePath = ToolInfoUtils.getDockerfile();
        File dockerFile = new File(dockerFilePath);

        StringBuilder newContent = new StringBuilder();
        try (FileReader fr = new FileReader(dockerFile)) {
            try (BufferedReader br = new BufferedReader(fr)) {

                String line;
                // 一次讀入一行，直到讀入null為文件結束
                while ((line = br.readLine()) != null) {
                    // The check needs an index greater than 0, so a hit after a leading "FROM "
                    // qualifies. The whole line is replaced, and anything after the image on it is
                    // dropped.
                    if(line.indexOf(RUNNING_BASE_IMAGE_PREFIX)>0){
                        line = "FROM " + JDK21_RUNNING_BASE_IMAGE;
                    }

                    // The running-image check runs first, so this test sees the line as the first
                    // check left it.
                    if(line.indexOf(JDK8_PACKAGING_BASE_IMAGE)>0){
                        String fromPostfix = "";
                        // The search runs on a lowercased copy, but the substring is taken from
                        // the original line, so the stage name keeps its case: "FROM
                        // maven:3.5.3-jdk-8 AS builder" keeps " AS builder".
                        int asIndex = line.toLowerCase().indexOf(" as ");
                        if(asIndex>0){
                            fromPostfix = line.substring(asIndex, line.length());
                        }
                        // Extra spaces between FROM and the image are normalised to one; with no "
                        // as " found the postfix stays empty and only the image is replaced.
                        line = "FROM " + JDK21_PACKAGING_BASE_IMAGE + fromPostfix;
                    }

                    line = line + System.lineSeparator();
                    newContent.append(line);
                }
            }catch(IOException ioexception){
                System.out.println("File load fail:"+dockerFile);
                System.out.println(ioexception.getMessage());
                throw ioexception;
            }catch (Exception exception){
                System.out.println("File replace fail:"+dockerFile);
                System.out.println(exception.getMessage());
                throw exception;
            }

        }

        try (FileWriter fw = new FileWriter(dockerFile)) {
            fw.write(newContent.toString());
        }

    }

    /**
     * Runs the packaging-image rewrite on sample FROM lines with different spacing, stage-name
     * case and no stage, printing each result.
     */
    public static void main(String[] args) throws Exception {
        String test1 = "FROM          maven:3.5.3-jdk-8 AS base";
        String test2 = "FROM        maven:3.5.3-jdk-8 AS builder";
        String test3 = "FROM        maven:3.5.3-jdk-8 as builder";
        String test4 = "FROM        maven:3.5.3-jdk-8 as builder";
        String test5 = "FROM        maven:3.5.3-jdk-8";

        fromReplaceTest(test1);
        fromReplaceTest(test2);
        fromReplaceTest(test3);
        fromReplaceTest(test4);
        fromReplaceTest(test5);


    }

    /**
     * Mirrors the packaging branch of updateDockerfileJDK21 on one string and returns the new
     * line, or the input unchanged when the image is not found after position 0.
     */
    public static String fromReplaceTest(String from){

        String result = "";
        if(from.indexOf(JDK8_PACKAGING_BASE_IMAGE)>0){
                String fromPostfix = "";
                int asIndex = from.toLowerCase().indexOf(" as ");
                if(asIndex>0){
                    // Printed so the captured suffix (e.g. " as builder") can be checked before
                    // the final line is printed.
                    fromPostfix = from.substring(asIndex, from.length());
                    System.out.println(fromPostfix);
                }
                result = "FROM " + JDK21_PACKAGING_BASE_IMAGE + fromPostfix;
        }else{
            // A non-matching line is returned and printed as given.
            result = from;
        }

        System.out.println(result);

        return result;
    }

}
