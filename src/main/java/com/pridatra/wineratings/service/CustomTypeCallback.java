/*
 * Adapts a Retrofit callback to the app's Receiver. A successful response with a body is converted
 * by the subclass's onSuccess and passed on. An HTTP error or empty body reports the status code,
 * and a transport failure reports 0.
 */
package com.pridatra.wineratings.service;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class CustomTypeCallback <CallbackType, ReceiverType> implements Callback<CallbackType> {

    Receiver<ReceiverType> receiver;

    public CustomTypeCallback(Receiver<ReceiverType> receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onResponse(Call<CallbackType> call, Response<CallbackType> response) {
        if (response.isSuccessful() && response.body() != null) {
            CallbackType object = response.body();

            // onSuccess runs before the receiver is called. An exception it throws propagates
            // instead of reaching onRequestFailed.
            ReceiverType result = onSuccess(object);

            receiver.onRequestSucceeded(result);
        } else {
            receiver.onRequestFailed(response.code());
        }
    }

    @Override
    public void onFailure(Call<CallbackType> call, Throwable t) {
        // Code 0 marks that no HTTP response arrived, as with a timeout or no connection.
        receiver.onRequestFailed(0);
    }

    public abstract ReceiverType onSuccess(CallbackType object);
}
