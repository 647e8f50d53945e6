/*
 * Wraps a Retrofit interface built by ApiBuilder2 in one lazily made singleton, so every call
 * shares one service. Each public method starts one request on the io scheduler and delivers the
 * result to the caller's Subscriber on the main thread. It returns the Subscription so the caller
 * can unsubscribe when its screen goes away. Apart from the version check, the paths begin with
 * the city segment read from YyxxApplication at call time. getAllBooks and getBooksByGrade look at
 * the response code before the subscriber does and open login on LoginApi.LOGIN_CODE, then still
 * pass the response on.
 */
package com.evmevex.ustudy.api;

import android.content.Context;

import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.model.books.ChangeBooksInfo;
import com.evmevex.ustudy.model.user.ApkResponse;
import com.evmevex.ustudy.ui.home.entity.BannerAndWeeklyResponse;
import com.evmevex.ustudy.ui.home.entity.WeeklyResponse;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Books, the home page's banner and weekly reading, and the app version check. Each call runs on
 * the io scheduler and answers on the main thread; the book calls send the user to login on code
 * 40002.
 */
public class BookApi {
    private static final String CHECK_VERSION = "sso/yyxxsso/appVersion/checkVersion";
    private static final String GET_ALL_BOOKS = "{city}/books/getUserBooks";
    private static final String GET_BOOKS_BY_GRADE = "{city}/books/getBooksByGrade";
    private static final String GET_BANNER_AND_WEEKLY = "{city}/app/getBannerAndWeekly";
    private static final String GET_WEEKLY_LIST = "{city}/app/getWeeklyList";

    /**
     * volatile is needed for the double-checked locking below, so another thread cannot see the
     * reference before the constructor has set mBookInterface.
     */
    private static volatile BookApi instance;
    private BookInterface mBookInterface;

    private BookApi() {
        mBookInterface = ApiBuilder2.getBuilder().build(BookInterface.class);
    }

    public static BookApi getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both passed the outer one from each building an instance.
        if (null == instance) {
            synchronized (BookApi.class) {
                if (null == instance) {
                    instance = new BookApi();
                }
            }
        }
        return instance;
    }

    public Subscription checkVersion(String version, Subscriber<ApkResponse> subscriber) {
        return mBookInterface.checkVersion(version)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * The user's books, those of this term (use_flag 2) first.
     */
    public Subscription getAllBooks(final Context context, Subscriber<ChangeBooksInfo> subscriber) {
        // The city path is read on every call, so a change of city applies from the next request
        // on.
        return mBookInterface.getAllBooks(YyxxApplication.getInstance().getCityPath())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<ChangeBooksInfo, ChangeBooksInfo>() {
                    @Override
                    public ChangeBooksInfo call(ChangeBooksInfo info) {
                        // This map sits after observeOn, so gotoLogin runs on the main thread. The
                        // response with the login code still reaches the subscriber afterwards.
                        if (info.code == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(context, LoginApi.LOGIN_CODE);
                        }
                        return info;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    public Subscription getBooksByGrade(final Context context, int grade, Subscriber<ChangeBooksInfo> subscriber) {
        return mBookInterface.getBooksByGrade(YyxxApplication.getInstance().getCityPath(), grade)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<ChangeBooksInfo, ChangeBooksInfo>() {
                    @Override
                    public ChangeBooksInfo call(ChangeBooksInfo info) {
                        // Same login check as getAllBooks; the subscriber still receives the
                        // response.
                        if (info.code == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(context, LoginApi.LOGIN_CODE);
                        }
                        return info;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    public Subscription getBannerAndWeekly(final Context context, Subscriber<BannerAndWeeklyResponse> subscriber) {
        return mBookInterface.getBannerAndWeekly(YyxxApplication.getInstance().getCityPath())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * A page of the weekly reading of one type (2 Chinese, 1 English). The subscriber takes
     * WeeklyResponse.
     */
    public Subscription getWeeklyList(Subscriber subscriber, int type, int page, int size) {
        // The subscriber is a raw type, so the compiler does not check that it takes
        // WeeklyResponse.
        return mBookInterface.getWeeklyList(YyxxApplication.getInstance().getCityPath(), type, page, size)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    public interface BookInterface {
        @GET(CHECK_VERSION)
        Observable<ApkResponse> checkVersion(@Query("version") String version);

        @GET(GET_ALL_BOOKS)
        Observable<ChangeBooksInfo> getAllBooks(@Path("city") String city);

        @GET(GET_BOOKS_BY_GRADE)
        Observable<ChangeBooksInfo> getBooksByGrade(@Path("city") String city, @Query("grade") int grade);

        @GET(GET_BANNER_AND_WEEKLY)
        Observable<BannerAndWeeklyResponse> getBannerAndWeekly(@Path("city") String city);

        /**
         * For example, type 1, page 2 and size 10 add "?type=1&page=2&size=10" to the path.
         */
        @GET(GET_WEEKLY_LIST)
        Observable<WeeklyResponse> getWeeklyList(@Path("city") String city, @Query("type") int type,
                                                 @Query("page") int page, @Query("size") int size);
    }
}
