/*
 * Adapts a Retrofit callback to a Receiver. A successful response with a non-null body passes
 * through onSuccess to onRequestSucceeded, and anything else is reported as a failure code.
 */
package com.pridatra.wineratings.service;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SingleTypeCallback<CallbackType> implements Callback<CallbackType> {

    Receiver<CallbackType> receiver;

    public SingleTypeCallback(Receiver<CallbackType> receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onResponse(Call<CallbackType> call, Response<CallbackType> response) {
        if(response.isSuccessful() && response.body() != null) {
            CallbackType body = response.body();
            receiver.onRequestSucceeded(onSuccess(body));
        } else {
            receiver.onRequestFailed(response.code());
        }
    }

    @Override
    public void onFailure(Call<CallbackType> call, Throwable t) {
        // Transport errors such as no connection carry no HTTP status, so 0 keeps them apart from
        // real statuses; a 404 response instead arrives through onResponse as 404.
        receiver.onRequestFailed(0);
    }

    /**
     * Overridable hook that maps the body before delivery; here it returns the body unchanged.
     */
    public CallbackType onSuccess(CallbackType body) {
        return body;
    }
}
