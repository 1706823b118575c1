/*
 * Holds a pair of base names, one simplified and one modular, which are set once through the
 * constructor and read back through the two getters.
 */
package com.drarenor.dwapiplatform.devtool.simplified.exception;

/**
 * 精简文件基本名称映射实体
 */
public class DWSimplifiedFileBaseNameMapping {

    /** 檔案原始名稱 */
    private String simplifiedBaseName;

    /** 現行名稱 */
    private String modularBaseName;

    public String getSimplifiedBaseName() {
        return simplifiedBaseName;
    }

    public String getModularBaseName() {
        return modularBaseName;
    }

    /**
     * Stores both arguments exactly as given, with no null or empty check, so either getter may
     * return null.
     */
    public DWSimplifiedFileBaseNameMapping(String simplifiedBaseName, String modularBaseName) {
        this.simplifiedBaseName = simplifiedBaseName;
        this.modularBaseName = modularBaseName;
    }
}
