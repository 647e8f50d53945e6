/*
 * Runs as a headless fragment that prefetches walkman content for one book into SharedPreferences,
 * so it can be used offline. After onActivityCreated it registers a local broadcast receiver. Any
 * call to getEnWalkmanOfflineCache then makes it request types 1, 3 and 4 from EnglishApi, but
 * only for types whose cache entry is empty. Cache keys combine the user id, the type and mBookId.
 * mBookId survives state restore through the saved Bundle.
 */
package com.evmevex.ustudy.ui.home.presenter;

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

public class FragmentEnWalkmanOfflinePresenter extends Fragment {
    /**
     * The same string serves as the broadcast action when sending and as the receiver's filter
     * action.
     */
    private static final String GET_EN_WALKMAN_OFFLINE_CACHE = "GET_EN_WALKMAN_OFFLINE_CACHE";
    private static final String STATE_BOOK_ID = "bookId";
    private Activity mActivity;
    private EnWalkmanInfo mWalkmanInfo;
    /**
     * Holds "walkmanStatus" plus the user id. It is set in both addToActivity and
     * onActivityCreated, so keys are correct whichever of them ran.
     */
    private String mCacheKeyHead = "";
    private GetWalkmanOfflineCacheReceiver mGetWalkmanOfflineCacheReceiver;
    private IntentFilter mIntentFilter;
    /**
     * A value of -1 means no book is set yet; getData(type) sends no request while the id is
     * negative.
     */
    private int mBookId = -1;

    /**
     * 发送获取离线缓存的广播
     * @param context Context
     */
    public static void getEnWalkmanOfflineCache(Context context) {
        // Static, so any component with a Context can trigger a prefetch. It only has an effect
        // while an instance is registered, which is between onActivityCreated and onDestroy.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(GET_EN_WALKMAN_OFFLINE_CACHE));
    }

    public void setBookId(int bookId) {
        this.mBookId = bookId;
    }

    /**
     * A null activity returns without adding the fragment. The key prefix is computed right away,
     * so it is ready before the fragment's lifecycle callbacks run.
     */
    public void addToActivity(Activity activity, String tag) {
        if (activity == null) return;
        this.mActivity = activity;
        activity.getFragmentManager().beginTransaction()
                .add(this, tag)
                .commitAllowingStateLoss();
        mCacheKeyHead = "walkmanStatus" + UserInfo.getUserId(activity);
    }

    /**
     * A fragment recreated by the system never passes through addToActivity, so the activity and
     * key prefix are taken again here. The saved book id falls back to the current value when the
     * key is absent.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        mCacheKeyHead = "walkmanStatus" + UserInfo.getUserId(mActivity);
        if (savedInstanceState != null) {
            mBookId = savedInstanceState.getInt(STATE_BOOK_ID, mBookId);
        }
        registerGetWalkmanOfflineCacheReceiver();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_BOOK_ID, mBookId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterGetWalkmanOfflineCacheReceiver();
    }

    /**
     * The receiver and filter are created once and reused. Registering with LocalBroadcastManager
     * limits delivery to broadcasts sent inside this app process.
     */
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

    /**
     * The three types are fetched independently, and each one is skipped if it is already cached.
     */
    private void getData() {
        getDataByType(1);
        getDataByType(3);
        getDataByType(4);
    }

    /**
     * A cached entry that is null or empty triggers a request. Any non-empty entry is never
     * refreshed by this path.
     */
    private void getDataByType(int type) {
        String walkmanContent = getWalkmanContent(type);
        if (TextUtils.isEmpty(walkmanContent)) {
            getData(type);
        }
    }

    private String getWalkmanContent(int type) {
        // For example, if the user id is 42, type is 3 and mBookId is 7, the key is
        // "walkmanStatus42type3bookId7".
        String key = mCacheKeyHead + "type" + type + "bookId" + mBookId;
        return SharedPreferencesTools.getTextbooksWalkmanStatus(mActivity, key);
    }

    /**
     * Serializes mWalkmanInfo, the most recent successful response, under the key for this type.
     * It is called right after mWalkmanInfo is assigned in onNext, so the data and the type match.
     */
    private void putWalkmanContent(int type) {
        String key = mCacheKeyHead + "type" + type + "bookId" + mBookId;
        SharedPreferencesTools.setTextbooksWalkmanStatus(mActivity, key, new Gson().toJson(mWalkmanInfo));
    }

    /**
     * 获取随身听内容
     */
    private void getData(final int type) {
        // Without a network connection it shows a toast and makes no request. A negative book id
        // returns silently. onCompleted and onError do nothing, so a failed request leaves the
        // entry empty and the next broadcast tries again.
        if (!CommonTools.isNetworkAvailable(mActivity)) {
            ToastUtil.showShort(mActivity.getApplicationContext(), R.string.not_network_all);
            return;
        }
        if (mBookId < 0) return;
        EnglishApi.getInstance().getWalkmanContent(mActivity, mBookId, type, new Subscriber<EnWalkmanInfo>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(EnWalkmanInfo mEnWalkmanInfo) {
                // Only a response with code 200 is stored. Any other response leaves the key
                // empty, so that type is requested again next time.
                if (mEnWalkmanInfo.code == 200) {
                    mWalkmanInfo = mEnWalkmanInfo;
                    putWalkmanContent(type);
                }
            }
        });
    }

    private class GetWalkmanOfflineCacheReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again even though the filter already limits delivery to this
            // action.
            if (intent != null && GET_EN_WALKMAN_OFFLINE_CACHE.equals(intent.getAction())) {
                getData();
            }
        }
    }
}
