/*
 * Shows a full-screen bottom popup that lists the textbook's units in an expandable list, with
 * their modules in section mode, and reports the index of the picked item to a caller.
 * setIvListIcon() must come before init(). init() wires the icon's click and builds the popup,
 * whose title view carries a play-mode icon read from the audio presenter. initData() then builds
 * the adapter from the repository's walkman info. It also installs group and child click handlers
 * that turn a unit name or a module id into an index through the repository's maps, or report -1
 * when the info has no contents.
 */
package com.evmevex.ustudy.ui.english.walkman.presenter;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.model.english.EnWalkmanInfo;
import com.evmevex.ustudy.model.english.EnWalkmanInfoRepository;
import com.evmevex.ustudy.ui.english.walkman.adapter.EnWalkmanAdapter;
import com.evmevex.ustudy.utils.ToastUtil;

import java.util.Map;

public class EnWalkmanSwitchUnitPresenter {
    private Activity mActivity;
    private EnWalkmanAudioPresenter mAudioPresenter;
    private ImageView mIvListIcon;
    private TextView mTvBookName;
    /**
     * Created in initBottomPopup(), which init() calls, so the icon's click handler can rely on it
     * once init() has returned.
     */
    private PopupWindow mPopBottom;
    /**
     * Stays null until init() inflates the popup, and initData() does nothing while it is null.
     */
    private ExpandableListView listView;

    public static final String TAG = "EnWalkmanSwitchUnit";
    /**
     * Replaced on each initData() call and null before the first one, in which case
     * setCurrentPlayingUnit() has no effect.
     */
    private EnWalkmanAdapter mAdapter;

    public EnWalkmanSwitchUnitPresenter(Activity activity, EnWalkmanAudioPresenter audioPresenter) {
        mActivity = activity;
        mAudioPresenter = audioPresenter;
    }

    public void setIvListIcon(ImageView ivListIcon) {
        mIvListIcon = ivListIcon;
    }

