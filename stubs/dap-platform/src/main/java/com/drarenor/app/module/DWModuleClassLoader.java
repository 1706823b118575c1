// 替身 (stand-in)：DAP 微服務平台的 DWModuleClassLoader，平台無法在此取得，只提供熱加載 agent 呼叫的成員。
package com.drarenor.app.module;

import com.drarenor.app.common.DWApplicationClassLoader;
import com.drarenor.app.common.DWPathUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;

/**
 * 模組類別載入器: 每個模組一個, 載入 {模組路徑}/{模組名稱} 目錄的類別, 上層為應用類別載入器
 *
 */
public class DWModuleClassLoader extends URLClassLoader {

    private static final Map<String, DWModuleClassLoader> moduleClassLoaders = new HashMap<String, DWModuleClassLoader>();

    private DWModuleClassLoader(URL moduleURL) {
        super(new URL[] { moduleURL }, DWApplicationClassLoader.getInstance());
    }

    /**
     * 依模組名稱取得載入器, 同一名稱每次都是同一個; 依客製、行業、應用的順序找模組目錄, 找不到時回傳 null
     * @param moduleName
     * @return
     */
    public static synchronized DWModuleClassLoader getModuleClassLoaderByExactName(String moduleName) {

        DWModuleClassLoader moduleClassLoader = moduleClassLoaders.get(moduleName);
        if (moduleClassLoader != null) {
            return moduleClassLoader;
        }

        String[] modulePaths = { DWPathUtils.getCustomizationModulePath(), DWPathUtils.getIndustryModulePath(), DWPathUtils.getApplicationModulePath() };
        for (String modulePath : modulePaths) {

            File moduleDir = new File(modulePath, moduleName);
            if (moduleDir.isDirectory()) {

                try {
                    moduleClassLoader = new DWModuleClassLoader(moduleDir.toURI().toURL());
                }
                catch (MalformedURLException e) {
                    throw new IllegalStateException(e);
                }
                moduleClassLoaders.put(moduleName, moduleClassLoader);
                return moduleClassLoader;
            }
        }
        return null;
    }
}
