/*
 * The paid amount and message for paymentSuccess; AlipayFragment fills both fields.
 */
package com.sdk.ijzd.domain;

public class PaymentCallbackInfo {
    public double money;
    public String msg;
}
