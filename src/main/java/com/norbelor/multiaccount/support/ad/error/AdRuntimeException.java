package com.norbelor.multiaccount.support.ad.error;

public class AdRuntimeException extends RuntimeException  {

    public AdRuntimeException() {
        super();
    }

    public AdRuntimeException(String detailMessage) {
        super(detailMessage);
    }

    public AdRuntimeException(Throwable throwable) {
        super(throwable);
    }

    public AdRuntimeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
