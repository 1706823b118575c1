package com.drarenor.dwapiplatform.devtool.simplified;

/**
 * 简易式开发环境档案资源路径类型
 */
public enum DWSimplifiedLocationType {

	/**
	 * 开发环境
	 */
	DevEnv("開發環境"),
	
	/**
	 * 开发环境开发区
	 */
	DevEnvDevelop("開發區"),
	
	/**
	 * 开发环境模版
	 */
	Template("模版"),
	
	/**
	 * 开发环境更新备份
	 */
	Backup("備份"),
	
	/**
	 * 用户客制化路径位置
	 */
	UserDefined("用戶設置");
	
	/**
	 * 建立枚举
	 * @param value 枚举名称
	 */
	DWSimplifiedLocationType(String value) {
		// value is the display label, not the constant name; e.g. UserDefined has the label
		// "用戶設置".
		this.value = value;
	}
	
	/**
	 * 取得枚举名称
	 * @return 枚举名称
	 */
	public String getValue(){
		return this.value;
	}
		
	private String value;
}
