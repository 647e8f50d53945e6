/*
 * Shows one study mission as an expandable list of exercises and their modules, and opens the
 * matching practice screen when an item is tapped. The mission arrives as the "task" extra and is
 * drawn at once in onCreate. Each onResume then refetches the mission list through TaskApi, swaps
 * mTask for the entry with the same mission name, and rebuilds the adapter. Taps go through
 * gotoTargetView, which picks a route by exerciseType; three of its four routes first fetch
 * practice data through EnglishApi and pass it on as the "info" extra. Back hands the possibly
 * refreshed mTask to the caller as "return_task".
 */
package com.evmevex.ustudy.ui.english.task;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.EnglishApi;
import com.evmevex.ustudy.api.TaskApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.english.PracticeDialogueInfo;
import com.evmevex.ustudy.model.english.PracticeSectionInfo;
import com.evmevex.ustudy.model.english.PracticeWordInfo;
import com.evmevex.ustudy.model.english.StudyTaskInfo;
import com.evmevex.ustudy.ui.english.dialog.activity.EnDialogListenActivity;
import com.evmevex.ustudy.ui.english.section.EnSectionListenActivity;
import com.evmevex.ustudy.ui.english.section.EnSectionReadActivity;
import com.evmevex.ustudy.ui.english.section.EnSectionReciteActivity;
import com.evmevex.ustudy.ui.english.spell.EnSpellActivity;
import com.evmevex.ustudy.ui.english.word.EnWordListenActivity;
import com.evmevex.ustudy.ui.english.word.EnWordReadActivity;
import com.evmevex.ustudy.ui.english.word.EnWordReciteActivity;
import com.evmevex.ustudy.utils.CommonTools;

import java.util.List;

import rx.Subscriber;

public class EnTaskDetailActivity extends BaseActivity {
    private static final String TAG = "EnStudyTaskDetail";
    /**
     * Shared state for the whole screen. initTitle reads it, the refresh in getDataFromNet
     * replaces it, and both click listeners read it only at click time, so a tap always sees the
     * mission that the current adapter was built from.
     */
    private StudyTaskInfo.DataEntity.MissionsEntity mTask;//学习任务
    private ExpandableListView mLvTaskItems;//科目列表

