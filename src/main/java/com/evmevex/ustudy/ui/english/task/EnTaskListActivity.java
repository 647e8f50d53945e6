/*
 * Loads study tasks from TaskApi a page at a time and lists them, opening a detail screen when a
 * row is tapped. onCreate fetches page 1 through getDataFromNet, whose success path calls
 * bindViews to build the adapter over the shared mTasks list. The footer button calls
 * loadMoreData, which appends later pages through refreshViews and notifies that same adapter.
 * When the detail screen returns a task, the entry in mTasks with the same mission name is
 * replaced in place.
 */
package com.evmevex.ustudy.ui.english.task;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.TaskApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.english.StudyTaskInfo;
import com.evmevex.ustudy.utils.CommonTools;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class EnTaskListActivity extends BaseActivity {
    private String TAG = EnTaskListActivity.class.getSimpleName();
    private ListView mLvTasks;
    /**
     * Pages are numbered from 1. The value is the page last loaded or being loaded. It is raised
     * before each load-more call and lowered again if that call fails.
     */
    private int mCurrentPage = 1;
    /**
     * Also compared with mTotalCount in showFooterView to decide whether a load-more footer is
     * needed.
     */
    public static final int PAGE_SIZE = 10;

    /**
     * The adapter keeps this same list object, so rows change only by mutating it and then calling
     * notifyDataSetChanged; the list is never reassigned.
     */
    private List<StudyTaskInfo.DataEntity.MissionsEntity> mTasks = new ArrayList<>();
    private EnTaskListAdapter mAdapter;
    /**
     * Replaced by the server's total from the first successful page, before bindViews reads it. It
     * is also passed on to the detail screen.
     */
    private int mTotalCount = 10;
    private View mVNoData;
    /**
     * Inflated once in findViews and then added to or removed from the list, rather than rebuilt
     * for each page.
     */
    private View mVFooter;
    private View mVTopLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_en_task_list);

        initTitle();
        findViews();
        getDataFromNet();
    }

    private void initTitle() {
        // The title bar ids come from the com.evmevex.study R class, not from this package's R.
        View vGoback = findViewById(com.evmevex.study.R.id.goBack);
        TextView tvTitle = (TextView) findViewById(com.evmevex.study.R.id.tvTitle);
        tvTitle.setText("学习任务");

        vGoback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void findViews() {
        mLvTasks = (ListView) findViewById(R.id.listView);
        mVNoData = findViewById(R.id.no_data_layout);
        mVTopLine = findViewById(R.id.top_line);
        // The footer's button is wired here, but the footer is attached to the list only later, by
        // showFooterView.
        mVFooter = LayoutInflater.from(this).inflate(R.layout.layout_en_task_list_footer, null);
        Button btnLoadMore = (Button) mVFooter.findViewById(R.id.loadmore);
        btnLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreData();
            }
        });
    }

    private void getDataFromNet() {
        Log.i(TAG, "拉取任务列表数据");
        // Without a network the screen shows a toast and closes, instead of showing the empty
        // view.
        if (!CommonTools.isNetworkAvailable(EnTaskListActivity.this)) {
            Toast.makeText(EnTaskListActivity.this, "网络连接有问题，请稍后再试", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        TaskApi.getInstance().getTaskList(this, mCurrentPage, PAGE_SIZE, new Subscriber<StudyTaskInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "拉取任务列表数据失败 " + e);
                // A failed first load only shows a toast, so the views keep whatever visibility
                // the layout gives them.
                Toast.makeText(getApplicationContext(), "出错，请稍后再试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(StudyTaskInfo returnInfo) {
                // Only a body code of 200 counts as success; any other code gets the same toast as
                // a network error.
                if (returnInfo.getCode() == 200) {
                    mTotalCount = returnInfo.getData().getTotalCount();

                    bindViews(returnInfo);
                } else {
                    Toast.makeText(getApplicationContext(), "出错，请稍后再试", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void loadMoreData() {
        Log.i(TAG, "拉取任务列表更多数据");
        if (!CommonTools.isNetworkAvailable(EnTaskListActivity.this)) {
            Toast.makeText(EnTaskListActivity.this, "网络连接有问题，请稍后再试", Toast.LENGTH_SHORT).show();
            // A lost connection during load-more also closes the whole screen.
            finish();
            return;
        }
        // The page number advances before the request is made and goes back if it fails.
        mCurrentPage++;
        TaskApi.getInstance().getTaskList(this, mCurrentPage, PAGE_SIZE, new Subscriber<StudyTaskInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "拉取任务列表数据失败 " + e);
                // This undoes the increment so the next tap asks for the same page again. For
                // example, if page 2 fails the value drops back to 1, and the next tap requests 2
                // again.
                mCurrentPage--;
            }

            @Override
            public void onNext(StudyTaskInfo returnInfo) {
                if (returnInfo.getCode() == 200) {
                    refreshViews(returnInfo);
                } else {
                    // A non-200 reply is undone the same way as a network error.
                    mCurrentPage--;
                    Toast.makeText(getApplicationContext(), "出错，请稍后再试", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    private void bindViews(StudyTaskInfo returnInfo) {
        // With an empty first page no adapter is created, so mAdapter stays null.
        if (returnInfo.getData().getMissions().size() > 0) {
            hideNoDataView();
            // The list is cleared first so that a repeated first load does not duplicate rows.
            mTasks.clear();
            filterTasks(returnInfo);
            mAdapter = new EnTaskListAdapter(EnTaskListActivity.this, mTasks);
            mLvTasks.setAdapter(mAdapter);
            mLvTasks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    gotoDetail(position);
                }
            });
            showFooterView();
        } else {
            showNoDataView();
        }
    }

    private void refreshViews(StudyTaskInfo returnInfo) {
        // An empty page is taken as the end of the data. The footer is removed, and mCurrentPage
        // stays on that empty page number.
        if (returnInfo.getData().getMissions().size() <= 0) {
            Toast.makeText(getApplicationContext(), "没有更多了", Toast.LENGTH_LONG).show();
            mLvTasks.removeFooterView(mVFooter);
        } else {
            // New status-1 tasks are appended after the existing rows, in server order.
            filterTasks(returnInfo);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void hideNoDataView() {
        mVNoData.setVisibility(View.GONE);
        mLvTasks.setVisibility(View.VISIBLE);
        mVTopLine.setVisibility(View.VISIBLE);
    }

    private void showNoDataView() {
        mVNoData.setVisibility(View.VISIBLE);
        mLvTasks.setVisibility(View.GONE);
        mVTopLine.setVisibility(View.GONE);
    }

    private void showFooterView() {
        // The choice follows the server's total, not the number of rows kept after filtering. For
        // example, a total of 7 removes the footer, while a total of 25 adds it.
        if (mTotalCount < PAGE_SIZE) {
            mLvTasks.removeFooterView(mVFooter);
        } else {
            // The footer is added with no data and as non-selectable, so item clicks only come
            // from task rows.
            mLvTasks.addFooterView(mVFooter, null, false);
        }
    }

    /**
     * 只保留状态为1的任务
     */
    private void filterTasks(StudyTaskInfo resultInfo) {
        for (StudyTaskInfo.DataEntity.MissionsEntity entity : resultInfo.getData().getMissions()) {
            if (entity.getStatus() == 1) {
                mTasks.add(entity);
            }
        }
    }

    /**
     * The list has no header, so the click position indexes mTasks directly.
     */
    private void gotoDetail(int position) {
        Intent intent = new Intent(EnTaskListActivity.this, EnTaskDetailActivity.class);
        intent.putExtra("task", mTasks.get(position));
        intent.putExtra("totalCount", mTotalCount);
        // Request code 0 is the value onActivityResult checks for.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the detail request is handled; cancelled returns leave the list
        // unchanged.
        if (resultCode == RESULT_OK && requestCode == 0) {// 从 任务详情activity 返回
            if (data.hasExtra("return_task")) {
                StudyTaskInfo.DataEntity.MissionsEntity curTask = (StudyTaskInfo.DataEntity.MissionsEntity) data.getSerializableExtra("return_task");
                for (int i = 0; i < mTasks.size(); i++) {
                    // Tasks are matched by mission name. The first match is swapped for the
                    // returned copy at the same index.
                    if (mTasks.get(i).getMissionName().equals(curTask.getMissionName())) {
                        mTasks.remove(i);
                        mTasks.add(i, curTask);
                        break;
                    }
                }
                // mAdapter is null only when the first page had no missions.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
