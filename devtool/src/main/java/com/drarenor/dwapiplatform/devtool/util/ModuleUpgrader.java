/*
 * Builds the destination paths for one module's interface project and impl project from appId and
 * moduleName, then hands them to SpringParser, PropertiesParser and JavaUtils in that order. Each
 * step reads from the same source package folder. The properties step appends to
 * module.properties, so running an upgrade twice repeats those lines.
 */
package com.drarenor.dwapiplatform.devtool.util;

public class ModuleUpgrader {
    /**
     * Example: appId "app", moduleName "Demo". The interface project is
     * destinationFolder/Demo/app-service-interface-demo/src/main with Java under
     * java/com/drarenor/app/demo, and the source is sourceFolder/com/drarenor/demo.
     */
    public static void upgrade(String appId, String moduleName, String sourceFolder, String destinationFolder) throws Exception {

        //先把子模組的路徑設好
        String moduleNameLower = moduleName.toLowerCase();


        //開放給外面的interface project
        String destModuleFolder = destinationFolder + ToolInfoUtils.SR + moduleName;
        // moduleName keeps its case for the module folder but is lowercased inside the project
        // folder name and the package path.
        String destInterfaceFolder = destModuleFolder + ToolInfoUtils.SR + appId + "-service-interface-" + moduleNameLower + ToolInfoUtils.SR + "src" + ToolInfoUtils.SR + "main";
        String destInterfaceConfFolder = destInterfaceFolder + ToolInfoUtils.SR + "resources" + ToolInfoUtils.SR + "conf";
        String destInterfaceSpringFile = destInterfaceConfFolder + ToolInfoUtils.SR + "spring-module.xml";
        // PropertiesParser opens this file with FileWriter in append mode, and FileWriter does not
        // create missing folders, so conf must exist by that step.
        String destInterfacePropertiesFile = destInterfaceConfFolder + ToolInfoUtils.SR + "module.properties";
        // Unlike the other folder paths, this one ends with a separator.
        String destInterfaceLangFolder = destInterfaceFolder + ToolInfoUtils.SR + "resources" + ToolInfoUtils.SR + "lang" + ToolInfoUtils.SR;

        String destInterfaceJavaFolder = destInterfaceFolder + ToolInfoUtils.SR + "java" + ToolInfoUtils.SR + "com" + ToolInfoUtils.SR + "drarenor" + ToolInfoUtils.SR + appId + ToolInfoUtils.SR + moduleNameLower;
        // The impl Java folder uses the same com/drarenor/appId/module package path as the
        // interface one, so both projects share one package.
        String destImplJavaFolder = destModuleFolder + ToolInfoUtils.SR + appId + "-service-impl-" + moduleNameLower + ToolInfoUtils.SR + "src" + ToolInfoUtils.SR + "main" + ToolInfoUtils.SR + "java" + ToolInfoUtils.SR + "com"
                + ToolInfoUtils.SR + "drarenor" + ToolInfoUtils.SR + appId + ToolInfoUtils.SR + moduleNameLower;

        //來源模組的package資料夾
        String sourcePackageFolder = sourceFolder + ToolInfoUtils.SR + "com" + ToolInfoUtils.SR + "drarenor" + ToolInfoUtils.SR + moduleNameLower;

        //Spring
        SpringParser.springFlow(sourcePackageFolder, appId, moduleName, destInterfaceSpringFile);

        //Properties
        PropertiesParser.propertiesFlow(sourcePackageFolder, appId, moduleName, destInterfacePropertiesFile);

        //Java
        JavaUtils.javaFlow(sourcePackageFolder, appId, moduleNameLower, destInterfaceJavaFolder, destImplJavaFolder);

    }
}
