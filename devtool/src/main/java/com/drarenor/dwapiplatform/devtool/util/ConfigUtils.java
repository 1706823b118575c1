/*
 * Builds developProperties.json, a flat "env" list of single-key maps, from the group template in
 * templateProperties.json, then writes those values into platform and application config files.
 * Three builders fill that list in different ways: console prompts per group, values taken from a
 * v4 gateway's properties through a key mapping, or a backup platform.properties plus prompts for
 * what is left. Each builder overwrites developProperties.json. replace reads that file (or a path
 * given by the context), decodes keys and values, and rewrites @key@ placeholders in XML files and
 * key=value lines in properties files. One set of replaced keys is shared across all files, so the
 * file chosen to receive extra keys appends only those no earlier file consumed; export separately
 * creates or tops up an env.json from a template.
 */
package com.drarenor.dwapiplatform.devtool.util;

import com.drarenor.dwapiplatform.devtool.UserActionContext;
import com.drarenor.dwapiplatform.devtool.simplified.DWSimplifiedDevContext;
import com.drarenor.dwapiplatform.devtool.vo.GroupEnv;
import com.drarenor.dwapiplatform.devtool.vo.PropertiesEnv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Scanner;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Every member is static and each method works on files by path, so callers never need an instance
 * and no state is kept between calls.
 */
public class ConfigUtils {

    /**
     * Data key under which replace looks for an IReplaceTargetFileProvider in the
     * UserActionContext; when nothing is stored there, replace falls back to the platform and
     * application config files.
     */
    public final static String KEY_CUSTOM_FILE_PROVIDER = "replaceTargetFileProvider";
    /**
     * Lets a caller choose the files replace rewrites, replacing the default platform and
     * application file sets entirely.
     */
    static public interface IReplaceTargetFileProvider {
        /**
         * Files to rewrite, handled in list order; a name ending in "xml" goes through
         * replaceMapToXml and any other through replaceMapToProperties.
         */
        List<File> getList();
        /**
         * The one file that gets unreplaced keys appended; replace matches it with Objects.equals,
         * which for File compares abstract paths, so it must carry the same path as its entry in
         * getList.
         */
        File getPrimary();
    }

    /**
     * 檔案位置: UD/templateProperties.json
     */
    public static final String templatePropertiesJsonFilePath = ToolInfoUtils.UD + ToolInfoUtils.SR
            + "templateProperties.json";

    /**
     * 檔案位置: UD/developProperties.json
     */
    public static final String developPropertiesJsonFilePath = ToolInfoUtils.UD + ToolInfoUtils.SR
            + "developProperties.json";

    /**
     * 檔案位置: UD/upgradePropertiesMapping.json
     */
    public static final String upgradePropertiesMappingJsonFilePath = ToolInfoUtils.UD + ToolInfoUtils.SR
            + "upgradePropertiesMapping.json";

    /**
     * 任務、資料庫查詢與多租戶功能啟用項目有調整配置時，須修改此變數，確保Tool正常執行。
     */
    private static final String[] ENABLED_PROPS = new String[]{"dbEnabled", "scheduleEnabled", "tenantEnabled"};

    /**
     * 初始化建立參數檔，參數檔位置為: UD/developProperties.json
     * @param context
     * @throws Exception 
     */
    public static void generateDevelopPropertiesJson(UserActionContext context) throws Exception {

        // The same Scanner is passed on through the context to createGroupProps, so the Y/N
        // answers and the value prompts read one console stream in order.
        Scanner scanner = context.getScanner();
        Map<String,Object> templatePropertiesMapRoot = JsonUtils.parseJsonFileToMap(templatePropertiesJsonFilePath);

        // Each group object holds group, description and props; a template without "env" makes the
        // for-each below throw NullPointerException.
        List<Map<String,Object>> templateGroupsEnvs = (List<Map<String,Object>>)templatePropertiesMapRoot.get("env");

        Map<String,Object> resultMapRoot = new HashMap<String,Object>();
        List<Map<String,Object>> resultEnvs = new ArrayList<Map<String,Object>>();
        for(Map<String,Object> templateGroupEnv : templateGroupsEnvs) {
            // createGroupsEnv turns the raw map into PropertiesEnv entries whose deploy flag marks
            // values written as @name@, the ones that get prompted.
            GroupEnv groupEnv = createGroupsEnv(templateGroupEnv);

            String group = groupEnv.getGroup();
            String groupDescription = groupEnv.getDescription();
            List<PropertiesEnv> propsEnv = groupEnv.getProps();

            if("base".equals(group)) {
                // 以 base 為關鍵字建立的群組，不須轉換，直接建立
                List<Map<String,Object>> developEnvs = createGroupProps(context, propsEnv);
                resultEnvs.addAll(developEnvs);
            }else if("default".equals(group)) {
                // 以 default 為關鍵字建立的群組，不建立、不詢問，建立群組屬性預設值
                List<Map<String,Object>> developEnvs = createDefaultGroupProps(propsEnv);
                resultEnvs.addAll(developEnvs);
            }else {
                // 其他為所有服務的額外配置選項，詢問是否需要配置
                String message = String.format("是否配置%s(%s)，Y/N", group, groupDescription);
                System.out.println(message);
                System.out.print(">>>");
                String inputValue = scanner.nextLine();
                // Only Y or y configures the group; any other reply, an empty line included, takes
                // createDefaultProps, which writes default values and sets an ENABLED_PROPS key of
                // the group to "false".
                if(StringUtils.equalsIgnoreCase(inputValue, "Y")) {
                    List<Map<String,Object>> developEnvs = createGroupProps(context, propsEnv);
                    resultEnvs.addAll(developEnvs);
                }else {
                    List<Map<String,Object>> developEnvs = createDefaultProps(propsEnv);
                    resultEnvs.addAll(developEnvs);
                }
            }
        }
        // The root reuses the template's "env" key but now holds single-key maps instead of
        // groups, the shape getEnvMapFromJsonMap reads.
        resultMapRoot.put("env", resultEnvs);

        String resultEnvsJson = JsonUtils.parseMapToJson(resultMapRoot);

        // FileWriter truncates an existing developProperties.json, so earlier answers are
        // replaced, not merged.
        try(FileWriter fw = new FileWriter(developPropertiesJsonFilePath);){
            fw.write(resultEnvsJson);
        }
    }


