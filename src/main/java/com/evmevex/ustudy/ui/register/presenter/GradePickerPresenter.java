/*
 * Shows a single-column grade picker bound to a click area and a text view. init installs the
 * click listener that opens the picker. A confirmed choice goes through setSelectedIndex, which
 * stores the position, notifies the listener with fromUser true and shows the grade name.
 * getGradeCode reads the stored position, so it needs a choice to have been made first.
 */
package com.evmevex.ustudy.ui.register.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.evmevex.ustudy.model.user.GradeModel;
import com.evmevex.ustudy.utils.GradeUtil;

import java.util.ArrayList;
import java.util.List;

public class GradePickerPresenter {

    private Activity mActivity;
    private View mBtnGrade;
    private TextView mTvGrade;
    private List<GradeModel> mGradeModels = new ArrayList<>();
    private OptionsPickerView mPicker;
    /**
     * Stays -1 until the user confirms a choice; getGradeCode throws IndexOutOfBoundsException
     * while it is -1.
     */
    private int mSelectedIndex = -1;

    public GradePickerPresenter(Activity activity){
        this.mActivity = activity;

        mGradeModels = GradeUtil.getInstance().getGradeModels();
    }

    public void init(View clickArea, TextView textView) {
        mBtnGrade = clickArea;
        mTvGrade = textView;
        mBtnGrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker();
            }
        });
    }

    public void setOnItemSelectedListener(OnPickerItemSelectedListener listener) {
        this.mItemSelectedListener = listener;
    }

    private OnPickerItemSelectedListener mItemSelectedListener;

    private OptionsPickerView.OnOptionsSelectListener mOnOptionsSelectListener = new OptionsPickerView.OnOptionsSelectListener() {
        @Override
        public void onOptionsSelect(int options1, int options2, int options3, View v) {
            setSelectedIndex(options1, true);
        }
    };

    public String getGradeCode(){
        return "" + mGradeModels.get(mSelectedIndex).getCode();
    }

    private void setSelectedIndex(int index, boolean fromUser) {
        if (index < 0) {
            return;
        }

        mSelectedIndex = index;
        if (mItemSelectedListener != null) {
            mItemSelectedListener.onItemSelected(index, fromUser);
        }

        // There is no null check here. This only runs from the picker callback, and the picker
        // opens only through the click listener set in init, which also sets mTvGrade.
        mTvGrade.setText(mGradeModels.get(index).getName());
    }

    private void showPicker(){
        if (mPicker == null){
            mPicker = new OptionsPickerView.Builder(mActivity, mOnOptionsSelectListener).build();
            // The data is set once, when the picker is built, so the list taken in the constructor
            // stays fixed for this presenter.
            mPicker.setPicker(mGradeModels);
        }
        // -1 and 0 both open on the first grade.
        mPicker.setSelectOptions(mSelectedIndex > 0 ? mSelectedIndex : 0);
        hideKeyboard();
        mPicker.show();
    }

    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // With no focused view, getCurrentFocus returns null and the call throws; the catch
            // prints it and the picker is still shown.
            imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnPickerItemSelectedListener {
        void onItemSelected(int idx, boolean fromUser);
    }
}
