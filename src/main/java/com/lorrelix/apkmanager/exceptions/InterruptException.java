/*
 * Message-only IOException subtype, so existing IOException handlers also catch it.
 */
package com.lorrelix.apkmanager.exceptions;

import java.io.IOException;

/**
 * 主动中断磁盘写入
 */
public class InterruptException extends IOException {
    public InterruptException(String message) {
        super(message);
    }
}
