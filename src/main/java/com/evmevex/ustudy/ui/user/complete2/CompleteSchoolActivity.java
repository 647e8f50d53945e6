/*
 * Shows the schools of the city stored in shared preferences, lets the user narrow them by typing,
 * and returns the tapped school to the caller. getSchoolList fills schoolList, the search watcher
 * fills filterList from it, and the adapter is rebuilt over whichever list is on screen. The click
 * handler maps the tapped position back to that same list and returns the SchoolModel under
 * "school" before closing.
 */
package com.evmevex.ustudy.ui.user.complete2;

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

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.RegisterApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.register.SchoolResponse;
import com.evmevex.ustudy.ui.register.adapter.SchoolAdapter;
import com.evmevex.ustudy.utils.SharedPreferencesTools;
import com.evmevex.ustudy.utils.StringUtil;

import java.util.ArrayList;

import rx.Subscriber;

public class CompleteSchoolActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "CompleteSchoolActivity";

    private RelativeLayout backImg;
    private TextView title;
    private EditText searchEdit;
    private ListView resultList;
    private ImageView clearImg;

    private String cityId;
    /**
     * The full list from the server, replaced on every successful load.
     */
    private ArrayList<SchoolResponse.SchoolModel> schoolList = new ArrayList<>();
    /**
     * The matches for the current search text; it is empty whenever the search box is empty.
     */
    private ArrayList<SchoolResponse.SchoolModel> filterList = new ArrayList<>();

    private SchoolAdapter adapter;
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent data = new Intent();
            // The position belongs to the list the adapter shows: filterList when typed text has
            // matches, schoolList when the search is empty. When the text has no matches, the
            // adapter shows the empty filterList, so no item can be tapped.
            if(filterList != null && filterList.size() > 0){
                data.putExtra("school",filterList.get(position));
            }else {
                data.putExtra("school",schoolList.get(position));
            }
            // 10000 is the same number as CompleteInfo2Activity.SCHOOL_REQUEST; the caller checks
            // only the request code and whether data is present.
            setResult(10000,data);
            finish();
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
            // Cleared first so matches from the previous text do not carry over.
            filterList.clear();
            if (StringUtil.isEmpty(s.toString())){
                adapter = new SchoolAdapter(CompleteSchoolActivity.this,schoolList);
                resultList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }else{
                for (SchoolResponse.SchoolModel model : schoolList){
                    // A plain, case-sensitive substring test: "Central" matches "North Central
                    // School" but not "north central school".
                    if (model.getSchoolName().contains(s)){
                        filterList.add(model);
                    }
                }
                // A new adapter is built on each text change rather than updating the existing
                // one.
                adapter = new SchoolAdapter(CompleteSchoolActivity.this,filterList);
                resultList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_school);
        backImg = (RelativeLayout) findViewById(com.evmevex.study.R.id.goBack);
        title = (TextView) findViewById(com.evmevex.study.R.id.tvTitle);
        searchEdit = (EditText) findViewById(R.id.school_search_edit);
        resultList = (ListView) findViewById(R.id.school_list);
        clearImg = (ImageView) findViewById(R.id.search_clear);


        title.setText("选择学校");
        backImg.setOnClickListener(this);
        clearImg.setOnClickListener(this);

        // Read once here, so a city changed later is not picked up until this activity is created
        // again.
        cityId = SharedPreferencesTools.getSelectCity(this);

        searchEdit.addTextChangedListener(searchWatcher);
        resultList.setOnItemClickListener(onItemClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded on every resume, so coming back to this screen refreshes it.
        getSchoolList();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.evmevex.study.R.id.goBack) {
            finish();
        } else if (id == R.id.search_clear) {
            // setText("") triggers afterTextChanged, which already rebuilds the adapter over
            // schoolList; the lines after it clear filterList again.
            searchEdit.setText("");
            filterList.clear();
            if (adapter != null){
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 获取学校列表
     */
    private void getSchoolList(){
        RegisterApi.getInstance().getSchoolList(this, cityId, new Subscriber<SchoolResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(SchoolResponse schoolResponse) {
                // Non-200 codes and errors leave the current list on screen unchanged.
                if(schoolResponse.getCode() == 200){
                    // A null schools field becomes an empty list, so the search loop and the
                    // adapter always get a non-null list.
                    schoolList = schoolResponse.getSchools() != null
                            ? schoolResponse.getSchools() : new ArrayList<SchoolResponse.SchoolModel>();
                    if(schoolList != null){
                        Log.d(TAG,"getSchoolList success schoolList.size="+schoolList.size());
                        // Drops earlier search matches and shows the full list; any text already
                        // in the search box is left as it is.
                        filterList.clear();
                        adapter = new SchoolAdapter(CompleteSchoolActivity.this,schoolList);
                        resultList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both lists are emptied when the activity is destroyed.
        if (schoolList != null){
            schoolList.clear();
        }
        if (filterList != null){
            filterList.clear();
        }
    }
}
