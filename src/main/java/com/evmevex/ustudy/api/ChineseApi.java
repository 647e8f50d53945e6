/*
 * Wraps the server's Chinese-subject practice and study endpoints behind a lazily created
 * singleton. Each public method fills in the city path segment from YyxxApplication and the
 * caller's ids, then calls the matching method of the nested Retrofit interface ChineseInterface.
 * Every public method runs the request on the RxJava io scheduler and delivers to the caller's
 * Subscriber on the Android main thread. On the way, a map step calls LoginApi.gotoLogin when the
 * response code equals LoginApi.LOGIN_CODE, without altering or dropping the response. The four
 * submit methods share one form POST told apart only by the type number they send, and the four
 * study-category lists likewise share one endpoint told apart by a type field.
 */
package com.evmevex.ustudy.api;

import android.content.Context;

import com.google.gson.Gson;
import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.model.BaseResponse;
import com.evmevex.ustudy.model.chinese.CnPracticeCharInfo;
import com.evmevex.ustudy.model.chinese.CnPracticeDictationInfo;
import com.evmevex.ustudy.model.chinese.CnPracticeParagraphInfo;
import com.evmevex.ustudy.model.chinese.CnPracticeQuestionInfo;
import com.evmevex.ustudy.model.chinese.CnPracticeUnitInfo;
import com.evmevex.ustudy.model.chinese.CnPracticeWordInfo;
import com.evmevex.ustudy.model.chinese.CnResultSubmit;
import com.evmevex.ustudy.model.chinese.CnStudyCharInfo;
import com.evmevex.ustudy.model.chinese.CnStudyDetailInfo;
import com.evmevex.ustudy.model.chinese.CnStudyDictationInfo;
import com.evmevex.ustudy.model.chinese.CnStudyInfo;
import com.evmevex.ustudy.model.chinese.CnStudyQuestionInfo;
import com.evmevex.ustudy.model.chinese.CnStudyWordInfo;
import com.evmevex.ustudy.model.chinese.CnWalkmanInfo;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 语文练习相关
 */

public class ChineseApi {

    private static final String GET_STUDY_DETAIL = "{city}/chinese/exercise/{bookId}/unit/{unitId}";
    private static final String GET_STUDY_LIST = "{city}/chinese/class/exercise";
    /**
     * Shared by the four study-category POSTs at the end of ChineseInterface; the server receives
     * them as one route and can tell them apart only by the type form field.
     */
    private static final String GET_STUDY_CATEGORY = "{city}/chinese/exercise/result";
    private static final String GET_PRACTICE_LIST = "{city}/chinese/unit/{bookId}";
    private static final String GET_PARAGRAPH = "{city}/chinese/exercise/{unitId}/paragraph";
    private static final String GET_CHAR_LIST = "{city}/chinese/exercise/{unitId}/char";
    private static final String GET_WORD_LIST = "{city}/chinese/exercise/{unitId}/words";
    private static final String GET_QUESTION_LIST = "{city}/chinese/exercise/{unitId}/question";
    private static final String GET_DICTATION_LIST = "{city}/chinese/exercise/{unitId}/dictation";
    private static final String SUBMIT_RESULT = "{city}/chinese/exercise/submit";
    private static final String GET_WALKMAN_CONTENT = "{city}/chinese/contents/{bookId}/{type}";

    /**
     * Values sent as the type form field of SUBMIT_RESULT, one per submit method, so the single
     * endpoint learns which exercise kind the score and result list belong to.
     */
    private static final int EXERCISE_SUBMIT_CHAR_KNOW = 1;
    private static final int EXERCISE_SUBMIT_WORD_SELECT = 2;
    private static final int EXERCISE_SUBMIT_WORD_KNOW = 3;
    private static final int EXERCISE_SUBMIT_DICTATION = 4;

