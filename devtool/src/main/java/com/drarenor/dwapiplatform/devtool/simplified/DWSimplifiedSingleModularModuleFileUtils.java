/*
 * Resolves pom.xml locations for the single-module development environment. Each method first
 * takes the default location from DWSimplifiedFileUtils, then, when the context has a
 * single-modular module folder, records a UserDefined file under that folder on the same
 * DWSimplifiedFileInfo.
 */
package com.drarenor.dwapiplatform.devtool.simplified;

import com.drarenor.dwapiplatform.devtool.simplified.util.DWSimplifiedDevUtils;
import com.drarenor.dwapiplatform.devtool.simplified.util.DWSimplifiedFileUtils;

import java.io.File;

/**
 * 简易式单模组开发环境开发区单体模组单一档案管理
 */
public class DWSimplifiedSingleModularModuleFileUtils {

	/**
	 * 取得单模组开发环境的单体模组开发用 Maven 档 pom.xml 档案路径资讯
	 * @param context DWSimplifiedConvertContext 简易式开发环境转换程式上下文变数
	 * @return DWSimplifiedFileInfo 档案路径资讯
	 */
	public static DWSimplifiedFileInfo getModulePOMInfo(DWSimplifiedConvertContext context) {
		
		// 预设路径
        DWSimplifiedFileInfo fileInfo = DWSimplifiedFileUtils.getDevEnvRootFileLocation(DWSimplifiedFileType.SingleModularModulePOM, DWSimplifiedDevUtils.FILE_NAME_POM_XML);
        
        // 检查单体模组资料夹名称
        if (context.getSingleModularModuleFolder() != null) {
        	// The user-defined pom.xml sits directly in the module folder: for folder "shop" it is
        	// "shop/pom.xml".
        	File singleModularModulePomXmlFile = new File(context.getSingleModularModuleFolder(), DWSimplifiedDevUtils.FILE_NAME_POM_XML);  
        	fileInfo.setFile(DWSimplifiedLocationType.UserDefined, singleModularModulePomXmlFile);
        }
        
        // When no module folder is set, only the default location is filled in.
        return fileInfo;
    }

	/**
	 * 取得单模组开发环境的单体模组开发之单体模组上层集合模组开发用 Maven 档 pom.xml 档案路径资讯
	 * @param context DWSimplifiedConvertContext 简易式开发环境转换程式上下文变数
	 * @param subModuleName String 单模组开发环境之单体模组开发集合模组名称
	 * @param dapPomType DWSimplifiedFileType 简易式开发环境档案与资料夹类型枚举
	 * @return DWSimplifiedFileInfo 档案路径资讯
	 */
	public static DWSimplifiedFileInfo getModuleSubModulePOMLocation(DWSimplifiedConvertContext context, String subModuleName, DWSimplifiedFileType dapPomType) {

		// 预设路径
		DWSimplifiedFileInfo fileInfo = DWSimplifiedFileUtils.getModuleSubModulePOMLocation(subModuleName, DWSimplifiedDevUtils.FILE_NAME_POM_XML, dapPomType, context);

        // 检查单体模组资料夹名称
        if (context.getSingleModularModuleFolder() != null) {
        	// The sub-module name and the file name are joined with File.separator under the
        	// module folder: for folder "shop" and sub-module "core" this gives
        	// "shop/core/pom.xml" on Unix.
        	File moduleSubModulePomXmlFile = new File(context.getSingleModularModuleFolder(), subModuleName+File.separator+DWSimplifiedDevUtils.FILE_NAME_POM_XML);
        	fileInfo.setFile(DWSimplifiedLocationType.UserDefined, moduleSubModulePomXmlFile);
        }
        
        // Without a module folder, the result carries only the default location for the given
        // sub-module and type.
        return fileInfo;
	}
}
