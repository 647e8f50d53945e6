/*
 * Wraps the English practice and study-record HTTP endpoints in RxJava calls. A lazily created
 * singleton holds a Retrofit proxy of EnglishInterface. Each public method fills the {city} path
 * segment from YyxxApplication's current city path, runs the request on the IO scheduler and
 * delivers the result to the caller's Subscriber on the Android main thread. Every JSON call
 * passes its response through a map step that calls LoginApi.gotoLogin when the response code
 * equals LoginApi.LOGIN_CODE, and then forwards the response unchanged. The four unit detail
 * fetches use path suffixes 1 to 4, and the four submit methods send the same numbers as the
 * exerciseType query to one shared submit endpoint.
 */
package com.evmevex.ustudy.api;

import android.content.Context;

import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.model.BaseResponse;
import com.evmevex.ustudy.model.english.EnWalkmanInfo;
import com.evmevex.ustudy.model.english.PracticeDialogueInfo;
import com.evmevex.ustudy.model.english.PracticeSectionInfo;
import com.evmevex.ustudy.model.english.PracticeSpellInfo;
import com.evmevex.ustudy.model.english.PracticeUnitInfo;
import com.evmevex.ustudy.model.english.PracticeWordInfo;
import com.evmevex.ustudy.model.english.StudySituationDetailBean;
import com.evmevex.ustudy.model.english.StudyUnitInfo;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class EnglishApi {
    /**
     * Published through double-checked locking in getInstance; volatile makes the fully
     * constructed object visible to threads that skip the synchronized block.
     */
    private static volatile EnglishApi instance;
    /**
     * Created once in the constructor and used by every public method, so all requests share the
     * builder's configuration.
     */
    private EnglishInterface mEnglishInterface;

    private static final String GET_WORD_LIST = "{city}/exercise/getUnitDetail/{bookId}/{unitId}/1";
    private static final String GET_SECTION_LIST = "{city}/exercise/getUnitDetail/{bookId}/{unitId}/2";
    private static final String GET_DIALOG_LIST = "{city}/exercise/getUnitDetail/{bookId}/{unitId}/3";
    private static final String GET_SPELL_LIST = "{city}/exercise/getUnitDetail/{bookId}/{unitId}/4";
    private static final String GET_PRACTICE_LIST = "{city}/exercise/getUnits/{bookId}";
    private static final String GET_WALKMAN_CONTENT = "{city}/books/{bookId}/content/{type}";
    /**
     * moduleId travels in the path, while the exercise type and option type are added as query
     * parameters by submitResult.
     */
    private static final String SUBMIT_RESULT = "{city}/exercise/updateResult/{bookId}/{unitId}/{moduleId}";
    private static final String GET_STUDY_LIST = "{city}/score/getUserResult/{bookId}";
    private static final String GET_STUDY_DETAIL = "{city}/score/getUserDetailed/{exerciseId}";

    /**
     * Sent as the exerciseType query by the submit methods; each value equals the suffix of the
     * detail path for the same kind of exercise, e.g. submitWord sends 1 and getWordList requests
     * a path ending in /1.
     */
    private static final int EXERCISE_SUBMIT_WORD = 1;
    private static final int EXERCISE_SUBMIT_SECTION = 2;
    private static final int EXERCISE_SUBMIT_DIALOG = 3;
    private static final int EXERCISE_SUBMIT_SPELL = 4;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static EnglishApi getInstance() {
        if (instance == null) {
            synchronized (EnglishApi.class) {
                if (instance == null) {
                    instance = new EnglishApi();
                }
            }
        }
        return instance;
    }

    /**
     * Private so getInstance is the only way to obtain the object, which keeps a single proxy in
     * use.
     */
    private EnglishApi() {
        mEnglishInterface = ApiBuilder2.getBuilder().build(EnglishInterface.class);
    }

    /**
     * Returns the Subscription so the caller can unsubscribe, for example when its screen goes
     * away; the city path is read on every call, so a city change applies to the next request.
     */
    public Subscription getPracticeList(final Context context, int bookId, Subscriber<PracticeUnitInfo> subscriber) {
        // subscribeOn(Schedulers.io()) affects the source no matter where it sits in the chain, so
        // the HTTP request itself runs on an IO thread.
        return
                mEnglishInterface.getPracticeList(YyxxApplication.getInstance().getCityPath(), bookId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Func1<PracticeUnitInfo, PracticeUnitInfo>() {
                            @Override
                            public PracticeUnitInfo call(PracticeUnitInfo practiceUnitInfo) {
                                // observeOn(mainThread) comes before map, so this check and any
                                // gotoLogin call run on the main thread.
                                if (practiceUnitInfo.code == LoginApi.LOGIN_CODE) {
                                    LoginApi.gotoLogin(context, LoginApi.LOGIN_CODE);
                                }
                                // The response is forwarded even after the login redirect, so the
                                // Subscriber still receives it in onNext and must handle a code
                                // equal to LoginApi.LOGIN_CODE itself.
                                return practiceUnitInfo;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .subscribe(subscriber);
    }

    /**
     * walkmanType is placed directly into the {type} path segment; no check limits its range here.
     */
    public Subscription getWalkmanContent(final Context context, int bookId, int walkmanType, Subscriber<EnWalkmanInfo> subscriber) {
        return
                mEnglishInterface.getWalkmanContent(YyxxApplication.getInstance().getCityPath(), bookId, walkmanType)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Func1<EnWalkmanInfo, EnWalkmanInfo>() {
                            @Override
                            public EnWalkmanInfo call(EnWalkmanInfo walkmanInfo) {
                                if (walkmanInfo.code == LoginApi.LOGIN_CODE) {
                                    LoginApi.gotoLogin(context, LoginApi.LOGIN_CODE);
                                }
                                return walkmanInfo;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .subscribe(subscriber);
    }

    /**
     * Fetches the suffix-1 detail list for one unit; getSectionList, getDialogList and
     * getSpellList differ only in suffixes 2, 3 and 4 and in the response type parsed.
     */
    public Subscription getWordList(final Context context, int bookId, int unitId, Subscriber<PracticeWordInfo> subscriber) {
        return
                mEnglishInterface.getWordList(YyxxApplication.getInstance().getCityPath(), bookId, unitId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Func1<PracticeWordInfo, PracticeWordInfo>() {
                            @Override
                            public PracticeWordInfo call(PracticeWordInfo wordInfo) {
                                if (wordInfo.code == LoginApi.LOGIN_CODE) {
                                    LoginApi.gotoLogin(context, LoginApi.LOGIN_CODE);
                                }
                                return wordInfo;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .subscribe(subscriber);
    }

    /**
     * Same chain as getWordList, with the suffix-2 path.
     */
    public Subscription getSectionList(final Context context, int bookId, int unitId, Subscriber<PracticeSectionInfo> subscriber) {
        return
                mEnglishInterface.getSectionList(YyxxApplication.getInstance().getCityPath(), bookId, unitId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Func1<PracticeSectionInfo, PracticeSectionInfo>() {
                            @Override
                            public PracticeSectionInfo call(PracticeSectionInfo sectionInfo) {
                                if (sectionInfo.code == LoginApi.LOGIN_CODE) {
                                    LoginApi.gotoLogin(context, LoginApi.LOGIN_CODE);
                                }
                                return sectionInfo;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .subscribe(subscriber);
    }

    /**
     * Same chain as getWordList, with the suffix-3 path.
     */
    public Subscription getDialogList(final Context context, int bookId, int unitId, Subscriber<PracticeDialogueInfo> subscriber) {
        return
                mEnglishInterface.getDialogList(YyxxApplication.getInstance().getCityPath(), bookId, unitId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Func1<PracticeDialogueInfo, PracticeDialogueInfo>() {
                            @Override
                            public PracticeDialogueInfo call(PracticeDialogueInfo dialogueInfo) {
                                if (dialogueInfo.code == LoginApi.LOGIN_CODE) {
                                    LoginApi.gotoLogin(context, LoginApi.LOGIN_CODE);
                                }
                                return dialogueInfo;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .subscribe(subscriber);
    }

    /**
     * Same chain as getWordList, with the suffix-4 path.
     */
    public Subscription getSpellList(final Context context, int bookId, int unitId, Subscriber<PracticeSpellInfo> subscriber) {
        return
                mEnglishInterface.getSpellList(YyxxApplication.getInstance().getCityPath(), bookId, unitId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Func1<PracticeSpellInfo, PracticeSpellInfo>() {
                            @Override
                            public PracticeSpellInfo call(PracticeSpellInfo spellInfo) {
                                if (spellInfo.code == LoginApi.LOGIN_CODE) {
                                    LoginApi.gotoLogin(context, LoginApi.LOGIN_CODE);
                                }
                                return spellInfo;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .subscribe(subscriber);
    }

    /**
     * Posts body to the shared submit endpoint with exerciseType 1; submitSection, submitDialog
     * and submitSpell send 2, 3 and 4, and all four pass optionType through unchanged.
     */
    public Subscription submitWord(final Context context, int bookId, int unitId, int moduleId, int optionType, RequestBody body, Subscriber<BaseResponse> subscriber) {
        return
                mEnglishInterface.submitResult(YyxxApplication.getInstance().getCityPath(), bookId, unitId, moduleId, EXERCISE_SUBMIT_WORD, optionType, body)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Func1<BaseResponse, BaseResponse>() {
                            @Override
                            public BaseResponse call(BaseResponse baseResponse) {
                                if (baseResponse.code == LoginApi.LOGIN_CODE) {
                                    LoginApi.gotoLogin(context, LoginApi.LOGIN_CODE);
                                }
                                // A login-code reply still reaches onNext, so onNext alone does
                                // not mean the submission was accepted.
                                return baseResponse;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .subscribe(subscriber);
    }

    /**
     * Identical to submitWord apart from exerciseType 2.
     */
    public Subscription submitSection(final Context context, int bookId, int unitId, int moduleId, int optionType, RequestBody body, Subscriber<BaseResponse> subscriber) {
        return
                mEnglishInterface.submitResult(YyxxApplication.getInstance().getCityPath(), bookId, unitId, moduleId, EXERCISE_SUBMIT_SECTION, optionType, body)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Func1<BaseResponse, BaseResponse>() {
                            @Override
                            public BaseResponse call(BaseResponse baseResponse) {
                                if (baseResponse.code == LoginApi.LOGIN_CODE) {
                                    LoginApi.gotoLogin(context, LoginApi.LOGIN_CODE);
                                }
                                return baseResponse;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .subscribe(subscriber);
    }

    /**
     * Identical to submitWord apart from exerciseType 3.
     */
    public Subscription submitDialog(final Context context, int bookId, int unitId, int moduleId, int optionType, RequestBody body, Subscriber<BaseResponse> subscriber) {
        return
                mEnglishInterface.submitResult(YyxxApplication.getInstance().getCityPath(), bookId, unitId, moduleId, EXERCISE_SUBMIT_DIALOG, optionType, body)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Func1<BaseResponse, BaseResponse>() {
                            @Override
                            public BaseResponse call(BaseResponse baseResponse) {
                                if (baseResponse.code == LoginApi.LOGIN_CODE) {
                                    LoginApi.gotoLogin(context, LoginApi.LOGIN_CODE);
                                }
                                return baseResponse;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .subscribe(subscriber);
    }

    /**
     * Identical to submitWord apart from exerciseType 4.
     */
    public Subscription submitSpell(final Context context, int bookId, int unitId, int moduleId, int optionType, RequestBody body, Subscriber<BaseResponse> subscriber) {
        return
                mEnglishInterface.submitResult(YyxxApplication.getInstance().getCityPath(), bookId, unitId, moduleId, EXERCISE_SUBMIT_SPELL, optionType, body)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Func1<BaseResponse, BaseResponse>() {
                            @Override
                            public BaseResponse call(BaseResponse baseResponse) {
                                if (baseResponse.code == LoginApi.LOGIN_CODE) {
                                    LoginApi.gotoLogin(context, LoginApi.LOGIN_CODE);
                                }
                                return baseResponse;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .subscribe(subscriber);
    }

    public Subscription downloadFile(String url, Subscriber<byte[]> subscriber) {
        return
                mEnglishInterface.downloadFile(url)
                        .map(new Func1<ResponseBody, byte[]>() {
                            // map sits before observeOn here, so the streamed body is read on the
                            // IO thread; moved after observeOn, the read would make network calls
                            // on the main thread.
                            @Override
                            public byte[] call(ResponseBody responseBody) {
                                try {
                                    // bytes() loads the entire body into memory, so a large file
                                    // arrives as a single array.
                                    return responseBody.bytes();
                                } catch (IOException e) {
                                    // Wrapping the checked IOException lets map pass the failure
                                    // to the Subscriber's onError.
                                    throw new RuntimeException(e);
                                }
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(subscriber);
    }

    /**
     * Reads the code through getCode() rather than the public field used above, with the same
     * login redirect.
     */
    public Subscription getEnStudyList(final Context context, int bookId, Subscriber<StudyUnitInfo> subscriber) {
        return
                mEnglishInterface.getEnStudyList(YyxxApplication.getInstance().getCityPath(), bookId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Func1<StudyUnitInfo, StudyUnitInfo>() {
                            @Override
                            public StudyUnitInfo call(StudyUnitInfo studyUnitInfo) {
                                if (studyUnitInfo.getCode() == LoginApi.LOGIN_CODE) {
                                    LoginApi.gotoLogin(context, LoginApi.LOGIN_CODE);
                                }
                                return studyUnitInfo;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .subscribe(subscriber);
    }

    /**
     * Keyed only by exerciseId, with no book id, unlike the other study call.
     */
    public Subscription getEnStudyDetail(final Context mContext, int exerciseId, Subscriber<StudySituationDetailBean> subscriber) {
        return
                mEnglishInterface.getEnStudyDetail(YyxxApplication.getInstance().getCityPath(), exerciseId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Func1<StudySituationDetailBean, StudySituationDetailBean>() {
                            @Override
                            public StudySituationDetailBean call(StudySituationDetailBean detailBean) {
                                if (detailBean.getCode() == LoginApi.LOGIN_CODE) {
                                    LoginApi.gotoLogin(mContext, LoginApi.LOGIN_CODE);
                                }
                                return detailBean;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .subscribe(subscriber);
    }

    /**
     * Retrofit generates the implementation; each method returns an Observable that sends no
     * request until it is subscribed in the methods above.
     */
    public interface EnglishInterface {
        @GET(GET_WORD_LIST)
        Observable<PracticeWordInfo> getWordList(@Path("city") String city, @Path("bookId") int bookId, @Path("unitId") int unitId);

        @GET(GET_SECTION_LIST)
        Observable<PracticeSectionInfo> getSectionList(@Path("city") String city, @Path("bookId") int bookId, @Path("unitId") int unitId);

        @GET(GET_DIALOG_LIST)
        Observable<PracticeDialogueInfo> getDialogList(@Path("city") String city, @Path("bookId") int bookId, @Path("unitId") int unitId);

        @GET(GET_SPELL_LIST)
        Observable<PracticeSpellInfo> getSpellList(@Path("city") String city, @Path("bookId") int bookId, @Path("unitId") int unitId);

        @GET(GET_PRACTICE_LIST)
        Observable<PracticeUnitInfo> getPracticeList(@Path("city") String city, @Path("bookId") int bookId);

        @GET(GET_WALKMAN_CONTENT)
        Observable<EnWalkmanInfo> getWalkmanContent(@Path("city") String city, @Path("bookId") int bookId, @Path("type") int walkmanType);

        /**
         * unitId is declared long while callers pass int, which Java widens; exerciseType and
         * optionType become query parameters on the URL, and body is sent as the raw request body.
         */
        @POST(SUBMIT_RESULT)
        Observable<BaseResponse> submitResult(@Path("city") String city, @Path("bookId") int bookId, @Path("unitId") long unitId, @Path("moduleId") int moduleId, @Query("exerciseType") int exerciseType, @Query("optionType") int optionType, @Body RequestBody body);

        @Streaming
        @GET
        Observable<ResponseBody> downloadFile(@Url String sectionUrl);

        @GET(GET_STUDY_LIST)
        Observable<StudyUnitInfo> getEnStudyList(@Path("city") String city, @Path("bookId") int bookId);

        @GET(GET_STUDY_DETAIL)
        Observable<StudySituationDetailBean> getEnStudyDetail(@Path("city") String city, @Path("exerciseId") int exerciseId);
    }

}
