/*
 * Logs a user in through a separate sign-on service. loginKsByToken first resolves a token to a
 * user name with a blocking SOAP call, stores a non-empty name under the "ksName" user-info key,
 * then posts that name to the ksLogin endpoint and delivers the LoginInfo on the main thread.
 * loginKsByUserName skips the SOAP step. getKSUserInfoByLoginToken fetches user info for the token
 * saved under "LOGIN_TOKEN", with the same login-code redirect used in the other API classes. A
 * lazily created singleton holds the Retrofit proxy.
 */
package com.evmevex.ustudy.api;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.model.login.LoginInfo;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.model.user.UserInfoResponse;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class KsLoginApi {
    private static volatile KsLoginApi instance;
    private KsLoginInterface mKsLoginInterface;

    private static final String getKSUserInfoByLoginToken = "api0500/kslogin/third/getUserInfoByLoginToken";
    private static final String LOGIN = "api0500/kslogin/third/ksLogin";

    /**
     * Double-checked locking on the volatile field, as in the other API singletons.
     */
    public static KsLoginApi getInstance() {
        if (instance == null) {
            synchronized (KsLoginApi.class) {
                if (instance == null) {
                    instance = new KsLoginApi();
                }
            }
        }
        return instance;
    }

    private KsLoginApi() {
        mKsLoginInterface = ApiBuilder2.getBuilder().build(KsLoginInterface.class);
    }

    /**
     * The SOAP lookup runs inside map under subscribeOn(Schedulers.io()), which keeps the blocking
     * call off the main thread; concatMap then runs on the main thread, but login schedules its
     * own request on IO. An empty name is not stored, yet it is still passed to login, while a
     * SOAP failure goes to onError and login is never attempted.
     */
    public void loginKsByToken(String tokenId, Subscriber<LoginInfo> subscriber) {
        Observable.just(tokenId)
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String tokenId) {
                        String userName = getUserByToken(tokenId);
                        if (!TextUtils.isEmpty(userName)) {
                            UserInfo.setUserInfo(YyxxApplication.getInstance(), "ksName", userName);
                        }
                        return userName;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .concatMap(new Func1<String, Observable<LoginInfo>>() {
                    @Override
                    public Observable<LoginInfo> call(String string) {
                        return login(string);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * The token is read from SPUtils at call time, so a token saved later is used on the next
     * call.
     */
    public Subscription getKSUserInfoByLoginToken(final Context context, Subscriber<UserInfoResponse> subscriber) {
        return
                mKsLoginInterface.getKSUserInfoByLoginToken(SPUtils.getInstance().getString("LOGIN_TOKEN"))
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Func1<UserInfoResponse, UserInfoResponse>() {
                            @Override
                            public UserInfoResponse call(UserInfoResponse userInfoResponse) {
                                if (userInfoResponse.getCode() == LoginApi.LOGIN_CODE) {
                                    LoginApi.gotoLogin(context, LoginApi.LOGIN_CODE);
                                }
                                return userInfoResponse;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .subscribe(subscriber);
    }

    public void loginKsByUserName(String userName, Subscriber<LoginInfo> subscriber) {
        // login already sets both schedulers, so subscribing directly is enough; nothing is
        // returned, but the Subscriber is itself a Subscription and can be unsubscribed.
        login(userName).subscribe(subscriber);
    }

    private Observable<LoginInfo> login(String userName) {
        return mKsLoginInterface.login(userName)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Makes a blocking network call, so it must run off the main thread, as it does in
     * loginKsByToken; it returns the first property of the SOAP response body as text.
     */
    private static String getUserByToken(String tokenId) {
        // 命名空间
        String nameSpace = "http://tempuri.org/";
        // 调用的方法名称
        String methodName = "GetUserNameByToken";
        // EndPoint: the setting ks_sso_url
        String endPoint = Utils.getApp().getString(R.string.ks_sso_url);
        // SOAP Action
        String soapAction = nameSpace + methodName;

        // 指定WebService的命名空间和调用的方法名
        SoapObject rpc = new SoapObject(nameSpace, methodName);
        // 设置需调用WebService接口需要传入的参数
        rpc.addProperty("TokenID", tokenId);
        // 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.bodyOut = rpc;
        // 设置是否调用的是.Net开发的WebService
        envelope.dotNet = true;
        // Assigns the same rpc object as the outgoing body, matching the bodyOut assignment above.
        envelope.setOutputSoapObject(rpc);
        // The endpoint URL comes from the ks_sso_url string resource read above.
        HttpTransportSE ht = new HttpTransportSE(endPoint);
        try {
            // 调用WebService
            ht.call(soapAction, envelope);
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown unchecked, so the map in loginKsByToken turns the failure into onError.
            throw new RuntimeException(e);
        }
        // 获取返回的数据
        SoapObject object = (SoapObject) envelope.bodyIn;
        // 获取返回的结果
        return object.getProperty(0).toString();
    }

    public interface KsLoginInterface {
        @GET(getKSUserInfoByLoginToken)
        Observable<UserInfoResponse> getKSUserInfoByLoginToken(@Query("token") String token);

        @POST(LOGIN)
        @FormUrlEncoded
        Observable<LoginInfo> login(@Field("userName") String userName);

    }

}
