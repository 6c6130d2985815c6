/*
 * Turns an OkHttp callback into two methods: onSuccess gets the response, and onFailure gets both
 * network errors and anything onSuccess throws. checkSuccess unwraps the platform's reply for
 * onSuccess to use.
 */
package com.weltania.android.event;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * http请求的回调, onSuccess抛出的异常交给onFailure
 */
public abstract class BRHttpListener implements Callback {

    protected abstract void onSuccess(Response response) throws Throwable;

    protected abstract void onFailure(Throwable error, String message);

    @Override
    public void onResponse(Call call, Response response) {
        try {
            onSuccess(response);
        } catch (Throwable e) {
            // The message can be null when the throwable has none.
            onFailure(e, e.getMessage());
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        onFailure(e, e.getMessage());
    }

    /**
     * 平台接口的应答 {code, msg, data}: code为0是成功,否则抛出msg
     */
    protected Body checkSuccess(Response response) throws Exception {
        JSONObject json = new JSONObject(response.body().string());
        // A reply without a code reads as -1 and so counts as a failure.
        if (json.optInt("code", -1) != 0) {
            throw new IOException(json.optString("msg"));
        }
        // getData is null when the reply has no data object.
        return new Body(json.optJSONObject("data"));
    }

    public static class Body {
        private final JSONObject data;

        Body(JSONObject data) {
            this.data = data;
        }

        public JSONObject getData() {
            return data;
        }
    }
}
