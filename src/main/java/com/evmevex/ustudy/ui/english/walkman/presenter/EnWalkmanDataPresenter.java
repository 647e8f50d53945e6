/*
 * Loads the per-book audio catalogue for one audio type, either from a JSON copy kept in
 * SharedPreferences or from EnglishApi, and turns it into a playlist that is ordered by unit.
 * getDataByType is the entry point. A cache hit is parsed and analysed before it returns, and a
 * cache miss goes to getData, which on success stores the response and then runs the same
 * analyzeData. analyzeData marks which units and modules hold content and attaches each unit's
 * modules. It writes index fields into every content item, fills mContents, unitMap and moduleMap,
 * and hands them to EnWalkmanInfoRepository. The result then goes to the listener, and every
 * failure path reports through onGetDataError instead.
 */
package com.evmevex.ustudy.ui.english.walkman.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.EnglishApi;
import com.evmevex.ustudy.global.audio.MP3;
import com.evmevex.ustudy.model.english.EnWalkmanInfo;
import com.evmevex.ustudy.model.english.EnWalkmanInfoRepository;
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
 * MP3实时数据展示逻辑部分
 */
public class EnWalkmanDataPresenter {
    private Activity mActivity;

    /**
     * Prefix of every cache key; it includes the user id, so each user's cached catalogues are
     * stored under separate keys.
     */
    private String mCacheKeyHead = "";
    /**
     * Stays -1 until setBookId is called; while it is negative a cache miss makes no request and
     * gives no callback.
     */
    private int mBookId = -1;

    private EnWalkmanInfo mWalkmanInfo;

    private OnDataDeliveredListener mOnDataDeliveredListener;
    /**
     * Rebuilt by each analyzeData, in unit order rather than server order; contents whose unitId
     * matches no unit are left out.
     */
    private List<EnWalkmanInfo.Contents> mContents = new ArrayList<>();  //数据源
    /**
     * Maps a unit name to the position of that unit's first item in mContents.
     */
    private Map<String, Integer> unitMap = new HashMap<>();  //单元索引映射
    /**
     * Maps a moduleId to the number of contents counted before that module, taking modules in list
     * order.
     */
    private Map<Integer, Integer> moduleMap = new HashMap<>();  //模块索引映射

    public EnWalkmanDataPresenter(Activity activity) {
        mActivity = activity;
        mCacheKeyHead = "walkmanStatus" + UserInfo.getUserId(activity);
    }

    public void setBookId(int bookId) {
        mBookId = bookId;
    }

    public void setOnDataDeliveredListener(OnDataDeliveredListener listener) {
        mOnDataDeliveredListener = listener;
    }

    /**
     * 根据类型取数据
     *
     * @param type 音频类型
     */
    public void getDataByType(int type) {
        // For example, user id 42, type 3 and book 7 read the key "walkmanStatus42type3bookId7".
        String content = getWalkmanContent(type);
        if (TextUtils.isEmpty(content)) {   //如果获取不到缓存数据 则获取新数据
            getData(type);
        } else {    //有缓存则直接返回数据
            // A cache hit answers the listener before getDataByType returns, while a miss answers
            // later from the network callback.
            mWalkmanInfo = new Gson().fromJson(content, EnWalkmanInfo.class);
            analyzeData(type);
        }
    }

    public String getWalkmanContent(int type) {
        return SharedPreferencesTools.getTextbooksWalkmanStatus(mActivity, mCacheKeyHead + "type" + type + "bookId" + mBookId);
    }

    private void putWalkmanContent(int type) {
        SharedPreferencesTools.setTextbooksWalkmanStatus(mActivity, mCacheKeyHead + "type" + type + "bookId" + mBookId, new Gson().toJson(mWalkmanInfo));
    }