    /**
     * 取得既有的v4平台並更新開發參數檔
     * 1. 依 upgradePropertiesMapping.json 讀取 v4 參數檔，將舊 key 的值對應到 v5 的新 key
     * 2. 以 v5 參數檔屬性為準，有對應的 v4 值時以 v4 的 value 取代 v5 的預設值
     * @param gatewayPath v4 平台啟動環境(gateway、ccs)的實體路徑
     * @throws Exception 
     */
    public static void upgradeDevelopPropertiesJson(String gatewayPath) throws Exception {

        Map<String,Object> templatePropertiesMapRoot = JsonUtils.parseJsonFileToMap(templatePropertiesJsonFilePath);

        List<Map<String,Object>> templateGroupsEnvs = (List<Map<String,Object>>)templatePropertiesMapRoot.get("env");
        // Built once before the loop: v4 values keyed by their new v5 key, looked up by every
        // group.
        Map<String,Object> upgradePropertiesMappingMap = generateUpgradeProperties(gatewayPath);

        Map<String,Object> resultMapRoot = new HashMap<String,Object>();
        List<Map<String,Object>> resultEnvs = new ArrayList<Map<String,Object>>();
        // Every group is written here, base and default included, without any question; group
        // names are not checked.
        for(Map<String,Object> templateGroupEnv : templateGroupsEnvs) {
            GroupEnv groupEnv = createGroupsEnv(templateGroupEnv);

            List<PropertiesEnv> propsEnv = groupEnv.getProps();
            // The Map overload of createGroupProps: placeholders take their default value, and a
            // v4 value wins when the mapping supplied one.
            List<Map<String,Object>> developEnvs = createGroupProps(upgradePropertiesMappingMap, propsEnv);
            resultEnvs.addAll(developEnvs);
        }
        resultMapRoot.put("env", resultEnvs);

        String resultEnvsJson = JsonUtils.parseMapToJson(resultMapRoot);
        try(FileWriter fw = new FileWriter(developPropertiesJsonFilePath);){
            fw.write(resultEnvsJson);
        }
    }

    /**
     * 維護既有的版本增量包並更新開發參數檔
     * 1. 讀取最新的 v5 參數檔
     * 2. 依參數檔預設值問題或詢問使用者來生成 json
     * 3. 替換開發參數檔內容
     * @param scanner 開發人員輸入 console 的物件 
     * @throws Exception 
     */
    public static void generateDevelopPropertiesJsonAtPatch(Scanner scanner) throws Exception {

        // No Y/N question here either: every group goes through createGroupPropsWithBackupNew,
        // which prompts only for placeholder keys found in neither application.properties nor the
        // backup.
        Map<String,Object> templatePropertiesMapRoot = JsonUtils.parseJsonFileToMap(templatePropertiesJsonFilePath);

        Map<String,Object> resultMapRoot = new HashMap<String,Object>();
        List<Map<String,Object>> resultEnvs = new ArrayList<Map<String,Object>>();
        List<Map<String,Object>> templateGroupsEnvs = (List<Map<String,Object>>)templatePropertiesMapRoot.get("env");
        for(Map<String,Object> templateGroupEnv: templateGroupsEnvs) {
            GroupEnv groupEnv = createGroupsEnv(templateGroupEnv);
            List<PropertiesEnv> propsEnv = groupEnv.getProps();

            // Keys that createGroupPropsWithBackupNew skips are absent from the result, so the
            // rewritten file can hold fewer keys than the template.
            List<Map<String,Object>> developEnvs = createGroupPropsWithBackupNew(scanner, propsEnv);	
            resultEnvs.addAll(developEnvs);
        }
        resultMapRoot.put("env", resultEnvs);

        String resultEnvsJson = JsonUtils.parseMapToJson(resultMapRoot);
        try(FileWriter fw = new FileWriter(developPropertiesJsonFilePath);){
            fw.write(resultEnvsJson);
        }
    }


