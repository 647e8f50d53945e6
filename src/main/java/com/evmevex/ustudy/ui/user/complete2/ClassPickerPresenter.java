/*
 * Keeps a fixed list of thirty class labels ("1班" to "30班") and lets the user choose one from a
 * wheel picker that opens when a given view is tapped. The caller constructs it with an Activity,
 * then calls init with the trigger view and the TextView that shows the choice. The picker is
 * built on the first tap and reused after that. A confirmed choice stores the index, notifies the
 * optional listener, writes the label into the TextView, and getClassCode turns the index into a
 * one-based code.
 */
package com.evmevex.ustudy.ui.user.complete2;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;

import java.util.ArrayList;
import java.util.List;

public class ClassPickerPresenter {

    private View mBtnClass;
    private TextView mTvClass;
    private List<String> mClassList = new ArrayList<>();

    /**
     * -1 means nothing has been chosen yet.
     */
    private int mSelectedIndex = -1;
    private OptionsPickerView mPicker;
    private Activity mActivity;
    private OnPickerItemSelectedListener mItemSelectedListener;

    public ClassPickerPresenter(Activity activity) {
        mActivity = activity;
        for (int i = 0; i < 30; i++) {
            mClassList.add(i + 1 + "班");
        }
    }

    public void init(View btn, TextView tv) {
        mBtnClass = btn;
        mTvClass = tv;
        mBtnClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker();
            }
        });
    }

    public void setOnItemSelectedListener(OnPickerItemSelectedListener listener) {
        mItemSelectedListener = listener;
    }

    public String getClassCode() {
        // The code is one-based: index 4 ("5班") gives "5", and with no selection -1 gives "0".
        return mSelectedIndex + 1 + "";
    }

    private void setSelectedIndex(int index, boolean isFromUserSelect) {
        // Negative indexes are ignored, so the stored index and the shown text stay unchanged;
        // init must have run first because mTvClass is written below.
        if (index < 0) {
            return;
        }
        mSelectedIndex = index;
        if (mItemSelectedListener != null) {
            mItemSelectedListener.onItemSelected(mSelectedIndex, isFromUserSelect);
        }
        mTvClass.setText(mClassList.get(mSelectedIndex));
    }

    private OptionsPickerView.OnOptionsSelectListener mOnOptionsSelectListener = new OptionsPickerView.OnOptionsSelectListener() {
        @Override
        public void onOptionsSelect(int options1, int option2, int options3, View v) {
            setSelectedIndex(options1, true);
        }
    };

    private void showPicker() {
        if (mPicker == null) {
            mPicker = new OptionsPickerView.Builder(mActivity, mOnOptionsSelectListener)
                    .build();
            mPicker.setPicker(mClassList);
        }
        // Both -1 (no selection) and 0 open the wheel on the first entry; any later index reopens
        // the wheel at the previous choice.
        int selectedIndex = mSelectedIndex > 0 ? mSelectedIndex : 0;
        mPicker.setSelectOptions(selectedIndex);
        mPicker.show();
    }

    public interface OnPickerItemSelectedListener {
        void onItemSelected(int selectIndex, boolean isFromUserSelect);
    }
}
