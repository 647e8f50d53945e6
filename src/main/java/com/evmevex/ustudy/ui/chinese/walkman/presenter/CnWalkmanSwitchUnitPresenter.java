/*
 * Runs a full-screen bottom popup that lists the units of the current walkman book and reports the
 * chosen one. setIvListIcon must come before init. init wires the icon to open the popup, builds
 * the popup, and shows the play-mode icon from the audio presenter. initData, which does nothing
 * until init has created the list view, fills the list from the repository and turns a tapped unit
 * into a module id for the listener. setCurrentPlayingUnit marks a unit once the adapter exists.
 */
package com.evmevex.ustudy.ui.chinese.walkman.presenter;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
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
 * @Description: MVP P层
 */
public class CnWalkmanSwitchUnitPresenter {

  public static final int HANDLER_REFRESH_POPUP_BOTTOM = 20;

  private Activity mActivity;
  private ImageView mIvListIcon;
  private PopupWindow mPopBottom;
  private ListView mLvUnit;
  private CnWalkmanModuleListAdapter mAdapter;
  private TextView mTvBookName;
  private CnWalkmanAudioPresenter mAudioPresenter;

  public CnWalkmanSwitchUnitPresenter(Activity activity, CnWalkmanAudioPresenter audioPresenter) {
    mActivity = activity;
    mAudioPresenter = audioPresenter;
  }

  public void setIvListIcon(ImageView ivListIcon) {
    mIvListIcon = ivListIcon;
  }

  /**
   * initBottomPopup must run before setPlayMode, because it creates mTvBookName; the click
   * listener only uses the popup later.
   */
  public void init() {
    mIvListIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Refreshed on every open, since the audio presenter's loop mode may have changed while
        // the popup was hidden.
        setPlayMode();
        mPopBottom.showAtLocation(mIvListIcon,
          Gravity.BOTTOM, 0, 0);
      }
    });
    initBottomPopup();
    setPlayMode();
  }

  public void setCurrentPlayingUnit(String unitName) {
    if (mAdapter != null) {
      mAdapter.setPlayModule(unitName, true);
    }
  }

  private void setPlayMode() {
    // List loop shows the normal-mode icon, otherwise the single-mode icon, drawn left of the book
    // name.
    int icon = mAudioPresenter.isListLoop() ? R.drawable.walkman_mode_normal : R.drawable.walkman_mode_single;
    mTvBookName.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
  }

  /**
   * 底部弹出的popUp
   */
  private void initBottomPopup() {
    View popupView = LayoutInflater.from(mActivity).inflate(R.layout.layout_cn_walkman_popup_bottom,
      null);

    mTvBookName = (TextView) popupView.findViewById(R.id.tvBookName);
    TextView tvClose = (TextView) popupView.findViewById(R.id.tvClose);
    mLvUnit = (ListView) popupView.findViewById(R.id.popupBottomListView);
    mPopBottom = new PopupWindow(popupView);
    tvClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mPopBottom.dismiss();
      }
    });
    // The popup fills the screen, so a touch on its root that no child handles acts as a tap
    // outside and closes it.
    popupView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        mPopBottom.dismiss();
        return true;
      }
    });

    // Both dimensions match the parent, so the popup covers the window; the fully transparent
    // background lets the screen behind show through.
    mPopBottom.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
    mPopBottom.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
    mPopBottom.setTouchable(true);
    mPopBottom.setFocusable(true);
    mPopBottom.setOutsideTouchable(true);
    mPopBottom.setBackgroundDrawable(new ColorDrawable(0x00000000));
    mPopBottom.setAnimationStyle(R.style.Animations_GrowFromBottom);
  }

  public void initData(final CnWalkmanSwitchUnitPresenter.OnListSelectedListener onListSelectedListener) {
    if (mLvUnit != null) {
      // Precondition: the repository already holds the book info; data.units is read directly to
      // build the adapter.
      final CnWalkmanInfo textbooksWalkmanInfo = CnWalkmanInfoRepository.getInstance().getWalkmanInfo();
      mAdapter = new CnWalkmanModuleListAdapter(mActivity,
        textbooksWalkmanInfo.data.units);
      mAdapter.setWalkmanInfo(textbooksWalkmanInfo);
      mLvUnit.setAdapter(mAdapter);
      mLvUnit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
          // Three outcomes: a book with no contents sends -1, a unit without contents shows a
          // toast, otherwise the unit's module id is sent.
          if ((textbooksWalkmanInfo.data.contents != null && textbooksWalkmanInfo.data.contents.size() > 0)) {
            if (textbooksWalkmanInfo.data.units.get(i).hasContents) {
              final Map<String, Integer> moduleNameIds = CnWalkmanInfoRepository.getInstance().getModuleNameMap();
              if (moduleNameIds.size() > 0 && textbooksWalkmanInfo.data.units != null && textbooksWalkmanInfo.data.units.size() > 0
                && onListSelectedListener != null) {
                // The id is the map value for the tapped unit's name; for example, a unit named
                // "Unit 3" mapped to 12 sends 12.
                onListSelectedListener.onSelected(moduleNameIds.get(textbooksWalkmanInfo.data.units
                  .get(i).unitName));
              }
            } else {
              ToastUtil.showShort(mActivity, "本单元无相关内容");
            }
          } else {
            if (onListSelectedListener != null) {
              onListSelectedListener.onSelected(-1);
            }
          }
        }
      });
    }
  }

  public void destroy() {

  }

  /**
   * Receives a module id from the repository's name map, or -1 when the book has no contents.
   */
  public interface OnListSelectedListener {

    public void onSelected(int id);
  }
}
