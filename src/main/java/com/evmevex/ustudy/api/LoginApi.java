/*
 * Wraps the single-sign-on HTTP endpoints for login, account creation, profile edits and city,
 * area and school lookups behind a lazily created singleton. The nested Retrofit interface
 * declares each endpoint. Each public method builds its arguments as a JSON body through
 * getRequestBody, as form fields, or as query and header values, then calls the matching interface
 * method. It runs the request on the RxJava io scheduler, delivers the result to the caller's
 * Subscriber on the Android main thread, and returns the Subscription so the caller can
 * unsubscribe. getUserInfo, replaceName and replaceClass check each response for LOGIN_CODE and
 * call gotoLogin, which clears stored credentials and logs out.
 */
package com.evmevex.ustudy.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.phoenix.baselib.util.DES;
import com.evmevex.ustudy.model.login.AliveResponse;
import com.evmevex.ustudy.model.login.GetAreaListResponse;
import com.evmevex.ustudy.model.login.GetCityListResponse;
import com.evmevex.ustudy.model.login.GetSchoolListResponse;
import com.evmevex.ustudy.model.login.LoginByAccountResponse;
import com.evmevex.ustudy.model.login.LoginInfo;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.model.register.EmailResponse;
import com.evmevex.ustudy.utils.AppUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LoginApi {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed object.
     */
    private static volatile LoginApi instance;

    /**
     * Server response code that makes getUserInfo, replaceName and replaceClass route through
     * gotoLogin.
     */
    public static final int LOGIN_CODE = 40002;

    /**
     * Endpoint paths are relative, so Retrofit resolves them against the base URL of the builder
     * that creates the interface proxy.
     */
    private static final String IS_ALIVE = "sso/yyxxsso/test/isAlive";
    private static final String LOGIN_BY_ACCOUNT = "sso/yyxxsso/sysUser/doLogin";
    private static final String LOGIN_BY_PHONE = "sso/user/phoneLogin";
    private static final String UPDATE_USER = "sso/yyxxsso/sysUser/updateUser";
    private static final String COMPLETE_GRADE_AND_CLASS = "sso/yyxxsso/sysUser/supplementGrade";
    private static final String COMPLETE_TY_INFO = "sso/user/tyBindPhone";
    private static final String GET_VER_CODE_FOR_TY = "sso/smsValidateCode/tyWebSend";
    private static final String GET_CITY_LIST = "sso/yyxxsso/yyxxArea/list";
    private static final String GET_AREA_LIST = "sso/yyxxsso/yyxxArea/getAreaList";
    private static final String GET_SCHOOL_LIST = "sso/yyxxsso/school/getSchoolList";
    private static final String CREATE_ACCOUNT = "sso/yyxxsso/sysUser/bind";
    private static final String CREATE_ACCOUNT_FOR_TY = "sso/yyxxsso/ty/tyBInd";
    private static final String GET_USER_INFO = "sso/yyxxsso/sysUser/getUserInfo";
    private static final String LOGIN_FOR_TY="sso/yyxxsso/ty/tyLogin";

    /**
     * Private, so getInstance is the only way to get an instance; the Retrofit proxy is created
     * once here and reused by every call.
     */
    private LoginApi() {
        mLoginInterface = ApiBuilder2.getBuilder().build(LoginInterface.class);
    }

    /**
     * The first null check avoids locking once the instance exists; the second, inside the lock,
     * stops two racing threads from each creating one.
     */
    public static LoginApi getInstance() {
        if (null == instance) {
            synchronized (LoginApi.class) {
                if (instance == null) {
                    instance = new LoginApi();
                }
            }
        }
        return instance;
    }
    /**
     * Set only in the constructor; every public method below sends its request through this proxy.
     */
    private LoginInterface mLoginInterface;

    /**
     * Retrofit turns each annotated method into an HTTP call that is not sent until the returned
     * Observable is subscribed.
     */
    public interface LoginInterface {
        @GET(IS_ALIVE)
        Observable<AliveResponse> isAlive();

        @POST(LOGIN_BY_ACCOUNT)
        Observable<LoginByAccountResponse> loginByAccount(@Body RequestBody requestBody);

        /**
         * Form-encoded, so userName and password go as form fields instead of the JSON body that
         * the other login uses.
         */
        @FormUrlEncoded
        @POST(LOGIN_BY_PHONE)
        Observable<LoginInfo> loginByPhone(@Field("userName") String userName, @Field("password") String password);

        @POST(UPDATE_USER)
        Observable<EmailResponse> updateUser(@Body RequestBody requestBody);

        @POST(COMPLETE_GRADE_AND_CLASS)
        Observable<EmailResponse> completeGradeAndClass(@Body RequestBody requestBody);

        @FormUrlEncoded
        @POST(COMPLETE_TY_INFO)
        Observable<LoginInfo> completeTyInfo(@Field("personId") String personId, @Field("userPhone") String userPhone,
                                             @Field("password") String password,
                                             @Field("type") int type,
                                             @Field("smsCode") String smsCode);

        @FormUrlEncoded
        @POST(GET_VER_CODE_FOR_TY)
        Observable<EmailResponse> getVerCodeForTy(@Field("phone") String phone,
                                                  @Field("type") int type);

        @GET(GET_CITY_LIST)
        Observable<GetCityListResponse> getCityList();

        @GET(GET_AREA_LIST)
        Observable<GetAreaListResponse> getAreaList(@Query("cityId") int cityId);

        @POST(GET_SCHOOL_LIST)
        Observable<GetSchoolListResponse> getSchoolList(@Body RequestBody requestBody);

        @POST(CREATE_ACCOUNT)
        Observable<LoginByAccountResponse> createAccount(@Body RequestBody requestBody);

        @POST(CREATE_ACCOUNT_FOR_TY)
        Observable<LoginByAccountResponse> createAccountForTy(@Body RequestBody requestBody);

        /**
         * The user id travels in the USER-ID header and the token as a query parameter; both are
         * read from UserInfo by the wrapper method.
         */
        @GET(GET_USER_INFO)
        Observable<LoginByAccountResponse> getUserInfo(@Header("USER-ID") String userId, @Query("token") String token);

        /**
         * The code is sent under the form field name oauthCoke, exactly as written here, whatever
         * the Java parameter is called.
         */
        @FormUrlEncoded
        @POST(LOGIN_FOR_TY)
        Observable<LoginByAccountResponse> loginTy(@Field("oauthCoke") String oauthCode);
    }

    public Subscription isAlive(Subscriber<AliveResponse> subscriber) {
        return mLoginInterface.isAlive()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * Both the id number and the password are DES-encrypted with the same key before being put in
     * the JSON body. If a put throws, the trace is printed and the request still goes out without
     * that key.
     */
    public Subscription loginByAccountWithEncrypt(String id, String pwd, Subscriber<LoginByAccountResponse> subscriber) {
        JSONObject params = new JSONObject();

        try {
            params.put("idNum", DES.encryptDES(id, "YOUR_KEY"));
            params.put("password", DES.encryptDES(pwd, "YOUR_KEY"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mLoginInterface.loginByAccount(getRequestBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * The password is encrypted on the calling thread before the request is built; the phone
     * number is sent as given.
     */
    public Subscription loginByPhone(String phone, String pwd, Subscriber<LoginInfo> subscriber) throws Exception {
        return mLoginInterface.loginByPhone(phone, DES.encryptDES(pwd, "YOUR_KEY"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * The user id is turned into text by appending an empty string. Because map comes after
     * observeOn, the LOGIN_CODE check and any gotoLogin call run on the main thread. The response
     * is then passed on unchanged.
     */
    public Subscription getUserInfo(final Context context,Subscriber subscriber) {
        return mLoginInterface.getUserInfo(UserInfo.getUserId(context) + "",
                UserInfo.getLoginToken(context))
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<LoginByAccountResponse, LoginByAccountResponse>() {
                    @Override
                    public LoginByAccountResponse call(LoginByAccountResponse loginByAccountResponse) {
                        if(loginByAccountResponse.code==LOGIN_CODE){
                            gotoLogin(context,loginByAccountResponse.code);
                        }
                        return loginByAccountResponse;
                    }
                })
                .subscribeOn(Schedulers.io()).subscribe(subscriber);
    }
    /**
     * Sends the OAuth code as a single form field and passes the response through unchanged.
     */
    public Subscription loginTy(String oauthCode,Subscriber subscriber){
        return mLoginInterface.loginTy(oauthCode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }
    /**
     * Always sends the fixed type value 2 with the phone. The map returns its input unchanged, so
     * the subscriber gets the response as parsed.
     */
    public Subscription getVerCodeForTy(String phone, Subscriber<EmailResponse> subscriber) {
        return mLoginInterface.getVerCodeForTy(
                phone, 2)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<EmailResponse, EmailResponse>() {
                    @Override
                    public EmailResponse call(EmailResponse emailResponse) {
                        return emailResponse;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * The password is DES-encrypted on the calling thread, and the fixed type value 2 is sent with
     * the other fields. tyId goes out as personId.
     */
    public Subscription completeTyInfo(String tyId, String phone, String pwd, String smsCode,
                                       Subscriber<LoginInfo> subscriber) throws Exception {
        return mLoginInterface.completeTyInfo(
                tyId, phone,
                DES.encryptDES(pwd, "YOUR_KEY"),
                2,
                smsCode)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<LoginInfo, LoginInfo>() {
                    @Override
                    public LoginInfo call(LoginInfo loginInfo) {
                        return loginInfo;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    public Subscription getCityList(Subscriber<GetCityListResponse> subscriber) {
        return mLoginInterface.getCityList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    public Subscription getAreaList(int cityId, Subscriber<GetAreaListResponse> subscriber) {
        return mLoginInterface.getAreaList(cityId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * cityId is always sent, while areaId is added only when positive. For example, cityId 5 and
     * areaId 0 give the body {"cityId":5}, and areaId 12 gives {"cityId":5,"areaId":12}.
     */
    public Subscription getSchoolList(int cityId, int areaId, Subscriber<GetSchoolListResponse> subscriber) {
        JSONObject params = new JSONObject();
        try {
            params.put("cityId", cityId);
            if (areaId > 0) {
                params.put("areaId", areaId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mLoginInterface.getSchoolList(getRequestBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * All values, the id number included, go out unencrypted. The className argument is sent under
     * the key classId. A JSONException leaves the keys after it out of the body.
     */
    public Subscription createAccount(String cnName, String id, int schoolId, String schoolName, String grade, String className, int userType, String tel, Subscriber<LoginByAccountResponse> subscriber) {
        JSONObject params = new JSONObject();
        try {
            params.put("name", cnName);
            params.put("idNum", id);
            params.put("schoolId", schoolId);
            params.put("schoolName", schoolName);
            params.put("grade", grade);
            params.put("classId", className);
            params.put("userType", userType);
            params.put("tel", tel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mLoginInterface.createAccount(getRequestBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * Builds the same body as createAccount, but puts tyId under personId and adds tel only when
     * phoneNum is neither null nor empty.
     */
    public Subscription createAccountForTy(String cnName, String id, int schoolId, String schoolName, String grade,
                                           String className, int userType,
                                           String tyId, String phoneNum,
                                           Subscriber<LoginByAccountResponse> subscriber) {
        JSONObject params = new JSONObject();
        try {
            params.put("name", cnName);
            params.put("idNum", id);
            params.put("schoolId", schoolId);
            params.put("schoolName", schoolName);
            params.put("grade", grade);
            params.put("classId", className);
            params.put("userType", userType);
            params.put("personId", tyId);
            if (!TextUtils.isEmpty(phoneNum)) {
                params.put("tel", phoneNum);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mLoginInterface.createAccountForTy(getRequestBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * The body holds only the new name. Here map comes before observeOn, so the LOGIN_CODE check
     * and any gotoLogin call run on the io thread.
     */
    public Subscription replaceName(final Context context, String cnName, Subscriber<EmailResponse> subscriber) {

        JSONObject params = new JSONObject();
        try {
            params.put("name", cnName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mLoginInterface.updateUser(getRequestBody(params))
                .map(new Func1<EmailResponse, EmailResponse>() {
                    @Override
                    public EmailResponse call(EmailResponse emailResponse) {
                        if(emailResponse.getCode()==LOGIN_CODE){
                           gotoLogin(context,emailResponse.getCode());
                        }
                        return emailResponse;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * The user id is read from UserInfo and sent as id, and className goes under classId. As in
     * replaceName, the LOGIN_CODE check runs on the io thread.
     */
    public Subscription replaceClass(final Context context,String grade, String className, Subscriber<EmailResponse> subscriber) {

        JSONObject params = new JSONObject();
        try {
            params.put("id", UserInfo.getUserId(context));
            params.put("grade", grade);
            params.put("classId", className);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mLoginInterface.completeGradeAndClass(getRequestBody(params))
                .map(new Func1<EmailResponse, EmailResponse>() {
                    @Override
                    public EmailResponse call(EmailResponse emailResponse) {
                        if(emailResponse.getCode()==LOGIN_CODE){
                            gotoLogin(context,emailResponse.getCode());
                        }
                        return emailResponse;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }
    /**
     * Does nothing unless code equals LOGIN_CODE, so callers may pass any code. With a context, it
     * blanks the stored password and login token and then calls AppUtil.loginOut. With a null
     * context, it only logs.
     */
    public static void gotoLogin(Context context,int code){
        if(code==LOGIN_CODE){
            if(context!=null){
                UserInfo.setUserInfo(context,"passWord", "");
                UserInfo.setUserInfo(context,"loginToken", "");
                AppUtil.loginOut(context);
            }else{
                Log.i("HTTP","回登录界面失败");
            }
        }
    }
    /**
     * Serialises the JSON object into a request body with a JSON content type and UTF-8 charset;
     * every JSON-body endpoint here goes through this.
     */
    protected RequestBody getRequestBody(JSONObject params) {
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), params.toString());
    }
}
