/*
 * Runs a bottom-sheet picker where the user chooses a city, can narrow it to a district, and then
 * picks a school, which is reported through OnSchoolCheckedListener. show(listener) opens the
 * sheet and fetches cities. Tapping a city stores its id in mCityId. Switching the indicator to
 * the second tab fetches schools for mCityId and mAreaId, but only when a city id is set. The
 * district button fetches districts into a popup, and choosing one fetches schools again. Each
 * school response replaces mSchoolList, and mSearchWatcher filters it by the search text before it
 * is shown; setCity or setCityId should be called before show to preselect a city.
 */
package com.evmevex.ustudy.ui.login.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.LoginApi;
import com.evmevex.ustudy.global.TypePresenter;
import com.evmevex.ustudy.model.login.Area;
import com.evmevex.ustudy.model.login.City;
import com.evmevex.ustudy.model.login.GetAreaListResponse;
import com.evmevex.ustudy.model.login.GetCityListResponse;
import com.evmevex.ustudy.model.login.GetSchoolListResponse;
import com.evmevex.ustudy.model.login.School;
import com.evmevex.ustudy.ui.login.adapter.AreaAdapter;
import com.evmevex.ustudy.ui.login.adapter.CityAdapter;
import com.evmevex.ustudy.ui.login.adapter.SchoolAdapter;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.StringUtil;
import com.evmevex.ustudy.widget.indicator.MagicIndicator;
import com.evmevex.ustudy.widget.indicator.buildins.UIUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class SchoolPickerDialog extends BottomSheetDialog {
    /**
     * Passed to setHideable, so swiping the sheet down does not hide it.
     */
    private static final boolean HIDE_WHEN_SWIPED_DOWN = false;

    /**
     * A value of 0 or less means no city is chosen, which blocks the school tab. It is set by
     * setCityId, by a city tap, or by a name match in setCheckedCity.
     */
    private int mCityId;
    /**
     * Sent with mCityId in the school request. A city tap resets it to 0, and a tap in the
     * district popup sets it.
     */
    private int mAreaId;
    /**
     * City name used for preselection only when mCityId is not positive.
     */
    private String mCity;

    private CityAdapter mCityAdapter;
    private SchoolAdapter mSchoolAdapter;
    private PopupWindow mAreaPop;

    private TypePresenter mTypePresenter;
    private OnSchoolCheckedListener mOnSchoolCheckedListener = null;

    /**
     * Holds the views looked up once in findViews, so later code does not search the layout again.
     */
    private ViewHolder mViewHolder = new ViewHolder();

    private static class ViewHolder {

        View btnCancel;
        View layoutSchool;
        RecyclerView rvCity;
        RecyclerView rvSchool;
        View btnArea;
        TextView tvArea;
        ImageView btnAreaExpand;
        EditText etSearch;

    }

    /**
     * Called after the dialog has been dismissed, with the city id that was current when the
     * school was tapped.
     */
    public interface OnSchoolCheckedListener {
        /**
         *
         * @param cityId     城市id
         * @param schoolId   学校id
         * @param schoolName 学校名称
         * @param edu        学制
         */
        void onSchoolChecked(int cityId, int schoolId, String schoolName, int edu);
    }

    /**
     * Holds the last full school response and is replaced by reference on every successful
     * request. mFilterSchoolList is reused and cleared on every search change.
     */
    private ArrayList<School> mSchoolList = new ArrayList<>();
    private ArrayList<School> mFilterSchoolList = new ArrayList<>();

    private TextWatcher mSearchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The result list is rebuilt from scratch each time, so filtering always starts from
            // the full mSchoolList rather than from the last filtered result.
            mFilterSchoolList.clear();
            // Empty search text shows the whole list, for example all schools of the chosen city
            // and district.
            if (StringUtil.isEmpty(s.toString())) {
                showSchoolList(mSchoolList);
                return;
            }
            for (School school : mSchoolList) {
                // Plain substring match, so typing "实验" keeps "市实验小学" but drops schools whose
                // names lack that exact sequence.
                if (school.schoolName.contains(s)) {
                    mFilterSchoolList.add(school);
                }
            }
            showSchoolList(mFilterSchoolList);
        }
    };

    public SchoolPickerDialog(Context context) {
        super(context);
    }

    public SchoolPickerDialog(Context context, int theme) {
        super(context, theme);
    }

    public SchoolPickerDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: init sets the content view, which findViews needs, and initViews uses the
        // views that findViews stores.
        init();
        findViews();
        initViews();
    }

    public void setCity(String city) {
        mCity = city;
    }

    public void setCityId(int cityId) {
        mCityId = cityId;
    }

    public void show(OnSchoolCheckedListener listener) {
        // The listener is stored before showing. show() runs onCreate on the first call, so the
        // views exist before the city request. The request comes after show because showCityList
        // drops results while the dialog is not showing.
        mOnSchoolCheckedListener = listener;
        show();
        requestCityList();
    }

    private void init() {
        setContentView(R.layout.dialog_school_picker);
        if (getWindow() != null) {
            // The window is made as tall as the screen, so the sheet has room beyond its 500dp
            // peek height.
            int height = getContext().getResources().getDisplayMetrics().heightPixels;
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }

        // design_bottom_sheet is the sheet container that BottomSheetDialog itself inflates; its
        // behavior is set not to hide on swipe and to peek at 500dp.
        View bottomSheet = findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).setHideable(HIDE_WHEN_SWIPED_DOWN);
            BottomSheetBehavior.from(bottomSheet).setPeekHeight(UIUtil.dip2px(getContext(), 500));
        }
    }

    private void findViews() {
        mViewHolder.btnCancel = findViewById(R.id.btn_cancel);
        mViewHolder.layoutSchool = findViewById(R.id.layout_school);
        mViewHolder.rvCity = findViewById(R.id.rv_city);
        mViewHolder.rvSchool = findViewById(R.id.rv_school);
        mViewHolder.btnArea = findViewById(R.id.btn_area);
        mViewHolder.tvArea = findViewById(R.id.tv_area);
        mViewHolder.btnAreaExpand = findViewById(R.id.btn_area_expand);
        mViewHolder.etSearch = findViewById(R.id.et_search);
    }

    private void initViews() {
        mViewHolder.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling the listener.
                dismiss();
            }
        });

        MagicIndicator magicIndicator = findViewById(R.id.magic_indicator);
        mTypePresenter = TypePresenter.createTypePresenter(getContext(), TypePresenter.Type.SCHOOL_PICKER, magicIndicator, new TypePresenter.OnMagicIndicatorChangerListener() {
            @Override
            public void onSelected(int i, boolean fromClick) {
                // Tab 0 shows the city list and tab 1 shows the school area; the schools are
                // fetched again every time tab 1 is selected.
                mViewHolder.rvCity.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
                mViewHolder.layoutSchool.setVisibility(i == 1 ? View.VISIBLE : View.GONE);
                if (i == 1) {
                    // 如果城市id>0
                    if (mCityId > 0) {
                        requestSchoolList();
                    } else {
                        Toast.makeText(getContext(), "请先选择城市", Toast.LENGTH_SHORT).show();
                        // Sends the user back to the city tab, because a school request needs a
                        // positive city id.
                        mTypePresenter.setIndex(0);
                    }
                }
            }
        });

        // 区县
        mViewHolder.btnArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Districts are fetched on every click; if the popup is already open, showAreaList
                // only closes it.
                requestAreaList();
            }
        });
    }

    /**
     * 请求城市列表
     */
    private void requestCityList() {
        // Network failures show a generic toast; a non-200 code shows the server's msg text.
        LoginApi.getInstance().getCityList(new Subscriber<GetCityListResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(getContext(), "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(GetCityListResponse response) {
                if (response.code == 200) {
                    showCityList(response.data);
                } else {
                    Toast.makeText(getContext(), response.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 显示城市列表
     *
     * @param cityList 城市列表
     */
    private void showCityList(final List<City> cityList) {
        // If the dialog was dismissed before the response arrived, the city list is dropped.
        if (isShowing()) {
            mCityAdapter = new CityAdapter(cityList);
            mCityAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Choosing a city resets the district to "all". The watcher is detached before
                    // the search is cleared, so clearing does not refilter the previous city's
                    // schools; the next school response attaches it again.
                    mCityId = cityList.get(position).areaId;
                    mAreaId = 0;
                    mViewHolder.tvArea.setText("全部区县");
                    mViewHolder.etSearch.removeTextChangedListener(mSearchWatcher);
                    mViewHolder.etSearch.setText("");
                    mCityAdapter.setCheckedPosition(position);
                    mTypePresenter.setSchoolPickFirstTitleViewText(cityList.get(position).areaName);
                }
            });
            mViewHolder.rvCity.setAdapter(mCityAdapter);
            // Must follow setAdapter, because setCheckedCity marks the item through mCityAdapter.
            setCheckedCity(cityList);
        }
    }

    private void setCheckedCity(List<City> cityList) {
        // -1 means nothing matched. The loops do not break, so if a city appears twice, the last
        // match wins.
        int checkedPosition = -1;
        // A preset id takes priority over a name. A name match also fills mCityId, so the school
        // tab becomes usable.
        if (mCityId > 0) {
            for (int i = 0; i < cityList.size(); i++) {
                if (cityList.get(i).areaId == mCityId) {
                    checkedPosition = i;
                }
            }
        } else if (!TextUtils.isEmpty(mCity)) {
            for (int i = 0; i < cityList.size(); i++) {
                if (cityList.get(i).city.equals(mCity)) {
                    mCityId = cityList.get(i).areaId;
                    checkedPosition = i;
                }
            }
        }
        if (checkedPosition >= 0) {
            mCityAdapter.setCheckedPosition(checkedPosition);
            mTypePresenter.setSchoolPickFirstTitleViewText(cityList.get(checkedPosition).areaName);
        }
    }

    /**
     * 请求区县列表
     */
    private void requestAreaList() {
        LoginApi.getInstance().getAreaList(mCityId, new Subscriber<GetAreaListResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(getContext(), "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(GetAreaListResponse response) {
                if (response.code == 200) {
                    // Puts an "all districts" entry first in the returned list, so the grid starts
                    // with that option.
                    Area area = new Area();
                    area.areaName = "全部区县";
                    response.data.add(0, area);
                    showAreaList(response.data);
                } else {
                    Toast.makeText(getContext(), response.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 请求学校列表
     */
    private void requestSchoolList() {
        LoginApi.getInstance().getSchoolList(mCityId, mAreaId, new Subscriber<GetSchoolListResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(getContext(), "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(GetSchoolListResponse response) {
                if (response.code == 200) {
                    // Running the watcher by hand shows the new list, filtered by whatever search
                    // text is present. Removing and then adding the watcher leaves exactly one
                    // registration, even after repeated responses.
                    mSchoolList = response.data;
                    mSearchWatcher.afterTextChanged(mViewHolder.etSearch.getText());
                    mViewHolder.etSearch.removeTextChangedListener(mSearchWatcher);
                    mViewHolder.etSearch.addTextChangedListener(mSearchWatcher);
                } else {
                    Toast.makeText(getContext(), response.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 显示学校列表
     *
     * @param schoolList 学校列表
     */
    private void showSchoolList(ArrayList<School> schoolList) {
        // Results that arrive after the dialog closed are ignored; otherwise a new adapter
        // replaces the old one.
        if (isShowing()) {
            mSchoolAdapter = new SchoolAdapter(schoolList);
            mSchoolAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The school is read from the adapter's own data, because the position refers
                    // to the displayed list, which may be the filtered one.
                    dismiss();
                    if (mOnSchoolCheckedListener != null) {
                        School school = mSchoolAdapter.getData().get(position);
                        mOnSchoolCheckedListener.onSchoolChecked(mCityId, school.id, school.schoolName, school.period);
                    }
                }
            });
            mViewHolder.rvSchool.setAdapter(mSchoolAdapter);
        }
    }

    /**
     * 显示区县列表
     *
     * @param areaList 区县列表
     */
    public void showAreaList(final ArrayList<Area> areaList) {
        // Acts as a toggle: a second click while the popup is open only dismisses it, and the list
        // that was just fetched is not used.
        if (!isShowing()) {
            return;
        }
        if (mAreaPop != null && mAreaPop.isShowing()) {
            mAreaPop.dismiss();
            return;
        }

        // The district label and arrow stay highlighted while the popup is open; the dismiss
        // listener restores them.
        mViewHolder.tvArea.setTextColor(0xFF20A6FE);
        mViewHolder.btnAreaExpand.setImageResource(R.drawable.expand_off_blue);
        mAreaPop = new PopupWindow(getContext());
        RecyclerView rvArea = new RecyclerView(getContext());
        int padding = CommonTools.dip2px(getContext(), 5);
        rvArea.setPadding(padding, 0, padding, 0);
        // Districts are shown in a four-column grid.
        rvArea.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mAreaPop.setContentView(rvArea);
        // Elevation is available only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mAreaPop.setElevation(mAreaPop.getElevation() + 10);
        }
        // The popup is the screen width minus 30dp.
        mAreaPop.setWidth(UIUtil.getScreenWidth(getContext()) - UIUtil.dip2px(getContext(), 30));
        mAreaPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mAreaPop.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_school_picker_popup));
        //点击区域外消失
        mAreaPop.setFocusable(true);
        mAreaPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //重置文字颜色及图标
                mViewHolder.tvArea.setTextColor(0xFF555555);
                mViewHolder.btnAreaExpand.setImageResource(R.drawable.expand);
            }
        });
        AreaAdapter adapter = new AreaAdapter(areaList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseAdapter, View view, int position) {
                // Choosing a district stores its id and name and clears the search with the
                // watcher detached, so the clear does not refilter. It then closes the popup and
                // fetches that district's schools.
                mAreaId = areaList.get(position).areaId;
                mViewHolder.tvArea.setText(areaList.get(position).areaName);
                mViewHolder.etSearch.removeTextChangedListener(mSearchWatcher);
                mViewHolder.etSearch.setText("");
                mAreaPop.dismiss();
                requestSchoolList();
            }
        });
        // Highlights the district that is currently chosen, or the "all" entry after a reset.
        adapter.setCheckedAreaId(mAreaId);
        rvArea.setAdapter(adapter);
        // Opens 12dp below the district button.
        mAreaPop.showAsDropDown(mViewHolder.btnArea, 0, CommonTools.dip2px(getContext(), 12));
    }
}
