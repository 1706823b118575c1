/*
 * Carries the state passed to each action: the input Scanner, the DAP version and a string-keyed
 * map through which one action leaves data for another. getData and computeDataIfAbsent cast to
 * the caller's type without a check, so a wrong type fails only where the value is used.
 */
package com.drarenor.dwapiplatform.devtool;

import com.drarenor.dwapiplatform.devtool.exception.DWToolActionException;

import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.function.Function;

/**
 * 用戶操作共用資料: 輸入來源、DAP 版本與功能之間傳遞的資料
 */
public class UserActionContext {

    /** 讀取用戶輸入的 scanner */
    private Scanner scanner;
    /** DAP 版本 */
    private String dapVersion;
    /** 功能之間傳遞的資料 */
    private Map<String, Object> data = new HashMap<>();

    public UserActionContext(Scanner scanner) {
        this.scanner = scanner;
    }

    public Scanner getScanner() {
        return scanner;
    }

    /**
     * Returns this so the call can be chained onto construction.
     */
    public UserActionContext setDAPVersion(String dapVersion) {
        this.dapVersion = dapVersion;
        return this;
    }

    public String getDapVersion() {
        return dapVersion;
    }

    /**
     * Returns the value the key held before, or null.
     */
    public Object putData(String key, Object value) {
        return data.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(String key) {
        return (T) data.get(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T computeDataIfAbsent(String key, Function<String, ? extends T> mappingFunction) {
        // Under HashMap.computeIfAbsent, a function result of null stores nothing and returns
        // null.
        return (T) data.computeIfAbsent(key, mappingFunction);
    }

    /**
     * developProperties.json 的位置, null 時使用 ConfigUtils 的預設位置
     */
    public String getDevelopPropertiesJsonFilePath() {
        // Always null here, so the default location applies.
        return null;
    }

    /**
     * 中止目前的功能
     * @param message 中止原因
     * @throws DWToolActionException 帶有中止原因, 由 ToolMain 輸出
     */
    public String abortProcess(String message) throws DWToolActionException {
        // Never returns normally. The String return type lets a caller use it where a value is
        // expected.
        throw new DWToolActionException(message);
    }
}
