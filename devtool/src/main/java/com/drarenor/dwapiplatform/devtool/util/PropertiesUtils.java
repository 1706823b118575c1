/*
 * Loads java.util.Properties either from a stream or from a file given by its folder and file
 * name.
 */
package com.drarenor.dwapiplatform.devtool.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

public class PropertiesUtils {
    /**
     * @param inputStream
     * @return
     * @throws IOException
     */
    public static Properties getProperties(InputStream inputStream) throws IOException {
        Properties properties = new Properties();
        properties.load(inputStream);
        return properties;
    }

    /**
     * 根据资源文件名加载相对应的属性文件
     *
     * @param propertiesName 资源文件名称 例如: "config.properties"
     * @return
     * @throws IOException
     * @throws MalformedURLException
     */
    public static Properties getProperties(String path, String propertiesName) throws Exception {
        Properties properties = null;
        String fileName = path + ToolInfoUtils.SR + propertiesName;
        File propertiesFile = new File(fileName);
        // A missing file gives null rather than an empty Properties, so callers must check for
        // null.
        if (propertiesFile != null && propertiesFile.exists()) {
            try {
                URL url = propertiesFile.toURI().toURL();
                if (url != null) {
                    // try-with-resources closes the stream, and read failures are rethrown
                    // unchanged.
                    try (InputStream propertyInputStream = url.openStream()) {
                        properties = getProperties(propertyInputStream);
                    } catch (IOException ioException) {
                        throw ioException;
                    }
                }
            } catch (MalformedURLException malformedURLException) {
                throw malformedURLException;
            }
        }
        return properties;
    }
}