    /**
     * 匯出 env.json 至目標資料夾；目標不存在時依範本建立並填入產品名稱，已存在時補上範本中缺少的 env 參數
     * @param scanner 開發人員輸入 console 的物件
     * @param destinationFolder 目標資料夾
     * @throws Exception 
     */
    public static void export(Scanner scanner, String destinationFolder) throws Exception {
        // user.dir is the JVM working directory, so the template is looked up relative to where
        // the tool was started.
        String userDir = System.getProperty("user.dir");
        String envTemplateJson = userDir + ToolInfoUtils.SR + "properties" + ToolInfoUtils.SR + "application" + ToolInfoUtils.SR
                + "env.json";
        String destEnvJson = destinationFolder + ToolInfoUtils.SR + "env.json";
        File srcFile = new File(envTemplateJson);
        File destFile = new File(destEnvJson);
        // A missing target is created from the template and filled with the product name; an
        // existing target is only topped up and keeps its own values.
        if (!destFile.exists()) {
            System.out.println("請輸入產品名稱");
            System.out.print(">");
            String appId = scanner.nextLine();
            FileUtils.copyFile(srcFile, destFile);
            // The copy, not the template, is parsed and edited, and the edited map is written back
            // over destFile below.
            Map<String,Object> envMap = JsonUtils.parseJsonFileToMap(destEnvJson);
            Map<String,Object> backend = (Map<String,Object>)envMap.get("backend");
            List<Map<String,Object>> envs = (List<Map<String,Object>>)backend.get("env");
            // Only env entries that already carry an appId key get the typed name; other entries
            // stay as copied.
            for(Map<String,Object> env: envs) {
                if(env.containsKey("appId")) {
                    env.put("appId", appId);
                }
            }

            List<Map<String,Object>> volumes = (List<Map<String,Object>>)backend.get("volume");
            // Every @appId@ in sourcePath and targetPath is replaced, e.g. "/data/@appId@/log"
            // with appId "demo" becomes "/data/demo/log"; volume entries without these keys stay
            // unchanged.
            for(Map<String,Object> volume: volumes) {
                if(volume.containsKey("sourcePath")) {
                    String sourcePath = String.valueOf(volume.get("sourcePath"));
                    sourcePath = sourcePath.replaceAll("@appId@", appId);
                    volume.put("sourcePath", sourcePath);
                }
                if(volume.containsKey("targetPath")) {
                    String targetPath = String.valueOf(volume.get("targetPath"));
                    targetPath = targetPath.replaceAll("@appId@", appId);
                    volume.put("targetPath", targetPath);
                }
            }

            String newJson = JsonUtils.parseMapToJson(envMap);
            try(FileWriter fw = new FileWriter(destFile);){
                fw.write(newJson);
            }
        }else {
            // Both env lists are flattened with convertToMap so keys can be compared no matter
            // which list entry holds them.
            Map<String,Object> sourceEnvMap = JsonUtils.parseJsonFileToMap(envTemplateJson);
            Map<String,Object> sourceBackend = (Map<String,Object>)sourceEnvMap.get("backend");
            List<Map<String,Object>> sourceEnvs = (List<Map<String,Object>>)sourceBackend.get("env");
            Map<String,Object> sourceMap = convertToMap(sourceEnvs);

            Map<String,Object> destEnvMap = JsonUtils.parseJsonFileToMap(destEnvJson);
            Map<String,Object> destBackend = (Map<String,Object>)destEnvMap.get("backend");
            List<Map<String,Object>> destEnvs = (List<Map<String,Object>>)destBackend.get("env");
            Map<String,Object> destMap = convertToMap(destEnvs);
            // Each key missing from the target is appended as its own single-key entry; e.g.
            // template [{a:1},{b:2}] and target [{a:9}] give [{a:9},{b:2}]. Added entries follow
            // HashMap order, not template order.
            Map<String,Object> diffMap = fetchDiffMap(sourceMap, destMap);
            for(Map.Entry<String,Object> diffEntry: diffMap.entrySet()) {
                Map<String,Object> newMap = new HashMap<String,Object>();
                newMap.put(diffEntry.getKey(), diffEntry.getValue());
                destEnvs.add(newMap);
            }
            // The whole target map is written back, so its volume section and other content pass
            // through as parsed.
            String newJson = JsonUtils.parseMapToJson(destEnvMap);
            try(FileWriter fw = new FileWriter(destFile);){
                fw.write(newJson);
            }
        }
    }


