/*
 * Checked exception that ends an action with a message and an indent level for printing. The
 * one-argument form uses indent 0.
 */
package com.drarenor.dwapiplatform.devtool.exception;

/**
 * 功能中止例外, 由 ToolMain 以指定縮排輸出原因
 */
public class DWToolActionException extends Exception {

    /** 輸出縮排 */
    private int indent;

    public DWToolActionException(String message) {
        this(0, message);
    }

    public DWToolActionException(int indent, String message) {
        super(message);
        this.indent = indent;
    }

    public int getIndent() {
        return indent;
    }
}
