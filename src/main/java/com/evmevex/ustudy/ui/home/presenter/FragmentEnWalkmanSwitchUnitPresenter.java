/*
 * Shows a full-screen bottom popup that lists a book's units, and in section mode their modules,
 * so the user can jump to a place to play. setIvListIcon must come before init, and init must come
 * before initData, because listView only exists after initBottomPopup has run. initData reads the
 * walkman info from EnWalkmanInfoRepository, builds an EnWalkmanAdapter, and turns group or child
 * clicks into an index through the repository's unit or module map. That index goes to
 * OnListSelectedListener, or -1 when the book has no contents. The icon beside the book name shows
 * the audio presenter's loop mode and is refreshed each time the popup opens.
 */
package com.evmevex.ustudy.ui.home.presenter;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

public class FragmentEnWalkmanSwitchUnitPresenter {

    private TextView mTvBookName;
    private PopupWindow mPopBottom;
    private Activity mActivity;
    public static final String TAG = "EnWalkmanSwitchUnit";
    private ImageView mIvListIcon;
    private FragmentEnWalkmanAudioPresenter mAudioPresenter;
    private EnWalkmanAdapter mAdapter;
    private ExpandableListView listView;

    /**
     * Receives the index looked up in the repository's unit or module map, or -1 when there are no
     * contents.
     */
    public interface OnListSelectedListener {
        void onSelected(int position);
    }

    public FragmentEnWalkmanSwitchUnitPresenter(Activity activity,
                                                FragmentEnWalkmanAudioPresenter audioPresenter) {
        this.mActivity = activity;
        this.mAudioPresenter = audioPresenter;
    }

    public void setIvListIcon(ImageView mIvListIcon) {
        this.mIvListIcon = mIvListIcon;
    }

    /**
     * The click listener is registered before the popup exists, but initBottomPopup runs in the
     * same call, so mPopBottom is ready before any click can happen. setPlayMode must follow
     * initBottomPopup because it uses mTvBookName.
     */
    public void init() {
        mIvListIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPlayMode();
                // 显示窗口
                mPopBottom.showAtLocation(mIvListIcon,
                        Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
            }
        });
        initBottomPopup();
        setPlayMode();
    }

    /**
     * Does nothing until initData has built an adapter.
     */
    public void setCurrentPlayingUnit(String stepType, String moduleType) {
        if (mAdapter != null) {
            mAdapter.setPlayModule(stepType, moduleType, true);
        }
    }

    /**
     * List loop shows the walkman_mode_normal drawable and any other mode shows
     * walkman_mode_single, drawn to the left of the book name.
     */
    private void setPlayMode() {
        int playMode = mAudioPresenter.isListLoop() ?
                R.drawable.walkman_mode_normal : R.drawable.walkman_mode_single;
        mTvBookName.setCompoundDrawablesWithIntrinsicBounds(playMode, 0, 0, 0);
    }

    /**
     * The popup fills the screen, so any touch that reaches the root view rather than a child that
     * handles it dismisses the popup. Focusable lets it take key input, including back to dismiss.
     * The transparent background is needed for outside touches to be delivered.
     */
    private void initBottomPopup() {
        View popupBottom = LayoutInflater.from(mActivity).inflate(R.layout.layout_en_walkman_popup_bottom, null);
        mTvBookName = popupBottom.findViewById(R.id.tvBookName);
        TextView tvClose = popupBottom.findViewById(R.id.tvClose);
        listView = popupBottom.findViewById(R.id.popupBottomListView);
        mPopBottom = new PopupWindow(popupBottom);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopBottom.dismiss();
            }
        });
        //点空白区域关闭PopUpWindow
        popupBottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mPopBottom.dismiss();
                return true;
            }
        });
        mPopBottom.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopBottom.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopBottom.setTouchable(true);
        mPopBottom.setFocusable(true);
        mPopBottom.setOutsideTouchable(true);
        mPopBottom.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mPopBottom.setAnimationStyle(R.style.Animations_GrowFromBottom);
    }

    /**
     * Does nothing if init has not created listView. Each call replaces the adapter and both click
     * listeners with ones bound to the repository's current walkman info.
     */
    public void initData(final int type,
                         OnListSelectedListener listener) {
        Log.d(TAG, "initData" + type);
        if (listView != null) {
            final EnWalkmanInfo textbooksWalkmanInfo =
                    EnWalkmanInfoRepository.getInstance().getWalkmanInfo();
            // Modules are shown, and every unit group is expanded, only for the section type.
            boolean shouldShowModules = type == FragmentEnWalkmanTypePresenter.EN_WALKMAN_TYPE_SECTION;

            mAdapter = new EnWalkmanAdapter(mActivity,
                    textbooksWalkmanInfo.data.units);
            mAdapter.setTextbooksWalkmanInfo(textbooksWalkmanInfo);
            mAdapter.setShouldShowModules(shouldShowModules);
            // 全展示
            listView.setGroupIndicator(null);
            listView.setAdapter(mAdapter);
            if (shouldShowModules) {
                int groupCount = textbooksWalkmanInfo.data.units.size();
                for (int i = 0; i < groupCount; i++) {
                    listView.expandGroup(i);
                }
            }
            // Always returns true, so tapping a group never collapses or expands it. Checks run in
            // order: no contents sends -1; an empty unit shows a toast and sends nothing; an empty
            // unit map or empty modules do nothing; otherwise the unit name is looked up. For
            // example, if the map holds the clicked unit's name with value 5, onSelected(5) is
            // called.
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    if (textbooksWalkmanInfo.data.contents == null
                            || textbooksWalkmanInfo.data.contents.size() <= 0) {
                        if (listener != null) {
                            listener.onSelected(-1);
                        }
                        return true;
                    }
                    if (textbooksWalkmanInfo.data.units.get(groupPosition).isEmpty()) {
                        ToastUtil.showShort(mActivity, "暂无相关数据");
                        return true;
                    }
                    Map<String, Integer> map = EnWalkmanInfoRepository.getInstance().getUnitMap();
                    if (map.size() <= 0
                            || textbooksWalkmanInfo.data.modules == null
                            || textbooksWalkmanInfo.data.modules.size() <= 0) {
                        return true;
                    }
                    if (listener != null) {
                        listener.onSelected(map.get(textbooksWalkmanInfo.data.units.get(groupPosition).unitName));
                    }
                    return true;
                }
            });
            // Returns false on every path, so the list's default child handling still runs. The
            // checks follow the group handler's order, but the lookup is by the child module's
            // moduleId in the module map.
            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                            int childPosition, long id) {
                    if (textbooksWalkmanInfo.data.contents == null
                            || textbooksWalkmanInfo.data.contents.size() <= 0) {
                        if (listener != null) {
                            listener.onSelected(-1);
                        }
                        return false;
                    }
                    EnWalkmanInfo.Modules module =
                            textbooksWalkmanInfo.data.units.get(groupPosition).getModulesList().get(childPosition);
                    if (module.isEmpty()) {
                        ToastUtil.showShort(mActivity, "暂无相关数据");
                        return false;
                    }
                    Map<Integer, Integer> map = EnWalkmanInfoRepository.getInstance().getModuleMap();
                    if (map.size() <= 0
                            || textbooksWalkmanInfo.data.modules == null
                            || textbooksWalkmanInfo.data.modules.size() <= 0) {
                        return false;
                    }
                    if (listener != null) {
                        EnWalkmanInfo.Modules modules =
                                textbooksWalkmanInfo.data.units.get(groupPosition).getModulesList().get(childPosition);
                        listener.onSelected(map.get(modules.moduleId));
                    }
                    return false;
                }
            });
        }
    }
}
