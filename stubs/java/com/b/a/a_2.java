package com.b.a;

/**
 * Stand-in for the DU ad SDK under its shipped names (no registry serves it): a load error.
 */
public class a_2 {
    private final int errorCode;
    private final String errorMessage;

    public a_2(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return errorCode + " " + errorMessage;
    }
}
