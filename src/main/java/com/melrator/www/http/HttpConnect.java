/*
 * OkHttpClient subclass used as one shared instance to send form POSTs and GETs. Each call first
 * checks connectivity through NetUtil, then queues the request asynchronously and passes the
 * outcome to a CallbackResult.
 */
package com.melrator.www.http;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpConnect extends OkHttpClient {


    static HttpConnect instance;

    /**
     * Creates the instance on first use and returns that same object afterwards. Because the class
     * is itself an OkHttpClient, post and get call its own newCall.
     */
    public static HttpConnect getInstance() {
        if (instance == null) {
            instance = new HttpConnect();
        }
        return instance;
    }




    /**
     * Without network, onNotNetwork runs at once on the caller's thread and nothing is sent.
     * Otherwise the call is queued, and onFailure or onResponse runs later on an OkHttp worker
     * thread.
     */
    public void post(Context context, String urls, FormBody formBody, final CallbackResult mCallbackResult) {
        Log.e("pathpathpathpath",urls);

        Request request;

        if (!NetUtil.CheckNetworkAvailable(context)) {
            mCallbackResult.onNotNetwork();
            return;
        }
        request = new Request.Builder()
                .post(formBody)
                .url(urls)
                .build();

        Call call = newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mCallbackResult.onFailure(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Every finished HTTP exchange arrives here whatever its status code, so the
                // receiver must check the status itself and close the body after reading it.
                mCallbackResult.onResponse(response);
            }
        });
    }

    /**
     * Same flow as post, sent as a GET with no body.
     */
    public void get(Context context, String urls, final CallbackResult mCallbackResult) {
        Request request;
        if (!NetUtil.CheckNetworkAvailable(context)) {
            mCallbackResult.onNotNetwork();
            return;
        }
        request = new Request.Builder()
                .url(urls)
                .get()
                .build();

        Call call = newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mCallbackResult.onFailure(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                mCallbackResult.onResponse(response);
            }
        });
    }


    public interface CallbackResult {


        void onResponse(Response response);

        void onFailure(String error);

        void onNotNetwork();
    }

}