    private void getData(final int type) {
        // The network check runs before the book check, so an offline device reports an error for
        // the type even when no book is set.
        if (!CommonTools.isNetworkAvailable(mActivity)) {
            ToastUtil.showShort(mActivity.getApplicationContext(), R.string.not_network_all);
            if (mOnDataDeliveredListener != null) {
                mOnDataDeliveredListener.onGetDataError(type);
            }
            return;
        }

        if (mBookId < 0) {
            return;
        }

        EnglishApi.getInstance().getWalkmanContent(mActivity, mBookId, type, new Subscriber<EnWalkmanInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (mOnDataDeliveredListener != null) {
                    mOnDataDeliveredListener.onGetDataError(type);
                }
            }

            @Override
            public void onNext(EnWalkmanInfo enWalkmanInfo) {
                // Any other code counts as a failure and is neither cached nor analysed.
                if (enWalkmanInfo.code == 200) {
                    mWalkmanInfo = enWalkmanInfo;
                    Log.d("EnWalkmanSwitchUnit", "putWalkmanContent type=" + type);
                    // Cached before parsing, so the next getDataByType for this type and book
                    // skips the network.
                    putWalkmanContent(type);

                    analyzeData(type);
                } else {
                    if (mOnDataDeliveredListener != null) {
                        mOnDataDeliveredListener.onGetDataError(type);
                    }
                }
            }
        });
    }

    /**
     * 开始解析
     * 填充数据源 {@link EnWalkmanDataPresenter#mContents}
     */
    private void analyzeData(int type) {
        // Cleared because one presenter is reused for several types, and old items would otherwise
        // stay in the playlist.
        mContents.clear();

        List<EnWalkmanInfo.Units> unitsList = mWalkmanInfo.data.units;

        List<EnWalkmanInfo.Modules> modulesList = mWalkmanInfo.data.modules;

        List<EnWalkmanInfo.Contents> conList = mWalkmanInfo.data.contents;

        //标记unit
        for (int i = 0; i < unitsList.size(); i++) {
            for (int j = 0; j < conList.size(); j++) {
                if (conList.get(j).unitId == unitsList.get(i).unitId) {
                    unitsList.get(i).setEmpty(false);
                }
            }
        }

        // 标记module
        for (int i = 0; i < modulesList.size(); i++) {
            for (int j = 0; j < conList.size(); j++) {
                if (conList.get(j).moduleId == modulesList.get(i).moduleId) {
                    modulesList.get(i).setEmpty(false);
                }
            }
        }

        //记录当前unit包含的module
        for (int i = 0; i < unitsList.size(); i++) {
            ArrayList<EnWalkmanInfo.Modules> modules = new ArrayList<>();
            for (int j = 0; j < modulesList.size(); j++) {
                if (unitsList.get(i).unitId == modulesList.get(j).unitId) {
                    modules.add(modulesList.get(j));
                }
            }
            unitsList.get(i).setModulesList(modules);
        }

        int contentIndex;
        // An empty content list takes the else branch, so the listener gets onGetDataError rather
        // than an empty list.
        if (mWalkmanInfo != null && conList.size() > 0) {
            int alreadyNum;

            unitMap.clear();
            moduleMap.clear();

            contentIndex = 0;

            //相同Unit下的映射
            for (int i = 0; i < unitsList.size(); i++) {
                unitMap.put(unitsList.get(i).unitName, contentIndex);

                for (int j = 0; j < conList.size(); j++) {
                    if (unitsList.get(i).unitId == conList.get(j).unitId) {
                        conList.get(j).currentUnitFirstIndex = unitMap.get(unitsList.get(i).unitName);
                        contentIndex++;
                        conList.get(j).unitName = unitsList.get(i).unitName;
                        mContents.add(conList.get(j));
                    }
                }
            }

            // A unit's last index is one before the next unit's first index, and the final unit
            // ends at conList.size() - 1; in the example above c1 and c2 get 1 and c0 gets 2.
            alreadyNum = unitsList.size();
            for (int i = 0; i < alreadyNum; i++) {
                contentIndex = conList.size();
                for (int j = 0; j < contentIndex; j++) {
                    if (unitsList.get(i).unitId == conList.get(j).unitId) {
                        if (i < alreadyNum - 1) {
                            conList.get(j).currentUnitLastIndex = unitMap.get(unitsList.get(i + 1).unitName) - 1;
                        } else {
                            conList.get(j).currentUnitLastIndex = contentIndex - 1;
                        }
                    }
                }
            }

            //记录当前模块下的偏移
            contentIndex = 0;
            //相同模块下的映射
            for (int i = 0; i < modulesList.size(); i++) {
                moduleMap.put(modulesList.get(i).moduleId, contentIndex);

                for (int j = 0; j < conList.size(); j++) {
                    if (modulesList.get(i).moduleId == conList.get(j).moduleId) {
                        conList.get(j).currentUnitFirstIndex = moduleMap.get(modulesList.get(i).moduleId);
                        contentIndex++;
                    }
                }
            }

            alreadyNum = modulesList.size();
            for (int i = 0; i < alreadyNum; i++) {
                contentIndex = conList.size();
                for (int j = 0; j < contentIndex; j++) {
                    if (modulesList.get(i).moduleId == conList.get(j).moduleId) {
                        if (i < alreadyNum - 1) {
                            conList.get(j).currentUnitLastIndex = moduleMap.get(modulesList.get(i + 1).moduleId) - 1;
                        } else {
                            conList.get(j).currentUnitLastIndex = contentIndex - 1;
                        }
                    }
                }
            }

            // Publishes the parsed info, the ordered playlist and both maps to the shared
            // repository before the listener is called.
            EnWalkmanInfoRepository.getInstance().setWalkmanInfo(mWalkmanInfo);
            EnWalkmanInfoRepository.getInstance().setContents(mContents);
            EnWalkmanInfoRepository.getInstance().setUnitMap(unitMap);
            EnWalkmanInfoRepository.getInstance().setModuleMap(moduleMap);

            EnWalkmanInfo.BookContent bookContent = mWalkmanInfo.data;
            if (mOnDataDeliveredListener != null) {
                // The listener gets conList in server order, whose items now carry the index
                // fields, together with the whole book data.
                mOnDataDeliveredListener.onDataDelivered(conList, bookContent);
            }
        } else { //暂无课文数据的情况
            if (mOnDataDeliveredListener != null) {
                mOnDataDeliveredListener.onGetDataError(type);
            }
        }
    }

    /**
     * Exactly one of these two callbacks is called for each request that reaches the network or
     * the cache, and the only exception is a cache miss while no book is set.
     */
    public interface OnDataDeliveredListener {
        void onDataDelivered(List<? extends MP3> list, EnWalkmanInfo.BookContent bookContent);

        void onGetDataError(int type);
    }
}
