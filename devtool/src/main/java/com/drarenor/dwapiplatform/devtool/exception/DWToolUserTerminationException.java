/*
 * Unchecked exception with a message, so it can end an action without being declared.
 */
package com.drarenor.dwapiplatform.devtool.exception;

/**
 * 用戶選擇不繼續時, 結束目前功能的例外
 */
public class DWToolUserTerminationException extends RuntimeException {

    public DWToolUserTerminationException(String message) {
        super(message);
    }
}
