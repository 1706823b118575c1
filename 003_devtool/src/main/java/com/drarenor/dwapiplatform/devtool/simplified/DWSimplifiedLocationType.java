package com.drarenor.dwapiplatform.devtool.simplified;

/**
 * Simplified Location Type
 */
public enum DWSimplifiedLocationType
{
    /**
     * Constant order fixes ordinal(); the label is display text only.
     */
    DevEnv("開發環境"),
    DevEnvDevelop("開發區"),
    Template("模版"),
    Backup("備份"),
    UserDefined("用戶設置")
    ;

    private String value;

    DWSimplifiedLocationType(final String value)
    {
        this.value = value;
    }

    public String getValue() { return value; }
}
