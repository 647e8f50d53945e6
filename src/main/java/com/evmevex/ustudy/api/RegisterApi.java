/*
 * Wraps the registration endpoints behind a lazily created singleton: school lookup, sign-up,
 * field validation, image captcha, SMS code sending and checking, and password change. Six of the
 * seven paths begin with a {city} segment that each method fills from
 * YyxxApplication.getInstance().getLoginPath() at call time; the password change uses a fixed
 * path. Each method calls the nested Retrofit interface, runs the request on the io scheduler,
 * delivers the result to the caller's Subscriber on the main thread and returns the Subscription.
 * loadVerCode is the only method whose map changes the response, turning the body bytes into a
 * Bitmap.
 */
package com.evmevex.ustudy.api;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.phoenix.baselib.util.DES;
import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.model.register.EmailResponse;
import com.evmevex.ustudy.model.register.SchoolResponse;
import com.evmevex.ustudy.model.register.VerCodeImageResponse;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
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

public class RegisterApi {
    private static volatile RegisterApi instance;

    private static final String GET_SCHOOL_LIST = "{city}/school/getCitySchool";
    private static final String GET_MSG_CODE = "{city}/smsValidateCode/send";
    private static final String CHECK_MSG_CODE = "{city}/smsValidateCode/validate";

    private static final String REGISTER = "{city}/user/newRegister";
    private static final String VALIDATE = "{city}/user/validate";
    private static final String LOAD_VER_CODE = "{city}/user/imgVerificationCode";

    /**
     * Unlike the paths above, this one has no {city} segment, so modifyPwd takes no path argument.
     */
    private static final String CHANGE_PASSWORD = "sso/yyxxsso/sysUser/changePassword";


    /**
     * Builds the Retrofit proxy for the interface below; getInstance calls this once and caches
     * the result.
     */
    public RegisterApi() {
        mRegisterInterface = ApiBuilder2.getBuilder().build(RegisterInterface.class);
    }

    /**
     * Double-checked locking on the class object, paired with the volatile field, so a single
     * shared instance is created lazily.
     */
    public static RegisterApi getInstance() {
        if (null == instance) {
            synchronized (RegisterApi.class) {
                if (instance == null) {
                    instance = new RegisterApi();
                }
            }
        }
        return instance;
    }

    /**
     * Assigned in the constructor and used by every public method.
     */
    private RegisterInterface mRegisterInterface;

    public interface RegisterInterface {
        @GET(GET_SCHOOL_LIST)
        Observable<SchoolResponse> getSchoolList(@Path("city") String city, @Query("cityId") String cityId);

        @POST(REGISTER)
        Observable<EmailResponse> register(@Path("city") String city, @Body RequestBody requestBody);

        @POST(CHANGE_PASSWORD)
        Observable<EmailResponse> modifyPwd(@Body RequestBody requestBody);

        @FormUrlEncoded
        @POST(VALIDATE)
        Observable<EmailResponse> validate(@Path("city") String city, @Field("info") String info, @Field("type") int type);

        /**
         * Declared as a raw Response so the wrapper can read both the headers and the body bytes,
         * not a parsed model.
         */
        @GET(LOAD_VER_CODE)
        Observable<Response<ResponseBody>> loadVerCode(@Path("city") String city);

        @FormUrlEncoded
        @POST(GET_MSG_CODE)
        Observable<EmailResponse> getMsgCode(@Path("city") String city, @Field("phone") String phone, @Field("type") int type, @Field("imgCodeVal") String imgCode, @Field("imgCodeUuid") String imgUuid);

        @FormUrlEncoded
        @POST(CHECK_MSG_CODE)
        Observable<EmailResponse> checkMsgCode(@Path("city") String city, @Field("phone") String phone, @Field("type") int type, @Field("smsCode") String smsCode);

    }

