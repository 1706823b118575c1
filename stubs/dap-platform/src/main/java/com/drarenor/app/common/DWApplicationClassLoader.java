// 替身 (stand-in)：DAP 微服務平台的 DWApplicationClassLoader，平台無法在此取得，只提供熱加載 agent 呼叫的成員。
package com.drarenor.app.common;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * 應用類別載入器: 唯一一個, 載入客製、行業、應用三個 lib 目錄的類別
 *
 */
public class DWApplicationClassLoader extends URLClassLoader {

    private static DWApplicationClassLoader instance;

    private DWApplicationClassLoader(URL[] urls) {
        super(urls, DWApplicationClassLoader.class.getClassLoader());
    }

    public static synchronized DWApplicationClassLoader getInstance() {

        if (instance == null) {

            String[] libPaths = { DWPathUtils.getCustomizationLibPath(), DWPathUtils.getIndustryLibPath(), DWPathUtils.getApplicationLibPath() };
            URL[] urls = new URL[libPaths.length];
            try {
                for (int i = 0; i < libPaths.length; i++) {
                    urls[i] = new File(libPaths[i]).toURI().toURL();
                }
            }
            catch (MalformedURLException e) {
                throw new IllegalStateException(e);
            }
            instance = new DWApplicationClassLoader(urls);
        }
        return instance;
    }
}
