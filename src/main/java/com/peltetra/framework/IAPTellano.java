/*
 * The constructor passes this plug-in to TellanoWrapper.initSDK. Each payForProduct then builds an
 * order form from ProductInfo and the platform user id and posts it through SdkHttp. It turns the
 * JSON answer into exactly one call on the PayListener, made on the main thread.
 */
package com.peltetra.framework;

import android.content.Context;
import android.util.Log;

import com.peltetra.Util.SdkHttp;
import com.peltetra.Util.SdkHttpListener;
import com.peltetra.framework.controller.PayListener;
import com.peltetra.framework.controller.info.ProductInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Payment plug-in for the Tellano channel: sends the order to the billing server that the developer info names
 * under "pay_server", which answers whether it was paid.
 */
public class IAPTellano implements InterfaceIAP {

    private static final String LOG_TAG = "IAPTellano";

    public IAPTellano(Context context) {
        // The init result is only logged here. This plug-in does not report it to RSDKPlatform
        // through UserWrapper.
        TellanoWrapper.getInstance().initSDK(context, Wrapper.getDeveloperInfo(), this, new ILoginCallback() {
            @Override
            public void onSuccessed(int code, String msg) {
                Log.d(LOG_TAG, "init result " + code);
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.d(LOG_TAG, "init result " + code);
            }
        });
    }

    @Override
    public void payForProduct(ProductInfo productInfo, final PayListener listener) {
        // LinkedHashMap keeps the fields in the order they are put when the form is iterated.
        Map<String, String> order = new LinkedHashMap<String, String>();
        // pid is the platform user id from TellanoWrapper. The game's own id goes separately as
        // game_user_id.
        order.put("pid", TellanoWrapper.getInstance().getUserID());
        order.put("product_id", productInfo.getProductId());
        order.put("product_name", productInfo.getProductName());
        order.put("product_count", productInfo.getProductCount());
        order.put("price", productInfo.getPrice());
        order.put("currency", productInfo.getCurrency());
        order.put("zone_id", productInfo.getZoneId());
        order.put("game_user_id", productInfo.getGameUserId());
        order.put("private_data", productInfo.getPrivateData());
        // The developer info is read afresh on each pay, so pay_server is looked up every time.
        SdkHttp.post(Wrapper.getDeveloperInfo().get("pay_server"), order, new SdkHttpListener() {
            @Override
            public void onResponse(String response) {
                try {
                    // Paid only when the body parses as JSON with "paid" true. For example,
                    // {"paid":true} gives success with the whole body. {"paid":false} falls
                    // through to fail. A body without "paid" throws, is logged and fails.
                    if (new JSONObject(response).getBoolean("paid")) {
                        listener.onPaySuccess(response);
                        return;
                    }
                } catch (JSONException e) {
                    Log.e(LOG_TAG, "bad billing answer " + response, e);
                }
                // Every path that is not paid ends here. onPayCancel is never called by this
                // plug-in.
                listener.onPayFail(response);
            }

            @Override
            public void onError() {
                // There is no body on this path, so a fixed message is passed instead.
                listener.onPayFail("billing server unreachable");
            }
        });
    }
}
