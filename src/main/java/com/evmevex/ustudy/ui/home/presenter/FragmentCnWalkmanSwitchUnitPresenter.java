/*
 * Shows a full-screen bottom popup that lists the book's units and lets the user jump to a unit.
 * init makes the list icon open the popup and builds the popup. initData needs the list view that
 * init creates; it fills the list from the shared walkman info repository and reports taps through
 * OnListSelectedListener. The book name header also shows an icon for the audio presenter's loop
 * mode, refreshed each time the popup opens.
 */
package com.evmevex.ustudy.ui.home.presenter;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.adapter.CnWalkmanModuleListAdapter;
import com.evmevex.ustudy.model.chinese.CnWalkmanInfo;
import com.evmevex.ustudy.model.chinese.CnWalkmanInfoRepository;
import com.evmevex.ustudy.utils.ToastUtil;

import java.util.Map;

/**
 * 课本随身听
 *
 * @desc : 切换单元presenter
 */
public class FragmentCnWalkmanSwitchUnitPresenter {

    public static final int HANDLER_REFRESH_POPUP_BOTTOM = 20;

    private Activity mActivity;

    /**
     * 放在切换单元弹窗区域
     */
    private TextView mTvBookName;
    private ListView mLvUnit;

    private PopupWindow mPopBottom;

    /**
     * 切换单元按钮
     */
    private ImageView mIvListIcon;

    private CnWalkmanModuleListAdapter mAdapter;

    private FragmentCnWalkmanAudioPresenter mAudioPresenter;

    public FragmentCnWalkmanSwitchUnitPresenter(Activity activity,
                                              FragmentCnWalkmanAudioPresenter audioPresenter){
        mActivity = activity;
        mAudioPresenter = audioPresenter;
    }

    /**
     * Must be set before init, which attaches the click listener to this view.
     */
    public void setIvListIcon(ImageView v){
        mIvListIcon = v;
    }

    public void init(){
        mIvListIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refreshes the mode icon before showing, so it reflects any loop change since the
                // popup last opened.
                setPlayMode();
                mPopBottom.showAtLocation(mIvListIcon, Gravity.BOTTOM, 0,
                        0);
            }
        });
        // The popup and its header must be built before setPlayMode runs, because it writes to
        // mTvBookName.
        initBottomPopup();
        setPlayMode();
    }

    /**
     * 设置模块选中
     * @param module 模块
     */
    public void setCurrentPlayingUnit(String module){
        // Ignored until initData has created the adapter.
        if(null != mAdapter){
            mAdapter.setPlayModule(module, true);
        }
    }

    private void setPlayMode() {
        // List loop shows the normal-mode drawable, otherwise the single-mode one, drawn to the
        // left of the book name.
        int imageId = mAudioPresenter.isListLoop()
                ? R.drawable.walkman_mode_normal
                : R.drawable.walkman_mode_single;
        mTvBookName.setCompoundDrawablesWithIntrinsicBounds(imageId, 0, 0, 0);
    }

    /**
     * 初始化切换单元弹窗
     */
    private void initBottomPopup() {
        View view;
        view =
                LayoutInflater.from(mActivity)
                        .inflate(R.layout.layout_cn_walkman_popup_bottom, null);
        mTvBookName = view.findViewById(R.id.tvBookName);
        TextView mTvClose = view.findViewById(R.id.tvClose);
        mLvUnit = view.findViewById(R.id.popupBottomListView);
        // 监听器
        mPopBottom = new PopupWindow(view);
        mTvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopBottom.dismiss();
            }
        });
        // Touches that no child consumes reach the root view and close the popup at once;
        // returning true consumes them.
        view.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        mPopBottom.dismiss();
                        return true;
                    }
                });
        // The popup fills the screen. Its background is transparent but is still a drawable, which
        // lets the popup react to outside touches and the back key.
        mPopBottom.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        mPopBottom.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        mPopBottom.setTouchable(true);
        mPopBottom.setFocusable(true);
        mPopBottom.setOutsideTouchable(true);
        mPopBottom.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mPopBottom.setAnimationStyle(R.style.Animations_GrowFromBottom);
    }

    public void initData(OnListSelectedListener onListSelectedListener){
        if(null == mLvUnit){
            return;
        }
        // The repository must already hold info with data and units set, since both are
        // dereferenced here.
        CnWalkmanInfo textbooksWalkmanInfo = CnWalkmanInfoRepository.getInstance().getWalkmanInfo();
        mAdapter = new CnWalkmanModuleListAdapter(mActivity, textbooksWalkmanInfo.data.units);
        mAdapter.setWalkmanInfo(textbooksWalkmanInfo);
        mLvUnit.setAdapter(mAdapter);
        mLvUnit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When the book has no contents at all, the listener gets -1 whichever row was
                // tapped.
                if(textbooksWalkmanInfo.data.contents == null ||
                        textbooksWalkmanInfo.data.contents.size() <= 0) {
                    if(onListSelectedListener != null){
                        onListSelectedListener.onSelected(-1);
                    }
                    return;
                }
                // The row position indexes units directly, matching the adapter built from the
                // same list.
                if (!textbooksWalkmanInfo.data.units.get(position).hasContents) {
                    ToastUtil.showShort(mActivity, "本单元无相关内容");
                } else {
                    // The unit name is looked up in the repository's module name map to get the
                    // index passed to the listener; an empty map or unit list sends nothing.
                    Map<String, Integer> moduleNameMap = CnWalkmanInfoRepository.getInstance().getModuleNameMap();
                    if (moduleNameMap.size() > 0 && textbooksWalkmanInfo.data.units != null &&
                            textbooksWalkmanInfo.data.units.size() > 0) {
                        if (onListSelectedListener != null) {
                            onListSelectedListener.onSelected(moduleNameMap.get(textbooksWalkmanInfo.data.units.get(position).unitName));
                        }
                    }
                }
            }
        });
    }

    public void destroy(){

    }

    public interface OnListSelectedListener{
         void onSelected(int position);
    }
}