    /**
     * Keeps 10 unless the caller sends a "totalCount" extra; it is passed with 1 to
     * TaskApi.getTaskList on every refresh.
     */
    private int totalCount = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_en_task_detail);
        // Must run before initTitle and bindView, because both dereference mTask. The first bind
        // uses the intent's copy of the mission; the network copy only arrives later, from
        // onResume.
        getIntentData();
        initTitle();
        findViews();
        bindView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs when a practice screen started from here is closed. The mission is
        // therefore reloaded on each return, so done states and scores are redrawn from fresh
        // data.
        getDataFromNet();
    }

    private void getIntentData() {
        // The value is cast with no null check, so a missing "task" extra fails at the first use
        // of mTask in initTitle.
        mTask = (StudyTaskInfo.DataEntity.MissionsEntity) getIntent().getSerializableExtra("task");
        totalCount = getIntent().getIntExtra("totalCount",10);
    }


    private void initTitle() {
        // The title bar ids come from the com.evmevex.study R class, not from the
        // com.evmevex.ustudy R that this file imports.
        View goBack = findViewById(com.evmevex.study.R.id.goBack);
        TextView tvTitle = (TextView) findViewById(com.evmevex.study.R.id.tvTitle);
        tvTitle.setText(mTask.getMissionName());

        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void findViews() {
        mLvTaskItems = (ExpandableListView) findViewById(R.id.expandableListView);
        // Removes the list's built-in expand arrow; the adapter draws its own trailing icon on
        // each group row instead.
        mLvTaskItems.setGroupIndicator(null);
    }

    private void getDataFromNet() {
        Log.i(TAG,"拉取任务列表数据");
        // This check runs on every resume, so losing the network while a practice screen is open
        // closes this screen as soon as the user comes back. finish() without setResult leaves the
        // caller with RESULT_CANCELED and no "return_task".
        if (!CommonTools.isNetworkAvailable(this)) {
            Toast.makeText(this,"网络连接有问题，请稍后再试",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        TaskApi.getInstance().getTaskList(this, 1, totalCount, new Subscriber<StudyTaskInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failed fetch is only logged; the list keeps showing the mission that is
                // already bound.
                Log.e(TAG,"拉取任务列表数据失败 " + e);
            }

            @Override
            public void onNext(StudyTaskInfo studyTaskInfo) {
                if (studyTaskInfo.getCode() == 200) {
                    List<StudyTaskInfo.DataEntity.MissionsEntity> mTasks = studyTaskInfo.getData().getMissions();
                    //取出与当前任务同名的任务，刷新mTask中的数据
                    for(StudyTaskInfo.DataEntity.MissionsEntity task : mTasks) {
                        // Missions are matched by name only, and the first match wins. If no
                        // fetched mission has this name, mTask keeps its old value, but the list
                        // is still rebound below.
                        if (task.getMissionName().equals(mTask.getMissionName())) {
                            mTask = task;
                            break;
                        }
                    }
                    // Rebinding builds a new adapter, expands every group again and reattaches
                    // both listeners. mTask and the list positions therefore never drift apart
                    // after a refresh.
                    bindView();
                } else {
                    Toast.makeText(getApplicationContext(),"出错，请稍后再试", Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    private void bindView() {
        // A fresh adapter is created rather than updated, because the adapter holds its own
        // reference to the mission object and mTask may now be a different object.
        EnTaskDetailAdapter adapter = new EnTaskDetailAdapter(this, mTask);
        mLvTaskItems.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        //展开列表
        for(int i = 0; i< mTask.getSubExercise().size(); i++){
            mLvTaskItems.expandGroup(i);
        }

        //父目录点击事件
        mLvTaskItems.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                Log.d(TAG,"onGroupClick");
                // Whenever CommonTools.isFastClick1000 reports true, the tap is swallowed. Every
                // path in this listener returns true, so a tap never collapses or expands a group
                // and the groups stay open as bindView left them.
                if (CommonTools.isFastClick1000()) {
                    return true;
                }

                if (!CommonTools.isNetworkAvailable(EnTaskDetailActivity.this)) {
                    Toast.makeText(EnTaskDetailActivity.this,"网络连接有问题，请稍后再试",Toast.LENGTH_SHORT).show();
                    return true;
                }

                // A group is read by its position in the current mTask, which is the same list
                // that getGroupCount counts in the adapter.
                StudyTaskInfo.DataEntity.MissionsEntity.SubExerciseEntity subExerciseEntity1 = mTask.getSubExercise().get(groupPosition);

                // A group that has modules works only as a header; its modules are opened through
                // the child listener. A group without modules opens its own exercise, with an
                // empty string passed as moduleName.
                if (subExerciseEntity1.getModules().size()>0) { //父目录下还有子目录时不做处理
                    return true;
                }

                //普通科目无子目录直接打开内容
                gotoTargetView(subExerciseEntity1.getExerciseType(),
                        subExerciseEntity1.getOptionType(),
                        subExerciseEntity1.getBookId(),
                        subExerciseEntity1.getModuleId(),
                        "",
                        subExerciseEntity1.getUnitId(),
                        subExerciseEntity1.getUnitName(),
                        subExerciseEntity1.getUnitTitle(),
                        subExerciseEntity1.getResourceUrl());

                return true;
            }
        });

        //子目录点击事件
        mLvTaskItems.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Log.d(TAG,"onChildClick");
                if (CommonTools.isFastClick1000()) {
                    // Unlike the group listener, every path here returns false, so the tap is not
                    // reported as consumed.
                    return false;
                }
                if (!CommonTools.isNetworkAvailable(EnTaskDetailActivity.this)) {
                    Toast.makeText(EnTaskDetailActivity.this,"网络连接有问题，请稍后再试",Toast.LENGTH_SHORT).show();
                    return false;
                }

                // A tap on the child at (1, 2) opens the third module of the second sub-exercise,
                // read from the same mTask the adapter renders.
                StudyTaskInfo.DataEntity.MissionsEntity.SubExerciseEntity.ModulesEntity innerItem = mTask.getSubExercise().get(groupPosition).getModules().get(childPosition);

                gotoTargetView(innerItem.getExerciseType(),
                        innerItem.getOptionType(),
                        innerItem.getBookId(),
                        innerItem.getModuleId(),
                        innerItem.getModuleName(),
                        innerItem.getUnitId(),
                        innerItem.getUnitName(),
                        innerItem.getUnitTitle(),
                        innerItem.getResourceUrl());

                return false;
            }
        });
    }


    /**
     * Branches on exerciseType: 1 goes to gotoWordsLearning, 2 to gotoSectionLearning, 3 to
     * gotoDialogLearning and 4 to gotoSpellLearning. Any other value starts nothing and shows no
     * message. optionType is read only by routes 1 and 2, and moduleId only by routes 2 and 3.
     */
    private void gotoTargetView(final int exerciseType, final int optionType, final int bookId, final int moduleId, final String moduleName,
                                final int unitId, final String unitName, final String unitTitle, final String resourceUrl) {

        switch (exerciseType) {
            case 1:
                gotoWordsLearning(optionType, bookId, unitId, unitName, unitTitle);
                break;
            case 2:
                gotoSectionLearning(optionType, bookId, unitId, unitName, unitTitle, moduleId, moduleName);
                break;
            case 3:
                gotoDialogLearning(bookId, unitId, unitName, unitTitle, moduleId, moduleName);
                break;
            case 4:
                gotoSpellLearning(unitName, unitTitle, bookId, unitId);
                break;
        }
    }

    //单词学习
    private void gotoWordsLearning (final int optionType, final int bookId, final int unitId , final String unitName, final String unitTitle) {
        Log.i(TAG,"拉取练习数据");
        // Fetches the word list for this book and unit, then chooses the screen by optionType once
        // the reply arrives. A reply with code 200 and an optionType outside 1 to 3 starts
        // nothing.
        EnglishApi.getInstance().getWordList(this, bookId, unitId, new Subscriber<PracticeWordInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG,"拉取关卡数据失败 " + e);
                // A failed fetch closes this detail screen too, without the "return_task" result
                // that onBackPressed would set.
                finish();
            }

            @Override
            public void onNext(PracticeWordInfo practiceEntryInfo) {
                if (practiceEntryInfo.code == 200) {

                    switch (optionType){
                        case 1://听单词
                            Intent wordIntent = new Intent(EnTaskDetailActivity.this, EnWordListenActivity.class);
                            wordIntent.putExtra("info", practiceEntryInfo);
                            // Only the listening screen receives "delta", always 0, and it
                            // receives no "optionType".
                            wordIntent.putExtra("delta", 0);
                            wordIntent.putExtra("bookId", bookId);
                            wordIntent.putExtra("unitName", unitName);
                            wordIntent.putExtra("unitId", unitId);
                            wordIntent.putExtra("unitTitle", unitTitle);
                            startActivity(wordIntent);
                            break;
                        case 2://跟读单词
                            Intent wordReadIntent = new Intent(EnTaskDetailActivity.this, EnWordReadActivity.class);
                            wordReadIntent.putExtra("info", practiceEntryInfo);
                            wordReadIntent.putExtra("unitId", unitId);
                            wordReadIntent.putExtra("bookId", bookId);
                            wordReadIntent.putExtra("unitName", unitName);
                            wordReadIntent.putExtra("unitTitle", unitTitle);
                            // The optionType extra is the literal value of the matched case: 2
                            // here, 3 for reciting.
                            wordReadIntent.putExtra("optionType", 2);
                            startActivity(wordReadIntent);
                            break;
                        case 3://背单词
                            Intent wordReciteIntent = new Intent(EnTaskDetailActivity.this,EnWordReciteActivity.class);
                            wordReciteIntent.putExtra("info", practiceEntryInfo);
                            wordReciteIntent.putExtra("unitId", unitId);
                            wordReciteIntent.putExtra("bookId", bookId);
                            wordReciteIntent.putExtra("unitName",unitName);
                            wordReciteIntent.putExtra("unitTitle", unitTitle);
                            wordReciteIntent.putExtra("optionType",3);
                            startActivity(wordReciteIntent);
                            break;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "出错，请稍后再试", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }

    //结构跟读
    private void gotoSectionLearning (final int optionType, final int bookId, final int unitId, final String unitName, final String unitTitle, final int moduleId, final String moduleName){
        // Fetches every section model for the book and unit. Only the model whose moduleId equals
        // the tapped item's moduleId starts a screen, but the whole list is passed as "info".
        EnglishApi.getInstance().getSectionList(this, bookId, unitId, new Subscriber<PracticeSectionInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG,"拉取关卡数据失败 " + e);
                finish();
            }

            @Override
            public void onNext(PracticeSectionInfo practiceSectionInfo) {
                if (practiceSectionInfo.code == 200) {

                    // If no model matches moduleId, the loop ends without starting anything and
                    // the user sees no message.
                    for (int i = 0; i< practiceSectionInfo.data.getDetailModels().size(); i++) {

                        if(moduleId == practiceSectionInfo.data.getDetailModels().get(i).moduleId) {
                            switch (optionType) {
                                case 1://听句子
                                    Intent sectionListeningIntent = new Intent();
                                    sectionListeningIntent.setClass(EnTaskDetailActivity.this, EnSectionListenActivity.class);
                                    sectionListeningIntent.putExtra("info", practiceSectionInfo.data.getDetailModels());
                                    sectionListeningIntent.putExtra("bookId", bookId);
                                    sectionListeningIntent.putExtra("unitId", unitId);
                                    sectionListeningIntent.putExtra("moduleId", moduleId);
                                    sectionListeningIntent.putExtra("unitName", unitName);
                                    sectionListeningIntent.putExtra("unitTitle", unitTitle);
                                    startActivity(sectionListeningIntent);
                                    break;
                                case 2://跟读句子
                                    Intent sectionReadIntent = new Intent();
                                    sectionReadIntent.setClass(EnTaskDetailActivity.this, EnSectionReadActivity.class);
                                    sectionReadIntent.putExtra("info", practiceSectionInfo.data.getDetailModels());
                                    sectionReadIntent.putExtra("bookId", bookId);
                                    sectionReadIntent.putExtra("unitId", unitId);
                                    sectionReadIntent.putExtra("moduleId", moduleId);
                                    sectionReadIntent.putExtra("unitName", unitName);
                                    sectionReadIntent.putExtra("unitTitle", unitTitle);
                                    startActivity(sectionReadIntent);
                                    break;
                                case 3://背句子
                                    Intent sectionReciteIntent = new Intent();
                                    sectionReciteIntent.setClass(EnTaskDetailActivity.this, EnSectionReciteActivity.class);
                                    sectionReciteIntent.putExtra("info", practiceSectionInfo.data.getDetailModels());
                                    sectionReciteIntent.putExtra("bookId", bookId);
                                    sectionReciteIntent.putExtra("moduleId", moduleId);
                                    sectionReciteIntent.putExtra("unitId", unitId);
                                    sectionReciteIntent.putExtra("unitName", unitName);
                                    // Only the recite screen is given moduleName.
                                    sectionReciteIntent.putExtra("moduleName", moduleName);
                                    sectionReciteIntent.putExtra("unitTitle", unitTitle);
                                    startActivity(sectionReciteIntent);
                                    break;
                            }
                            // The break inside the switch leaves only the switch; this break stops
                            // the scan, so only the first matching module starts a screen.
                            break;
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "出错，请稍后再试", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }

    //情景对话
    private void gotoDialogLearning(final int bookId, final int unitId, final String unitName, final String unitTitle,final int moduleId, final String moduleName){
        // Follows the same fetch-and-match steps as sections, but ignores optionType: a match
        // always opens EnDialogListenActivity.
        EnglishApi.getInstance().getDialogList(EnTaskDetailActivity.this, bookId, unitId, new Subscriber<PracticeDialogueInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG,"拉取关卡数据失败 " + e);
                finish();
            }

            @Override
            public void onNext(PracticeDialogueInfo practiceDialogueInfo) {
                if (practiceDialogueInfo.code == 200) {

                    for (int i = 0; i< practiceDialogueInfo.data.getDetailModels().size(); i++) {

                        if(moduleId == practiceDialogueInfo.data.getDetailModels().get(i).moduleId) {
                            //听对话
                            Intent listeningIntent = new Intent();
                            listeningIntent.putExtra("bookId", bookId);
                            listeningIntent.putExtra("unitId", unitId);
                            listeningIntent.putExtra("unitName", unitName);
                            listeningIntent.putExtra("moduleId", moduleId);
                            listeningIntent.putExtra("moduleName", moduleName);
                            listeningIntent.putExtra("unitTitle", unitTitle);
                            listeningIntent.putExtra("info",  practiceDialogueInfo.data.getDetailModels());
                            listeningIntent.setClass(EnTaskDetailActivity.this, EnDialogListenActivity.class);
                            startActivity(listeningIntent);
                            // Stops the scan at the first model whose moduleId matches, so only
                            // one screen is started.
                            break;
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "出错，请稍后再试", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }

    //单词拼写
    private void gotoSpellLearning(final String unitName, final String unitTitle, final int bookId, final int unitId){
        // Spelling needs no prefetch; the screen gets only the book and unit identifiers and
        // names.
        Intent spellIntent = new Intent(EnTaskDetailActivity.this, EnSpellActivity.class);
        spellIntent.putExtra("bookId", bookId);
        spellIntent.putExtra("unitName", unitName);
        spellIntent.putExtra("unitId", unitId);
        spellIntent.putExtra("unitTitle", unitTitle);
        startActivity(spellIntent);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("return_task", mTask);
        setResult(RESULT_OK, intent);
        finish();
    }
}