    /**
     * 轉換 List<Map<String,Object>> 型態為 Map<String,Object> 類型
     * @param list 
     * @return Map<String,Object> 原始的 List<Map<String,Object>>資料儲存結構為 [{"a": 1}, {"b":"B1"}...]，轉換後儲存的結構為 {"a":1, "b":"B1"...}
     */
    public static Map<String,Object> convertToMap(List<Map<String,Object>> list){
        // Later entries win on a repeated key: [{a:1},{a:2}] gives {a:2}; an entry with several
        // keys contributes all of them, and an empty list gives an empty map.
        Map<String,Object> result = new HashMap<String,Object>();
        for(Map<String,Object> map: list) {
            for(Map.Entry<String, Object> entry: map.entrySet()) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    /**
     * 針對開發對參數(Map<String,Object>物件)，取得 source 有而 dest 沒有的部分
     * @param source
     * @param dest
     * @return 
     */
    public static Map<String,Object> fetchDiffMap(Map<String,Object> source, Map<String,Object> dest){
        // Only key presence is tested: a key in dest with a different value is not reported, and
        // the result carries source's values; an empty source gives an empty map.
        Map<String,Object> result = new HashMap<String,Object>();
        for(Map.Entry<String,Object> sourceEntry : source.entrySet()) {
            if(!dest.containsKey(sourceEntry.getKey())) {
                result.put(sourceEntry.getKey(), sourceEntry.getValue());
            }
        }
        return result;
    }

    /**
     * 替換環境配置檔內容
     * @param context
     * @throws Exception 
     */
    public static void replace(UserActionContext context) throws Exception {
        // The context may point at another parameter file; a null path falls back to
        // UD/developProperties.json.
        String sourceFile = context.getDevelopPropertiesJsonFilePath();
        if(sourceFile == null) {
            sourceFile = ConfigUtils.developPropertiesJsonFilePath;
        }
        // Special Keys Exclude 
        Map<String,Object> developPropertiesJsonMap = JsonUtils.parseJsonFileToMap(sourceFile);
        // Keys arrive decoded (underscores to dots, DH to dashes) and values with @space@ turned
        // into spaces, matching how keys appear in the target files.
        Map<String,Object> developPropertiesJsonEnvMap = getEnvMapFromJsonMap(developPropertiesJsonMap);
        // This set is shared by every file below. Seeding jvmArgs makes it count as already
        // replaced, so no appended block ever writes a jvmArgs line.
        Set<String> replacedKeys = new HashSet<String>();
        replacedKeys.add("jvmArgs");

        // When the context carries a provider, only its files are rewritten and the default
        // platform and application sets are skipped.
        IReplaceTargetFileProvider targetFileProvider = context.getData(KEY_CUSTOM_FILE_PROVIDER);
        if(targetFileProvider == null){
            // 列舉出平台(UD\platform\conf)的參數檔，並替換為開發人員設定的設定參數
            List<File> platformFiles = getPlatformFile(ToolInfoUtils.UD);
            for(File platformFile: platformFiles) {
                if(platformFile.getPath().endsWith("xml")) {
                    replaceMapToXml(developPropertiesJsonEnvMap, platformFile, replacedKeys);
                }else {
                    replaceMapToProperties(developPropertiesJsonEnvMap, platformFile, replacedKeys, false);
                }
            }
            // 列舉出應用(UD\application\conf)的參數檔，並替換為開發人員設定的設定參數
            List<File> applicationPropertiesFiles = getApplicationFile(ToolInfoUtils.UD);
            for(File applicationPropertiesFile: applicationPropertiesFiles) {
                // Only application.properties appends missing keys. It comes first in
                // getApplicationFile's list, so at that point replacedKeys holds keys matched in
                // the platform files and in application.properties itself, but not those matched
                // later in module.properties files.
                if(applicationPropertiesFile.getPath().endsWith("application.properties")) {
                    replaceMapToProperties(developPropertiesJsonEnvMap, applicationPropertiesFile, replacedKeys, true);
                }else {
                    replaceMapToProperties(developPropertiesJsonEnvMap, applicationPropertiesFile, replacedKeys, false);
                }
            }
        } else {
            // Because replacedKeys grows file by file, the primary file appends only keys not
            // matched in files handled before it; placing it last lets it see every match.
            List<File> targetFileList = targetFileProvider.getList();
            File primaryFile = targetFileProvider.getPrimary();

            for(File targetFile : targetFileList) {
                if(targetFile.getName().endsWith("xml")) {
                    replaceMapToXml(developPropertiesJsonEnvMap, targetFile, replacedKeys);
                }else {
                    // A null primary, or one not found in the list, means no file gets keys
                    // appended.
                    Boolean appendIfNotFound = Objects.equals(primaryFile, targetFile);
                    replaceMapToProperties(developPropertiesJsonEnvMap, targetFile, replacedKeys, appendIfNotFound);
                }
            }
        }
    }

     /**
     * 從 developProperties.json 的內容取出環境配置參數，並還原特殊字符與空白鍵
     * @param targetMap developPropertiesJson.json的內容 
     * @return developPropertiesJson.json的環境配置參數內容
     */
    public static Map<String,Object> getEnvMapFromJsonMap(Map<String,Object> targetMap){
        Map<String,Object> result = new HashMap<String,Object>();
        // A parameter file without "env" makes the for-each below throw NullPointerException.
        List<Map<String,Object>> envs = (List<Map<String,Object>>)targetMap.get("env");

        for(Map<String,Object> env: envs) {
            for(Map.Entry<String, Object> entry: env.entrySet()) {
                String key = entry.getKey();
                // The underscore pattern is a literal character, e.g. "spring_redis_host" becomes
                // "spring.redis.host"; every "DH" in the key becomes "-", e.g. "appDHname" becomes
                // "app-name".
                key = key.replaceAll("_", ".").replace("DH", "-");
                // String.valueOf turns a null JSON value into the text "null" and numbers or
                // booleans into their text form.
                String value = String.valueOf(entry.getValue());
                // e.g. "-Xms1g@space@-Xmx2g" becomes "-Xms1g -Xmx2g".
                value = value.replace("@space@", " ");
                // Two encoded keys that decode alike, such as "a_b" and "a.b", collapse into one;
                // the later one read wins.
                result.put(key, value);
            }
        }
        return result;
    }

    /**
     * 取得platform.properties以及log4j2.xml參數檔文件
     * @param userDir 當前的執行路徑
     * @return List<File> 平台的參數檔文件列表
     */
    public static List<File> getPlatformFile(String userDir){
        List<File> result = new ArrayList<File>();
        // Both paths come from ToolInfoUtils.getPlatformPath() and are listed without an existence
        // check.
        String platfomrPropertiesPath = ToolInfoUtils.getPlatformPath() + ToolInfoUtils.SR + "conf" + ToolInfoUtils.SR + "platform.properties";
        File platformPropertiesFile = new File(platfomrPropertiesPath);
        // A missing file makes FileReader fail in the outer try-with-resources of the replace
        // methods, outside their inner catch blocks, so the error propagates without the log
        // lines.
        result.add(platformPropertiesFile);

        String platfomrLog4JPath = ToolInfoUtils.getPlatformPath() + ToolInfoUtils.SR + "conf" + ToolInfoUtils.SR + "log4j2.xml";
        File platfomrLog4JFile = new File(platfomrLog4JPath);
        result.add(platfomrLog4JFile);

        return result;
    }

    /**
     * 取得application.properties以及所有的application模块参数檔文件
     * @param userDir 當前的執行路徑
     * @return List<File> application与模块的参数檔文件列表
     */
    public static List<File> getApplicationFile(String userDir){
        List<File> result = new ArrayList<File>();

        // application.properties is added first and without an existence check; replace decides on
        // appending by this file's name, so a missing file fails when it is opened.
        String applicationConfPropertiesPath = ToolInfoUtils.getApplicationPath() + ToolInfoUtils.SR + "conf" + ToolInfoUtils.SR + "application.properties";
        File applicationConfPropertiesFile = new File(applicationConfPropertiesPath);
        result.add(applicationConfPropertiesFile);

        String applicationModulePath = ToolInfoUtils.getApplicationPath() + ToolInfoUtils.SR + "module";
        File applicationModulePathFile = new File(applicationModulePath);
        // listFiles returns null when the path is not a directory or cannot be read.
        File[] applicationModuleFiles = applicationModulePathFile.listFiles();
        // 模組資料夾不存在時沒有模組參數檔
        if(applicationModuleFiles == null) {
            return result;
        }
        // Each entry under module is treated as a module folder; entries without
        // conf/module.properties, plain files included, are dropped by the exists check. listFiles
        // gives no guaranteed order.
        for(File applicationModuleFile: applicationModuleFiles) {
            String moduleConfPropertiesPath = applicationModuleFile.getPath() + ToolInfoUtils.SR + "conf" + ToolInfoUtils.SR + "module.properties";
            File moduleConfPropertiesPathFile = new File(moduleConfPropertiesPath);
            if(moduleConfPropertiesPathFile.exists()) {
                result.add(moduleConfPropertiesPathFile);
            }
        }

        return result;
    }

    /**
     * 替換xml參數文件內的環境配置設定屬性
     * @param env 開發人員的環境配置設定屬性
     * @param targetFile 目標資料夾底下的環境配置檔
     */
    public static void replaceMapToXml(Map<String,Object> env, File targetFile, Set<String> replacedKeys) throws Exception {
        // The whole new content is buffered and written only after the reader is closed, since
        // opening FileWriter on the same file truncates it.
        StringBuilder newContent = new StringBuilder();
        String line;
        try(FileReader fr = new FileReader(targetFile);){
            try(BufferedReader br = new BufferedReader(fr);){
                // readLine strips line terminators, so a line's text is all that is matched.
                while((line = br.readLine()) != null) {
                    for(Map.Entry<String, Object> replaceEntry: env.entrySet()) {

                        // 生成需要替換的 @key@
                        String replaceKey = "@" + replaceEntry.getKey() + "@";
                        // value
                        String replaceValue = String.valueOf(replaceEntry.getValue());

                        // 替換
                        String regularExpression = ".*" + replaceKey + ".*";
                        // The line must contain @key@. Every env entry is tried on each line, so
                        // one line can take several substitutions. The key is matched as a regular
                        // expression; the value is put in literally.
                        if(line.matches(regularExpression)) {
                            replacedKeys.add(replaceEntry.getKey());
                            line = line.replace(replaceKey, replaceValue);
                        }
                    }
                    // Each line gets System.lineSeparator(), so the output uses the platform's
                    // separator and ends with one even if the original file did not.
                    line = line + System.lineSeparator();
                    newContent.append(line);
                }
            }catch(IOException ioException) {
                System.out.println("File load fail:" + targetFile);
                System.out.println(ioException.getMessage());
                throw ioException;
            }catch(Exception exception) {
                System.out.println("File replace fail:" + targetFile);
                System.out.println(exception.getMessage());
                throw exception;
            }
        }
        // 檔案寫入
        try(FileWriter fw = new FileWriter(targetFile);){
            fw.write(newContent.toString());
        }
    }

    /**
     * 替換properties參數文件內的環境配置設定屬性
     * @param env 開發人員的環境配置設定屬性
     * @param targetFile 目標資料夾底下的環境配置檔
     * @param replacedKeys 已被替換的key集合
     * @param supplyKeys 是否補上未被替換的key
     */
    public static void replaceMapToProperties(Map<String, Object> env, File targetFile, Set<String> replacedKeys, boolean supplyKeys) throws Exception {
        
        StringBuilder newContent = new StringBuilder();
        // Counts physical lines from 1 and is used only in the warning text.
        int number = 0;

        // 開始需要替換的參數的全域參數文件讀取
        try(FileReader fr = new FileReader(targetFile);){
            
            String line;
            // 逐行讀取
            try(BufferedReader br = new BufferedReader(fr);){
                while((line = br.readLine()) != null) {
                    number++;
                    // Lines starting with "#" and blank lines pass through unchanged; an indented
                    // "#" or a "!" comment goes on to key parsing.
                    if(line.startsWith("#") || line.trim().equals("")) {
                        // 註解行使用系統原始輸出
                    }else {

                        // getPrefixKey keeps the text before the first "=" untrimmed, so "a = b"
                        // yields "a " and matches no env key, leaving the line as it is. A line
                        // without "=" throws and lands in the catch below.
                        try{
                            // 取出被讀取的properties檔案行之前綴key
                            String prefixKey = getPrefixKey(line);
                            // 逐行取出開發人員的環境配置設定屬性行的key
                            for(Map.Entry<String, Object> envEntry: env.entrySet()) {
                                String envKey = envEntry.getKey();
                                String envValue = String.valueOf(envEntry.getValue());
                                // Exact match only; a match rewrites the whole line to key=value,
                                // dropping the old value and any spacing around "=".
                                if(prefixKey.equals(envKey)) {
                                    replacedKeys.add(prefixKey);
                                    // 恒等於判斷目標參數檔讀進來的key 是否跟 也已經配置過的key有衝突
                                    line = prefixKey + "=" + envValue;
                                }
                            }

                        }catch(Exception e) {
                            // Only a warning: the line is kept verbatim and processing of the file
                            // goes on.
                            System.out.println("[WARNING] file = " + targetFile.getAbsolutePath());
                            System.out.println(String.format(">> line %s. 解析異常(不支持 <KEY> = <VALUE> 以外的分隔符), 不進行處理! 請再確認是否需要手動替換參數值", number));
                        }
                    }

                    // 换行符
                    line = line + System.lineSeparator();

                    // 檔案内容
                    newContent.append(line);
                }
            }catch(IOException ioException) {
                System.out.println("File load fail:" + targetFile);
                System.out.println(ioException.getMessage());
                throw ioException;
            }catch(Exception exception) {
                System.out.println("File replace fail:" + targetFile);
                System.out.println(exception.getMessage());
                throw exception;
            }

            // supplyKeys 判斷是否有遺漏的設定，取代完資料後，又沒有找到匹配property的配置參數
            if(supplyKeys) {
                // Appended after all existing lines in HashMap order. Keys replaced in this file
                // or in any file handled earlier in the same run are skipped; appended keys are
                // not added to the set.
                for(Map.Entry<String, Object> envEntry: env.entrySet()) {
                    String envKey = envEntry.getKey();
                    String envValue = String.valueOf(envEntry.getValue());
                    if(!replacedKeys.contains(envKey)) {
                        line = envKey + "=" + envValue + System.lineSeparator();
                        newContent.append(line);
                    }
                }
            }
        }

        // 檔案寫入
        try(FileWriter fw = new FileWriter(targetFile);){
            fw.write(newContent.toString());
        }
    }

    /**
     * 建立GroupEnv物件
     * @param data 資料
     * @return
     */
    public static GroupEnv createGroupsEnv(Map<String,Object> data) {
        // The props list is attached before it is filled; it is the same list object, so the
        // entries added below end up in the result.
        GroupEnv result = new GroupEnv();
        List<PropertiesEnv> props = new ArrayList<PropertiesEnv>();
        result.setGroup((String)data.get("group"));
        result.setDescription((String)data.get("description"));
        result.setProps(props);
        // A group without "props" becomes an empty group and adds nothing to the output.
        List<Map<String,Object>> srcProps = (List<Map<String,Object>>)data.getOrDefault("props", new ArrayList<Map<String,Object>>());
        for(Map<String,Object> srcProp: srcProps) {
            PropertiesEnv prop = getPropertiesEnv(srcProp);
            props.add(prop);
        }
        return result;
    }

    /**
     * 從來源資料中取出屬性資料
     * @param data
     * @return PropertiesEnv
     */
    public static PropertiesEnv getPropertiesEnv(Map<String,Object> data) {

        PropertiesEnv result = new PropertiesEnv();

        String descriptionKey = "description";
        String defaultValueKey = "defaultValue";
        String propertyKey = null;

        result.setDescription((String)data.get(descriptionKey) );
        result.setDefaultValue((String)data.get(defaultValueKey));

        // 參數key應該只有一個，其他為descriptionKey及defaultValueKey
        String[] dataKeys = data.keySet().toArray(new String[data.keySet().size()]);
        for(int i = 0; i < dataKeys.length; i++) {
            if(dataKeys[i].equals(descriptionKey) || dataKeys[i].equals(defaultValueKey)) {
                continue;
            }else {
                propertyKey = dataKeys[i];
                break;
            }
        }
        result.setKey(propertyKey);

        // 參數設定的數值
        String properyValue = String.valueOf(data.get(propertyKey));
        result.setValue(properyValue);
        // Deploy means the whole value is wrapped in @ with at least one character between, e.g.
        // "@dbUrl@" is deploy, while "localhost" and "@@" are not.
        if(properyValue.matches("^@.+@$")) {
            result.setDeploy(true);
        }else {
            result.setDeploy(false);
        }
        return result;
    }

    /**
     * 取出被讀取的properties檔案行之等號前綴key
     * @param line 被讀取的properties檔案一行的資料
     * @return
     */
    public static String getPrefixKey(String line) {
        // e.g. "a=b=c" gives "a"; with no "=", indexOf is -1 and substring(0, -1) throws
        // StringIndexOutOfBoundsException, which replaceMapToProperties catches per line.
        int indexFirstEqual = line.indexOf("=");
        return line.substring(0, indexFirstEqual);
    }

    /**
     * 取出被讀取的properties檔案行之等號前綴的Key及Value資料，index 0: Key, index 1: Value
     * @param line
     * @return
     */
    public static String[] getKeyAndValue(String line) {
        // Splits at the first "=" only, e.g. "a=b=c" gives ["a", "b=c"] and "a=" gives ["a", ""];
        // a line without "=" throws StringIndexOutOfBoundsException.
        String[] result = new String[2];
        int indexFirstEqual = line.indexOf("=");
        result[0] = line.substring(0, indexFirstEqual);
        result[1] = line.substring(indexFirstEqual+1, line.length());
        return result;
    }

    /**
     * 執行參數調整
     * @param propsEnv 屬性清單
     */
    private static void setPropEnabled(List<PropertiesEnv> propsEnv) {
        // Only the first entry whose key is in ENABLED_PROPS is changed before returning. The
        // PropertiesEnv object itself is modified, so callers then read "true" back from it.
        Set<String> mySet = new HashSet<>(Arrays.asList(ENABLED_PROPS));
        for (PropertiesEnv prop: propsEnv){
            if(mySet.contains(prop.getKey())){
                prop.setValue("true");
                return;
            }
        }
    }

    /**
     * 執行參數調整
     * @param propsEnv 屬性清單
     */
    private static void setPropDisabled(List<PropertiesEnv> propsEnv) {
        // Same as setPropEnabled but writes "false", again on the first matching entry only.
        Set<String> mySet = new HashSet<>(Arrays.asList(ENABLED_PROPS));
        for (PropertiesEnv prop: propsEnv){
            if(mySet.contains(prop.getKey())){
                prop.setValue("false");
                return;
            }
        }
    }

    /**
     * 建立群組屬性，不詢問、使用屬性預設值
     * @param propsEnv 群組屬性
     * @return 建立後屬性詳細資料
     */
    private static List<Map<String,Object>> createDefaultProps(List<PropertiesEnv> propsEnv) throws Exception {

        Set<String> mySet = new HashSet<>(Arrays.asList(ENABLED_PROPS));

        List<Map<String,Object>> result = new ArrayList<Map<String,Object>>();
        for(PropertiesEnv propEnv : propsEnv) {

            String key = propEnv.getKey();
            // Starts empty, so a blank or missing default yields "" rather than the template
            // value; this differs from createDefaultGroupProps.
            String value = "";

            if(StringUtils.isNotBlank(propEnv.getDefaultValue())){
                value = String.valueOf(propEnv.getDefaultValue());
            }

            // setPropDisabled sets the first ENABLED_PROPS entry of the group to "false" and the
            // value is read back from this entry; for a group with one such key, e.g. dbEnabled,
            // the output is "false" whatever its default was.
            if(mySet.contains(propEnv.getKey())){
                setPropDisabled(propsEnv);
                value = String.valueOf(propEnv.getValue());
            }

            // 建立屬性，並加入記憶體物件
            Map<String,Object> propertyMap = new HashMap<String,Object>();
            propertyMap.put(key, value);
            result.add(propertyMap);
        }
        return result;
    }

    /**
     * 建立群組屬性，不詢問、使用屬性值
     * @param propsEnv 群組屬性
     * @return 建立後屬性詳細資料
     */
    private static List<Map<String,Object>> createDefaultGroupProps(List<PropertiesEnv> propsEnv) throws Exception {
        // Used for the "default" group: template values are copied as they are, @name@
        // placeholders included; defaultValue is not consulted and ENABLED_PROPS keys are not
        // changed.
        List<Map<String,Object>> result = new ArrayList<Map<String,Object>>();
        for(PropertiesEnv propEnv : propsEnv) {
            String key = propEnv.getKey();
            String value = String.valueOf(propEnv.getValue());
            // 建立屬性，並加入記憶體物件
            Map<String,Object> propertyMap = new HashMap<String,Object>();
            propertyMap.put(key, value);
            result.add(propertyMap);
        }
        return result;
    }


    /**
     * 建立群組屬性，提示開發人員輸入屬性值
     * @param propsEnv 群組屬性
     * @return 建立後屬性詳細資料
     * @throws Exception 
     */
    private static List<Map<String, Object>> createGroupProps(UserActionContext context, List<PropertiesEnv> propsEnv) throws Exception {

        Scanner scanner = context.getScanner();

        Set<String> mySet = new HashSet<>(Arrays.asList(ENABLED_PROPS));

        List<Map<String,Object>> result = new ArrayList<Map<String,Object>>();
        for(PropertiesEnv propEnv : propsEnv) {

            String key = propEnv.getKey();
            // Entries that are not deploy keep their template value with no prompt.
            String value = String.valueOf(propEnv.getValue());
            if(propEnv.isDeploy()) {

                String description = propEnv.getDescription();
                String descriptionMessage = description;
                // A blank description is replaced by the key itself in the prompt.
                if(StringUtils.isBlank(description)) {
                    descriptionMessage = key;
                }

                String defaultValue = propEnv.getDefaultValue();
                String defaultValueMessage = defaultValue;
                if(StringUtils.isBlank(defaultValue)) {
                    // For appId with a blank default, the app id from the simplified dev context,
                    // when one exists, becomes the default shown and used.
                    if("appId".equals(key) && DWSimplifiedDevContext.getDevContext(context) != null){
                        DWSimplifiedDevContext devContext = DWSimplifiedDevContext.getDevContext(context);
                        defaultValueMessage = devContext.getAppId();
                        defaultValue = defaultValueMessage;
                    }else {
                        // The prompt shows "空白" while the stored default is the empty string.
                        defaultValueMessage = "空白";
                        defaultValue = "";
                    }
                }

                // 顯示內容
                String message = String.format("請輸入%s(%s)，不輸入，預設值為:%s", key, descriptionMessage, defaultValueMessage);
                System.out.println(message);
                System.out.print(">>>");

                // 取開發者輸入的值
                String inputValue = scanner.nextLine();

                // Blank or whitespace-only input takes the default; other input is stored as
                // typed, untrimmed.
                if(StringUtils.isBlank(inputValue)) {
                    value = defaultValue;
                }else {
                    value = inputValue;
                }
            }

            // setPropEnabled sets the first ENABLED_PROPS entry of the group to "true" and the
            // value is read back from this entry; for a group with one such key, e.g.
            // scheduleEnabled, "true" overrides whatever was typed.
            if(mySet.contains(propEnv.getKey())){
                setPropEnabled(propsEnv);
                value = String.valueOf(propEnv.getValue());
            }

            // 建立屬性，並加入進記憶體物件
            Map<String,Object> propertyMap = new HashMap<String,Object>();
            propertyMap.put(key, value);
            result.add(propertyMap);
        }
        return result;
    }


    /**
     * 產生群組屬性
     * 收集v4 屬性檔檔案的屬性(僅符合v5 的參數檔會收集)
     * @param upgradeMap: v4 屬性
     * @param propsEnv: v5 屬性(最新版) 
     * @return
     */
    private static List<Map<String,Object>> createGroupProps(Map<String, Object> upgradeMap, List<PropertiesEnv> propsEnv) {

        List<Map<String,Object>> result = new ArrayList<Map<String,Object>>();
        for(PropertiesEnv propEnv : propsEnv) {
            String key = propEnv.getKey();
            String value = String.valueOf(propEnv.getValue());
            // A placeholder is replaced by its default, or "", so @name@ text reaches the JSON
            // only when a non-deploy value contains it.
            if(propEnv.isDeploy()) {
                String defaultValue = propEnv.getDefaultValue();
                if(StringUtils.isBlank(defaultValue)) {
                    defaultValue = "";
                }
                value = defaultValue;
            }
            // A v4 value wins over both template value and default, non-deploy keys included; e.g.
            // "@dbUrl@" with an empty default gives "" without a mapping, or the v4 value when one
            // was found.
            if(upgradeMap.containsKey(key)) {
                value = String.valueOf(upgradeMap.get(key));
            }
            // 加入記憶體物件
            Map<String,Object> propertyMap = new HashMap<String,Object>();
            propertyMap.put(key, value);
            result.add(propertyMap);
        }
        return result;
    }

    /**
     * 依 v4 的平台參數檔產生 v5 新的參數檔集合
     * @param gatewayPath: v4 Gateway 的啟動路徑
     * @throws Exception 
     */
    private static Map<String, Object> generateUpgradeProperties(String gatewayPath) throws Exception {
        Map<String,Object> result = new HashMap<String,Object>();

        // Root keys are v4 properties file names; each value is a list of {old, new} key pairs.
        Map<String,Object> upgradePropertiesMappingMap = JsonUtils.parseJsonFileToMap(upgradePropertiesMappingJsonFilePath);

        for(Map.Entry<String, Object> mappingEntry: upgradePropertiesMappingMap.entrySet()) {
            // key為 v4 的properties檔名稱
            String propertiesFileName = mappingEntry.getKey();
            // 讀取資料夾下的properties檔案
            Properties props = PropertiesUtils.getProperties(gatewayPath + ToolInfoUtils.SR + "WebContent" + ToolInfoUtils.SR + "WEB-INF" + ToolInfoUtils.SR + "properties", propertiesFileName);
            // A null result means that file could not be read, so all of its mappings are skipped.
            if(props == null) {
                continue;
            }
            List<Map<String,Object>> keyInfos = (List<Map<String,Object>>)mappingEntry.getValue();
            for(Map<String,Object> keyInfo: keyInfos) {
                String oldKey = String.valueOf(keyInfo.get("old"));
                String newKey = String.valueOf(keyInfo.get("new"));
                String oldValue = props.getProperty(oldKey);
                // An old key missing from the v4 file is skipped, so the new key keeps its
                // template value. If two mappings give the same new key, the later one found in
                // iteration order overwrites the earlier.
                if(oldValue != null) {
                    result.put(newKey, oldValue);
                }
            }
        }

        return result;
    }

    /**
     * 維護既有的版本增量包更新開發參數檔，收集 v5 dev 平台備份已有的配置
     * @param scanner: 開發人員輸入的 console 物件
     * @param propsEnv: v5 屬性集合
     * @return
     * @throws Exception 
     */
    private static List<Map<String,Object>> createGroupPropsWithBackupNew(Scanner scanner, List<PropertiesEnv> propsEnv) throws Exception {

        // V5 應用 dev 已有的配置
        String applicationConfPropertiesPath = ToolInfoUtils.getApplicationPath() + ToolInfoUtils.SR + "conf";
        // Either Properties may be null; both are checked before use below.
        Properties applicationConfProperties = PropertiesUtils.getProperties(applicationConfPropertiesPath,"application.properties");

        // v5 平台 dev 備份的 properties 資料檔
        String backupPlatformPropertiesPath = ToolInfoUtils.getBackupPath() + ToolInfoUtils.SR + "platform" + ToolInfoUtils.SR + "conf";
        Properties backupPlatformProperties = PropertiesUtils.getProperties(backupPlatformPropertiesPath,"platform.properties");

        List<Map<String,Object>> result = new ArrayList<Map<String,Object>>();
        for(PropertiesEnv propEnv : propsEnv) {
            String key = propEnv.getKey();

            // logLevel and logFileReservedDay are never written by this path.
            if(StringUtils.equals("logLevel", key) || StringUtils.equals("logFileReservedDay", key)) {
                continue;
            }

            // Keys already set in application.properties are left out of the result, so they are
            // not written again. The files hold the keys decoded, as getEnvMapFromJsonMap decodes
            // them (spring_redis_host is spring.redis.host); the JSON keeps the encoded key.
            String propertiesKey = key.replaceAll("_", ".").replace("DH", "-");
            if(applicationConfProperties != null && applicationConfProperties.containsKey(propertiesKey)) {
                continue;
            }

            String value = String.valueOf(propEnv.getValue());

            // 從備份的平台 properties 取得對應的 key 的 value，若無則進行以下判斷
            if(backupPlatformProperties != null && backupPlatformProperties.containsKey(propertiesKey)) {
                value = backupPlatformProperties.getProperty(propertiesKey);
            }else {
                // Extend Properties
                // 如果屬性有要求匹配( 屬性表示前後為 @@ )，直接提示開發人員輸入屬性值
                if(propEnv.isDeploy()) {
                    String description = propEnv.getDescription();
                    String descriptionMessage = description;
                    if(StringUtils.isBlank(description)) {
                        descriptionMessage = key;
                    }
                    String defaultValue = propEnv.getDefaultValue();
                    String defaultValueMessage = defaultValue;
                    if(StringUtils.isBlank(defaultValue)) {
                        defaultValueMessage = "空白";
                        defaultValue = "";
                    }
                    // 顯示內容
                    String message = String.format("請輸入%s(%s)，不輸入，預設值為:%s", key, descriptionMessage, defaultValueMessage);
                    System.out.println(message);
                    System.out.print(">>>");
                    // 取得開發者輸入的值
                    String inputValue = scanner.nextLine();
                    // Blank or whitespace-only input takes the default; other input is kept
                    // untrimmed.
                    if(StringUtils.isBlank(inputValue)) {
                        value = defaultValue;
                    }else {
                        value = inputValue;
                    }
                }
            }

            Map<String,Object> propertyMap = new HashMap<String,Object>();
            propertyMap.put(key, value);
            result.add(propertyMap);
        }
        return result;
    }



    /**
     * Standalone check that prints the split of a sample line and a renamed key; it reads and
     * writes no files.
     */
    public static void main(String[] args) throws Exception {

        // test for getKeyAndValue
        String line = "spring.redis.url=10.40.41.22";
        String[] split = getKeyAndValue(line);
        System.out.println(split[0]);
        System.out.println(split[1]);

        String oldKeyPrefix = "spring.redis";
        String newKeyPrefix = "spring.data.redis";
        if(split[0].startsWith(oldKeyPrefix)) {
            // Keeps what follows the old prefix, e.g. key "spring.redis.url" gives ".url", which
            // then becomes "spring.data.redis.url".
            String keyPostfix = split[0].substring(oldKeyPrefix.length(), split[0].length());
            System.out.println(keyPostfix);
            String newKey = newKeyPrefix + keyPostfix;
            System.out.println(newKey);
        }
    }

}
