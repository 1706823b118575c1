/*
 * Holds a captioned group of actions in insertion order and finds them by code with a linear scan.
 */
package com.drarenor.dwapiplatform.devtool;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能清單中的功能群組, 功能依加入順序排列
 */
public class DevToolActionGroup {

    /** 群組標題 */
    private String caption;
    /** 功能列表 */
    private List<AbstractCodeAction> actionList = new ArrayList<>();

    public DevToolActionGroup(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }

    public void addAction(AbstractCodeAction action) {
        actionList.add(action);
    }

    /**
     * Returns the live list, so changes made through it change the group.
     */
    public List<AbstractCodeAction> getActionList() {
        return actionList;
    }

    /**
     * 是否已有相同代碼的功能
     */
    public boolean contains(AbstractCodeAction action) {
        // addAction does not reject duplicates. This check compares codes only.
        return getAction(action.getCode()) != null;
    }

    /**
     * 依代碼取得功能, 找不到時為 null
     */
    public AbstractCodeAction getAction(String code) {
        // The first match wins, so with duplicate codes the earlier action is returned. A null
        // code yields null, but an action whose own code is null throws NullPointerException.
        for (AbstractCodeAction action : actionList) {
            if (action.getCode().equals(code)) {
                return action;
            }
        }
        return null;
    }
}
