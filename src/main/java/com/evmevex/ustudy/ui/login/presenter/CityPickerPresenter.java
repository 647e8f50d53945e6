/*
 * Lets the user pick a city from an options picker and records the choice. The city code, city
 * path and login path go into preferences, the two paths also go onto the application singleton,
 * and then the listener is told. init must run before setLastSelected or the picker, since both
 * write to the TextView it stores. setLastSelected restores the saved choice on screen start, and
 * isKunshanSelected and isJiangsuSelected test the same saved code.
 */
package com.evmevex.ustudy.ui.login.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.model.register.CityModel;
import com.evmevex.ustudy.model.register.CityRepository;
import com.evmevex.ustudy.utils.SharedPreferencesTools;
import com.evmevex.ustudy.utils.StringUtil;

import java.util.List;

public class CityPickerPresenter {

    private Activity mActivity;
    private List<CityModel> cityModels;
    private OnPickerItemSelectedListener mOnPickerItemSelectedListener;
    private OptionsPickerView cityPicker;
    private TextView tvCityValue;

    /**
     * @param activity 启动该Picker的Activity
     */
    public CityPickerPresenter(final Activity activity) {
        mActivity = activity;
        // City list loaded once at construction; the picker's option index points straight into
        // this list.
        cityModels = CityRepository.getInstance().getCityModels(true);
    }

    public void init(View container, TextView tvCityValue, OnPickerItemSelectedListener onPickerItemSelectedListener) {
        this.tvCityValue = tvCityValue;
        this.mOnPickerItemSelectedListener = onPickerItemSelectedListener;
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker();
            }
        });
    }

    /**
     * Looks up the name for the saved code and shows it only when non-empty. It writes the paths
     * found by that name either way, then notifies the listener as a user pick would.
     */
    public void setLastSelected(){
        String selectCityCode = SharedPreferencesTools.getSelectCity(mActivity);
        String cityName = CityRepository.getInstance().getCityNameByCode(selectCityCode);
        if (!StringUtil.isEmpty(cityName)) {
            tvCityValue.setText(cityName);
        }

        SharedPreferencesTools.setCityPath(
                mActivity.getApplicationContext(),
                "url",
                CityRepository.getInstance().getCityPathByName(cityName));
        SharedPreferencesTools.setLoginPath(mActivity.getApplicationContext(), "url", CityRepository.getInstance().getLoginPathByName(cityName));

        YyxxApplication.getInstance().setCityPath(
                CityRepository.getInstance().getCityPathByName(cityName)
        );
        YyxxApplication.getInstance().setLoginPath(CityRepository.getInstance().getLoginPathByName(cityName));

        if (mOnPickerItemSelectedListener != null){
            mOnPickerItemSelectedListener.onItemSelected();
        }
    }

    public String getSelectedCityCode() {
        return SharedPreferencesTools.getSelectCity(mActivity);
    }

    public boolean isKunshanSelected() {
        String selectCityCode = SharedPreferencesTools.getSelectCity(mActivity);
        // Compares the saved code with the literal "0500"; every other code reads as Jiangsu
        // through isJiangsuSelected.
        return selectCityCode.equals("0500");
    }

    public boolean isJiangsuSelected() {
        return !isKunshanSelected();
    }

    private void showPicker(){
        // Built on the first tap and reused afterwards, so it always shows the list loaded in the
        // constructor.
        if (cityPicker == null)
        {
            cityPicker = new OptionsPickerView.Builder(mActivity, mOnOptionsSelectListener).build();
            cityPicker.setPicker(cityModels);
        }

        // Hides the soft keyboard first so it does not cover the picker.
        hideKeyboard();
        cityPicker.show();
    }

    /**
     * 城市选中回调，保存所选城市及其路径
     */
    private OptionsPickerView.OnOptionsSelectListener mOnOptionsSelectListener = new OptionsPickerView.OnOptionsSelectListener() {

        @Override
        public void onOptionsSelect(int options1, int options2, int options3, View v) {
            // Only options1 is used, since the picker gets a single list; that one index feeds
            // every value written below.
            tvCityValue.setText(cityModels.get(options1).getName());

            SharedPreferencesTools.setSelectCity(
                    mActivity.getApplicationContext(),
                    cityModels.get(options1).getCode());
            SharedPreferencesTools.setCityPath(
                    mActivity.getApplicationContext(),
                    "url",
                    cityModels.get(options1).getCityPath());
            SharedPreferencesTools.setLoginPath(mActivity.getApplicationContext(),
                    "url",
                    cityModels.get(options1).getLoginPath());
            YyxxApplication.getInstance().setLoginPath(cityModels.get(options1).getLoginPath());
            YyxxApplication.getInstance().setCityPath(
                    cityModels.get(options1).getCityPath()
            );

            if (mOnPickerItemSelectedListener != null){
                mOnPickerItemSelectedListener.onItemSelected();
            }
        }
    };

    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) mActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus; the catch absorbs the resulting
            // exception and the keyboard is left as it is.
            imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public interface OnPickerItemSelectedListener{
        /**
         * Picker 选中回调
         */
        void onItemSelected();
    }
}
