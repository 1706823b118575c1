// 替身 (stand-in)：DAP 微服務平台的 DWPathUtils，平台無法在此取得，只提供熱加載 agent 呼叫的成員。
package com.drarenor.app.common;

import java.io.File;

/**
 * 平台路徑: 皆在平台主目錄 (系統屬性 dap.home, 未設定時為工作目錄) 之下, 結尾不帶分隔符號
 *
 */
public class DWPathUtils {

    /**
     * 平台主目錄的系統屬性名稱
     */
    public static final String PLATFORM_HOME_PROPERTY = "dap.home";

    public static String getPlatformLibPath() {
        return getPath("platform", "lib");
    }

    public static String getCustomizationLibPath() {
        return getPath("customization", "lib");
    }

    public static String getIndustryLibPath() {
        return getPath("industry", "lib");
    }

    public static String getApplicationLibPath() {
        return getPath("application", "lib");
    }

    public static String getCustomizationModulePath() {
        return getPath("customization", "module");
    }

    public static String getIndustryModulePath() {
        return getPath("industry", "module");
    }

    public static String getApplicationModulePath() {
        return getPath("application", "module");
    }

    private static String getPath(String layer, String folder) {
        return new File(new File(System.getProperty(PLATFORM_HOME_PROPERTY), layer), folder).getPath();
    }
}
