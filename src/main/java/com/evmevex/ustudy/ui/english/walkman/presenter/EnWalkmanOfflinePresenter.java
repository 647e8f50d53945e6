/*
 * A headless fragment that fills the walkman cache for the current book ahead of time, using the
 * same keys that EnWalkmanDataPresenter reads. Once it is attached through addToActivity, it
 * registers a local broadcast receiver in onActivityCreated and removes it in onDestroy. Each
 * broadcast sent through the static getEnWalkmanOfflineCache makes it check audio types 1, 3 and 4
 * and request only those whose cache entry is empty. A successful response is stored only if the
 * book has not changed since the request was sent. It shows no results and gives no callbacks, and
 * it never replaces an entry that is already cached.
 */
package com.evmevex.ustudy.ui.english.walkman.presenter;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.EnglishApi;
import com.evmevex.ustudy.model.english.EnWalkmanInfo;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.SharedPreferencesTools;
import com.evmevex.ustudy.utils.ToastUtil;

import rx.Subscriber;

/**
 * 在此组件中获取各类型数据，并进行缓存
 */
public class EnWalkmanOfflinePresenter extends Fragment {
    /**
     * Used both as the broadcast action and as the filter action, so sender and receiver stay in
     * step.
     */
    private static final String GET_EN_WALKMAN_OFFLINE_CACHE = "GET_EN_WALKMAN_OFFLINE_CACHE";

    private Activity mActivity;

    private String mCacheKeyHead = "";
    /**
     * While this is -1, a broadcast does not start any request.
     */
    private int mBookId = -1;

    //注册本地广播更新课本信息
    private IntentFilter mIntentFilter;
    private GetWalkmanOfflineCacheReceiver mGetWalkmanOfflineCacheReceiver;

    private EnWalkmanInfo mWalkmanInfo;

    /**
     * 外界通知刷新缓存
     * @param context 用于获取本地广播管理器
     */
    public static void getEnWalkmanOfflineCache(Context context) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(GET_EN_WALKMAN_OFFLINE_CACHE);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * 外界通知切换课本
     * @param bookId 课本Id
     */
    public void setBookId(int bookId) {
        this.mBookId = bookId;
    }

    /**
     * A null activity returns at once, so the fragment is not attached and never registers its
     * receiver.
     */
    public void addToActivity(final Activity activity, String tag) {
        if (activity == null) return;
        // Set before the commit runs, so the receiver registration in onActivityCreated uses this
        // activity. If it is still null there, onActivityCreated takes getActivity().
        mActivity = activity;

        activity.getFragmentManager().beginTransaction().add(this, tag).commitAllowingStateLoss();
        // Uses the same prefix as EnWalkmanDataPresenter, so entries written here are the ones
        // that presenter finds as cache hits.
        mCacheKeyHead = "walkmanStatus" + UserInfo.getUserId(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mActivity == null) {
            mActivity = getActivity();
        }
        registerGetWalkmanOfflineCacheReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterGetWalkmanOfflineCacheReceiver();
    }

    private class GetWalkmanOfflineCacheReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores a null intent and any action other than the refresh action.
            if (intent == null) return;
            if (GET_EN_WALKMAN_OFFLINE_CACHE.equals(intent.getAction())) {
                getData();
            }
        }
    }

    private void registerGetWalkmanOfflineCacheReceiver() {
        if (mGetWalkmanOfflineCacheReceiver == null) {
            mGetWalkmanOfflineCacheReceiver = new GetWalkmanOfflineCacheReceiver();
        }

        if (mIntentFilter == null) {
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(GET_EN_WALKMAN_OFFLINE_CACHE);
        }

        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mGetWalkmanOfflineCacheReceiver, mIntentFilter);
    }

    private void unregisterGetWalkmanOfflineCacheReceiver() {
        if (mGetWalkmanOfflineCacheReceiver != null) {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mGetWalkmanOfflineCacheReceiver);
        }
    }

    private void getData() {
        // Each type is checked and requested on its own, and the requests run at the same time
        // without waiting for each other.
        getDataByType(1);
        getDataByType(3);
        getDataByType(4);
    }

    /**
     * 根据类型取数据
     *
     * @param type 音频类型
     */
    private void getDataByType(int type) {
        // A non-empty cache entry is never refreshed, so a type that is already stored makes no
        // request.
        String content = getWalkmanContent(type);
        if (TextUtils.isEmpty(content)) {   //如果获取不到缓存数据 则获取新数据
            getData(type);
        }
    }

    private String getWalkmanContent(int type) {
        return SharedPreferencesTools.getTextbooksWalkmanStatus(mActivity, mCacheKeyHead + "type" + type + "bookId" + mBookId);
    }

    private void putWalkmanContent(int type) {
        SharedPreferencesTools.setTextbooksWalkmanStatus(mActivity, mCacheKeyHead + "type" + type + "bookId" + mBookId, new Gson().toJson(mWalkmanInfo));
    }

    private void getData(final int type) {
        // With no network, a toast is shown for each of the three types, and nothing is retried
        // later.
        if (!CommonTools.isNetworkAvailable(mActivity)) {
            ToastUtil.showShort(mActivity.getApplicationContext(), R.string.not_network_all);
            return;
        }

        if (mBookId < 0) {
            return;
        }

        // Records the book for this request so the response can be checked against the book that
        // is current when it arrives.
        final int requestBookId = mBookId;
        EnglishApi.getInstance().getWalkmanContent(mActivity, requestBookId, type, new Subscriber<EnWalkmanInfo>() {
            @Override
            public void onCompleted() {

            }

            // Failures are silent, so the type stays uncached until the next broadcast.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(EnWalkmanInfo enWalkmanInfo) {
                // putWalkmanContent builds its key from the current mBookId, so a response for an
                // older book is dropped rather than stored under the new book's key.
                if (enWalkmanInfo.code == 200 && requestBookId == mBookId) {
                    mWalkmanInfo = enWalkmanInfo;
                    putWalkmanContent(type);
                }
            }
        });
    }
}
