/*
 * Recognises an interface module in its standard naming form by checking whether the pattern
 * appears anywhere in the module name.
 */
package com.drarenor.dwapiplatform.devtool.simplified.predicate;

/**
 * 模組類型是否為介面, 標準型態判斷
 */
public class DWSimplifiedInterfaceStandardFormatPredicate implements IDWSimplifiedModuleTypePredicate {

    /**
     * Default constructor
     */
    public DWSimplifiedInterfaceStandardFormatPredicate() {
    }

    /** 模組匹配規則 */
    private String pattern = String.format("%s-service-interface-%s", "", "" );

    /**
     * 回傳匹配樣板
     *
     * @return
     */
    @Override
    public String getPattern() {
        // With both placeholders filled by empty strings, the pattern is the literal
        // "-service-interface-".
        return this.pattern;
    }

    /**
     * 回傳匹配方式
     *
     * @return
     */
    @Override
    public String getMethod() {
        return "包含";
    }

    /**
     * 依據匹配規則是否符合
     *
     * @param moduleName
     * @return
     */
    @Override
    public boolean match(String moduleName) {

        if(moduleName == null) return false;

        // This is a substring test: "demo-service-interface-api" matches, but
        // "demo-service-interface" fails because the pattern ends with a hyphen.
        return moduleName.contains(this.pattern);
    }
}
