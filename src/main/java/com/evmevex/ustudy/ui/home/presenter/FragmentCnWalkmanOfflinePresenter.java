/*
 * Prefetches textbook walkman content for offline use. A fragment with no view is attached to the
 * activity and listens for a local broadcast. When the broadcast arrives, it requests the
 * character, word and section data for the current book and writes each JSON reply to
 * SharedPreferences. Types already stored for the same user and book are skipped, so only missing
 * entries are fetched. The receiver exists only between onActivityCreated and onDestroy, and the
 * book id is kept across recreation through the saved state.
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
import com.evmevex.ustudy.api.ChineseApi;
import com.evmevex.ustudy.model.chinese.CnWalkmanInfo;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.SharedPreferencesTools;
import com.evmevex.ustudy.utils.ToastUtil;

import rx.Subscriber;

public class FragmentCnWalkmanOfflinePresenter extends Fragment {

    private Activity mActivity;

    private CnWalkmanInfo mWalkmanInfo;

    /**
     * Per-user prefix of every cache key, filled in addToActivity and again in onActivityCreated.
     */
    private String mCacheKeyHead = "";

    private static final String GET_CN_WALKMAN_OFFLINE_CACHE = "GET_CN_WALKMAN_OFFLINE_CACHE";
    private static final String STATE_BOOK_ID = "bookId";

    private IntentFilter mIntentFilter;
    private GetWalkmanOfflineCacheReceiver mGetWalkmanOfflineCacheReceiver;

    /**
     * Any code can start the prefetch with this static call. Only a receiver registered in the
     * same process for this action reacts, so nothing happens before onActivityCreated or after
     * onDestroy.
     */
    public static void getCnWalkmanOfflineCache(Context context){
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent();
        intent.setAction(GET_CN_WALKMAN_OFFLINE_CACHE);
        localBroadcastManager.sendBroadcast(intent);

    }

    /**
     * -1 means no book chosen; getData(int) sends no request while the id is negative.
     */
    private int mBookId = -1;

    /** 书本id，请求接口参数 */
    public void setBookId(int id){
        mBookId = id;
    }


    public void addToActivity(Activity activity, String tag) {
        if(activity == null){
            return;
        }
        mActivity = activity;
        // Committing with state loss allowed means attaching after the activity has saved its
        // state does not throw; the fragment is added by tag only, with no container.
        mActivity.getFragmentManager().
                beginTransaction().
                add(this, tag).commitAllowingStateLoss();
        mCacheKeyHead = "walkmanStatus" +
                UserInfo.getUserId(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the fragment starts without addToActivity having run, the activity comes from
        // getActivity, and the key prefix and saved book id are restored here.
        if(mActivity == null){
            mActivity = getActivity();
        }
        mCacheKeyHead = "walkmanStatus" + UserInfo.getUserId(mActivity);
        if (savedInstanceState != null) {
            mBookId = savedInstanceState.getInt(STATE_BOOK_ID, mBookId);
        }
        registerGetWalkmanOfflineCacheReceiver();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the book id so a recreated fragment still caches content for the same book.
        outState.putInt(STATE_BOOK_ID, mBookId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterGetWalkmanOfflineCacheReceiver();
    }


    private void registerGetWalkmanOfflineCacheReceiver(){
        if(mGetWalkmanOfflineCacheReceiver == null){
            mGetWalkmanOfflineCacheReceiver = new GetWalkmanOfflineCacheReceiver();
        }
        if(mIntentFilter == null){
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(GET_CN_WALKMAN_OFFLINE_CACHE);
        }
        LocalBroadcastManager.getInstance(mActivity)
                .registerReceiver(mGetWalkmanOfflineCacheReceiver, mIntentFilter);
    }

    private void unregisterGetWalkmanOfflineCacheReceiver(){
        // Unregisters only if a receiver was created, which happens in onActivityCreated.
        if(mGetWalkmanOfflineCacheReceiver != null){
            LocalBroadcastManager.getInstance(mActivity)
                    .unregisterReceiver(mGetWalkmanOfflineCacheReceiver);
        }
    }

    /** 初始化 随身听接口数据 */
    private void getData(){
        getDataByType(FragmentCnWalkmanTypePresenter.CN_WALKMAN_TYPE_CHAR);
        getDataByType(FragmentCnWalkmanTypePresenter.CN_WALKMAN_TYPE_WORD);
        getDataByType(FragmentCnWalkmanTypePresenter.CN_WALKMAN_TYPE_SECTION);
    }

    private void getDataByType(int type){
        // An empty or missing stored string means the type needs fetching; failed requests write
        // nothing, so the next broadcast tries them again.
        if(TextUtils.isEmpty(getWalkmanContent(type))){
            getData(type);
        }
    }

    private String getWalkmanContent(int type) {
        // Key example: user id 42, type 3 and book 7 give walkmanStatus42type3bookId7.
        return SharedPreferencesTools.getTextbooksWalkmanStatus(mActivity,
                mCacheKeyHead + "type" + type + "bookId" +
                        mBookId);
    }

    private void putWalkmanContent(int type) {
        SharedPreferencesTools.setTextbooksWalkmanStatus(mActivity,
                mCacheKeyHead + "type" + type + "bookId" + mBookId,
                new Gson().toJson(mWalkmanInfo));
    }


    /** 获取数据请求 */
    private void getData(final int type){
        // The check runs once per type, so with nothing cached and no network, one broadcast can
        // show the toast three times.
        if (!CommonTools.isNetworkAvailable(mActivity)) {
            ToastUtil.showShort(mActivity.getApplicationContext(), R.string.not_network_all);
            return;
        }
        if(mBookId < 0){
            return;
        }
        ChineseApi.getInstance().getWalkmanContent(
                mActivity, mBookId, type, new Subscriber<CnWalkmanInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(CnWalkmanInfo cnWalkmanInfo) {
                        // Only a reply with code 200 is cached; other codes, errors and completion
                        // leave the cache unchanged.
                        if (cnWalkmanInfo.code == 200) {
                            mWalkmanInfo = cnWalkmanInfo;
                            putWalkmanContent(type);
                        }
                    }
                });
    }

    private class GetWalkmanOfflineCacheReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null){
                return;
            }
            // Other actions are ignored, although the filter only admits this one.
            if(GET_CN_WALKMAN_OFFLINE_CACHE.equals(intent.getAction())){
                getData();
            }
        }
    }
}
