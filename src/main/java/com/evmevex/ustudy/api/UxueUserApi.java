/*
 * Wraps the backend's user-account endpoints as RxJava 1 calls. Each public method takes a
 * Subscriber, gets an Observable from the UxueUserInterface proxy and subscribes it, so the
 * request runs on the io scheduler and results arrive on the Android main thread. Paths that start
 * with {city} are filled with the current city path from YyxxApplication, while the sso paths take
 * no city. Every method except heartbeat passes the response through a map step that calls
 * LoginApi.gotoLogin when the code equals LoginApi.LOGIN_CODE, then hands the unchanged response
 * on. Callers reach the one shared instance through getInstance.
 */
package com.evmevex.ustudy.api;

import android.content.Context;

import com.blankj.utilcode.util.SPUtils;
import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.model.BaseResponse;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.model.register.EmailResponse;
import com.evmevex.ustudy.model.user.CustomerPhoneListResponse;
import com.evmevex.ustudy.model.user.Notice;
import com.evmevex.ustudy.model.user.PersonCenterInfo;
import com.evmevex.ustudy.model.user.StudyTimeResponse;
import com.evmevex.ustudy.model.user.TeacherVote;
import com.evmevex.ustudy.model.user.UserInfoResponse;
import com.evmevex.ustudy.ui.home.entity.RedPointEntity;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UxueUserApi {
    /**
     * Proxy built once in the constructor by ApiBuilder2 and reused by every request method;
     * nothing reassigns it.
     */
    private UxueUserInterface mUserInterface;
    /**
     * Volatile so that a thread reading a non-null instance outside the lock sees the fully
     * constructed object with its proxy already set.
     */
    private static volatile UxueUserApi instance;

    private static final String UPDATE_GRADE = "{city}/userInfo/updategrade2";  //修改年级
    private static final String GET_USER_INFO = "{city}/userInfo/getInfo";
    /**
     * The sso paths have no {city} segment, so their interface methods take no city argument.
     */
    private static final String GET_USER_INFO_BY_TOKEN = "sso/yyxxsso/sysUser/getUserInfo";
    private static final String HEART_BEAT = "sso/yyxxsso/test/heartbeat";
    private static final String SIGN = "{city}/userInfo/sign";  //签到
    private static final String GET_NOTICE = "{city}/app/sys/notice";
    private static final String GET_TEACHER_VOTE = "{city}/teacher/upvotes/{student}";
    private static final String GET_STUDY_TASK_COUNT = "{city}/mission/user/mission/count";
    private static final String GET_STUDY_TIME = "{city}/interface/UseTime/getUseTime";
    private static final String GET_CUSTOMER_PHONE_LIST = "sso/yyxxsso/baseInfo/getCustomerPhoneList";
    private static final String UNREGISTER = "sso/yyxxsso/sysUser/logOff";




    /**
     * Private so that getInstance is the only way to get the object, and the proxy is built only
     * once.
     */
    private UxueUserApi() {
        mUserInterface = ApiBuilder2.getBuilder().build(UxueUserInterface.class);
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating an instance.
     */
    public static UxueUserApi getInstance() {
        if (null == instance) {
            synchronized (UxueUserApi.class) {
                if (null == instance) {
                    instance = new UxueUserApi();
                }
            }
        }
        return instance;
    }

    /**
     * Sends grade and clazzId as query parameters on a POST for the current city.
     * observeOn(mainThread) comes before map, so the login-code check runs on the main thread, and
     * subscribeOn(io) moves the network call off it. The returned Subscription lets the caller
     * unsubscribe.
     */
    public Subscription updateGrade(final Context mContext, String grade, String clazzId, Subscriber<EmailResponse> subscriber) {
        return mUserInterface.updateGrade(YyxxApplication.getInstance().getCityPath(), grade, clazzId)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<EmailResponse, EmailResponse>() {
                    @Override
                    public EmailResponse call(EmailResponse response) {
                        // The response with LOGIN_CODE is still returned after gotoLogin, so the
                        // subscriber receives it as well.
                        if (response.getCode() == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(mContext, LoginApi.LOGIN_CODE);
                        }
                        return response;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * Fetches the personal-centre info for the current city; the check reads the response's public
     * code field instead of a getter.
     */
    public Subscription getUserInfo(final Context mContext, Subscriber<PersonCenterInfo> subscriber) {
        return mUserInterface.getUserInfo(YyxxApplication.getInstance().getCityPath())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<PersonCenterInfo, PersonCenterInfo>() {
                    @Override
                    public PersonCenterInfo call(PersonCenterInfo response) {
                        if (response.code == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(mContext, LoginApi.LOGIN_CODE);
                        }
                        return response;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * Reads the stored LOGIN_TOKEN from the default SPUtils store when the call is made and sends
     * it in the Login-Token header, so the token must be saved before this is called.
     */
    public Subscription getUserInfoByLoginToken(final Context mContext, Subscriber<UserInfoResponse> subscriber) {
        return mUserInterface.getUserInfoByLoginToken(SPUtils.getInstance().getString("LOGIN_TOKEN"))
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<UserInfoResponse, UserInfoResponse>() {
                    @Override
                    public UserInfoResponse call(UserInfoResponse response) {
                        if (response.getCode() == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(mContext, LoginApi.LOGIN_CODE);
                        }
                        return response;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }
    /**
     * No map step here, so a LOGIN_CODE response goes straight to the subscriber without
     * triggering gotoLogin; mContext is not used.
     */
    public Subscription heartbeat(final Context mContext, Subscriber<UserInfoResponse> subscriber) {
        return mUserInterface.heartbeat()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    public Subscription sign(final Context mContext, int userId, Subscriber<BaseResponse> subscriber) {
        return mUserInterface.sign(YyxxApplication.getInstance().getCityPath(), userId)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<BaseResponse, BaseResponse>() {
                    @Override
                    public BaseResponse call(BaseResponse response) {
                        if (response.code == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(mContext, LoginApi.LOGIN_CODE);
                        }
                        return response;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * Fetches the city's notice, with the same login-code check as the other wrappers.
     */
    public Subscription getNotice(final Context mContext, Subscriber<Notice> subscriber) {
        return mUserInterface.getNotice(YyxxApplication.getInstance().getCityPath())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Notice, Notice>() {
                    @Override
                    public Notice call(Notice notice) {
                        if (notice.getCode() == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(mContext, LoginApi.LOGIN_CODE);
                        }
                        return notice;
                    };
                })
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * Gets the mission count for the current city as a RedPointEntity; this method passes no user
     * id itself.
     */
    public Subscription getStudyTaskCount(final Context mContext, Subscriber<RedPointEntity> subscriber) {
        return mUserInterface.getStudyTaskCount(YyxxApplication.getInstance().getCityPath())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<RedPointEntity, RedPointEntity>() {
                    @Override
                    public RedPointEntity call(RedPointEntity entity) {
                        if (entity.getCode() == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(mContext, LoginApi.LOGIN_CODE);
                        }
                        return entity;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * studentId replaces the {student} segment, so studentId "42" gives a path ending in
     * teacher/upvotes/42.
     */
    public Subscription getTeacherVote(final Context mContext, String studentId, Subscriber<TeacherVote> subscriber) {
        return mUserInterface.getTeacherVote(YyxxApplication.getInstance().getCityPath(), studentId)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<TeacherVote, TeacherVote>() {
                    @Override
                    public TeacherVote call(TeacherVote vote) {
                        if (vote.getCode() == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(mContext, LoginApi.LOGIN_CODE);
                        }
                        return vote;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }
    /**
     * The user id comes from UserInfo.getUserId(mContext) at call time and is sent as the userId
     * query parameter.
     */
    public Subscription getStudyTime(final Context mContext, Subscriber<StudyTimeResponse> subscriber) {
        return mUserInterface.getStudyTime(YyxxApplication.getInstance().getCityPath(), UserInfo.getUserId(mContext))
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<StudyTimeResponse, StudyTimeResponse>() {
                    @Override
                    public StudyTimeResponse call(StudyTimeResponse response) {
                        if (response.code == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(mContext, LoginApi.LOGIN_CODE);
                        }
                        return response;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * Requests the customer phone list from an sso path that takes no city or user parameters.
     */
    public Subscription getCustomerPhoneList(final Context mContext, Subscriber<CustomerPhoneListResponse> subscriber) {
        return mUserInterface.getCustomerPhoneList()
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<CustomerPhoneListResponse, CustomerPhoneListResponse>() {
                    @Override
                    public CustomerPhoneListResponse call(CustomerPhoneListResponse response) {
                        if (response.code == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(mContext, LoginApi.LOGIN_CODE);
                        }
                        return response;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * Calls the sso logOff endpoint with no parameters; this method clears no stored state itself.
     */
    public Subscription unregister(final Context mContext, Subscriber<BaseResponse> subscriber) {
        return mUserInterface.unregister()
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<BaseResponse, BaseResponse>() {
                    @Override
                    public BaseResponse call(BaseResponse response) {
                        if (response.code == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(mContext, LoginApi.LOGIN_CODE);
                        }
                        return response;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * Retrofit declaration: each method binds one endpoint constant to an HTTP verb, and its
     * annotated parameters fill path segments, query strings, headers or form fields.
     */
    public interface UxueUserInterface {
        @POST(UPDATE_GRADE)
        Observable<EmailResponse> updateGrade(@Path("city") String city, @Query("grade") String grade, @Query("clazzId") String clazzId);

        @GET(GET_USER_INFO)
        Observable<PersonCenterInfo> getUserInfo(@Path("city") String city);

        @GET(GET_USER_INFO_BY_TOKEN)
        Observable<UserInfoResponse> getUserInfoByLoginToken(@Header("Login-Token") String loginToken);

        @GET(HEART_BEAT)
        Observable<UserInfoResponse> heartbeat();

        @FormUrlEncoded
        @POST(SIGN)
        Observable<BaseResponse> sign(@Path("city") String city, @Field("userId") int userId);

        @GET(GET_NOTICE)
        Observable<Notice> getNotice(@Path("city") String city);

        @GET(GET_TEACHER_VOTE)
        Observable<TeacherVote> getTeacherVote(@Path("city") String city, @Path("student") String studentId);

        @GET(GET_STUDY_TASK_COUNT)
        Observable<RedPointEntity> getStudyTaskCount(@Path("city") String city);

        @GET(GET_STUDY_TIME)
        Observable<StudyTimeResponse> getStudyTime(@Path("city") String city, @Query("userId") int userId);

        @GET(GET_CUSTOMER_PHONE_LIST)
        Observable<CustomerPhoneListResponse> getCustomerPhoneList();

        @GET(UNREGISTER)
        Observable<BaseResponse> unregister();
    }
}
