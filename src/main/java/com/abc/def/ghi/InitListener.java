package com.abc.def.ghi;

/**
 * Result of the SDK's activity init (language and app config).
 */
public interface InitListener {
    void onInitResult(boolean ok, int code, String msg);
}