    /**
     * The popup is built before the first setPlayMode() because that method writes to mTvBookName,
     * which exists only after inflation.
     */
    public void init() {
        mIvListIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes the icon on every open, since the audio presenter's loop mode may have
                // changed after the popup was built.
                setPlayMode();
                mPopBottom.showAtLocation(mIvListIcon, Gravity.BOTTOM, 0, 0);
            }
        });
        initBottomPopup();
        setPlayMode();
    }

    /**
     * Passes the playing unit and module to the adapter so it can mark the current row, and does
     * nothing before initData() has run.
     */
    public void setCurrentPlayingUnit(String unitName, String module){
        if(mAdapter != null){
            mAdapter.setPlayModule(unitName, module, true);
        }
    }

    /**
     * Uses the list-loop icon when the audio presenter loops the list and the single icon
     * otherwise, placed at the left of the book-name view.
     */
    private void setPlayMode() {
        int playModeIcon = mAudioPresenter.isListLoop() ? R.drawable.walkman_mode_normal : R.drawable.walkman_mode_single;
        mTvBookName.setCompoundDrawablesWithIntrinsicBounds(playModeIcon, 0, 0, 0);
    }

    private void initBottomPopup() {
        // Inflated with a null parent, so the size comes from the popup's MATCH_PARENT width and
        // height set below rather than from the layout root.
        View mViewBottom = LayoutInflater.from(mActivity).inflate(R.layout.layout_en_walkman_popup_bottom, null);
        mTvBookName = mViewBottom.findViewById(R.id.tvBookName);
        TextView tvClose = mViewBottom.findViewById(R.id.tvClose);
        listView = mViewBottom.findViewById(R.id.popupBottomListView);
        mPopBottom = new PopupWindow(mViewBottom);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopBottom.dismiss();
            }
        });
        // The root fills the screen, so a touch that no child consumes, outside the list area,
        // closes the popup.
        mViewBottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mPopBottom.dismiss();
                return true;
            }
        });
        mPopBottom.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mPopBottom.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        mPopBottom.setTouchable(true);
        // Focus, outside touch and a background drawable together let back presses and outside
        // touches dismiss the popup.
        mPopBottom.setFocusable(true);
        mPopBottom.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(000000);
        mPopBottom.setBackgroundDrawable(dw);
        mPopBottom.setAnimationStyle(R.style.Animations_GrowFromBottom);
    }

    public void destroy() {

    }

    /**
     * With EN_WALKMAN_TYPE_SECTION the list shows modules under each unit and every group is
     * expanded. Any other type shows units only. The listener may be null, in which case clicks
     * still toast but report nothing.
     */
    public void initData(int type, final OnListSelectedListener listener) {
        Log.d(TAG, "initData"+type);
        if(listView != null){
            final EnWalkmanInfo textbooksWalkmanInfo =
                    EnWalkmanInfoRepository.getInstance().getWalkmanInfo();
            boolean shouldShowModules = type == EnWalkmanTypePresenter.EN_WALKMAN_TYPE_SECTION;
            // The repository info is read without a null check, so its data and units must be
            // loaded before this runs.
            mAdapter = new EnWalkmanAdapter(mActivity, textbooksWalkmanInfo.data.units);
            mAdapter.setTextbooksWalkmanInfo(textbooksWalkmanInfo);
            mAdapter.setShouldShowModules(shouldShowModules);
            listView.setGroupIndicator(null);
            listView.setAdapter(mAdapter);
            if(shouldShowModules){
                // Expands every group up front, so with three units groups 0, 1 and 2 are opened
                // and modules are visible without tapping.
                for(int i=0; i<textbooksWalkmanInfo.data.units.size(); i++){
                    listView.expandGroup(i);
                }
            }
            //不能收起
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                    // When the info has no contents, -1 is reported and the tapped unit is not
                    // looked up.
                    if(textbooksWalkmanInfo.data.contents == null || textbooksWalkmanInfo.data.contents.size() <= 0) {
                        if (listener != null) listener.onSelected(-1);
                    } else {
                        // An empty unit only shows a short toast and reports nothing.
                        if(textbooksWalkmanInfo.data.units.get(groupPosition).isEmpty()){
                            ToastUtil.showShort(mActivity, "暂无相关数据");
                        } else {
                            Map<String, Integer> unitMap = EnWalkmanInfoRepository.getInstance().getUnitMap();
                            // Returning true still consumes the click, so the group neither
                            // collapses nor expands while the maps are not ready.
                            if(unitMap.size() <= 0 || textbooksWalkmanInfo.data.modules == null || textbooksWalkmanInfo.data.modules.size() <= 0) return true;
                            //根据 name 查出 index
                            if (listener != null) listener.onSelected(unitMap.get(textbooksWalkmanInfo.data.units.get(groupPosition).unitName));
                        }
                    }
                    //做个默认操作，不要折叠
                    return true;
                }
            });
            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    if(textbooksWalkmanInfo.data.contents == null || textbooksWalkmanInfo.data.contents.size() <= 0) {
                        if (listener != null) listener.onSelected(-1);
                    } else {
                        // childPosition indexes the tapped unit's own module list, not the flat
                        // modules list of the info.
                        if(textbooksWalkmanInfo.data.units.get(groupPosition).getModulesList().get(childPosition).isEmpty()){
                            ToastUtil.showShort(mActivity, "暂无相关数据");
                        } else{
                            Map<Integer, Integer> moduleMap = EnWalkmanInfoRepository.getInstance().getModuleMap();
                            // While the module map or the modules list is empty, nothing is
                            // reported.
                            if(moduleMap.size() <= 0 || textbooksWalkmanInfo.data.modules == null || textbooksWalkmanInfo.data.modules.size() <= 0) return false;
                            //根据 id 查出 index
                            if (listener != null) listener.onSelected(moduleMap.get(textbooksWalkmanInfo.data.units.get(groupPosition).getModulesList().get(childPosition).moduleId));
                        }
                    }
                    // Unlike the group handler, this leaves the click to the list's default
                    // handling.
                    return false;
                }
            });
        }
    }

    /**
     * index comes from the repository's unit or module map, or is -1 when the info has no
     * contents.
     */
    public interface OnListSelectedListener {
        void onSelected(int index);
    }
}
