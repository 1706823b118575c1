package com.drarenor.dwapiplatform.devtool.simplified;

import com.drarenor.dwapiplatform.devtool.UserActionContext;

public class DWSimplifiedDevContext {
    /**
     * Key used by attachToUserActionContext to store this object. getDevContext must read with the
     * same key.
     */
    private static String KEY_SIMPLIFIED_DEV_CONTEXT = "simplifiedDevContext";

    /**
     * 應用名稱 ID
     */
    String appId;

    /**
     * 應用版本號
     */
    String appVersion;

    /**
     * dap-library 依賴版本號
     */
    String dapLibraryVersion;

    /**
     * 根 POM 群組 ID
     */
    private String rootPomGroupId;

    /**
     * 根 POM 名稱
     */
    private String rootPomArtifactId;

    /**
     * 開發用 POM 群組 ID
     */
    private String developPomGroupId;

    /**
     * 開發用 POM 名稱
     */
    private String developPomArtifactId;

    /**
     * 預設微服務模組群組名稱
     */
    private String defaultGroupName;

    /**
     * 取得應用 ID
     */
    public String getAppId() {
        return appId;
    }

    public String getDefaultGroupName() {
        return defaultGroupName;
    }

    public void setDefaultGroupName(String defaultGroupName) {
        this.defaultGroupName = defaultGroupName;
    }

    /**
     * 推得根 POM 群組 ID
     *
     * @return
     */
    public String getRootPomGroupId() {
        return this.rootPomGroupId;
    }

    /**
     * 推得根 POM 名稱
     *
     * @return
     */
    public String getRootPomArtifactId() {
        return this.rootPomArtifactId;
    }

    /**
     * 推得開發用 POM 群組 ID
     *
     * @return
     */
    public String getDevelopPomGroupId() {
        return this.developPomGroupId;
    }

    /**
     * 推得開發用 POM 名稱
     *
     * @return
     */
    public String getDevelopPomArtifactId() {
        return this.developPomArtifactId;
    }

    /**
     * 取得應用版本號
     */
    public String getAppVersion() {
        return appVersion;
    }

    /**
     * 設定應用版本號
     *
     * @param appVersion 應用版本號
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * 取得 dap-library 依賴版本號
     */
    public String getDapLibraryVersion() {
        return dapLibraryVersion;
    }

    /**
     * 設定 dap-library 依賴版本號
     *
     * @param dapLibraryVersion dap-library 依賴版本號
     */
    public void setDapLibraryVersion(String dapLibraryVersion) {
        this.dapLibraryVersion = dapLibraryVersion;
    }

    /**
     * Only appId is fixed at construction and has no setter. Every other field stays null until
     * its setter runs.
     */
    public DWSimplifiedDevContext(String appId) {
        this.appId = appId;
    }

    /**
     * 設定開發用 POM 群組 ID
     *
     * @param groupId
     */
    public void setDevelopPomGroupId(String groupId) {
        this.developPomGroupId = groupId;
    }

    /**
     * 設定根 POM 群組 ID
     *
     * @param rootPomGroupId
     */
    public void setRootPomGroupId(String rootPomGroupId) {
        this.rootPomGroupId = rootPomGroupId;
    }

    /**
     * 設定根 POM 名稱
     *
     * @param rootPomArtifactId
     */
    public void setRootPomArtifactId(String rootPomArtifactId) {
        this.rootPomArtifactId = rootPomArtifactId;
    }

    /**
     * 設定開發用 POM artifactId
     *
     * @param artifactId
     */
    public void setDevelopPomArtifactId(String artifactId) {
        this.developPomArtifactId = artifactId;
    }

    /**
     * 加置至 context data 中
     *
     * @param context
     */
    public void attachToUserActionContext(UserActionContext context) {
        // Replaces any dev context already attached, so one user action context holds at most one
        // instance.
        context.putData(KEY_SIMPLIFIED_DEV_CONTEXT, this);
    }

    /**
     * 從 context 資料對象取得 DWSimplifiedDevContext 對象
     *
     * @param context user action context
     * @return DWSimplifiedDevContext 對象，若未建置則回傳 null
     */
    public static DWSimplifiedDevContext getDevContext(UserActionContext context) {
        // Returns null when nothing was attached. A value of another type stored under this key
        // fails where it is assigned.
        return context.<DWSimplifiedDevContext>getData(KEY_SIMPLIFIED_DEV_CONTEXT);
    }
}
