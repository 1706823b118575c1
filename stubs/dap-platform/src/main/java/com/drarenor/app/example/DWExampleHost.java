// 替身 (stand-in)：DAP 微服務平台宿主的範例，以系統、應用、模組三種類別載入器各載入一個類別。
package com.drarenor.app.example;

import com.drarenor.app.common.DWApplicationClassLoader;
import com.drarenor.app.module.DWModuleClassLoader;

/**
 * 範例宿主: 參數為 平台類別 應用類別 模組名稱 模組類別; 各建立一個實例, 每秒印出其 toString() 的結果
 *
 */
public class DWExampleHost {

    public static void main(String[] args) throws Exception {

        // 平台 lib 目錄在類別路徑上, 由系統類別載入器載入
        Object platformObject = ClassLoader.getSystemClassLoader().loadClass(args[0]).newInstance();
        Object applicationObject = DWApplicationClassLoader.getInstance().loadClass(args[1]).newInstance();
        Object moduleObject = DWModuleClassLoader.getModuleClassLoaderByExactName(args[2]).loadClass(args[3]).newInstance();

        while (true) {
            System.out.println("平台類別 " + args[0] + ": " + platformObject);
            System.out.println("應用類別 " + args[1] + ": " + applicationObject);
            System.out.println("模組類別 " + args[2] + "/" + args[3] + ": " + moduleObject);
            Thread.sleep(1000);
        }
    }
}
