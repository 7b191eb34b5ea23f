package com.norbelor.multiaccount.util;

/** What DelayedThread runs after its delay. */
interface DelayedAction {
    void perform();
}
