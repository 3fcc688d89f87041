/*
 * IAPTellano calls onPaySuccess with the server's body or onPayFail; it never calls onPayCancel.
 */
package com.peltetra.framework.controller;

public interface PayListener {

    void onPaySuccess(String msg);

    void onPayFail(String msg);

    void onPayCancel(String msg);
}
