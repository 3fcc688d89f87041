/*
 * IAPTellano reports each order's result to the listener once, on the main thread.
 */
package com.peltetra.framework;

import com.peltetra.framework.controller.PayListener;
import com.peltetra.framework.controller.info.ProductInfo;

/**
 * The payment plug-in.
 */
public interface InterfaceIAP {

    void payForProduct(ProductInfo productInfo, PayListener listener);
}
