/*
 * Plain bean for one parameter from templateProperties.json: key, current value, description,
 * default value and whether a developer must set it.
 */
package com.drarenor.dwapiplatform.devtool.vo;

/**
 * templateProperties.json 中的一個參數
 */
public class PropertiesEnv {

    /** 參數名稱 */
    private String key;
    /** 參數值 */
    private String value;
    /** 參數說明 */
    private String description;
    /** 預設值 */
    private String defaultValue;
    /** 是否需要由開發人員設定 */
    private boolean deploy;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * value and defaultValue are kept apart. Nothing here falls back from one to the other.
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * false until set.
     */
    public boolean isDeploy() {
        return deploy;
    }

    public void setDeploy(boolean deploy) {
        this.deploy = deploy;
    }
}
