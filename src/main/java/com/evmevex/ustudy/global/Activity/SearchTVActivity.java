/*
 * Lets the user pick a TV to cast to. onCreate builds the list and starts a Lelink browse at once,
 * and the search button starts a browse again. Each browse result replaces the list, which is kept
 * in parallel as devices in mServiceInfos and as labels in the adapter, so a row's position
 * indexes its device. Picking a row stores that device on the application object for TVManager and
 * closes the screen. onDestroy stops browsing and removes the listener.
 */
package com.evmevex.ustudy.global.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/***********************************************
 * 功能描述：搜索同一WiFi下可投屏的电视，选中后音频/视频由TVManager推送到该电视
 ***********************************************/
public class SearchTVActivity extends BaseActivity {

    private TextView mTvSearchState;
    private ListView mLvTv;
    private ArrayAdapter<String> mAdapter;
    /**
     * Holds the same number of entries, in the same order, as the adapter's labels. onItemClick
     * relies on this to map a row position to a device.
     */
    private final List<LelinkServiceInfo> mServiceInfos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_tv);
        mTvSearchState = findViewById(R.id.tv_search_state);
        mLvTv = findViewById(R.id.lv_tv);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mAdapter = new ArrayAdapter<>(this, R.layout.item_search_tv, R.id.tv_tv_name, new ArrayList<String>());
        mLvTv.setAdapter(mAdapter);
        mLvTv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches an index of mServiceInfos because showResult fills both
                // lists together.
                selectTV(mServiceInfos.get(position));
            }
        });
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });
        startSearch();
    }

    private void startSearch() {
        mTvSearchState.setText("正在搜索电视…");
        // The listener is set again on each search, replacing the one set before.
        LelinkSourceSDK.getInstance().setBrowseResultListener(new IBrowseListener() {
            @Override
            public void onBrowse(final int resultCode, final List<LelinkServiceInfo> list) {
                // The SDK reports from its own thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every callback redraws the list whatever resultCode is. A null list
                        // shows the not-found message.
                        showResult(list);
                    }
                });
            }
        });
        LelinkSourceSDK.getInstance().startBrowse();
    }

    private void showResult(List<LelinkServiceInfo> list) {
        // Both lists are cleared first, so each callback replaces the rows instead of adding to
        // them. For example, three TVs found and then two leaves only "电视 1" and "电视 2".
        mServiceInfos.clear();
        mAdapter.clear();
        if (list != null) {
            // The SDK here gives no device names, so the TVs are numbered in the order found.
            for (LelinkServiceInfo info : list) {
                mServiceInfos.add(info);
                // The size is read after the add, so labels start at 1.
                mAdapter.add("电视 " + mServiceInfos.size());
            }
        }
        // Covers both a null list and an empty one.
        if (mServiceInfos.isEmpty()) {
            mTvSearchState.setText("未找到可投屏的电视，请确认手机和电视连接同一WiFi");
        } else {
            mTvSearchState.setText("请选择要投屏的电视");
        }
    }

    /**
     * TVManager casts to the TV stored here.
     */
    private void selectTV(LelinkServiceInfo info) {
        ((YyxxApplication) getApplicationContext()).lelinkServiceInfo = info;
        Toast.makeText(this, "已选择投屏电视", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stopping the browse and removing the listener keeps a late result from being posted to a
        // finished screen.
        LelinkSourceSDK.getInstance().stopBrowse();
        LelinkSourceSDK.getInstance().setBrowseResultListener(null);
        super.onDestroy();
    }
}
