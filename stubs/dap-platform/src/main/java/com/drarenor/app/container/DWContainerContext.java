// 替身 (stand-in)：DAP 微服務平台的 DWContainerContext，平台無法在此取得，只提供熱加載 agent 呼叫的成員。
package com.drarenor.app.container;

/**
 * 容器狀態
 *
 */
public class DWContainerContext {

    /**
     * 容器是否以熱部署方式執行
     */
    private static volatile boolean hotDeploy;

    public static void setHotDeploy(boolean hotDeploy) {
        DWContainerContext.hotDeploy = hotDeploy;
    }
}
