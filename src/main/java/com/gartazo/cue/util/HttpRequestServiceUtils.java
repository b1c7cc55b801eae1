/*
 * Creates a Retrofit proxy for a service interface. The proxy runs over a new OkHttp client whose
 * interceptor rewrites form POSTs before they go out. Gson turns responses into beans, and
 * Constant.SERVER_URL is the base URL. Other requests pass through unchanged.
 */
package com.gartazo.cue.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.gartazo.cue.constant.Constant;
import com.gartazo.cue.http.service.SignatureUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the backend. Each form POST gets the stored userId and a sign
 * over its values and the userId, made with the stored token.
 */
public class HttpRequestServiceUtils {

    /**
     * Every call builds a new client and a new Retrofit. The interceptor keeps the context and
     * reads userId and token at the moment each request is sent, so a login stored later also
     * applies to services built earlier.
     */
    public static <T> T getService(final Context context, Class<T> serviceClass) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // GET requests, and POSTs whose body is not a form, are sent as they are,
                        // without the userId field or a sign.
                        if (!"POST".equals(request.method()) || !(request.body() instanceof FormBody)) {
                            return chain.proceed(request);
                        }
                        FormBody oldFormBody = (FormBody) request.body();
                        FormBody.Builder newFormBody = new FormBody.Builder();
                        List<String> params = new ArrayList<>();
                        for (int i = 0; i < oldFormBody.size(); i++) {
                            // Names and values are copied still encoded, so the new body sends
                            // them byte for byte; the decoded values go into the sign list in form
                            // order.
                            newFormBody.addEncoded(oldFormBody.encodedName(i), oldFormBody.encodedValue(i));
                            params.add(oldFormBody.value(i));
                        }

                        SharedPreferences preferences = context.getSharedPreferences("cue_storages", Context.MODE_PRIVATE);
                        String userId = preferences.getString("userId", "cue");
                        // The userId is both the last signed value and an appended form field. For
                        // a form a=1&b=2 the sign list is [1, 2, userId], and the body ends with
                        // userId and then sign.
                        params.add(userId);
                        newFormBody.add("userId", userId);
                        newFormBody.add("sign", SignatureUtils.getSign(params, preferences.getString("token", "")));
                        // newBuilder keeps the original URL and headers; only the body is
                        // replaced.
                        return chain.proceed(request.newBuilder().method("POST", newFormBody.build()).build());
                    }
                })
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constant.SERVER_URL)
                .client(okHttpClient)
                .build();
        return retrofit.create(serviceClass);
    }
}