    /**
     * getLoginPath fills the {city} segment, and cityId goes as a query string. The map is an
     * identity pass-through.
     */
    public Subscription getSchoolList(Context context, String cityId, Subscriber<SchoolResponse> subscriber) {
        return mRegisterInterface.getSchoolList(YyxxApplication.getInstance().getLoginPath(), cityId)
                .map(new Func1<SchoolResponse, SchoolResponse>() {
                    @Override
                    public SchoolResponse call(SchoolResponse schoolResponse) {
                        return schoolResponse;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The caller builds the whole request body; only the path prefix is added here.
     */
    public Subscription register(RequestBody requestBody, Subscriber<EmailResponse> subscriber) {
        return mRegisterInterface.register(YyxxApplication.getInstance().getLoginPath(), requestBody)
                .map(new Func1<EmailResponse, EmailResponse>() {
                    @Override
                    public EmailResponse call(EmailResponse registerResponse) {
                        return registerResponse;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Both passwords are DES-encrypted on the calling thread with the same key literal LoginApi
     * uses. The body carries no user id, only the two passwords.
     */
    public Subscription modifyPwd(Context context,
                                  String newPwd, String oldPwd,
                                  Subscriber<EmailResponse> subscriber) throws Exception {

        JSONObject params = new JSONObject();
        try {
            params.put("newPassword", DES.encryptDES(newPwd, "YOUR_KEY"));
            params.put("oldPassword", DES.encryptDES(oldPwd, "YOUR_KEY"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mRegisterInterface.modifyPwd(getRequestBody(params))
                .map(new Func1<EmailResponse, EmailResponse>() {
                    @Override
                    public EmailResponse call(EmailResponse emailResponse) {
                        return emailResponse;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * Forwards info and type unchanged as form fields under the current path prefix.
     */
    public Subscription validate(String info, int type, Subscriber<EmailResponse> subscriber) {
        return mRegisterInterface.validate(YyxxApplication.getInstance().getLoginPath(), info, type)
                .map(new Func1<EmailResponse, EmailResponse>() {
                    @Override
                    public EmailResponse call(EmailResponse validateResponse) {
                        return validateResponse;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Because observeOn comes before map, the body is read and decoded into a Bitmap on the main
     * thread.
     */
    public Subscription loadVerCode(Subscriber<VerCodeImageResponse> subscriber) {

        return mRegisterInterface.loadVerCode(YyxxApplication.getInstance().getLoginPath())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Response<ResponseBody>, VerCodeImageResponse>() {
                    @Override
                    public VerCodeImageResponse call(Response<ResponseBody> responseBodyResponse) {
                        try {
                            VerCodeImageResponse verCodeResponse = new VerCodeImageResponse();
                            // The response headers are kept alongside the image so the subscriber
                            // can read them.
                            verCodeResponse.headers = responseBodyResponse.headers();
                            byte[] bytes = responseBodyResponse.body().bytes();
                            // BitmapFactory returns null when the bytes are not a decodable image,
                            // so the bitmap field may be null.
                            verCodeResponse.bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            return verCodeResponse;
                        } catch (IOException e) {
                            // Wrapping the IOException in an unchecked exception lets RxJava
                            // deliver it to the subscriber's onError.
                            throw new RuntimeException(e);
                        }

                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * Forwards the phone, type and image captcha fields to the send endpoint; the map returns the
     * response unchanged.
     */
    public Subscription sendMsgCode(String phone, int type, String imgCode, String imgUuid, Subscriber<EmailResponse> subscriber) {
        return mRegisterInterface.getMsgCode(YyxxApplication.getInstance().getLoginPath(), phone, type, imgCode, imgUuid)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<EmailResponse, EmailResponse>() {
                    @Override
                    public EmailResponse call(EmailResponse sendSmsResponse) {
                        return sendSmsResponse;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * Sends the phone, type and entered SMS code for checking; the outcome arrives in the
     * response, passed on unchanged.
     */
    public Subscription checkMsgCode(String phone, int type, String msgCode, Subscriber<EmailResponse> subscriber) {
        return mRegisterInterface.checkMsgCode(YyxxApplication.getInstance().getLoginPath(), phone, type, msgCode)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<EmailResponse, EmailResponse>() {
                    @Override
                    public EmailResponse call(EmailResponse checkResponse) {
                        return checkResponse;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * Serialises the JSON object into a request body with a JSON content type and UTF-8 charset;
     * modifyPwd is its only caller here.
     */
    protected RequestBody getRequestBody(JSONObject params) {
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), params.toString());
    }

}
