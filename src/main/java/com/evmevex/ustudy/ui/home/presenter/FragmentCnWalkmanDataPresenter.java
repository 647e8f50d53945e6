/*
 * Fetches a book's walkman content for a module type, caches it and publishes it for playback.
 * getDataByType checks the network and the book id, then requests the content. On a response with
 * code 200 it stores the JSON under a per-user, per-type, per-book key and runs analyzeData.
 * analyzeData orders the contents by unit, records each item's unit index range, writes the
 * results to CnWalkmanInfoRepository and then notifies the listener, so the repository is filled
 * before listeners run. Network absence, a request error and a non-200 code all report
 * onGetDataError with the module type.
 */
package com.evmevex.ustudy.ui.home.presenter;

import android.app.Activity;

import com.google.gson.Gson;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.ChineseApi;
import com.evmevex.ustudy.global.audio.MP3;
import com.evmevex.ustudy.model.chinese.CnWalkmanInfo;
import com.evmevex.ustudy.model.chinese.CnWalkmanInfoRepository;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.SharedPreferencesTools;
import com.evmevex.ustudy.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

/**
 * 数据逻辑类
 */
public class FragmentCnWalkmanDataPresenter {

    public interface OnDataDeliveredListener {
        /**
         * 已传递数据
         */
        void onDataDelivered(List<? extends MP3> mp3List, CnWalkmanInfo.BookContent bookContents);

        /**
         * 无法获取数据
         */
        void onGetDataError(int type);
    }

    private Activity mActivity;
    private String mCacheKeyHead = "";
    /**
     * A negative id marks the book as unset, and getData then returns without requesting or
     * reporting anything.
     */
    private int mBookId = -1;
    private CnWalkmanInfo mWalkmanInfo;
    private List<CnWalkmanInfo.Contents> mContents = new ArrayList<>();
    private Map<String, Integer> moduleNameMap = new HashMap<>();
    //使用观察者模式, 通过OnDataDeliveredListener接口将Data传递出去
    private OnDataDeliveredListener mOnDataDeliveredListener;

    public FragmentCnWalkmanDataPresenter(Activity mActivity) {
        this.mActivity = mActivity;
        // The user id is part of the key, so one user's cached status is not read for another.
        mCacheKeyHead = "walkmanStatus" + UserInfo.getUserId(mActivity);

    }


    /**
     * 设置bookId
     */
    public void setBookId(int bookId) {
        this.mBookId = bookId;
    }

    /**
     * use observer mode, deliver datum by invoke {@link OnDataDeliveredListener#onDataDelivered(List, CnWalkmanInfo.BookContent)}.
     */
    public void setOnDataDeliveredListener(OnDataDeliveredListener onDataDeliveredListener) {
        this.mOnDataDeliveredListener = onDataDeliveredListener;
    }

    /**
     * 获取数据
     *
     * @param moduleType 模块类型
     */
    public void getDataByType(final int moduleType) {
        getData(moduleType);
    }

    /**
     * 获取用户最后播放的内容缓存
     */
    private String getWalkmanContent(int moduleType) {
        // The key joins head, type and book id; for user 42, type 2 and book 15 it reads
        // "walkmanStatus42type2bookId15".
        return SharedPreferencesTools.getTextbooksWalkmanStatus(mActivity, mCacheKeyHead + "type"
                + moduleType + "bookId" + mBookId);
    }

    /**
     * 缓存用户最后的媒体播放缓存实体
     */
    private void putWalkmanContent(int moduleType){
        // Stores the whole last fetched response as JSON.
        SharedPreferencesTools.setTextbooksWalkmanStatus(mActivity, mCacheKeyHead + "type"
                + moduleType + "bookId" + mBookId, new Gson().toJson(mWalkmanInfo));
    }


