/*
 * Resolves where each simplified-dev file or folder lives by building a DWSimplifiedFileInfo that
 * holds one File per location type. Most getters delegate to getDevelopFileLocation, for paths
 * under the develop folder, or getDevEnvRootFileLocation, for paths at the root; both set a
 * description and the DevEnv, Template and Backup files from DWSimplifiedDevUtils. Overloads
 * taking a DWSimplifiedConvertContext start from those paths and add a UserDefined file under the
 * modules folder recorded in DWSimplifiedOldResourceInfo, when one is set. The message-properties
 * getter also scans language folders for locale-suffixed variants.
 */
package com.drarenor.dwapiplatform.devtool.simplified.util;

import com.drarenor.dwapiplatform.devtool.simplified.DWSimplifiedConvertContext;
import com.drarenor.dwapiplatform.devtool.simplified.DWSimplifiedFileInfo;
import com.drarenor.dwapiplatform.devtool.simplified.DWSimplifiedFileType;
import com.drarenor.dwapiplatform.devtool.simplified.DWSimplifiedI18nFileInfo;
import com.drarenor.dwapiplatform.devtool.simplified.DWSimplifiedLocationType;
import com.drarenor.dwapiplatform.devtool.simplified.DWSimplifiedOldResourceInfo;
import com.drarenor.dwapiplatform.devtool.simplified.exception.DWSimplifiedFileBaseNameMapping;

import java.io.File;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static com.drarenor.dwapiplatform.devtool.simplified.util.DWSimplifiedDevUtils.*;

public class DWSimplifiedFileUtils {

	/**
	 * Each supported case asks DWSimplifiedDevUtils for that location's base file, passing null as
	 * the path part. Any other constant, UserDefined among them, reaches the default branch and
	 * throws UnsupportedOperationException; a null argument fails earlier, because switching on a
	 * null enum throws NullPointerException.
	 */
	public static File getLocationFile(DWSimplifiedLocationType locationType) {
		switch (locationType) {
			case DevEnv: {
				return DWSimplifiedDevUtils.getSimplifiedDevFile(null);
			}
			case DevEnvDevelop: {
				return DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(null);
			}
			case Template: {
				return DWSimplifiedDevUtils.getSimplifiedDevTemplateFile(null);
			}
			case Backup: {
				return DWSimplifiedDevUtils.getSimplifiedDevBackupFile(null);
			}
			default: {
				throw new UnsupportedOperationException(String.format("locationType: %s is not support yet!", locationType));
			}
		}
	}

	/**
	 * Only the root POM is resolved at the root level; the other POM getters resolve paths under
	 * the develop folder.
	 */
	public static DWSimplifiedFileInfo getRootPOMLocation() {
		return getDevEnvRootFileLocation(DWSimplifiedFileType.RootPOM, FILE_NAME_POM_XML);
	}

	public static DWSimplifiedFileInfo getDevelopPOMLocation() {
		return getDevelopFileLocation(DWSimplifiedFileType.DevelopPOM, FILE_NAME_POM_XML);
	}

	public static DWSimplifiedFileInfo getModulesPOMLocation() {
		return getDevelopFileLocation(DWSimplifiedFileType.ModulesPOM, FOLDER_NAME_DEV_DEVELOP_MODULE, FILE_NAME_POM_XML);
	}

	/**
	 * Without a modules folder in the old resource info, the result equals the no-argument
	 * overload; otherwise UserDefined points at pom.xml directly inside that folder.
	 */
	public static DWSimplifiedFileInfo getModulesPOMLocation(DWSimplifiedConvertContext context) {
		DWSimplifiedFileInfo ModulesPom = getDevelopFileLocation(
				DWSimplifiedFileType.ModulesPOM, FOLDER_NAME_DEV_DEVELOP_MODULE, FILE_NAME_POM_XML);
		DWSimplifiedOldResourceInfo oldResourceInfo = DWSimplifiedOldResourceInfo.get(context);
		if (oldResourceInfo.getModulesFolder() != null) {
			File userDefinedModulePomXmlFile = new File(oldResourceInfo.getModulesFolder(), FILE_NAME_POM_XML);
			ModulesPom.setFile(DWSimplifiedLocationType.UserDefined, userDefinedModulePomXmlFile);
		}
		return ModulesPom;
	}

