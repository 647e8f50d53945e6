/*
 * Lets the user pick a new school from the schools of the city saved in SharedPreferences. On
 * every resume the list is fetched from RegisterApi. The search box filters it by substring into
 * filterList, and a new SchoolAdapter is set for each result. Tapping a row stores the chosen id
 * and name and sends them through UserApi.changeSchool. On success they are saved to UserInfo,
 * result 101 is set and a "REFRESH_USER_INFO" broadcast is sent, and the screen closes.
 */
package com.evmevex.ustudy.ui.user.changeuserInfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.BarUtils;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.RegisterApi;
import com.evmevex.ustudy.api.UserApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.model.register.EmailResponse;
import com.evmevex.ustudy.model.register.SchoolResponse;
import com.evmevex.ustudy.ui.register.adapter.SchoolAdapter;
import com.evmevex.ustudy.utils.SharedPreferencesTools;
import com.evmevex.ustudy.utils.StringUtil;

import java.util.ArrayList;

import rx.Subscriber;

/**
 * 修改学校
 */
public class ChangeSchoolActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ChangeSchoolActivity";
    private RelativeLayout rlTitle;
    private ImageView clearImg;
    private EditText searchEdit;
    private ListView resultList;
    private RelativeLayout goBack;
    private TextView title;

    /**
     * Replaced by a fresh SchoolAdapter whenever the list or the filter changes; null until the
     * first successful load or search edit.
     */
    private SchoolAdapter adapter;

    /**
     * Read once in onCreate, so the city cannot change while this screen is open.
     */
    private String cityId;
    /**
     * Set by the row tap and read again in the changeSchool callback when saving to UserInfo.
     */
    private String schoolId;
    private String schoolName;

    private ArrayList<SchoolResponse.SchoolModel> schoolList = new ArrayList<>();
    private ArrayList<SchoolResponse.SchoolModel> filterList = new ArrayList<>();

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row position indexes filterList whenever it is non-empty and otherwise indexes
            // schoolList. This matches whichever list the adapter is showing. For example, with
            // ["A中学","B小学"] and the search "中", filterList is [A中学], so position 0 selects A中学.
            if (filterList != null && filterList.size() > 0) {
                schoolId = filterList.get(position).getSchoolId();
                schoolName = filterList.get(position).getSchoolName();
            } else {
                schoolId = schoolList.get(position).getSchoolId();
                schoolName = schoolList.get(position).getSchoolName();
            }
            // Each tap sends a request immediately; there is no confirm step.
            changeSchool();
        }
    };

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // filterList is cleared first, so each edit rebuilds it from the full list. Empty text
            // shows the full list again.
            filterList.clear();
            if (StringUtil.isEmpty(s.toString())) {
                adapter = new SchoolAdapter(ChangeSchoolActivity.this, schoolList);
                resultList.setAdapter(adapter);
                return;
            }
            for (SchoolResponse.SchoolModel school : schoolList) {
                // A plain, case-sensitive substring match on the school name; an empty result
                // leaves an empty list on screen.
                if (school.getSchoolName().contains(s)) {
                    filterList.add(school);
                }
            }
            adapter = new SchoolAdapter(ChangeSchoolActivity.this, filterList);
            resultList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BarUtils.transparentStatusBar(this);
        BarUtils.setStatusBarLightMode(this, true);
        setContentView(R.layout.activity_register_school);
        rlTitle = findViewById(com.evmevex.study.R.id.rlTitle);
        BarUtils.addMarginTopEqualStatusBarHeight(rlTitle);
        goBack = findViewById(com.evmevex.study.R.id.goBack);
        title = findViewById(com.evmevex.study.R.id.tvTitle);
        searchEdit = findViewById(R.id.school_search_edit);
        resultList = findViewById(R.id.school_list);
        clearImg = findViewById(R.id.search_clear);
        title.setText("选择学校");
        goBack.setOnClickListener(this);
        clearImg.setOnClickListener(this);
        // The city id comes from the selection saved in SharedPreferences.
        cityId = SharedPreferencesTools.getSelectCity(this);
        searchEdit.addTextChangedListener(searchWatcher);
        resultList.setOnItemClickListener(onItemClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded on every resume. A non-null result replaces schoolList, so later
        // searches use the latest result.
        getSchoolList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.evmevex.study.R.id.goBack:
                finish();
                break;
            case R.id.search_clear:
                // Setting empty text fires searchWatcher, which already restores the full
                // schoolList adapter before the lines below run.
                searchEdit.setText("");
                filterList.clear();
                // 学校列表尚未加载成功时没有适配器
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * 提交用户选择的学校
     */
    private void changeSchool() {
        UserApi.getInstance().changeSchool(this, schoolId, schoolName, new Subscriber<EmailResponse>() {
            @Override
            public void onCompleted() {
                Log.d(TAG, "changeSchool onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "changeSchool onError" + e);
                // A failure leaves the screen open so another school can be tapped.
                Toast.makeText(ChangeSchoolActivity.this,"网络异常，请稍后重试",Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(EmailResponse schoolResponse) {
                if (schoolResponse.getCode() == 200) {
                    Log.d(TAG, "changeSchool success");
                    Toast.makeText(ChangeSchoolActivity.this,"学校修改成功",Toast.LENGTH_LONG).show();
                    //更新学校id和name
                    UserInfo.setUserInfo(ChangeSchoolActivity.this,"schoolId",schoolId);
                    UserInfo.setUserInfo(ChangeSchoolActivity.this,"schoolName",schoolName);
                    // The intent is used twice: setResult returns code 101 to a caller that
                    // started this screen for a result, and sendBroadcast notifies any receiver
                    // registered for "REFRESH_USER_INFO".
                    Intent intent = new Intent("REFRESH_USER_INFO");
                    setResult(101, intent);
                    sendBroadcast(intent);

                    finish();
                } else {
                    Toast.makeText(ChangeSchoolActivity.this,schoolResponse.getMsg(),Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 获取学校列表
     */
    private void getSchoolList() {
        RegisterApi.getInstance().getSchoolList(this, cityId, new Subscriber<SchoolResponse>() {
            @Override
            public void onCompleted() {
                Log.d(TAG, "getSchoolList onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                // A failed load is only logged; the previous list and adapter stay in place.
                Log.d(TAG, "getSchoolList onError" + e);
            }

            @Override
            public void onNext(SchoolResponse schoolResponse) {
                // A non-200 code or a null school list leaves the current list unchanged.
                if (schoolResponse.getCode() == 200) {
                    if (schoolResponse.getSchools() != null) {
                        schoolList = schoolResponse.getSchools();
                        // Clearing filterList makes row taps index the new schoolList again, even
                        // if the search box still holds text.
                        filterList.clear();
                        Log.d(TAG, "getSchoolList success schoolList.size=" + schoolList.size());
                        adapter = new SchoolAdapter(ChangeSchoolActivity.this, schoolList);
                        resultList.setAdapter(adapter);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // schoolList is replaced by the server result only when that result is not null.
        if (schoolList != null) {
            schoolList.clear();
        }
        if (filterList != null) {
            filterList.clear();
        }
    }
}
