package com.abc.def.ghi;

/**
 * Result of an account call that returns no user.
 */
public interface BadamListener {
    void onResult(boolean ok, int code, String msg);
}
