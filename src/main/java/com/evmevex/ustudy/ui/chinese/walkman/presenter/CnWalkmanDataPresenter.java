/*
 * Loads the walkman content of one module of a book, from a per-user cache or from the server, and
 * turns it into a flat list ordered by unit. getDataByType reads the cached JSON for the module.
 * When that is empty, it fetches through ChineseApi, keeps a successful reply and caches it. Both
 * paths end in analyzeData, which stamps each item with its unit's name and first and last flat
 * indexes, publishes the results to CnWalkmanInfoRepository and hands them to the listener.
 * setBookId has to come before loading, since the book id is part of the cache key and a negative
 * id blocks the request.
 */
package com.evmevex.ustudy.ui.chinese.walkman.presenter;

import android.app.Activity;
import android.text.TextUtils;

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

public class CnWalkmanDataPresenter {

    /**
     * Holds the user id, so each user's cache is separate; user 7, type 2, book 15 gives the key
     * "walkmanStatus7type2bookId15".
     */
    private String mCacheKeyHead="";
    private int mBookId =-1;

    private CnWalkmanInfo mWalkmanInfo;
    private List<CnWalkmanInfo.Contents> mContents =new ArrayList<>();
    /**
     * Maps a unit name to the flat index where that unit's items begin.
     */
    private Map<String,Integer> moduleNameMap=new HashMap<>();
    private OnDataDeliveredListener mOnDataDeliveredListener;

    public void setBookId(int bookId) {
        mBookId = bookId;
    }

    public interface OnDataDeliveredListener{
        /**
         * 当数据获取完成时调用
         * 传递数据
         */
        void onDataDelivered(List<? extends MP3> list, CnWalkmanInfo.BookContent bookContent);

        /**
         * 当获取数据产生异常时调用
         */
        void onGetDataError(int moduleType);
    }

    private Activity mActivity;

    public CnWalkmanDataPresenter(Activity activity) {
        mActivity=activity;
        mCacheKeyHead="walkmanStatus"+ UserInfo.getUserId(mActivity);
    }

    public void setOnDataDeliveredListener(OnDataDeliveredListener onDataDeliveredListener) {
        mOnDataDeliveredListener = onDataDeliveredListener;
    }

    public void getDataByType(int moduleType) {
        String cacheContent = getWalkmanContent(moduleType);
        // An empty or missing entry triggers a fetch; anything else is parsed and analysed without
        // contacting the server, so cached content is not refreshed here.
        if (TextUtils.isEmpty(cacheContent)) {
            getData(moduleType);
        } else {
            mWalkmanInfo = new Gson().fromJson(cacheContent, CnWalkmanInfo.class);
            analyzeData();
        }
    }

    /**
     * 存储模块对应的json文本
     * @param moduleType 模块类型
     */
    private void putWalkmanContent(int moduleType) {
        SharedPreferencesTools.setTextbooksWalkmanStatus(mActivity,
                mCacheKeyHead+"type"+moduleType+"bookId"+mBookId,
                new Gson().toJson(mWalkmanInfo));
    }

    /**
     * 获取模块对应的json文本
     * @param moduleType 模块类型
     * @return
     */
    private String getWalkmanContent(int moduleType) {
        return SharedPreferencesTools.getTextbooksWalkmanStatus(mActivity,
                mCacheKeyHead+"type"+moduleType+"bookId"+mBookId);
    }

    /**
     * 获取模块数据
     * @param moduleType 模块类型
     */
    private void getData(final int moduleType) {
        // With no network, a toast is shown and an error is reported for the module.
        if (!CommonTools.isNetworkAvailable(mActivity)) {
            ToastUtil.showShort(mActivity.getApplicationContext(), R.string.not_network_all);
            if(mOnDataDeliveredListener!=null)
                mOnDataDeliveredListener.onGetDataError(moduleType);
            return;
        }
        // A negative book id, the default -1, returns without calling either listener method.
        if (mBookId <0) {
            return;
        }
        ChineseApi.getInstance().getWalkmanContent(mActivity,
                mBookId,moduleType, new Subscriber<CnWalkmanInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if(mOnDataDeliveredListener!=null)
                    mOnDataDeliveredListener.onGetDataError(moduleType);
            }

            @Override
            public void onNext(CnWalkmanInfo walkmanInfo) {
                // Any code other than 200 is reported as an error. The reply is cached before
                // analysis, and the indexes are recomputed on every load, so the cache does not
                // depend on them.
                if (walkmanInfo.code == 200) {
                    mWalkmanInfo =walkmanInfo;
                    putWalkmanContent(moduleType);
                    analyzeData();
                } else {
                    if(mOnDataDeliveredListener!=null)
                        mOnDataDeliveredListener.onGetDataError(moduleType);
                }

            }
        });
    }

    private void analyzeData() {
        // Cleared first so that a repeated load does not append to the previous module's list.
        mContents.clear();
        // With no contents, the list stays empty but is still published and delivered.
        if(mWalkmanInfo!=null&&mWalkmanInfo.data.contents.size()>0){

            int index=0;
            moduleNameMap.clear();
            //对字幕内容填充单元的起始index
            for(int i=0;i<mWalkmanInfo.data.units.size();i++){
                // Units are walked in order, appending each matching content in its original
                // order, so index is the flat position. Example: units A (id 1) and B (id 2) with
                // contents [x(2), y(1), z(1), w(2)] give [y, z, x, w], with A starting at 0 and B
                // at 2.
                moduleNameMap.put(mWalkmanInfo.data.units.get(i).unitName,index);
                for(int j=0;j<mWalkmanInfo.data.contents.size();j++){
                    if(mWalkmanInfo.data.units.get(i).unitId==mWalkmanInfo.data.contents.get(j).unitId){
                        mWalkmanInfo.data.contents.get(j).currentUnitFirstIndex
                                =moduleNameMap.get(mWalkmanInfo.data.units.get(i).unitName);
                        index++;
                        mWalkmanInfo.data.contents.get(j).unitName=mWalkmanInfo.data.units.get(i).unitName;
                        mContents.add(mWalkmanInfo.data.contents.get(j));
                    }
                }
            }

            //对字幕内容添加单元的结束index
            int unitsCount=mWalkmanInfo.data.units.size();
            // A unit ends one before the next unit's start, and the last unit ends at the raw
            // content count minus one; in the example A ends at 1 and B at 4 - 1 = 3.
            for(int i=0;i<unitsCount;i++){
                int contentsCount = mWalkmanInfo.data.contents.size();
                for(int j=0;j<contentsCount;j++){
                    if(mWalkmanInfo.data.units.get(i).unitId==mWalkmanInfo.data.contents.get(j).unitId){
                        if(i<unitsCount-1){
                            mWalkmanInfo.data.contents.get(j).currentUnitLastIndex
                                    =moduleNameMap.get(mWalkmanInfo.data.units.get(i+1).unitName)-1;
                        }else {
                            mWalkmanInfo.data.contents.get(j).currentUnitLastIndex
                                    =contentsCount-1;
                        }
                    }
                }
            }
        }

        // CnWalkmanAudioPresenter reads these in setMp3List, and they are set before the listener
        // is told.
        CnWalkmanInfoRepository.getInstance().setWalkmanInfo(mWalkmanInfo);
        CnWalkmanInfoRepository.getInstance().setContents(mContents);
        CnWalkmanInfoRepository.getInstance().setModuleNameMap(moduleNameMap);

        CnWalkmanInfo.BookContent bookContent = mWalkmanInfo.data;
        if(mOnDataDeliveredListener!=null)
            mOnDataDeliveredListener.onDataDelivered(mContents, bookContent);
    }
}