    private void getData(final int moduleType) {
        if (!CommonTools.isNetworkAvailable(mActivity)) {
            ToastUtil.showShort(mActivity.getApplicationContext(), R.string.not_network_all);
            if (mOnDataDeliveredListener != null) {
                mOnDataDeliveredListener.onGetDataError(moduleType);
            }
            return;
        }

        // Unlike the no-network case, this return sends no error callback.
        if (mBookId < 0) return;

        ChineseApi.getInstance().getWalkmanContent(mActivity, mBookId, moduleType,
                new Subscriber<CnWalkmanInfo>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        /** 请求失败 */
                        if (mOnDataDeliveredListener != null) {
                            mOnDataDeliveredListener.onGetDataError(moduleType);
                        }
                    }

                    @Override
                    public void onNext(CnWalkmanInfo textbooksWalkmanInfo) {
                        /** 请求成功 */
                        if (textbooksWalkmanInfo.code == 200) {
                            mWalkmanInfo = textbooksWalkmanInfo;
                            // 缓存用户最后播放的媒体信息
                            putWalkmanContent(moduleType);
                            // 解析数据
                            analyzeData();
                        } else {
                            if (mOnDataDeliveredListener != null) {
                                mOnDataDeliveredListener.onGetDataError(moduleType);
                            }
                        }
                    }
                });
    }

    /**
     * 解析对应的MP3Json类;
     * 返回MP3的列表
     */
    private void analyzeData() {
        // Clearing first keeps an earlier fetch's items from mixing into the new list.
        mContents.clear();
        // With no contents, the ordering step is skipped but the repository and listener are still
        // updated.
        if (mWalkmanInfo != null && mWalkmanInfo.data.contents.size() > 0) {
            moduleNameMap.clear();
            // n counts the items added so far, which is also the index in mContents of the next
            // item added.
            int n = 0;
            for (int i = 0; i < mWalkmanInfo.data.units.size(); i++) {
                // Maps each unit name to the index of its first item; units A with 2 items and B
                // with 3 map to A=0 and B=2.
                moduleNameMap.put(mWalkmanInfo.data.units.get(i).unitName, n);
                for (int j = 0; j < mWalkmanInfo.data.contents.size(); j++) {
                    if (mWalkmanInfo.data.units.get(i).unitId == mWalkmanInfo.data.contents
                            .get(j).unitId) {

                        mWalkmanInfo.data.contents.get(j).currentUnitFirstIndex = moduleNameMap
                                .get(mWalkmanInfo.data.units.get(i).unitName);
                        n++;

                        // Copies the unit name onto the item because the audio presenter uses it
                        // to build the cached-file path.
                        mWalkmanInfo.data.contents.get(j).unitName = mWalkmanInfo.data.units.get(i).unitName;

                        mContents.add(mWalkmanInfo.data.contents.get(j));
                    }
                }
            }
            int unitsSize = mWalkmanInfo.data.units.size();
            // Second pass: an item's last index is the next unit's first index minus one, so for A
            // it is 2-1=1 and for the last unit B it is contentSize-1=4.
            for (int i = 0; i < unitsSize; i++) {
                int contentSize = mWalkmanInfo.data.contents.size();
                for (int j = 0; j < contentSize; j++) {
                    if (mWalkmanInfo.data.units.get(i).unitId == mWalkmanInfo.data.contents
                            .get(j).unitId) {
                        if (i < unitsSize - 1) {
                            mWalkmanInfo.data.contents.get(j).currentUnitLastIndex = moduleNameMap
                                    .get(mWalkmanInfo.data.units.get(i + 1).unitName) - 1;
                        } else {
                            mWalkmanInfo.data.contents.get(j).currentUnitLastIndex = contentSize - 1;
                        }
                    }
                }
            }
        }

        // Publishing to the repository before notifying lets the audio presenter's setMp3List read
        // this data from inside the callback.
        CnWalkmanInfoRepository.getInstance().setWalkmanInfo(mWalkmanInfo);
        CnWalkmanInfoRepository.getInstance().setContents(mContents);
        CnWalkmanInfoRepository.getInstance().setModuleNameMap(moduleNameMap);

        CnWalkmanInfo.BookContent bookContent = mWalkmanInfo.data;

        if (mOnDataDeliveredListener != null) {
            mOnDataDeliveredListener.onDataDelivered(mContents, bookContent);
        }
    }
}
