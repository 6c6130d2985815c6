/*
 * The failure code, amount and message for paymentError; AlipayFragment leaves code at 0.
 */
package com.sdk.ijzd.domain;

public class PaymentErrorMsg {
    public int code;
    public double money;
    public String msg;
}
