package com.drarenor.dwapiplatform.devtool.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 变数工具档，网址工具档，预设值等方法
 */
public class ToolInfoUtils {

    public static List<String> version = new ArrayList<String>();
    public static List<String> date = new ArrayList<String>();
    public static final String UD = System.getProperty("user.dir");//工具根目录
    public static final String LS = System.getProperty("line.separator");
    public static final String SR = File.separator;
    public static Properties properties = null;

    static {
        initVersionInfo();
        initProperties();
    }

    public static void initVersionInfo() {
        File versionInfoFile = new File(UD + SR + "version.info");
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader read = null;
        try {
            // Read as UTF-8. Each line is "version<TAB>date". A line with no tab throws inside the
            // loop, and the lists keep only the lines read before it.
            isr = new InputStreamReader(new FileInputStream(versionInfoFile), "UTF-8");
            read = new BufferedReader(isr);
            String line;
            while ((line = read.readLine()) != null) {
                String[] versionInfoSplit = line.split("\t");
                // version and date stay parallel: the same index gives a version and its date.
                version.add(versionInfoSplit[0]);
                date.add(versionInfoSplit[1]);
            }
        } catch (Exception e) {
            System.out.println("取得版本資訊錯誤!" + "錯誤訊息=" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    System.out.println("取得版本資訊錯誤!" + "錯誤訊息=" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    public static void initProperties() {
        // On failure, properties stays null and getProperty then throws NullPointerException.
        try {
            properties = PropertiesUtils.getProperties(UD,"tool.properties");
        } catch (Exception e) {
            System.out.println("取得工具配置檔錯誤!" + "錯誤訊息=" + e.getMessage());
            e.printStackTrace();
        }
    }

    public static List<String> getVersions() {
        return version;
    }

    public static List<String> getDates() {
        return date;
    }

    /**
     * The last line of version.info counts as the latest version; an empty list throws
     * IndexOutOfBoundsException.
     */
    public static String getLastetVersion() {
        return version.get(version.size() - 1);
    }

    /**
     * Returns the date of the first exact, case-sensitive match, or null when the version is
     * absent.
     */
    public static String getDateByVersion(String targetVersion) {
        String result = null;
        int resultIndex = -1;
        for (int i = 0; i < version.size(); i++) {
            if (version.get(i).equals(targetVersion)) {
                resultIndex = i;
                break;
            }
        }
        if (resultIndex != -1) {
            result = date.get(resultIndex);
        }
        return result;
    }

    /**
     * The root is the parent of user.dir, e.g. user.dir /a/x_1/tool gives /a/x_1; all the paths
     * below are built from it.
     */
    public static String getRootPath() {
        File userDirFile = new File(UD);
        File rootFile = userDirFile.getParentFile();
        return rootFile.getPath();
    }

    public static String getIdeaPath() {
        return getRootPath() + SR + ".idea";
    }

    public static String getDevelopPath() {
        return getRootPath() + SR + "develop";
    }

    public static String getIdePath() {
        return getDevelopPath() + SR + "ide";
    }

    public static String getModulePath() {
        return getDevelopPath() + SR + "module";
    }

    public static String getRunningPath() {
        return getRootPath() + SR + "running";
    }

    public static String getAppBackendPath() {
        return getRunningPath() + SR + "app_backend";
    }

    public static String getPlatformPath() {
        return getAppBackendPath() + SR + "platform";
    }

    public static String getApplicationPath() {
        return getAppBackendPath() + SR + "application";
    }

    public static String getBackupPath() {
        return getRootPath() + SR + "backup";
    }

    public static String getDownloadPath() {
        return getRootPath() + SR + "download";
    }

    /**
     * Unlike the other paths, this sits under user.dir, not the root.
     */
    public static String getSQLPath() {
        File sqlFile = new File(UD + SR + "sql");
        return sqlFile.getPath();
    }

    public static String getProperty(String key){
        return properties.getProperty(key);
    }

    public static String getNexusIp() {
        return getProperty("nexusIp");
    }

    public static String getNexusRunningPackage() {
        // Concatenated with no separator, so the property values must carry their own; a missing
        // key shows up as the text "null".
        return getNexusIp() + getProperty("nexusRunningPackage");
    }

    public static String getNexusIde() {
        return getNexusIp() + getProperty("nexusIde");
    }
    
    /**
     * Text before the first '_' in the root folder name, e.g. "x_1" gives "x"; with no '_' the
     * whole name is returned.
     */
    public static String getProductName() {
        File rootPathFile = new File(getRootPath());
        String rootFileName = rootPathFile.getName();
        String prodName = rootFileName.split("_")[0];
        return prodName;
    }

}
