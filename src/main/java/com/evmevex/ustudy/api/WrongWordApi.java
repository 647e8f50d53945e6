/*
 * Loads and deletes the user's wrong-word lists for one book and type, for English or Chinese,
 * through a Retrofit proxy and RxJava 1. The two list methods differ only in the subject query
 * value, and delete posts the word ids as a JSON array. Each call runs the request on io and
 * delivers on the main thread. When a response's code equals LoginApi.LOGIN_CODE,
 * LoginApi.gotoLogin is called before the response is passed on.
 */
package com.evmevex.ustudy.api;

import android.content.Context;

import com.google.gson.Gson;
import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.model.BaseResponse;
import com.evmevex.ustudy.model.english.WrongWordInfo;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WrongWordApi {
    /**
     * Shared instance that owns the proxy, created lazily by getInstance.
     */
    private static volatile WrongWordApi instance;
    private WrongWordInterface mWrongWordInterface;

    /**
     * Both templates take the city path, a book id and a type as path segments; only the list call
     * adds a subject query parameter.
     */
    private static final String GET_WRONG_WORD_LIST = "{city}/wordWorng/get/{bookId}/{type}";
    private static final String DELETE_WRONG_WORD = "{city}/wordWorng/remove/{bookId}/{type}";

    /**
     * Sent as the subject query parameter to choose which subject's wrong words the server
     * returns.
     */
    private static final int SUBJECT_ENGLISH = 1;
    private static final int SUBJECT_CHINESE = 2;

    /**
     * Returns the shared instance, creating one under the class lock when the field is seen as
     * null.
     */
    public static WrongWordApi getInstance() {
        if (null == instance) {
            synchronized (WrongWordApi.class) {
                instance = new WrongWordApi();
            }
        }
        return instance;
    }

    private WrongWordApi() {
        mWrongWordInterface = ApiBuilder2.getBuilder().build(WrongWordInterface.class);
    }

    /**
     * With bookId 3 and type 1 this requests {city}/wordWorng/get/3/1?subject=1, with {city} being
     * the current city path.
     */
    public Subscription getEnWrongWordList(final Context mContext, int bookId, int type, Subscriber<WrongWordInfo> subscriber) {
        return mWrongWordInterface.getWrongWordList(YyxxApplication.getInstance().getCityPath(), bookId, type, SUBJECT_ENGLISH)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<WrongWordInfo, WrongWordInfo>() {
                    @Override
                    public WrongWordInfo call(WrongWordInfo info) {
                        if (info.getCode() == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(mContext, LoginApi.LOGIN_CODE);
                        }
                        return info;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }
    /**
     * Same request as getEnWrongWordList except that subject is SUBJECT_CHINESE, giving
     * ?subject=2.
     */
    public Subscription getCnWrongWordList(final Context mContext, int bookId, int type, Subscriber<WrongWordInfo> subscriber) {
        return mWrongWordInterface.getWrongWordList(YyxxApplication.getInstance().getCityPath(), bookId, type, SUBJECT_CHINESE)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<WrongWordInfo, WrongWordInfo>() {
                    @Override
                    public WrongWordInfo call(WrongWordInfo info) {
                        if (info.getCode() == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(mContext, LoginApi.LOGIN_CODE);
                        }
                        return info;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * Gson turns ids into a JSON array, so a list holding 5 and 9 becomes [5,9], sent as the
     * request body. The raw Subscriber type means the subscriber receives BaseResponse values.
     */
    public Subscription deleteWrongWord(final Context mContext, int bookId, int type, ArrayList ids, Subscriber subscriber) {
        //同一本书同一个类型的单词一起删的
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), new Gson().toJson(ids));

        // Here subscribeOn comes first, but it still moves the request onto io, and map still runs
        // on the main thread because it follows observeOn.
        return mWrongWordInterface.deleteWrongWord(YyxxApplication.getInstance().getCityPath(), bookId, type, requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<BaseResponse, BaseResponse>() {
                    @Override
                    public BaseResponse call(BaseResponse baseResponse) {
                        if (baseResponse.code == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(mContext, LoginApi.LOGIN_CODE);
                        }
                        return baseResponse;
                    }
                })
                .subscribe(subscriber);
    }

    public interface WrongWordInterface {
        @GET(GET_WRONG_WORD_LIST)
        Observable<WrongWordInfo> getWrongWordList(@Path("city") String city, @Path("bookId") int bookId, @Path("type") int type, @Query("subject") int subject);
        @POST(DELETE_WRONG_WORD)
        Observable<BaseResponse> deleteWrongWord(@Path("city") String city, @Path("bookId") int bookId, @Path("type") int type, @Body RequestBody ids);
    }
}
