/*
 * Fetches the server's version of the book resources through a lazily made singleton over a
 * Retrofit interface from ApiBuilder2. getBookResVersion runs the request on the io scheduler and
 * delivers the result or error to the caller's subscriber on the main thread. It returns the
 * Subscription for the caller to unsubscribe.
 */
package com.evmevex.ustudy.api;

import com.evmevex.ustudy.model.books.BookResVersionInfo;

import retrofit2.http.GET;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Version of the books' resources on the server; a new one means the cached ones are stale.
 */
public class BookResVersionApi {
    /**
     * This path has no {city} segment, so every city uses the same URL.
     */
    private static final String GET_BOOK_RES_VERSION = "sso/yyxxsso/book/getResVersion";

    /**
     * volatile keeps the double-checked locking in getInstance from publishing a half-built
     * instance to another thread.
     */
    private static volatile BookResVersionApi instance;
    private BookResVersionInterface mInterface;

    private BookResVersionApi() {
        mInterface = ApiBuilder2.getBuilder().build(BookResVersionInterface.class);
    }

    public static BookResVersionApi getInstance() {
        if (null == instance) {
            synchronized (BookResVersionApi.class) {
                if (null == instance) {
                    instance = new BookResVersionApi();
                }
            }
        }
        return instance;
    }

    public Subscription getBookResVersion(Subscriber<BookResVersionInfo> subscriber) {
        return mInterface.getBookResVersion()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    public interface BookResVersionInterface {
        @GET(GET_BOOK_RES_VERSION)
        Observable<BookResVersionInfo> getBookResVersion();
    }
}
