/*
 * Exposes user account and profile operations as Retrofit calls on a single UserInterface built
 * once in the constructor. Each public method builds the request and subscribes the caller's
 * Subscriber, running the request on an IO thread and delivering results on the main thread. It
 * returns the Subscription so the caller can cancel. Every method except resetPwd passes the
 * response through a map that calls LoginApi.gotoLogin when the code equals LoginApi.LOGIN_CODE,
 * then forwards the response unchanged. Paths containing {city} take the application's login path,
 * while sso paths take no city argument.
 */
package com.evmevex.ustudy.api;

import android.content.Context;

import com.phoenix.baselib.util.DES;
import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.model.login.LoginInfo;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.model.register.EmailResponse;
import com.evmevex.ustudy.model.user.AvatarResponse;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UserApi {

    /**
     * Paths starting with sso/ carry no {city} segment, so their interface methods take no city
     * argument.
     */
    private static final String NEW_COMPLETE_USER_INFO = "sso/user/newCompleteUserInfo";

    private static final String COMPLETE_USER_INFO = "{city}/user/completeUserInfo";
    private static final String CHANGE_PHONE = "{city}/user/changePhone";
    private static final String CHANGE_NAME = "sso/yyxxsso/sysUser/updateUser";
    private static final String UPLOAD_AVATAR = "sso/yyxxsso/sysUser/uploadAvatar";
    private static final String CHANGE_SCHOOL = "{city}/user/changeSchool";
    private static final String HAS_CHANGE_CHANCE = "{city}/user/getUserUpdateRestrict";
    private static final String COMPLETE_USER_INFO2 = "{city}/user/newCompleteUserInfo";
    private static final String RESET_PWD = "sso/user/changePasswordByPhone";
    /**
     * Retrofit generates the implementation from the annotations on UserInterface.
     */
    private UserInterface mUserInterface;
    private static volatile UserApi instance;

    private UserApi() {
        mUserInterface = ApiBuilder2.getBuilder()
                .build(UserInterface.class);
    }

    /**
     * Double-checked locking: the unlocked check skips synchronization once the instance exists.
     * The second check inside the lock stops two threads that both saw null from each creating
     * one. The volatile field makes the constructed instance visible to readers outside the lock.
     */
    public static UserApi getInstance() {
        if(instance == null) {
            synchronized (UserApi.class) {
                if(instance == null) {
                    instance = new UserApi();
                }
            }
        }
        return instance;
    }

    public Subscription uploadAvatar(final Context context, File file, Subscriber<AvatarResponse> s) {
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Builder builder = new MultipartBody.Builder() .setType(MultipartBody.FORM);
        // Concatenating with the empty string turns the id into text, whatever type getUserId
        // returns.
        builder.addFormDataPart("userId", "" + UserInfo.getUserId(YyxxApplication.getInstance()));
        builder.addFormDataPart("uploadfile", file.getName(), requestFile);
        // Here observeOn precedes map, so this login check runs on the main thread, unlike the
        // other mapped methods in this class.
        return mUserInterface.uploadAvatar(builder.build().parts())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<AvatarResponse, AvatarResponse>() {
                    @Override
                    public AvatarResponse call(AvatarResponse s) {
                        // This response type exposes code as a field rather than through
                        // getCode().
                        if (s.code == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(context, s.code);
                        }
                        return s;
                    }
                }).subscribeOn(Schedulers.io())
                .subscribe(s);
    }

    /**
     * Uses an sso endpoint, so no city path is involved. The map sits before observeOn, so the
     * login check runs on the IO thread and only the subscriber callbacks move to the main thread.
     */
    public Subscription changeName(final Context context, String newName, Subscriber<EmailResponse> s) {
        return mUserInterface.changeName(newName)
                .map(new Func1<EmailResponse, EmailResponse>() {
                    @Override
                    public EmailResponse call(EmailResponse s) {
                        if (s.getCode() == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(context, s.getCode());
                        }
                        return s;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }

    /**
     * Issued as a GET that carries the new phone as a query parameter under the login path.
     */
    public Subscription changePhone(final Context context, String newPhone, Subscriber<EmailResponse> s) {
        return mUserInterface.changePhone(YyxxApplication.getInstance().getLoginPath(), newPhone)
                .map(new Func1<EmailResponse, EmailResponse>() {
                    @Override
                    public EmailResponse call(EmailResponse s) {
                        if (s.getCode() == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(context, s.getCode());
                        }
                        return s;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }

    /**
     * A POST, but both school id and school name travel as query parameters, not in a body.
     */
    public Subscription changeSchool(final Context context, String schoolId, String schoolName,
                                     Subscriber<EmailResponse> s) {
        return mUserInterface.changeSchool(YyxxApplication.getInstance().getLoginPath(),
                schoolId, schoolName)
                .map(new Func1<EmailResponse, EmailResponse>() {
                    @Override
                    public EmailResponse call(EmailResponse s) {
                        if (s.getCode() == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(context, s.getCode());
                        }
                        return s;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }

    /**
     * The new password is encrypted synchronously on the calling thread before the request exists.
     * An exception from encryption therefore reaches the caller directly and no Subscription is
     * created. There is no login-code check, so the response goes straight to the subscriber.
     */
    public Subscription resetPwd(String newPwd, String phone, String code,
                                 Subscriber<EmailResponse> s) throws Exception {
        return mUserInterface.reSetPwd(DES.encryptDES(newPwd,"CHANGEME"), phone, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }

    /**
     * Queries the getUserUpdateRestrict endpoint, which returns a LoginInfo. This method only
     * applies the login-code check and leaves reading the result to the subscriber.
     */
    public Subscription hasChangeChance(final Context context, Subscriber<LoginInfo> s) {
        return mUserInterface.hasChangeChance(YyxxApplication.getInstance().getLoginPath())
                .map(new Func1<LoginInfo, LoginInfo>() {
                    @Override
                    public LoginInfo call(LoginInfo s) {
                        if (s.getCode() == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(context, s.getCode());
                        }
                        return s;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }

    /**
     * nickname is sent under the nickName query key, and userType goes into the URL as its decimal
     * text.
     */
    public Subscription completeInfo(final Context context, String nickname, int userType, String phone,
                                       String grade, String clazz, Subscriber<EmailResponse> s) {
        return mUserInterface.completeInfo(YyxxApplication.getInstance().getLoginPath(),
                nickname, userType, phone, grade, clazz)
                .map(new Func1<EmailResponse, EmailResponse>() {
                    @Override
                    public EmailResponse call(EmailResponse s) {
                        if (s.getCode() == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(context, s.getCode());
                        }
                        return s;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }

    /**
     * Hits the same {city}/user/newCompleteUserInfo path as updateIdNumber and updateStudyNumber,
     * but sends the full set of name, status, school and class parameters.
     */
    public Subscription completeInfo2(final Context context, String name, String stuStatus,
                                     String schoolId, String schoolName, String clazz, Subscriber<EmailResponse> s) {
        return mUserInterface.completeInfo2(YyxxApplication.getInstance().getLoginPath(),
                name, stuStatus, schoolId, schoolName, clazz)
                .map(new Func1<EmailResponse, EmailResponse>() {
                    @Override
                    public EmailResponse call(EmailResponse s) {
                        if (s.getCode() == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(context, s.getCode());
                        }
                        return s;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }

    /**
     * Sends only idNum to the shared newCompleteUserInfo path. Retrofit omits a query parameter
     * whose value is null, so a null idNum produces a request with no idNum at all.
     */
    public Subscription updateIdNumber(final Context context, String idNum, Subscriber<EmailResponse> s) {
        return mUserInterface.updateIdNumber(YyxxApplication.getInstance().getLoginPath(), idNum)
                .map(new Func1<EmailResponse, EmailResponse>() {
                    @Override
                    public EmailResponse call(EmailResponse s) {
                        if (s.getCode() == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(context, s.getCode());
                        }
                        return s;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }

    /**
     * The study number travels under the stuStatus query key, the same key completeInfo2 uses,
     * against the same path.
     */
    public Subscription updateStudyNumber(final Context context, String studyNum, Subscriber<EmailResponse> s) {
        return mUserInterface.updateStudyNumber(YyxxApplication.getInstance().getLoginPath(), studyNum)
                .map(new Func1<EmailResponse, EmailResponse>() {
                    @Override
                    public EmailResponse call(EmailResponse s) {
                        if (s.getCode() == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(context, s.getCode());
                        }
                        return s;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }

    /**
     * Targets the sso-level newCompleteUserInfo path with no city segment, and unlike
     * completeInfo2 also sends grade.
     */
    public Subscription completeUserInfo(final Context context, String name, String stuStatus, String schoolId,
                                         String schoolName, String grade, String clazz, Subscriber<EmailResponse> s) {
        return mUserInterface.completeUserInfo(name, stuStatus, schoolId, schoolName, grade, clazz)
                .map(new Func1<EmailResponse, EmailResponse>() {
                    @Override
                    public EmailResponse call(EmailResponse s) {
                        if (s.getCode() == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(context, s.getCode());
                        }
                        return s;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }

    /**
     * GET methods carry all data in the query string. The POST methods also use query parameters,
     * except uploadAvatar, whose multipart parts form the request body.
     */
    public interface UserInterface {
        @GET(COMPLETE_USER_INFO)
        Observable<EmailResponse> completeInfo(@Path("city") String city, @Query("nickName") String name,
                                               @Query("userType") int userType, @Query("phone") String phone,
                                               @Query("grade") String grade, @Query("clazz") String clazz);

        @GET(COMPLETE_USER_INFO2)
        Observable<EmailResponse> completeInfo2(@Path("city") String city, @Query("name") String name,
                                               @Query("stuStatus") String stuStatus,
                                               @Query("schoolId") String schoolId,
                                               @Query("schoolName") String schoolName,
                                               @Query("clazz") String clazz);

        @GET(CHANGE_PHONE)
        Observable<EmailResponse> changePhone(@Path("city") String city, @Query("phone") String phone);

        @POST(CHANGE_SCHOOL)
        Observable<EmailResponse> changeSchool(@Path("city") String city, @Query("schoolId") String schoolId,
                                               @Query("schoolName") String schoolName);

        @POST(CHANGE_NAME)
        Observable<EmailResponse> changeName(@Query("name") String name);

        @Multipart
        @POST(UPLOAD_AVATAR)
        Observable<AvatarResponse> uploadAvatar(@Part List<MultipartBody.Part> files);

        @POST(RESET_PWD)
        Observable<EmailResponse> reSetPwd(@Query("newPwd") String newPwd,
                                           @Query("phoneNum") String phone,
                                           @Query("smsCode") String code);

        @GET(HAS_CHANGE_CHANCE)
        Observable<LoginInfo> hasChangeChance(@Path("city") String city);

        /**
         * This literal path equals COMPLETE_USER_INFO2, so these two methods and completeInfo2
         * share one endpoint.
         */
        @GET("{city}/user/newCompleteUserInfo")
        Observable<EmailResponse> updateIdNumber(@Path("city") String city, @Query("idNum") String idNum);

        @GET("{city}/user/newCompleteUserInfo")
        Observable<EmailResponse> updateStudyNumber(@Path("city") String city, @Query("stuStatus") String stuStatus);

        @GET(NEW_COMPLETE_USER_INFO)
        Observable<EmailResponse> completeUserInfo(@Query("name") String name,
                                                   @Query("stuStatus") String stuStatus,
                                                   @Query("schoolId") String schoolId,
                                                   @Query("schoolName") String schoolName,
                                                   @Query("grade") String grade,
                                                   @Query("clazz") String clazz);
    }
}
