/*
 * Fetches a book's walkman data for one type through EnglishApi, caches the response JSON in
 * SharedPreferences and reshapes it for playback. analyzeData marks empty units and modules,
 * groups modules under units, flattens contents into unit order and stamps each content with the
 * first and last index of its loop range. The results go to the EnWalkmanInfoRepository singleton,
 * which FragmentEnWalkmanAudioPresenter reads in setMp3List, and the caller is told through
 * OnDataDeliveredListener. setBookId must be called first; every failure except a negative book id
 * reports onGetDataError.
 */
package com.evmevex.ustudy.ui.home.presenter;

import android.app.Activity;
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

public class FragmentEnWalkmanDataPresenter {

    /**
     * 缓存Key
     */
    private String mCacheKeyHead = "";

    /**
     * 书本id，也用于缓存Key
     */
    private int mBookId = -1;

    /**
     * 数据回传接口
     */
    private OnDataDeliveredListener mOnDataDeliveredListener;

    /**
     * activity
     */
    private Activity mActivity;

    /**
     * 教材随身听信息
     */
    private EnWalkmanInfo mWalkmanInfo;

    private List<EnWalkmanInfo.Contents> mContents = new ArrayList<>();

    private Map<String, Integer> unitMap = new HashMap<>();

    private Map<Integer, Integer> moduleMap = new HashMap<>();

    public FragmentEnWalkmanDataPresenter(Activity activity) {
        this.mActivity = activity;
        // Keys append type and book id to this prefix, e.g. user 7, type 2, book 15 gives
        // walkmanStatus7type2bookId15.
        mCacheKeyHead = "walkmanStatus" + UserInfo.getUserId(activity);
    }

    public void setBookId(int bookId) {
        mBookId = bookId;
    }

    public void setOnDataDeliveredListener(OnDataDeliveredListener onDataDeliveredListener) {
        this.mOnDataDeliveredListener = onDataDeliveredListener;
    }

    /**
     * 按类型获取数据
     *
     * @param type type
     */
    public void getDataByType(int type) {
        getData(type);
    }

    public interface OnDataDeliveredListener {
        /**
         * 数据返回
         *
         * @param list 数据
         */
        void onDataDelivered(List<? extends MP3> list, EnWalkmanInfo.BookContent booksInfo);

        /**
         * 获取数据失败
         */
        void onGetDataError(int type);
    }

    public String getWalkmanContent(int type) {
        // Returns the JSON last stored by putWalkmanContent for this type and the current book id;
        // the fetch path here only writes it.
        return SharedPreferencesTools.getTextbooksWalkmanStatus(mActivity, mCacheKeyHead + "type" + type + "bookId" + mBookId);
    }

    private void putWalkmanContent(int type) {
        SharedPreferencesTools.setTextbooksWalkmanStatus(mActivity, mCacheKeyHead + "type" + type + "bookId" + mBookId, new Gson().toJson(mWalkmanInfo));
    }


