/*
 * Checked exception built from either a wrapped cause or a message.
 */
package com.lorrelix.apkmanager.exceptions;

/**
 * 想要解析的Cursor找不到
 */
public class CursorNotFindException extends Exception {
    public CursorNotFindException(Exception e) {
        super(e);
    }

    public CursorNotFindException(String s) {
        super(s);
    }
}
