/*
 * Mutable holder for the POM coordinates, DAP version and app id of a simplified development
 * environment, filled through setters and read through getters.
 */
package com.drarenor.dwapiplatform.devtool.simplified;

/**
 * 簡易式開發環境 POM 基本資料
 */
public class DWSimplifiedPomInfo {

    /**
     * The first three fields are the Maven coordinates of the generated POM.
     */
    private String groupId;
    private String artifactId;
    private String version;
    /** DAP 版本 */
    private String dapVersion;
    /** 產品名稱 */
    private String appId;
    /** 產品名稱在 package 中的寫法, ex: demo.app */
    private String appIdInPackage;
    /** appIdInPackage 的各段 */
    private String[] appIdInPackages;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getArtifactId() {
        return artifactId;
    }

    public void setArtifactId(String artifactId) {
        this.artifactId = artifactId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDapVersion() {
        return dapVersion;
    }

    public void setDapVersion(String dapVersion) {
        this.dapVersion = dapVersion;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppIdInPackage() {
        return appIdInPackage;
    }

    public void setAppIdInPackage(String appIdInPackage) {
        this.appIdInPackage = appIdInPackage;
    }

    /**
     * Stores the given array, not a copy. Nothing here splits appIdInPackage, so the caller must
     * pass matching segments, for example demo.app with {"demo", "app"}.
     */
    public void setAppIdInPackages(String[] appIdInPackages) {
        this.appIdInPackages = appIdInPackages;
    }
}
