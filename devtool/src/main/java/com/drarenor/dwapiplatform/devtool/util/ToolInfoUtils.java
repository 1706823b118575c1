/*
 * Loads the tool's version history from version.info and its settings from tool.properties in the
 * working directory, once, in the static initializer. It also derives the project's folder paths
 * from that directory. The parent of the working directory is treated as the project root, and the
 * path getters build on getRootPath with the platform separator. version and date are parallel
 * lists: date at index i belongs to version at index i. Load failures are printed rather than
 * thrown, so the lists may stay empty and properties may stay null.
 */
package com.drarenor.dwapiplatform.devtool.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ToolInfoUtils {
	//版本
	public static List<String> version = new ArrayList<String>();
	//日期
	public static List<String> date = new ArrayList<String>();
	//系統目錄
	public static final String UD = System.getProperty("user.dir");
	//系統換行符號
	public static final String LS = System.getProperty("line.separator");
	//系統符號(windows和linux不一樣)
	public static final String SR = File.separator;
	//tool.properties對應的Properties物件
	public static Properties properties = null;

	public static String FOLDER_NAME_MODULAR_DEV_TEMPLATE;

	//初始化版本資訊與工具配置
	static{
		// Runs on first use of the class. A failure in initVersionInfo does not stop
		// initProperties.
		initVersionInfo();
		initProperties();
		FOLDER_NAME_MODULAR_DEV_TEMPLATE = "modular-dev-template";
	}

	public static void initVersionInfo(){
		// For example, a working directory of /opt/p/tool gives /opt/p/tool/version.info.
		File versionInfoFile = new File(UD + SR + "version.info");
        InputStream is = null;
		InputStreamReader isr = null;
        BufferedReader read = null;
        try {
        	is = new FileInputStream(versionInfoFile);
        	// Decoded as UTF-8 whatever the platform default encoding is.
        	isr = new InputStreamReader(is, "UTF-8");
            read = new BufferedReader(isr);
            String line = null;
            while ((line = read.readLine()) != null) {
                // Each line is "version<TAB>date". A line without a tab, such as a blank line, is
                // skipped, so both lists stay the same length.
                String[] versionInfoSplit = line.split("\t");
                // Fields after the second are ignored. For example, "1.2\tx\ty" adds version 1.2
                // and date x.
                if (versionInfoSplit.length < 2) {
                    continue;
                }
				version.add(versionInfoSplit[0]);
				date.add(versionInfoSplit[1]);
            }
        } catch (Exception e) {
            System.out.println("\u53d6\u5f97\u7248\u672c\u8cc7\u8a0a\u932f\u8aa4!\u932f\u8aa4\u8a0a\u606f=" + e.getMessage());
            e.printStackTrace();
        } finally {
            // Only the underlying stream is closed. The readers wrapping it hold no file handle of
            // their own.
            if(is != null){
                try {
                    is.close();
                }
                catch (IOException e) {
                    System.out.println("\u53d6\u5f97\u7248\u672c\u8cc7\u8a0a\u932f\u8aa4!\u932f\u8aa4\u8a0a\u606f=" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
	}

	public static void initProperties(){
		try {
			// 初始化tool.propertioes物件
			properties = PropertiesUtils.getProperties(UD, "tool.properties");
		}
		catch (Exception e) {
			System.out.println("\u53d6\u5f97\u5de5\u5177\u914d\u7f6e\u6a94\u932f\u8aa4!\u932f\u8aa4\u8a0a\u606f=" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the live static list, not a copy, so a caller's changes affect getLastetVersion and
	 * getDateByVersion.
	 */
	public static List<String> getVersions() {
		return version;
	}

	public static List<String> getDates() {
		return date;
	}
	
	/**
	 * 取得最新版本號
	 * @return 最新版本號
	 */
	public static String getLastetVersion(){
		// The last valid line of version.info counts as the newest version. With an empty list,
		// get(-1) throws IndexOutOfBoundsException.
		return version.get(version.size() - 1);
	}

	/**
	 * 取得指定版本對應的日期
	 * @param targetVersion ex:3.5.1.1
	 * @return 版本對應的日期,找不到時為null
	 */
	public static String getDateByVersion(String targetVersion){
		String result = null;
		int resultIndex = -1;
		// A linear scan where the first exact match wins. If a version appears twice, the date
		// from its earlier line is returned.
		for(int i=0;i<version.size();i++){
			if(version.get(i).equals(targetVersion)){
				resultIndex = i;
				break;
			}
		}
		if(resultIndex != -1){
			result = date.get(resultIndex);
		}
		return result;
	}

	/**
	 * For example, a working directory of /opt/p/tool gives /opt/p. The working directory must
	 * have a parent, or getPath is called on null.
	 */
	public static String getRootPath() {
		File userDirFile = new File(UD);
		File rootFile = userDirFile.getParentFile();
		return rootFile.getPath();
	}

	public static String getRootParentPath() {
		String rootPath = getRootPath();
		File rootFile = new File(rootPath);
		File rootParentFile = rootFile.getParentFile();
		return rootParentFile.getPath();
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

	public static String getBackupPath(){
		return getRootPath() + SR + "backup";
	}

	public static String getDownloadPath() {
		return getRootPath() + SR + "download";
	}

	public static String getDockerfile() {
		return getRootParentPath() + SR + "Dockerfile";
	}

	public static String getSQLPath() {
		File sqlFile = new File(UD + SR + "sql");
		return sqlFile.getPath();
	}

	public static String getModularDevTemplatePath(){
		return Paths.get(UD, FOLDER_NAME_MODULAR_DEV_TEMPLATE).toFile().getAbsolutePath();
	}
	
	/**
	 * 取得tool.properties中參數的值
	 * @param key 參數名稱
	 * @return tool.properties中參數的值
	 */
	public static String getProperty(String key){
		// Requires tool.properties to have loaded, since properties is still null after a failed
		// initProperties.
		return properties.getProperty(key);
	}
	
	/**
	 * 取得Nexus IP
	 * @return Nexus IP
	 */
	public static String getNexusIp(){
		return getProperty("nexusIp");
	}
	
	/**
	 * 取得nexus runningPackage 目錄
	 * @return Nexus runningPackage 目錄
	 */
	public static String getNexusRunningPackage(){
		// The two values are joined with no separator, so any slash must be part of one of the
		// properties.
		return getNexusIp() + getProperty("nexusRunningPackage");
	}
	
	/**
	 * 取得nexus ide 目錄
	 * @return Nexus ide 目錄
	 */
	public static String getNexusIde(){
		return getNexusIp() + getProperty("nexusIde");
	}
	
	/**
	 * 取得產品名稱
	 * @return 產品名稱
	 */
	public static String getProductName(){
		//current project path
		File rootPathFile = new File(getRootPath());
		String rootFileName = rootPathFile.getName();
		// Keeps the text before the first underscore. For example, shop_backend gives shop, and a
		// name without an underscore is returned whole.
		return rootFileName.split("_")[0];
	}
}
