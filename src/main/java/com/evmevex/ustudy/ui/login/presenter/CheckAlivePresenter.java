/*
 * Asks the server whether it is running and, if the reply does not say so, opens WebActivity with
 * a maintenance notice before telling the caller. The callback, which may be null, gets
 * onCheckedSuccess with the running flag, or onCheckedError after a network-failure toast.
 */
package com.evmevex.ustudy.ui.login.presenter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.evmevex.ustudy.api.LoginApi;
import com.evmevex.ustudy.model.login.AliveResponse;
import com.evmevex.ustudy.ui.register.activity.WebActivity;

import rx.Subscriber;

public class CheckAlivePresenter {
    private String TAG = CheckAlivePresenter.class.getSimpleName();
    private Activity mActivity;

    public CheckAlivePresenter(Activity activity){
        mActivity = activity;
    }

    public void checkAlive(OnAliveCheckedCallback callback){
        LoginApi.getInstance().isAlive(new Subscriber<AliveResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(mActivity, "网络异常，请稍后再试", Toast.LENGTH_LONG).show();
                if (callback != null) {
                    callback.onCheckedError();
                }

            }

            @Override
            public void onNext(AliveResponse response) {
                String result = response.data.result;
                Log.d(TAG, "getIsAlive result=" + result);
                // Running means the result text contains that exact phrase; any other text,
                // including a different version number, counts as not running.
                boolean isRunning = result.contains("version is : 1.0 and running");
                if (!isRunning) { // 服务器未正常运行，通知提醒维护
                    // The notice page is started before the callback runs, and the callback still
                    // fires with false.
                    Intent intent = new Intent();
                    intent.putExtra("title", "服务器维护通知");
                    intent.putExtra("type", WebActivity.SERVICE_MANAGE);
                    intent.setClass(mActivity, WebActivity.class);
                    mActivity.startActivity(intent);
                }
                if (callback != null){
                    callback.onCheckedSuccess(isRunning);
                }
            }
        });
    }

    public interface OnAliveCheckedCallback{
        void onCheckedSuccess(boolean isRunning);
        void onCheckedError();
    }
}