	/**
	 * Resolves the same file type and path as getModulesPOMLocation().
	 */
	public static DWSimplifiedFileInfo getThirdPartyPOMLocation() {
		return getDevelopFileLocation(DWSimplifiedFileType.ModulesPOM, FOLDER_NAME_DEV_DEVELOP_MODULE, FILE_NAME_POM_XML);
	}

	public static DWSimplifiedFileInfo getResourcePlatformFolder() {
		return getDevelopFileLocation(DWSimplifiedFileType.ResourcePlatformFolder, FOLDER_NAME_DEV_DEVELOP_PLATFORM);
	}

	public static DWSimplifiedFileInfo getResourcePlatformProperties() {
		return getDevelopFileLocation(DWSimplifiedFileType.ResourcePlatformProperties, FOLDER_NAME_DEV_DEVELOP_CONF, RESOURCE_PLATFORM_PROPERTIES);
	}

	public static DWSimplifiedFileInfo getResourceApplicationProperties() {
		return getDevelopFileLocation(DWSimplifiedFileType.ResourceApplicationProperties, FOLDER_NAME_DEV_DEVELOP_CONF, RESOURCE_APPLICATION_PROPERTIES);
	}

	public static DWSimplifiedFileInfo getResourceLog4j2XML() {
		return getDevelopFileLocation(DWSimplifiedFileType.ResourceLog4j2Xml, FOLDER_NAME_DEV_DEVELOP_CONF, RESOURCE_LOG4J2_XML);
	}

	public static DWSimplifiedFileInfo getResourcePlatformServiceRetryConfigJson() {
		return getDevelopFileLocation(DWSimplifiedFileType.ResourcePlatformServiceRetryConfigJson, FOLDER_NAME_DEV_DEVELOP_CONF, RESOURCE_PLATFORM_SERVICE_RETRY_CONFIG_JSON);
	}

	public static DWSimplifiedFileInfo getResourceApplicationSpringXml() {
		return getDevelopFileLocation(DWSimplifiedFileType.ResourceApplicationSpringXml, FOLDER_NAME_DEV_DEVELOP_CONF, RESOURCE_APPLICATION_SPRING_XML);
	}

