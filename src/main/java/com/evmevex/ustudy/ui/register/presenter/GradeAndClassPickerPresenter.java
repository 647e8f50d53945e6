/*
 * Shows a two-column picker of grades and classes (1班 to 30班) and records the chosen pair of
 * positions. The grade list comes from GradeUtil and can be swapped by setPeriod. init can wire a
 * click area to showPicker, and the picker's select callback feeds setSelectedIndex, which stores
 * both positions, notifies the listener and writes the grade name plus class label into the text
 * view. The getters read the stored positions, so a selection must be made before calling them.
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

public class GradeAndClassPickerPresenter {

    private Activity mActivity;
    private View mBtnGrade;
    private TextView mTvGrade;
    private List<GradeModel> mGradeModels = new ArrayList<>();
    private List<String> mClassList = new ArrayList<>();
    private OptionsPickerView mPicker;
    /**
     * -1 means nothing is chosen yet; the getters that index with it throw
     * IndexOutOfBoundsException until a selection is made.
     */
    private int mGradeSelectedIndex = -1;
    private int mClassSelectedIndex = -1;

    public GradeAndClassPickerPresenter(Activity activity){
        this.mActivity = activity;
        mGradeModels = GradeUtil.getInstance().getGradeModels();

        // Builds 30 labels, "1班" through "30班", so position i holds class number i+1.
        for (int i = 0; i < 30; i++) {
            mClassList.add((i+1) + "班");
        }
    }

    public void setPeriod(int period){
        // Cleared because the old positions would point into a different grade list after the
        // switch.
        mGradeSelectedIndex = -1;
        mClassSelectedIndex = -1;
        switch (period){
            case 1://小学
                mGradeModels = GradeUtil.getInstance().getGradeModelsForXX();
                break;
            case 2://初中
                mGradeModels = GradeUtil.getInstance().getGradeModelsForCZ();
                break;
            // Any period other than 1 or 2 falls back to the full list from GradeUtil.
            default:
                mGradeModels = GradeUtil.getInstance().getGradeModels();
                break;
        }
    }

    /**
     * Only stores the text view and wires no click, so the caller must call showPicker itself.
     */
    public void init(TextView textView) {
        mTvGrade = textView;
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
            setSelectedIndex(options1, options2,true);
        }
    };

    public GradeModel getGradeModel(){
        return mGradeModels.get(mGradeSelectedIndex);
    }

    public String getGradeCode(){
        return "" + mGradeModels.get(mGradeSelectedIndex).getCode();
    }

    public String getClassCode(){
        // Position plus one, matching the label: position 4 gives "5", shown as "5班".
        return "" + (mClassSelectedIndex + 1);
    }

    public String getGradeName(){
        return mGradeModels.get(mGradeSelectedIndex).getName();
    }

    public String getClassName(){
        return mClassList.get(mClassSelectedIndex);
    }

    private void setSelectedIndex(int index,int indexClass,boolean fromUser) {
        // Ignores the callback unless both columns report a position; the listener runs before the
        // text view is updated.
        if (index >= 0 && indexClass >= 0) {
            mGradeSelectedIndex = index;
            mClassSelectedIndex = indexClass;
            if (mItemSelectedListener != null) {
                mItemSelectedListener.onItemSelected(index,indexClass, fromUser);
            }
            if (mTvGrade != null){
                mTvGrade.setText(mGradeModels.get(index).getName() + mClassList.get(indexClass));
            }
        }
    }

    public void showPicker(){
        if (this.mPicker == null) {
            this.mPicker = new OptionsPickerView.Builder(this.mActivity, mOnOptionsSelectListener).build();
        }
        // Reloaded on every show, so a grade list replaced by setPeriod appears while the picker
        // object itself is reused.
        this.mPicker.setNPicker(this.mGradeModels,this.mClassList,null);
        // Both -1 and 0 open on the first grade; only the grade column gets a start position.
        this.mPicker.setSelectOptions(this.mGradeSelectedIndex > 0 ? this.mGradeSelectedIndex : 0);
        hideKeyboard();
        this.mPicker.show();
    }

    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus can be null when no view has focus; the catch covers that, so the
            // picker still shows.
            imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnPickerItemSelectedListener {
        void onItemSelected(int idx1, int idx2, boolean fromUser);
    }
}
