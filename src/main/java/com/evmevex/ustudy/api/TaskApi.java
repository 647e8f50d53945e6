/*
 * Wraps two task endpoints, a paged task list and a completion flag, as Retrofit calls on a
 * TaskInterface that ApiBuilder2 builds once. Each public method fills the {city} path segment
 * from the application's city path and runs the request on an IO thread. It delivers results on
 * the main thread and checks each response for the login code before handing it to the caller's
 * subscriber.
 */
package com.evmevex.ustudy.api;

import android.content.Context;

import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.model.english.StudyTaskExist;
import com.evmevex.ustudy.model.english.StudyTaskInfo;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TaskApi {
    private static final String GET_TASK_LIST = "{city}/mission/user/list";
    private static final String GET_RED_POINT = "{city}/mission/user/mission/done";
    private static volatile TaskApi instance;

    private TaskInterface mTaskInterface;

    public static TaskApi getInstance() {
        if(instance == null) {
            synchronized (TaskApi.class) {
                instance = new TaskApi();
            }
        }
        return instance;
    }

    private TaskApi() {
        mTaskInterface = ApiBuilder2.getBuilder().build(TaskInterface.class);
    }

    /**
     * page and pageSize go straight into the query string; the returned Subscription lets the
     * caller cancel the request.
     */
    public Subscription getTaskList(final Context context, int page, int pageSize,
                                    Subscriber<StudyTaskInfo> s) {
        return mTaskInterface.taskList(YyxxApplication.getInstance().getCityPath(), page, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<StudyTaskInfo, StudyTaskInfo>() {
                    @Override
                    public StudyTaskInfo call(StudyTaskInfo s) {
                        // The response is forwarded unchanged even when the login redirect fires,
                        // so the subscriber still receives it.
                        if (s.getCode() == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(context, s.getCode());
                        }
                        return s;
                    }
                }).subscribeOn(Schedulers.io())
                .subscribe(s);
    }

    /**
     * Same chain as getTaskList, but with no paging arguments.
     */
    public Subscription getRedPoint(final Context context, Subscriber<StudyTaskExist> s) {
        return mTaskInterface.getRedPoint(YyxxApplication.getInstance().getCityPath())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<StudyTaskExist, StudyTaskExist>() {
                    @Override
                    public StudyTaskExist call(StudyTaskExist s) {
                        if (s.getCode() == LoginApi.LOGIN_CODE) {
                            LoginApi.gotoLogin(context, s.getCode());
                        }
                        return s;
                    }
                }).subscribeOn(Schedulers.io())
                .subscribe(s);
    }

    /**
     * Retrofit implements these methods, and the city argument replaces {city} in the path
     * constants above.
     */
    public interface TaskInterface {
        @GET(GET_TASK_LIST)
        Observable<StudyTaskInfo> taskList(@Path("city") String city, @Query("page") int page,
                                           @Query("pageSize") int pageSize);

        @GET(GET_RED_POINT)
        Observable<StudyTaskExist> getRedPoint(@Path("city") String city);
    }
}
