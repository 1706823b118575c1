/*
 * Appends the settings of a module's .properties files to one destination file. propertiesFlow
 * resets listNodeList and calls readAllPropertiesFile. That method loads each matching file in
 * sourceFolder as text and passes the contents to output. output appends them line by line,
 * dropping any line that mentions springconfigfilename.
 */
package com.drarenor.dwapiplatform.devtool.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NodeList;

public class PropertiesParser {

     static List<NodeList> listNodeList;

    public static void propertiesFlow(String sourceFolder, String appId, String moduleName, String destinationFile) throws Exception {

        // Exceptions are passed on to the caller, so the upgrade stops instead of continuing
        // without the properties step.
        try {
            listNodeList =  new ArrayList<NodeList>();
            readAllPropertiesFile(sourceFolder, appId, moduleName, destinationFile);
        } catch (Exception e) {
            throw e;
        }
    }

    public static void output(List<String> fileList, String appId, String moduleName, String destinationFile ) throws Exception {

        String interfaceModuleName = appId + "-service-interface-" + moduleName;
        // The writer opens in append mode, so running the flow twice adds the same lines again
        // instead of replacing them.
        FileWriter fw = new FileWriter(destinationFile, true);
        BufferedWriter bw = new BufferedWriter(fw);
        for (String str: fileList ) {
            // String.split drops trailing empty strings, so trailing blank lines vanish. Every
            // other line is written back ending in LS.
            String[] properties = str.split(ToolInfoUtils.LS);
                    for (int i=0; i < properties.length; i++) {

                        // The substring test is case-sensitive and covers keys and values alike; a
                        // match anywhere skips the whole line.
                        if (!(properties[i].indexOf("springconfigfilename")> -1 )){
                            bw.write(properties[i] + ToolInfoUtils.LS);
                        }
                    }
        }
        bw.close();
    }

    public static NodeList readAllPropertiesFile(String sourceFolder, String appId, String moduleName, String destinationFile) throws Exception{
        List<String> fileList = new ArrayList<>();
        File file=new File(sourceFolder);
        File[] tempList = file.listFiles();
        for (int index = 0; index < tempList.length; index++) {
            // A file qualifies when it is a plain file, its path contains ".properties", its name
            // is not module.properties, and its path contains no "message". Because "message" is
            // tested on the full path, a sourceFolder path containing that word excludes every
            // file.
            if (!tempList[index].isDirectory() && tempList[index].toString().contains(".properties") &&  !tempList[index].getName().equals("module.properties") &&  !tempList[index].toString().contains("message")) {
                System.out.println("PropertiesParser readAllProperties file " + tempList[index].toString());
                File f = new File(tempList[index].toString());
                InputStream is = new FileInputStream(f);
                // available() is taken as the file size and read with a single read() call. The
                // bytes are decoded with the platform default charset.
                byte[] buf = new byte[is.available()];
                is.read(buf);
                String str = new String(buf);
                fileList.add(str);
                is.close();
            }
        }

        output(fileList, appId, moduleName, destinationFile);

        // Always returns null; the results reach the caller only through the destination file.
        return null;
    }
}
