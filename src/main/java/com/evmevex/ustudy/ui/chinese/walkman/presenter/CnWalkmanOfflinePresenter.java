/*
 * A UI-less Fragment that fills per-user, per-type, per-book SharedPreferences entries with
 * walkman content fetched from the server. Any code can trigger a fill with the static sender. A
 * receiver registered in onActivityCreated and removed in onDestroy then checks the char, word and
 * section entries and requests only the empty ones. setBookId must be called before the broadcast,
 * because a negative book id blocks every request. addToActivity fixes the key prefix from the
 * user id.
 */
package com.evmevex.ustudy.ui.chinese.walkman.presenter;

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

/**
 * @Description: MVP P层
 */
public class CnWalkmanOfflinePresenter extends Fragment {

  /**
   * Action shared by the static sender and the receiver's filter, so only an attached, registered
   * instance reacts.
   */
  private static final String GET_CN_WALKMAN_OFFLINE_CACHE = "GET_CN_WALKMAN_OFFLINE_CACHE";

  /**
   * Prefix of every cache key; it stays empty if the fragment is attached without addToActivity,
   * and keys then lack the user part.
   */
  private String mCacheKeyHead = "";
  /**
   * Stays -1 until setBookId is called; getData(int) sends no request while it is negative.
   */
  private int mBookId = -1;
  /**
   * Last accepted server reply; putWalkmanContent serializes this field, so it must be assigned
   * right before that call.
   */
  private CnWalkmanInfo mWalkmanInfo;
  private Activity mActivity;
  private IntentFilter mIntentFilter;
  private GetWalkmanOfflineCacheReceiver mGetWalkmanOfflineCacheReceiver;

  /**
   * Only has an effect while a fragment is registered, that is between its onActivityCreated and
   * onDestroy.
   */
  public static void getCnWalkmanOfflineCache(Context context) {
    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(GET_CN_WALKMAN_OFFLINE_CACHE));
  }

  public void setBookId(int bookId) {
    mBookId = bookId;
  }

  /**
   * Adds the fragment by tag with no container, so it has no view. The commit is asynchronous and
   * allows state loss, so onActivityCreated runs later. A null activity leaves the fragment
   * unattached and the prefix empty.
   */
  public void addToActivity(Activity activity, String tag) {
    if (activity == null) {
      return;
    }
    mActivity = activity;
    activity
      .getFragmentManager()
      .beginTransaction()
      .add(this, tag)
      .commitAllowingStateLoss();
    mCacheKeyHead = "walkmanStatus" + UserInfo.getUserId(activity);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Fallback for a fragment attached without addToActivity, so registration still has a context.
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

  private void registerGetWalkmanOfflineCacheReceiver() {
    // The receiver and filter are created once and reused, so a second registration uses the same
    // objects.
    if (mGetWalkmanOfflineCacheReceiver == null) {
      mGetWalkmanOfflineCacheReceiver = new GetWalkmanOfflineCacheReceiver();
    }
    if (mIntentFilter == null) {
      mIntentFilter = new IntentFilter();
      mIntentFilter.addAction(GET_CN_WALKMAN_OFFLINE_CACHE);
    }
    // mActivity must already have been set by addToActivity or onActivityCreated, because it is the
    // context for LocalBroadcastManager.
    LocalBroadcastManager.getInstance(mActivity).registerReceiver(mGetWalkmanOfflineCacheReceiver, mIntentFilter);
  }

  private void unregisterGetWalkmanOfflineCacheReceiver() {
    // Unregisters with the same context used to register; skipped if the receiver was never
    // created.
    if (mGetWalkmanOfflineCacheReceiver != null) {
      LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mGetWalkmanOfflineCacheReceiver);
    }
  }

  private class GetWalkmanOfflineCacheReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null && GET_CN_WALKMAN_OFFLINE_CACHE.equals(intent.getAction())) {
        getData();
      }
    }

  }

  /**
   * The three types are checked independently, so up to three requests can be in flight at once,
   * each filling only its own entry.
   */
  private void getData() {
    getDataByType(CnWalkmanTypePresenter.CN_WALKMAN_TYPE_CHAR);
    getDataByType(CnWalkmanTypePresenter.CN_WALKMAN_TYPE_WORD);
    getDataByType(CnWalkmanTypePresenter.CN_WALKMAN_TYPE_SECTION);
  }

  /**
   * 根据type检查是否有数据，没有就请求接口获取数据
   */
  private void getDataByType(int type) {
    if (TextUtils.isEmpty(getWalkmanContent(type))) {
      getData(type);
    }
  }

  /**
   * 根据type获取对应的缓存数据内容
   */
  private String getWalkmanContent(int type) {
    // Example: user 7, type 2, book 15 gives the key "walkmanStatus7type2bookId15".
    return SharedPreferencesTools.getTextbooksWalkmanStatus(mActivity, mCacheKeyHead + "type" + type + "bookId" + mBookId);
  }

  /**
   * 根据type存储数据
   */
  private void putWalkmanContent(int type) {
    SharedPreferencesTools.setTextbooksWalkmanStatus(mActivity, mCacheKeyHead + "type" + type + "bookId" + mBookId, new Gson().toJson(mWalkmanInfo));
  }

  /**
   * 根据type请求接口获取对应数据
   */
  private void getData(final int type) {
    // Runs once per missing type, so one broadcast without network can show up to three toasts.
    if (!CommonTools.isNetworkAvailable(mActivity)) {
      ToastUtil.showShort(mActivity.getApplicationContext(), R.string.not_network_all);
      return;
    }

    if (mBookId < 0) {
      return;
    }

    // Captures the id at request time so a reply can be compared with the book set when it
    // arrives.
    final int requestBookId = mBookId;
    ChineseApi.getInstance().getWalkmanContent(mActivity, requestBookId, type, new Subscriber<CnWalkmanInfo>() {
      @Override
      public void onCompleted() {
      }

      @Override
      public void onError(Throwable e) {
      }

      @Override
      public void onNext(CnWalkmanInfo textbooksWalkmanInfo) {
        // Only a code 200 answer for the book still set is stored. Other codes, errors and
        // answers for an earlier book leave the entry empty, so the next broadcast asks again.
        if (textbooksWalkmanInfo.code == 200 && requestBookId == mBookId) {
          mWalkmanInfo = textbooksWalkmanInfo;
          // 存储缓存数据
          putWalkmanContent(type);
        }
      }
    });
  }

}
