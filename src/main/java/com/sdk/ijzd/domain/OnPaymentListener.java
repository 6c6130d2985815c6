/*
 * AlipayFragment calls one of these for each Alipay result before it finishes its activity.
 */
package com.sdk.ijzd.domain;

/**
 * 支付回调
 */
public interface OnPaymentListener {
    void paymentSuccess(PaymentCallbackInfo callBackMsg);

    void paymentError(PaymentErrorMsg errorMsg);
}