    /**
     * Built once in the private constructor and reused for every request, so all methods go
     * through the same service object.
     */
    private ChineseInterface mChineseInterface;
    /**
     * volatile lets the unsynchronized first null check in getInstance see only a fully
     * constructed object once another thread has published it.
     */
    private static volatile ChineseApi instance;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check under the class lock stops two threads that both saw null from each building an
     * instance.
     */
    public static ChineseApi getInstance() {
        if (instance == null) {
            synchronized (ChineseApi.class) {
                if (instance == null) {
                    instance = new ChineseApi();
                }
            }
        }
        return instance;
    }

    private ChineseApi(){
        // Asks ApiBuilder2's shared builder for an implementation of ChineseInterface; the
        // interface's annotations decide each call's HTTP method, path and form fields.
        mChineseInterface = ApiBuilder2.getBuilder().build(ChineseInterface.class);
    }

    /**
     * 获取多媒体内容
     * @param context 上下文
     * @param bookId 课本ID
     * @param type 内容类型
     */
    public Subscription getWalkmanContent(final Context context, int bookId, int type, Subscriber<CnWalkmanInfo> subscriber) {
        // The city segment is read from YyxxApplication each time the method is called, not
        // stored, so every request uses the current value; bookId 12 and type 3 produce the path
        // city/chinese/contents/12/3.
        return mChineseInterface.getWalkmanContent(
                YyxxApplication.getInstance().getCityPath(),
                bookId,
                type)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<CnWalkmanInfo, CnWalkmanInfo>() {
                    // Because observeOn(mainThread) comes before map, this check runs on the main
                    // thread, so gotoLogin can start UI work from the given context;
                    // subscribeOn(io) moves only the network call off it.
                    @Override
                    public CnWalkmanInfo call(CnWalkmanInfo cnWalkmanInfo) {
                        // A response carrying LoginApi.LOGIN_CODE triggers the login redirect but
                        // is still returned below, so the subscriber's onNext receives it too and
                        // sees that code itself.
                        if (cnWalkmanInfo.code == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(context, LoginApi.LOGIN_CODE);
                        }
                        return cnWalkmanInfo;
                    }
                }).subscribeOn(Schedulers.io()).subscribe(subscriber);
    }
    /**
     * 获取练习列表
     * @param context 上下文
     * @param bookId 课本Id
     */
    public Subscription getPracticeList(final Context context, int bookId, Subscriber<CnPracticeUnitInfo> subscriber) {
        // Fetches the units of one book, e.g. bookId 4 gives city/chinese/unit/4; the threading
        // and login check are the same as in getWalkmanContent.
        return mChineseInterface.getPracticeList(
                YyxxApplication.getInstance().getCityPath(),
                bookId)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<CnPracticeUnitInfo, CnPracticeUnitInfo>() {
                    @Override
                    public CnPracticeUnitInfo call(CnPracticeUnitInfo cnPracticeUnitInfo) {
                        if (cnPracticeUnitInfo.code == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(context, LoginApi.LOGIN_CODE);
                        }
                        return cnPracticeUnitInfo;
                    }
                }).subscribeOn(Schedulers.io()).subscribe(subscriber);
    }

    /**
     * 获取单元篇章
     * @param context 上下文
     * @param unitId 单元ID
     */
    public Subscription getParagraph(final Context context, int unitId, Subscriber<CnPracticeParagraphInfo> subscriber) {
        // Only unitId picks the paragraph data and no bookId is sent, so unitId 9 gives
        // city/chinese/exercise/9/paragraph.
        return mChineseInterface.getParagraph(
                YyxxApplication.getInstance().getCityPath(),
                unitId)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<CnPracticeParagraphInfo, CnPracticeParagraphInfo>() {
                    @Override
                    public CnPracticeParagraphInfo call(CnPracticeParagraphInfo cnPracticeParagraphInfo) {
                        if (cnPracticeParagraphInfo.code == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(context, LoginApi.LOGIN_CODE);
                        }
                        return cnPracticeParagraphInfo;
                    }
                }).subscribeOn(Schedulers.io()).subscribe(subscriber);
    }

    /**
     * 获取生字
     * @param context 上下文
     * @param unitId 单元ID
     */
    public Subscription getCharList(final Context context, int unitId, Subscriber<CnPracticeCharInfo> subscriber) {
        // Same unit-keyed pattern on the char route, e.g. city/chinese/exercise/9/char for unitId
        // 9.
        return mChineseInterface.getCharList(
                YyxxApplication.getInstance().getCityPath(),
                unitId)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<CnPracticeCharInfo, CnPracticeCharInfo>() {
                    @Override
                    public CnPracticeCharInfo call(CnPracticeCharInfo cnPracticeCharInfo) {
                        if (cnPracticeCharInfo.code == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(context, LoginApi.LOGIN_CODE);
                        }
                        return cnPracticeCharInfo;
                    }
                }).subscribeOn(Schedulers.io()).subscribe(subscriber);
    }

    /**
     * 获取词语列表
     * @param context 上下文
     * @param unitId 单元ID
     */
    public Subscription getWordList(final Context context, int unitId, Subscriber<CnPracticeWordInfo> subscriber) {
        // Unit-keyed like the others, but on the plural words route, e.g.
        // city/chinese/exercise/9/words.
        return mChineseInterface.getWordList(
                YyxxApplication.getInstance().getCityPath(),
                unitId)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<CnPracticeWordInfo, CnPracticeWordInfo>() {
                    @Override
                    public CnPracticeWordInfo call(CnPracticeWordInfo cnPracticeWordInfo) {
                        if (cnPracticeWordInfo.code == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(context, LoginApi.LOGIN_CODE);
                        }
                        return cnPracticeWordInfo;
                    }
                }).subscribeOn(Schedulers.io()).subscribe(subscriber);
    }

    /**
     * 获取问题列表
     * @param context 上下文
     * @param unitId 单元ID
     */
    public Subscription getQuestionList(final Context context, int unitId, Subscriber<CnPracticeQuestionInfo> subscriber) {
        // Unit-keyed question route, e.g. city/chinese/exercise/9/question for unitId 9.
        return mChineseInterface.getQuestionList(
                YyxxApplication.getInstance().getCityPath(),
                unitId)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<CnPracticeQuestionInfo, CnPracticeQuestionInfo>() {
                    @Override
                    public CnPracticeQuestionInfo call(CnPracticeQuestionInfo cnPracticeQuestionInfo) {
                        if (cnPracticeQuestionInfo.code == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(context, LoginApi.LOGIN_CODE);
                        }
                        return cnPracticeQuestionInfo;
                    }
                }).subscribeOn(Schedulers.io()).subscribe(subscriber);
    }

    /**
     * 获取听写列表
     * @param context 上下文
     * @param unitId 单元ID
     */
    public Subscription getDictationList(final Context context, int unitId, Subscriber<CnPracticeDictationInfo> subscriber) {
        // Unit-keyed dictation route, e.g. city/chinese/exercise/9/dictation for unitId 9.
        return mChineseInterface.getDictationList(
                YyxxApplication.getInstance().getCityPath(),
                unitId)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<CnPracticeDictationInfo, CnPracticeDictationInfo>() {
                    @Override
                    public CnPracticeDictationInfo call(CnPracticeDictationInfo cnPracticeDictationInfo) {
                        if (cnPracticeDictationInfo.code == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(context, LoginApi.LOGIN_CODE);
                        }
                        return cnPracticeDictationInfo;
                    }
                }).subscribeOn(Schedulers.io()).subscribe(subscriber);
    }

    /**
     * 提交生字练习结果
     * @param context 上下文
     * @param bookId 课本id
     * @param unitId 章节id
     * @param score 分数
     * @param resultList 结果列表
     */
    public Subscription submitCharKnow(final Context context, int bookId, int unitId, int score, List<CnResultSubmit> resultList, Subscriber<BaseResponse> subscriber) {
        // Sends the form fields bookId, unitId, type 1, score and resultDetail; a new Gson turns
        // resultList into a JSON array string, so an empty list sends [] and a null list sends the
        // text null.
        return mChineseInterface.submitResult(
                YyxxApplication.getInstance().getCityPath(),
                bookId,
                unitId,
                EXERCISE_SUBMIT_CHAR_KNOW,
                score,
                new Gson().toJson(resultList))
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<BaseResponse, BaseResponse>() {
                    @Override
                    public BaseResponse call(BaseResponse baseResponse) {
                        // A submit answered with the login code still reaches the subscriber after
                        // the redirect, so callers need to check code themselves to tell it from a
                        // normal reply.
                        if (baseResponse.code == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(context, LoginApi.LOGIN_CODE);
                        }
                        return baseResponse;
                    }
                }).subscribeOn(Schedulers.io()).subscribe(subscriber);
    }

    /**
     * Same request and handling as submitCharKnow; only the type field differs, sending 2
     * (EXERCISE_SUBMIT_WORD_SELECT).
     */
    public Subscription submitWordSelect(final Context context, int bookId, int unitId, int score, List<CnResultSubmit> resultList, Subscriber<BaseResponse> subscriber) {
        return mChineseInterface.submitResult(
                YyxxApplication.getInstance().getCityPath(),
                bookId,
                unitId,
                EXERCISE_SUBMIT_WORD_SELECT,
                score,
                new Gson().toJson(resultList))
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<BaseResponse, BaseResponse>() {
                    @Override
                    public BaseResponse call(BaseResponse baseResponse) {
                        if (baseResponse.code == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(context, LoginApi.LOGIN_CODE);
                        }
                        return baseResponse;
                    }
                }).subscribeOn(Schedulers.io()).subscribe(subscriber);
    }

    /**
     * Same as submitCharKnow but with type 3 (EXERCISE_SUBMIT_WORD_KNOW).
     */
    public Subscription submitWordKnow(final Context context, int bookId, int unitId, int score, List<CnResultSubmit> resultList, Subscriber<BaseResponse> subscriber) {
        return mChineseInterface.submitResult(
                YyxxApplication.getInstance().getCityPath(),
                bookId,
                unitId,
                EXERCISE_SUBMIT_WORD_KNOW,
                score,
                new Gson().toJson(resultList))
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<BaseResponse, BaseResponse>() {
                    @Override
                    public BaseResponse call(BaseResponse baseResponse) {
                        if (baseResponse.code == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(context, LoginApi.LOGIN_CODE);
                        }
                        return baseResponse;
                    }
                }).subscribeOn(Schedulers.io()).subscribe(subscriber);
    }

    /**
     * Same as submitCharKnow but with type 4 (EXERCISE_SUBMIT_DICTATION).
     */
    public Subscription submitDictation(final Context context, int bookId, int unitId, int score, List<CnResultSubmit> resultList, Subscriber<BaseResponse> subscriber) {
        return mChineseInterface.submitResult(
                YyxxApplication.getInstance().getCityPath(),
                bookId,
                unitId,
                EXERCISE_SUBMIT_DICTATION,
                score,
                new Gson().toJson(resultList))
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<BaseResponse, BaseResponse>() {
                    @Override
                    public BaseResponse call(BaseResponse baseResponse) {
                        if (baseResponse.code == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(context, LoginApi.LOGIN_CODE);
                        }
                        return baseResponse;
                    }
                }).subscribeOn(Schedulers.io()).subscribe(subscriber);
    }

    /**
     * Unlike the GET lists, this is a form POST with bookId in the body rather than the path.
     * Putting subscribeOn first changes nothing, because RxJava applies the single subscribeOn to
     * the whole chain. The Subscriber is raw, so the compiler does not check that it accepts
     * CnStudyInfo.
     */
    public Subscription getStudyList(final Context context, int bookId, Subscriber subscriber) {
        return mChineseInterface.getStudyList(
                YyxxApplication.getInstance().getCityPath(),
                bookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<CnStudyInfo, CnStudyInfo>() {
                    // Still runs on the main thread, since map comes after observeOn here as well.
                    @Override
                    public CnStudyInfo call(CnStudyInfo cnStudyInfo) {
                        if (cnStudyInfo.code == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(context, LoginApi.LOGIN_CODE);
                        }
                        return cnStudyInfo;
                    }
                }).subscribe(subscriber);
    }

    /**
     * Plain GET with both ids in the path, e.g. bookId 2 and unitId 5 give
     * city/chinese/exercise/2/unit/5.
     */
    public Subscription getStudyDetail(final Context context, int bookId, int unitId, Subscriber subscriber) {
        return mChineseInterface.getStudyDetail(
                YyxxApplication.getInstance().getCityPath(),
                bookId, unitId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<CnStudyDetailInfo, CnStudyDetailInfo>() {
                    @Override
                    public CnStudyDetailInfo call(CnStudyDetailInfo cnStudyDetailInfo) {
                        if (cnStudyDetailInfo.code == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(context, LoginApi.LOGIN_CODE);
                        }
                        return cnStudyDetailInfo;
                    }
                })
                .subscribe(subscriber);
    }

    /**
     * Posts bookId, unitId and the fixed type 1 to GET_STUDY_CATEGORY; the three sibling methods
     * below send 2, 3 and 4 and differ otherwise only in the response class they declare.
     */
    public Subscription getStudyCharList(final Context context, int bookId, int unitId, Subscriber subscriber) {
        return mChineseInterface.getStudyCharList(
                YyxxApplication.getInstance().getCityPath(),
                bookId, unitId, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<CnStudyCharInfo, CnStudyCharInfo>() {
                    @Override
                    public CnStudyCharInfo call(CnStudyCharInfo cnStudyCharInfo) {
                        if (cnStudyCharInfo.code == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(context, LoginApi.LOGIN_CODE);
                        }
                        return cnStudyCharInfo;
                    }
                }).subscribe(subscriber);
    }
    /**
     * Shared category endpoint with type 2, answered as CnStudyQuestionInfo.
     */
    public Subscription getStudyQuestionList(final Context context, int bookId, int unitId, Subscriber subscriber) {
        return mChineseInterface.getStudyQuestionList(
                YyxxApplication.getInstance().getCityPath(),
                bookId, unitId, 2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<CnStudyQuestionInfo, CnStudyQuestionInfo>() {
                    @Override
                    public CnStudyQuestionInfo call(CnStudyQuestionInfo cnStudyQuestionInfo) {
                        if (cnStudyQuestionInfo.code == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(context, LoginApi.LOGIN_CODE);
                        }
                        return cnStudyQuestionInfo;
                    }
                }).subscribe(subscriber);
    }
    /**
     * Shared category endpoint with type 3, answered as CnStudyWordInfo.
     */
    public Subscription getStudyWordList(final Context context, int bookId, int unitId, Subscriber subscriber) {
        return mChineseInterface.getStudyWordList(
                YyxxApplication.getInstance().getCityPath(),
                bookId, unitId, 3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<CnStudyWordInfo, CnStudyWordInfo>() {
                    @Override
                    public CnStudyWordInfo call(CnStudyWordInfo cnStudyWordInfo) {
                        if (cnStudyWordInfo.code == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(context, LoginApi.LOGIN_CODE);
                        }
                        return cnStudyWordInfo;
                    }
                }).subscribe(subscriber);
    }
    /**
     * Shared category endpoint with type 4, answered as CnStudyDictationInfo.
     */
    public Subscription getStudyDictationList(final Context context, int bookId, int unitId, Subscriber subscriber) {
        return mChineseInterface.getStudyDictationList(
                YyxxApplication.getInstance().getCityPath(),
                bookId, unitId, 4)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<CnStudyDictationInfo, CnStudyDictationInfo>() {
                    @Override
                    public CnStudyDictationInfo call(CnStudyDictationInfo cnStudyDictationInfo) {
                        if (cnStudyDictationInfo.code == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(context, LoginApi.LOGIN_CODE);
                        }
                        return cnStudyDictationInfo;
                    }
                }).subscribe(subscriber);
    }

    public interface ChineseInterface {

        @GET(GET_WALKMAN_CONTENT)
        Observable<CnWalkmanInfo> getWalkmanContent(@Path("city") String city, @Path("bookId") int bookId, @Path("type") int type);

        @GET(GET_PRACTICE_LIST)
        Observable<CnPracticeUnitInfo> getPracticeList(@Path("city") String city, @Path("bookId") int bookId);

        @GET(GET_PARAGRAPH)
        Observable<CnPracticeParagraphInfo> getParagraph(@Path("city") String city, @Path("unitId") int unitId);

        @GET(GET_CHAR_LIST)
        Observable<CnPracticeCharInfo> getCharList(@Path("city") String city, @Path("unitId") int unitId);

        @GET(GET_WORD_LIST)
        Observable<CnPracticeWordInfo> getWordList(@Path("city") String city, @Path("unitId") int unitId);

        @GET(GET_QUESTION_LIST)
        Observable<CnPracticeQuestionInfo> getQuestionList(@Path("city") String city, @Path("unitId") int unitId);

        @GET(GET_DICTATION_LIST)
        Observable<CnPracticeDictationInfo> getDictationList(@Path("city") String city, @Path("unitId") int unitId);

        /**
         * resultDetail carries the JSON text built by the submit methods; the other fields go as
         * plain integers.
         */
        @POST(SUBMIT_RESULT)
        @FormUrlEncoded
        Observable<BaseResponse> submitResult(@Path("city") String city, @Field("bookId") int bookId,
                                              @Field("unitId") int unitId, @Field("type") int type,
                                              @Field("score") int score, @Field("resultDetail") String resultDetail);

        @POST(GET_STUDY_LIST)
        @FormUrlEncoded
        Observable<CnStudyInfo> getStudyList(@Path("city") String city, @Field("bookId") int bookId);

        /**
         * Both ids travel in the path, so this GET sends no body.
         */
        @GET(GET_STUDY_DETAIL)
        Observable<CnStudyDetailInfo> getStudyDetail(@Path("city") String city, @Path("bookId") int bookId, @Path("unitId") int unitId);

        /**
         * Four methods bind the same POST endpoint; Retrofit allows this, and the response type
         * each declares is what the body is converted into.
         */
        @POST(GET_STUDY_CATEGORY)
        @FormUrlEncoded
        Observable<CnStudyCharInfo> getStudyCharList(@Path("city") String city, @Field("bookId") int bookId, @Field("unitId") int unitId, @Field("type") int type);

        @POST(GET_STUDY_CATEGORY)
        @FormUrlEncoded
        Observable<CnStudyQuestionInfo> getStudyQuestionList(@Path("city") String city, @Field("bookId") int bookId, @Field("unitId") int unitId, @Field("type") int type);

        @POST(GET_STUDY_CATEGORY)
        @FormUrlEncoded
        Observable<CnStudyWordInfo> getStudyWordList(@Path("city") String city, @Field("bookId") int bookId, @Field("unitId") int unitId, @Field("type") int type);

        @POST(GET_STUDY_CATEGORY)
        @FormUrlEncoded
        Observable<CnStudyDictationInfo> getStudyDictationList(@Path("city") String city, @Field("bookId") int bookId, @Field("unitId") int unitId, @Field("type") int type);
    }
}
