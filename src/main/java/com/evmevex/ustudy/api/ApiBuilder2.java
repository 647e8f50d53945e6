package com.evmevex.ustudy.api;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.evmevex.ustudy.R;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the api classes. The base URL is the string resource
 * api_base_url. Every request carries the signed-in user's Login-Token and USER-ID headers
 * (stored by the login under SPUtils "LOGIN_TOKEN" and "ID"), unless the call sets them itself.
 */
public class ApiBuilder2 {
    /** false: the test environment (a settings row shows which one the app talks to) */
    private static final boolean RELEASE = false;

    private static ApiBuilder2 builder;
    private final Retrofit retrofit;

    private ApiBuilder2() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        Request.Builder newRequest = request.newBuilder();
                        String token = SPUtils.getInstance().getString("LOGIN_TOKEN");
                        if (request.header("Login-Token") == null && token != null && token.length() > 0) {
                            newRequest.header("Login-Token", token);
                        }
                        int userId = SPUtils.getInstance().getInt("ID", -1);
                        if (request.header("USER-ID") == null && userId != -1) {
                            newRequest.header("USER-ID", String.valueOf(userId));
                        }
                        return chain.proceed(newRequest.build());
                    }
                })
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(Utils.getApp().getString(R.string.api_base_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    public static synchronized ApiBuilder2 getBuilder() {
        if (builder == null) {
            builder = new ApiBuilder2();
        }
        return builder;
    }

    public <T> T build(Class<T> service) {
        return retrofit.create(service);
    }

    public static boolean isRelease() {
        return RELEASE;
    }
}
