/*
 * Recognises an interface module in its short naming form by checking whether the module name ends
 * with "-interface". It exposes the pattern and the matching-method label for reporting.
 */
package com.drarenor.dwapiplatform.devtool.simplified.predicate;

/**
 * 模組類型是否為介面, 簡化型態判斷
 */
public class DWSimplifiedInterfaceShortFormatPredicate implements IDWSimplifiedModuleTypePredicate {

    /**
     * Default constructor
     */
    public DWSimplifiedInterfaceShortFormatPredicate() {
    }

    /** 模組匹配規則 */
    private String pattern = "-interface";

    /**
     * 回傳匹配樣板
     *
     * @return
     */
    @Override
    public String getPattern() {
        return this.pattern;
    }

    /**
     * 回傳匹配方式
     *
     * @return
     */
    @Override
    public String getMethod() {
        return "匹配後綴";
    }

    /**
     * 依據匹配規則是否符合
     *
     * @param moduleName
     * @return
     */
    @Override
    public boolean match(String moduleName) {

        // A null name counts as no match instead of throwing.
        if(moduleName == null) return false;

        // The suffix test is case-sensitive: "order-interface" matches, while
        // "order-interface-api" does not.
        return moduleName.endsWith(this.pattern);
    }
}