	/**
	 * The base files differ by location: Template and Backup use the simplified base name, while
	 * DevEnv uses the modular one. Locale variants are then collected per location into the same
	 * DWSimplifiedI18nFileInfo. I/O errors from the directory scan propagate to the caller.
	 */
	public static DWSimplifiedI18nFileInfo getResourceApplicationMessageProperties() throws Exception {
		final String extensionName = ".properties";
		final DWSimplifiedFileBaseNameMapping messageBaseNameMapping = DWSimplifiedDevUtils.RESOURCE_APPLICATION_MESSAGE_BASE_NAME;
		final String simplifiedFileName = messageBaseNameMapping.getSimplifiedBaseName() + extensionName;
		final String modularFileName = messageBaseNameMapping.getModularBaseName() + extensionName;
		// The description lists both the simplified and the modular file name, since the two sides
		// use different base names.
		String description = DWSimplifiedDevUtils.getSimplifiedDevelopFileDescription(DWSimplifiedFileType.ResourceApplicationMessageProperties, FOLDER_NAME_DEV_DEVELOP_LANG, String.format("簡易式:%s 模組化:%s", simplifiedFileName, modularFileName));
		DWSimplifiedI18nFileInfo messageI18nFileInfo = new DWSimplifiedI18nFileInfo(DWSimplifiedFileType.ResourceApplicationMessageProperties, description);
		File templateLangFolder = DWSimplifiedDevUtils.getSimplifiedDevDevelopTemplateFile(FOLDER_NAME_DEV_DEVELOP_LANG);
		messageI18nFileInfo.setFile(DWSimplifiedLocationType.Template, DWSimplifiedDevUtils.getSimplifiedDevDevelopTemplateFile(FOLDER_NAME_DEV_DEVELOP_LANG, simplifiedFileName));
		messageI18nFileInfo.setFile(DWSimplifiedLocationType.DevEnv, DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(FOLDER_NAME_DEV_DEVELOP_LANG, modularFileName));
		messageI18nFileInfo.setFile(DWSimplifiedLocationType.Backup, DWSimplifiedDevUtils.getSimplifiedDevDevelopBackupFile(FOLDER_NAME_DEV_DEVELOP_LANG, simplifiedFileName));
		DWSimplifiedLocationType[] locationTypeArray = new DWSimplifiedLocationType[]{
				DWSimplifiedLocationType.Template,
				DWSimplifiedLocationType.DevEnv,
				DWSimplifiedLocationType.Backup
		};
		File langFolder = DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(FOLDER_NAME_DEV_DEVELOP_LANG);
		// Template searches the template language folder for simplified-name variants. DevEnv and
		// Backup both search the develop language folder for modular-name variants, so they
		// collect the same files.
		for (DWSimplifiedLocationType locationType : locationTypeArray) {
			final String baseName;
			final File targetSearchFolder;
			if (locationType == DWSimplifiedLocationType.Template) {
				baseName = messageBaseNameMapping.getSimplifiedBaseName();
				targetSearchFolder = templateLangFolder;
			} else {
				baseName = messageBaseNameMapping.getModularBaseName();
				targetSearchFolder = langFolder;
			}
			// A missing folder is skipped, so that location gets no variants.
			// Files.newDirectoryStream would throw NoSuchFileException on a missing folder.
			if (!targetSearchFolder.exists()) {
				continue;
			}
			// A fresh map per location type keeps one location's variants out of another's.
			Map<Locale, File> extensionMap = new HashMap<>();
			// The glob "<base>_*.properties" matches only files with an underscore suffix, so the
			// base file itself is never counted as a variant. Try-with-resources closes the stream
			// even when parsing fails.
			try (DirectoryStream<Path> files = Files.newDirectoryStream(targetSearchFolder.toPath(), String.format("%s_*%s", baseName, extensionName))) {
				for (Path path: files) {
					File file = path.toFile();
					String fileName = file.getName();
					// Worked example: "<base>_zh_TW.properties" loses the base name to give
					// "_zh_TW.properties". Dropping the extension gives "_zh_TW", dropping the
					// leading underscore gives "zh_TW", and replacing underscores gives the BCP 47
					// tag "zh-TW".
					String localeString = fileName.substring(baseName.length());
					localeString = localeString.substring(0, localeString.length() - extensionName.length());
					localeString = localeString.substring(1); //offset 底線(_)
					localeString = localeString.replaceAll("_", "-"); //將底線(_)換成連接號(-)
					// Locale.forLanguageTag does not throw on ill-formed tags; it drops the bad
					// subtags. Two files that map to the same Locale therefore leave only the
					// later one in the map.
					Locale locale = Locale.forLanguageTag(localeString);
					extensionMap.put(locale, file);
					// The same map object is passed again after every insertion rather than once
					// after the loop.
					messageI18nFileInfo.addExtensionFile(locationType, extensionMap);
				}
			}
		}
		return messageI18nFileInfo;
	}

	public static DWSimplifiedFileInfo getDefaultGroupSrcLocation() {
		return getDevelopFileLocation(DWSimplifiedFileType.DefaultServiceGroupSRC, FOLDER_NAME_DEV_DEVELOP_SRC);
	}

	public static DWSimplifiedFileInfo getModulePOMLocation(String moduleName) {
		return getDevelopFileLocation(DWSimplifiedFileType.ServiceGroupPOM, FOLDER_NAME_DEV_DEVELOP_MODULE, moduleName, FILE_NAME_POM_XML);
	}

	/**
	 * The UserDefined path is "<moduleName>/pom.xml" under the old modules folder, mirroring the
	 * module's place under the develop module folder.
	 */
	public static DWSimplifiedFileInfo getModulePOMLocation(String moduleName, DWSimplifiedConvertContext context) {
		DWSimplifiedFileInfo modulePomInfo = getDevelopFileLocation(DWSimplifiedFileType.ServiceGroupPOM, FOLDER_NAME_DEV_DEVELOP_MODULE, moduleName, FILE_NAME_POM_XML);
		DWSimplifiedOldResourceInfo oldResourceInfo = DWSimplifiedOldResourceInfo.get(context);
		if (oldResourceInfo.getModulesFolder() != null) {
			File userDefinedModulePomXmlFile = new File(oldResourceInfo.getModulesFolder(), moduleName + File.separator + FILE_NAME_POM_XML);
			modulePomInfo.setFile(DWSimplifiedLocationType.UserDefined, userDefinedModulePomXmlFile);
		}
		return modulePomInfo;
	}

