/*
 * Describes one module pom as a tree node: its name, its pom.xml path and child entries in the
 * order they were added.
 */
package com.drarenor.dwapiplatform.devtool.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 模組 pom.xml 資訊
 */
public class PomInfo {

    /** 模組名稱 */
    private String moduleName;
    /** 模組 pom.xml 位置 */
    private String modulePath;
    /** 子模組 */
    private List<PomInfo> subModules = new ArrayList<>();

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getModulePath() {
        return modulePath;
    }

    public void setModulePath(String modulePath) {
        this.modulePath = modulePath;
    }

    public void addSubModule(PomInfo subModule) {
        subModules.add(subModule);
    }

    /**
     * Returns the live list, so changes made through it affect this node.
     */
    public List<PomInfo> getSubModules() {
        return subModules;
    }
}
