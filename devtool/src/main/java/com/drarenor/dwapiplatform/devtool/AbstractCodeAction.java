/*
 * Base for a menu action chosen by its code. Subclasses keep a code and title and implement
 * execute, which receives the shared UserActionContext.
 */
package com.drarenor.dwapiplatform.devtool;

/**
 * 功能清單中以代碼選取的功能
 */
public abstract class AbstractCodeAction {

    /** 功能代碼 */
    private String code;
    /** 功能名稱 */
    private String title;

    public AbstractCodeAction(String code, String title) {
        this.code = code;
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    /**
     * 執行功能
     * @param context 用戶操作共用資料
     */
    public abstract void execute(UserActionContext context) throws Exception;
}
