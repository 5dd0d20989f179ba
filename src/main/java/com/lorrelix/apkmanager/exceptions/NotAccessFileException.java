/*
 * Message-only IOException subtype; code catching IOException receives it as well.
 */
package com.lorrelix.apkmanager.exceptions;

import java.io.IOException;

/**
 * 文件无法访问
 */
public class NotAccessFileException extends IOException {
    public NotAccessFileException(String message) {
        super(message);
    }
}
