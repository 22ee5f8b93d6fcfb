/*
 * Adapts a Retrofit Call to a ResponseListener. A successful reply becomes onSuccess with its
 * headers, body and code. A non-success reply becomes onFailed with a ResponseError parsed from
 * that reply. A transport failure becomes onFailed with code 400. The one-argument enqueue uses
 * the listener from the constructor or setResponseListener.
 */
package com.bravevia.solution.http;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;

public class Request<T> {
    ResponseListener<T> listener;

    public Request(final ResponseListener<T> listener){
        this.listener=listener;
    }


    public void enqueue(Call<T> call,final ResponseListener<T> responseListener){
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, retrofit2.Response<T> response) {
                if (response.isSuccessful())
                 responseListener.onSuccess(new Response<>(response.headers(),response.body(),response.code()));
                else {
                responseListener.onFailed(new ResponseError(response));
                }

                Log.d("response__",response.message());
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                t.printStackTrace();
                Log.d("uououou",""+t.getMessage());
                // Uses the exception's toString when it has no message, so the error text is never
                // null.
                responseListener.onFailed(new ResponseError(t.getMessage() != null ? t.getMessage() : t.toString(),400));
            }
        });
    }

    public void setResponseListener(ResponseListener<T> rl){
        this.listener=rl;
    }

    /**
     * Returns false and sends nothing when no listener is set; otherwise it enqueues the call and
     * returns true.
     */
    public boolean enqueue(Call<T> call){

        if (listener ==null)
            return false;

        enqueue(call, listener);
        return true;
    }

}
