/*
 * Mutable holder for a platform's install and version state: two date strings, a version string
 * and boolean flags, each read and written only through its own getter and setter, with no
 * validation, no defaults beyond Java's (false and null) and no link between fields, so callers
 * must set every value they later read.
 */
package com.drarenor.dwapiplatform.devtool.vo;

public class DWPlatformInfo {
    
    /**
     * The accessors are named isTenant and setTenant, so bean-style tools see the property as
     * "tenant", not "isTenant".
     */
    private boolean isTenant;

    /**
     * Stored as a string with no date parsing or format check, and stays null until set.
     */
    private String versionDate;

    private String updateDate;

    private String version;
    
    /**
     * 实际是否安装
     */
    private boolean install;

    /**
     * 是否有带 版本日期 update_date字段
     */
    private boolean haveVersionDateAndUpdateDate;

    /**
     * 是否存在老版本的字段
     */
    private boolean haveOldPlatformVersionFields;

    /**
     * 是否存在老版本的字段
     */
    private boolean haveOldIsTenendFields;
    
    public boolean isTenant() {
        return isTenant;
    }

    public void setTenant(boolean tenant) {
        isTenant = tenant;
    }

    public String getVersionDate() {
        return versionDate;
    }

    public void setVersionDate(String versionDate) {
        this.versionDate = versionDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }


    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns false until setInstall(true) is called, because the field starts at Java's default.
     */
    public boolean isInstall() {
        return install;
    }

    public void setInstall(boolean install) {
        this.install = install;
    }
    public boolean isHaveVersionDateAndUpdateDate() {
        return haveVersionDateAndUpdateDate;
    }

    public void setHaveVersionDateAndUpdateDate(boolean haveVersionDateAndUpdateDate) {
        this.haveVersionDateAndUpdateDate = haveVersionDateAndUpdateDate;
    }

    public boolean isHaveOldPlatformVersionFields() {
        return haveOldPlatformVersionFields;
    }

    public void setHaveOldPlatformVersionFields(boolean haveOldPlatformVersionFields) {
        this.haveOldPlatformVersionFields = haveOldPlatformVersionFields;
    }

    public boolean isHaveOldIsTenendFields() {
        return haveOldIsTenendFields;
    }

    public void setHaveOldIsTenendFields(boolean haveOldIsTenendFields) {
        this.haveOldIsTenendFields = haveOldIsTenendFields;
    }
}