    /**
     * 网络获取数据
     */
    private void getData(final int type) {
        if (!CommonTools.isNetworkAvailable(mActivity)) {
            ToastUtil.showShort(mActivity.getApplicationContext(), R.string.not_network_all);

            if (mOnDataDeliveredListener != null) {
                mOnDataDeliveredListener.onGetDataError(type);
            }
            return;
        }

        // Unlike the no-network case, this path returns without a callback, so the listener hears
        // nothing if setBookId was never called.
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
                if (enWalkmanInfo.code == 200) {
                    mWalkmanInfo = enWalkmanInfo;
                    Log.d("EnWalkmanSwitchUnit", "putWalkmanContent type=" + type);
                    // Serialized before analyzeData sets empty flags, module lists and indexes, so
                    // the cache holds the response as received.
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

    private void analyzeData(int type) {
        mContents.clear();
        List<EnWalkmanInfo.Units> units = mWalkmanInfo.data.units;
        List<EnWalkmanInfo.Modules> modules = mWalkmanInfo.data.modules;
        List<EnWalkmanInfo.Contents> contents = mWalkmanInfo.data.contents;
        // A unit, and in the next loop a module, counts as non-empty when at least one content
        // shares its id.
        for (int i = 0; i < units.size(); i++) {
            for (int j = 0; j < contents.size(); j++) {
                if (contents.get(j).unitId == units.get(i).unitId) {
                    units.get(i).setEmpty(false);
                }
            }
        }
        //遍历每个module的Ids对应的contents，看是否存在。不存在不显示
        for (int i = 0; i < modules.size(); i++) {
            for (int j = 0; j < contents.size(); j++) {
                if (contents.get(j).moduleId == modules.get(i).moduleId) {
                    modules.get(i).setEmpty(false);
                }
            }
        }

        //将modules分进每个unit里，方便适配器使用
        for (int i = 0; i < units.size(); i++) {
            // Each unit gets its own list of the modules with its unitId, in response order.
            List<EnWalkmanInfo.Modules> list = new ArrayList<>();
            for (int j = 0; j < modules.size(); j++) {
                if (units.get(i).unitId == modules.get(j).unitId) {
                    list.add(modules.get(j));
                }
            }
            units.get(i).setModulesList(list);
        }


        if (mWalkmanInfo != null && contents.size() > 0) {
            unitMap.clear();
            moduleMap.clear();
            int unitIndex = 0;
            //1. 将单元名： 该单元第一个的index存在map中
            for (int i = 0; i < units.size(); i++) {
                // unitIndex counts the contents placed so far, so it is this unit's first position
                // in mContents; e.g. unit A with 2 contents and B with 3 map A to 0 and B to 2.
                unitMap.put(units.get(i).unitName, unitIndex);

                //2. 遍历所有的Contents，将该单元下的content存入ArrayList中
                //3. 设置单元播放循环，单元第一个的Index
                for (int j = 0; j < contents.size(); j++) {
                    if (units.get(i).unitId == contents.get(j).unitId) {
                        contents.get(j).currentUnitFirstIndex = unitMap.get(units.get(i).unitName);
                        //该index必须在unitMap.put之后++
                        unitIndex++;
                        contents.get(j).unitName = units.get(i).unitName;
                        // mContents holds the same Contents objects, so indexes written through
                        // contents below also appear in mContents.
                        mContents.add(contents.get(j));
                    }
                }
            }



            //4. 遍历所有的Contents，将该单元下第最后一个的Index赋值
            int unitSize = units.size();
            for (int i = 0; i < unitSize; i++) {
                int contentSize = contents.size();
                for (int j = 0; j < contentSize; j++) {
                    if (units.get(i).unitId == contents.get(j).unitId) {
                        if (i < unitSize - 1) {
                            // A unit ends one before the next unit's start, and the last unit ends
                            // at contents.size() - 1; in the example A spans 0 to 1 and B spans 2
                            // to 4.
                            contents.get(j).currentUnitLastIndex = unitMap.get(units.get(i + 1).unitName) - 1;
                        } else {
                            contents.get(j).currentUnitLastIndex = contentSize - 1;
                        }
                    }
                }
            }

            //1. 将模块id： 该模块第一个的index存在map中
            int moduleIndex = 0;
            for (int i = 0; i < modules.size(); i++) {
                // The module passes write the same currentUnitFirstIndex and currentUnitLastIndex
                // fields, so module bounds replace unit bounds on any content whose moduleId
                // matches a module.
                moduleMap.put(modules.get(i).moduleId, moduleIndex);

                //2. 设置模块播放循环，模块第一个的Index
                for (int j = 0; j < contents.size(); j++) {
                    if (modules.get(i).moduleId == contents.get(j).moduleId) {
                        contents.get(j).currentUnitFirstIndex = moduleMap.get(modules.get(i).moduleId);
                        //该index必须在moduleMap.put之后++
                        moduleIndex++;
                    }
                }
            }



            //3. 遍历所有的Contents，将该模块下第最后一个的Index赋值
            int moduleSize = modules.size();
            for (int i = 0; i < moduleSize; i++) {
                int contentSize = contents.size();
                for (int j = 0; j < contentSize; j++) {
                    if (modules.get(i).moduleId == contents.get(j).moduleId) {
                        if (i < moduleSize - 1) {
                            contents.get(j).currentUnitLastIndex = moduleMap.get(modules.get(i + 1).moduleId) - 1;
                        } else {
                            contents.get(j).currentUnitLastIndex = contentSize - 1;
                        }
                    }
                }
            }

            // The repository gets the unit-ordered mContents and both maps, while the listener
            // receives the response's own contents list in response order and the whole
            // BookContent.
            EnWalkmanInfoRepository.getInstance().setWalkmanInfo(mWalkmanInfo);
            EnWalkmanInfoRepository.getInstance().setContents(mContents);
            EnWalkmanInfoRepository.getInstance().setUnitMap(unitMap);
            EnWalkmanInfoRepository.getInstance().setModuleMap(moduleMap);

            EnWalkmanInfo.BookContent booksInfo = mWalkmanInfo.data;
            if (mOnDataDeliveredListener != null) {
                mOnDataDeliveredListener.onDataDelivered(contents, booksInfo);
            }
        } else {
            if (mOnDataDeliveredListener != null) {
                mOnDataDeliveredListener.onGetDataError(type);
            }
        }
    }
}