	/**
	 * Defaults the file type to RootPOM.
	 */
	public static DWSimplifiedFileInfo getModuleSubModulePOMLocation(String moduleName, String subModuleName) {
		return getModuleSubModulePOMLocation(moduleName, subModuleName, DWSimplifiedFileType.RootPOM);
	}

	public static DWSimplifiedFileInfo getModuleSubModulePOMLocation(String moduleName, String subModuleName, DWSimplifiedFileType type) {
		return getDevelopFileLocation(type, FOLDER_NAME_DEV_DEVELOP_MODULE, moduleName, subModuleName, FILE_NAME_POM_XML);
	}

	/**
	 * Builds the standard locations through the three-argument overload first, then adds
	 * UserDefined at "<moduleName>/<subModuleName>/pom.xml" under the old modules folder, when
	 * that folder is set.
	 */
	public static DWSimplifiedFileInfo getModuleSubModulePOMLocation(String moduleName, String subModuleName, DWSimplifiedFileType type, DWSimplifiedConvertContext context) {
		DWSimplifiedFileInfo modulePomInfo = getModuleSubModulePOMLocation(moduleName, subModuleName, type);
		DWSimplifiedOldResourceInfo oldResourceInfo = DWSimplifiedOldResourceInfo.get(context);
		if (oldResourceInfo.getModulesFolder() != null) {
			String pomRelativePath = moduleName + File.separator + subModuleName + File.separator + FILE_NAME_POM_XML;
			File userDefinedModulePomXmlFile = new File(oldResourceInfo.getModulesFolder(), pomRelativePath);
			modulePomInfo.setFile(DWSimplifiedLocationType.UserDefined, userDefinedModulePomXmlFile);
		}
		return modulePomInfo;
	}

	/**
	 * 目的地路徑位於&lt;Simplified&gt;/develop
	 */
	public static DWSimplifiedFileInfo getDevelopFileLocation(DWSimplifiedFileType fileType, String first, String ... more) {
		// The path parts are joined in the given order, so "first" is the top-level folder under
		// develop. The same parts are reused for all three locations, making DevEnv, Template and
		// Backup parallel paths under their own bases.
		String description = DWSimplifiedDevUtils.getSimplifiedDevelopFileDescription(fileType, first, more);
		DWSimplifiedFileInfo location = new DWSimplifiedFileInfo(fileType, description);
		location.setFile(DWSimplifiedLocationType.DevEnv, DWSimplifiedDevUtils.getSimplifiedDevDevelopFile(first, more));
		location.setFile(DWSimplifiedLocationType.Template, DWSimplifiedDevUtils.getSimplifiedDevDevelopTemplateFile(first, more));
		location.setFile(DWSimplifiedLocationType.Backup, DWSimplifiedDevUtils.getSimplifiedDevDevelopBackupFile(first, more));
		return location;
	}

	/**
	 * 目的地路徑位於&lt;Simplified&gt;/.
	 */
	public static DWSimplifiedFileInfo getDevEnvRootFileLocation(DWSimplifiedFileType fileType, String first, String ...more) {
		// Uses the root-level description helper instead of the develop one, matching the
		// root-level DevEnv, Template and Backup files set below.
		String description = getSimplifiedFileDescription(fileType, first, more);
		DWSimplifiedFileInfo location = new DWSimplifiedFileInfo(fileType, description);
		location.setFile(DWSimplifiedLocationType.DevEnv, DWSimplifiedDevUtils.getSimplifiedDevFile(first, more));
		location.setFile(DWSimplifiedLocationType.Template, DWSimplifiedDevUtils.getSimplifiedDevTemplateFile(first, more));
		location.setFile(DWSimplifiedLocationType.Backup, DWSimplifiedDevUtils.getSimplifiedDevBackupFile(first, more));
		return location;
	}
}
