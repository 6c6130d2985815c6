/*
 * doSure receives the amount as a string; doCancel takes nothing.
 */
package com.sdk.ijzd.domain;

/**
 * Pay_Dialog 的按钮
 */
public interface PayListener {
    void doCancel();

    void doSure(String amount);
}
