/*
 * Plain bean for one parameter group from templateProperties.json: a name, a description and its
 * PropertiesEnv entries.
 */
package com.drarenor.dwapiplatform.devtool.vo;

import java.util.List;

/**
 * templateProperties.json 中的一個參數群組
 */
public class GroupEnv {

    /** 群組名稱 */
    private String group;
    /** 群組說明 */
    private String description;
    /** 群組參數 */
    private List<PropertiesEnv> props;

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<PropertiesEnv> getProps() {
        return props;
    }

    /**
     * Stores the given list. props has no default and stays null until set.
     */
    public void setProps(List<PropertiesEnv> props) {
        this.props = props;
    }
}
