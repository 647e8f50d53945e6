/*
 * Reports when the whole app moves between foreground and background, using activity lifecycle
 * callbacks on the Application. register has to be called with a non-null listener before any
 * activity starts, because the callbacks call the listener without checking it. onFront fires when
 * the count of started activities goes from 0 to 1, and onBack fires when it returns to 0.
 */
package com.evmevex.ustudy.global;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/***********************************************
 * 功能描述：应用前后台切换监听
 ***********************************************/
public class AppFrontBackHelper {

    private OnAppStatusListener mOnAppStatusListener;

    /**
     * Counts started activities: the first one started means the app came to the front, the last
     * one stopped means it went to the back.
     */
    private int activityStartCount = 0;

    /**
     * Only the listener from the latest call is kept.
     */
    public void register(Application application, OnAppStatusListener listener) {
        mOnAppStatusListener = listener;
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // When activity A opens B, B starts (count 2) before A stops (count 1). The count
            // never reaches 0, so switching screens fires neither onBack nor onFront.
            activityStartCount++;
            if (activityStartCount == 1) {
                //后台切换到前台
                mOnAppStatusListener.onFront();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Counts opened before register ran are not known, so the count only balances for
            // activities started after it.
            activityStartCount--;
            if (activityStartCount == 0) {
                //前台切换到后台
                mOnAppStatusListener.onBack();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public interface OnAppStatusListener {
        void onFront();

        void onBack();
    }
}
