/*
 * Copies a module's Java sources into an interface folder and an implementation folder, then
 * rewrites their package and import lines from com.drarenor.<module> to
 * com.drarenor.<appId>.<module>. javaFlow walks the first two levels of sourceFolder and picks
 * each file's destination. copy puts one file in place and hands it to adjustPackageName, which
 * rewrites that copy in place. Only subfolders of sourceFolder are visited; files lying directly
 * in it are not copied.
 */
package com.drarenor.dwapiplatform.devtool.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.apache.commons.io.FileUtils;

public class JavaUtils {

    public static void javaFlow(String sourceFolder, String appId, String moduleName, String destInterfaceFolder, String destImplFolder) throws Exception {

        File file = new File(sourceFolder);
        File[] packageFiles = file.listFiles();
        // Example: moduleName "dwapollo" and appId "apollo" give the old prefix
        // "com.drarenor.dwapollo" and the new prefix "com.drarenor.apollo.dwapollo".
        String oldPackageName = "com.drarenor." + moduleName;
        String newPackageNames = "com.drarenor." + appId + "." + moduleName;

        //當遇到資料夾
        for (File packageFile: packageFiles) {
            //如果是目錄
            if (packageFile.isDirectory()) {


                File[] packageInnerFiles = packageFile.listFiles();

                //如果目錄是service
                if ("service".equals(packageFile.getName())) {

                    // Inside service, only the impl subfolder is copied, to
                    // destImplFolder/service/impl. Other subfolders of service are skipped, and
                    // plain files go under destInterfaceFolder/service.
                    for (File serviceFile: packageInnerFiles) {

                        if(serviceFile.isDirectory()) {

                            //底下如果service裡面是目錄，而且是impl，那就全部copy
                            if ("impl".equals(serviceFile.getName())) {
                                File[] implFiles = serviceFile.listFiles();
                                for (File implFile : implFiles) {
                                    copy(implFile.getPath(), destImplFolder + ToolInfoUtils.SR + packageFile.getName() + ToolInfoUtils.SR + serviceFile.getName() + ToolInfoUtils.SR + implFile.getName(), oldPackageName, newPackageNames);
                                }
                            }
                        } else {

                            //如果service裡面是檔案，直接丟interface的service底下
                            copy(serviceFile.getPath(), destInterfaceFolder + ToolInfoUtils.SR + packageFile.getName() + ToolInfoUtils.SR + ToolInfoUtils.SR + serviceFile.getName(), oldPackageName, newPackageNames);
                        }
                    }

                //不是service，都放進interface裡面
                } else {
                    // Every entry of any other package folder goes to the same folder name in the
                    // interface tree; for example, model/Foo.java goes to
                    // destInterfaceFolder/model/Foo.java.
                    for (File packageInnerFile: packageInnerFiles) {
                        copy(packageInnerFile.getPath(), destInterfaceFolder + ToolInfoUtils.SR + packageFile.getName() + ToolInfoUtils.SR + packageInnerFile.getName(), oldPackageName, newPackageNames);
                    }
                }
            }
        }
    }


    /**
     * FileUtils.copyFile creates missing parent folders and overwrites an existing target. The
     * package rename is applied only to the copy, so the source file is left unchanged.
     */
    public static void copy (String fromUrl, String toUrl, String oldPackageName, String newPackageName) throws Exception {

        FileUtils.copyFile(new File(fromUrl), new File(toUrl));
        adjustPackageName(toUrl, oldPackageName, newPackageName);
    }


    /**
     * Reads the whole file as UTF-8 and changes only lines starting with "package " or "import ".
     * It then writes the result back to the same path, ending every line with the platform
     * separator.
     */
    public static void adjustPackageName(String fileName, String oldPackageName, String newPackageName) throws Exception,
            IOException {
        File testFile = new File(fileName);

        try (InputStreamReader isr = new InputStreamReader(new FileInputStream(testFile), "UTF-8");
             BufferedReader br = new BufferedReader(isr)){
            String line;
            String newContent = "";
            while ((line = br.readLine()) != null) {
                // An "import static" line splits into "import", "static" and the rest, so its
                // second token never matches the package and the line stays unchanged.
                if (line.startsWith("package ") || line.startsWith("import ")) {
                    // "package com.drarenor.abc;" splits into "package" and "com.drarenor.abc;".
                    // Tokens after the second are dropped when the line is rebuilt.
                    String splitLine[] = line.split(" ");
                    String prefix = splitLine[0];
                    String postfix = splitLine[1];
                    // A plain string prefix match. Example: with old "com.drarenor.dwapollo" and
                    // new "com.drarenor.apollo.dwapollo", "com.drarenor.dwapollo.service;" becomes
                    // "com.drarenor.apollo.dwapollo.service;".
                    if (postfix.startsWith(oldPackageName)) {
                        //提出來oldPackageName重要的部分
                        String postfixTail = postfix.substring(oldPackageName.length());
                        postfix = newPackageName + postfixTail;
                        line = prefix + " " + postfix;
                    }
                }
                newContent += line + System.lineSeparator();
            }

            // The output is opened only after the whole input has been read into newContent, which
            // lets the same file be both source and target.
            try (FileOutputStream fo = new FileOutputStream(fileName);
                 OutputStreamWriter osw = new OutputStreamWriter(fo, "UTF-8");){
                osw.write(newContent);
            }
        }
    }

    /**
     * Runs adjustPackageName on one fixed path as a manual entry point; javaFlow does not call it.
     */
    public static void main(String[] args) throws Exception {
        String fileName = "D:\\upgrade_test\\new\\DWApollo\\apollo-service-impl-dwapollo\\src\\main\\java\\com\\drarenor\\apollo\\dwapollo\\service\\impl\\TenantIdService.java";
        String oldPackageName = "com.drarenor.dwapollo";
        String newPackageName = "com.drarenor.apollo.dwapollo";
        adjustPackageName(fileName, oldPackageName, newPackageName);
    }
}
