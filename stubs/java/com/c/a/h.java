package com.c.a;

/**
 * Stand-in for the Facebook ad SDK under its shipped names (no registry serves it): a load error.
 */
public class h {
    private final int errorCode;
    private final String errorMessage;

    public h(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
