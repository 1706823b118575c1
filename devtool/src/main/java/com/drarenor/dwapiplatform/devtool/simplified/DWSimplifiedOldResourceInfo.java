package com.drarenor.dwapiplatform.devtool.simplified;

import java.io.File;

/**
 * 简易式开发环境之前版本资源档信息
 */
public class DWSimplifiedOldResourceInfo {
	
	/**
	 * 之前版本资源档信息存放于上下文中的键值
	 */
	public static String KEY_OLD_RESOURCE_INFO = "oldResourceInfo";

	/**
	 * 取得配置参数资料夹
	 * @return File 配置参数资料夹
	 */
	public File getConfFolder() {
		return confFolder;
	}

	/**
	 * 设定配置参数资料夹
	 * @param confFolder 配置参数资料夹
	 */
	public void setConfFolder(File confFolder) {
		this.confFolder = confFolder;
	}

	/**
	 * 取得语言档案配置资料夹
	 * @return File 语言档案配置资料夹
	 */
	public File getLangFolder() {
		return langFolder;
	}

	/**
	 * 设定语言档案配置资料夹
	 * @param langFolder 语言档案配置资料夹
	 */
	public void setLangFolder(File langFolder) {
		this.langFolder = langFolder;
	}

	/**
	 * 取得相关 jar 资源档资料夹
	 * @return File 相关 jar 资源档资料夹
	 */
	public File getLibFolder() {
		return libFolder;
	}

	/**
	 * 设定相关 jar 资源档资料夹
	 * @param libFolder 相关 jar 资源档资料夹
	 */
	public void setLibFolder(File libFolder) {
		this.libFolder = libFolder;
	}
	
	/**
	 * 取得基本套件引用 pom.xml 档案资料夹
	 * @return File 基本套件引用 pom.xml 档案设定资料夹
	 */
	public File getModulesFolder() {
		return modulesFolder;
	}

	/**
	 * 设定基本套件引用 pom.xml 档案设定资料夹
	 * @param modulesFolder 基本套件引用 pom.xml 档案设定资料夹
	 */
	public void setModulesFolder(File modulesFolder) {
		this.modulesFolder = modulesFolder;
	}
	
	/**
	 * 取得第三方套件引用 pom.xml 资料夹
	 * @return File 第三方套件引用 pom.xml 资料夹
	 */
	public File getThirdPartyLibraryPomXmlFolder() {
		return thirdPartyLibraryPomXmlFolder;
	}

	/**
	 * 设定第三方套件引用 pom.xml 资料夹
	 * @param thirdPartyLibraryPomXmlFolder 第三方套件引用 pom.xml 资料夹
	 */
	public void setThirdPartyLibraryPomXmlFolder(File thirdPartyLibraryPomXmlFolder) {
		this.thirdPartyLibraryPomXmlFolder = thirdPartyLibraryPomXmlFolder;
	}

	/**
	 * All five folders stay null until their setter is called. Nothing here checks that they
	 * exist.
	 */
	private File confFolder; // 用户使用资源档中 conf 资料夹位置
	private File langFolder; // 用户使用资源档中 lang 资料夹位置
	private File libFolder;  // 用户使用资源档中 lib 资料夹位置
	private File thirdPartyLibraryPomXmlFolder; //用户使用资源档中 第三方套件资源档位置
	private File modulesFolder; //用户使用资源档中 基本套件引用 pom.xml 档位置
	
	/**
	 * 取得 DWSimplifiedOldResourceInfo 物件实体
	 * @param context DWSimplifiedConvertContext 简易式开发环境转换程式上下文变数
	 * @return DWSimplifiedOldResourceInfo 简易式开发环境之前版本资源档信息
	 */
	public static DWSimplifiedOldResourceInfo get(DWSimplifiedConvertContext context) {
		// An instance is created only when the context has nothing under KEY_OLD_RESOURCE_INFO.
		// Otherwise the stored one is returned, so values set earlier stay visible.
		return context.computeDataIfAbsent(KEY_OLD_RESOURCE_INFO, k -> new DWSimplifiedOldResourceInfo());
	}
}
