package com.drarenor.dwapiplatform.devtool.simplified.predicate;

/**
 * 模組類型判斷介面
 */
public interface IDWSimplifiedModuleTypePredicate {

    /**
     * 回傳匹配樣板
     * @return
     */
    String getPattern();

    /**
     * 回傳匹配方式
     * @return
     */
    String getMethod();

    /**
     * 依據匹配規則是否符合
     * @param moduleName
     * @return
     */
    boolean match(String moduleName);

}
