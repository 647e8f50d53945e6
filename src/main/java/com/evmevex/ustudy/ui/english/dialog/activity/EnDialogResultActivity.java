/*
 * Shows the result of a finished dialogue practice. onCreate finds the views, reads the practice
 * lists, score and unit identifiers from the launching Intent, then fills the line count, the
 * scored line list and the score images. Both redo buttons start EnDialogListenActivity again with
 * the full dialogue list and the same book, unit and module extras, then close this screen. The
 * back button and the hardware back key both go through a confirmation dialog before finishing. A
 * Home-key watcher is created in initView, started in onResume and stopped in onPause, and it
 * stops audio playback when Home is pressed.
 */
package com.evmevex.ustudy.ui.english.dialog.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.EnglishApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.BaseResponse;
import com.evmevex.ustudy.model.english.PracticeDialogueInfo;
import com.evmevex.ustudy.model.english.ResultModel;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.english.dialog.adapter.EnDialogResultAdapter;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.HomeListener;
import com.evmevex.ustudy.utils.MyMediaPlayer;
import com.evmevex.ustudy.widget.CommonView.ListViewForScrollView;
import com.evmevex.ustudy.widget.ScoreRuleDialog;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Subscriber;

/**
 * Implements OnClickListener so that a single onClick serves all five clickable views, choosing
 * the action by view id.
 */
public class EnDialogResultActivity extends BaseActivity implements android.view.View.OnClickListener {

    private String TAG = "EnDialogResultActivity";
    private ImageView goBack;
    private ImageView assist;
    private ScrollView mScrollView;
    private ImageView scoreImage1;
    private ImageView scoreImage2;
    private ImageView scoreImage3;
    private ImageView scoreImage4;
    private RelativeLayout rlHead;
    private RelativeLayout rlScoreText;
    private RelativeLayout rlScore;
    private TextView resultLength;
    private TextView redo;
    private ListViewForScrollView listView;
    private TextView redoAll;
    private TextView finish;
    private int bookId;
    private String moduleName;
    private String unitName;
    private int unitId;
    private int score;
    /**
     * Holds the full original dialogue, which is handed back unchanged to the listen screen on
     * redo; getData replaces this empty list with the "info" extra.
     */
    private ArrayList<PracticeDialogueInfo.DialogDetail> dialogs = new ArrayList<>();
    /**
     * Holds the graded lines that are counted and listed on this screen; getData replaces it with
     * the "resultInfo" extra.
     */
    private ArrayList<PracticeDialogueInfo.DialogDetail> roleDialog = new ArrayList<>();
    private Dialog scoreRuleDialog;
    private HomeListener mHomeWatcher;
    private int moduleId;
    private int optionType;
    private String unitTitle;
    private EnDialogResultAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order of the three calls below matters: setData writes into views that initView
        // finds, and it reads roleDialog and score, which getData fills.
        setContentView(R.layout.activity_en_dialog_result);
        //初始化视图
        initView();
        //获取数据
        getData();
        //设置数据
        setData();
    }

    /**
     * 获取数据
     */
    private void getData() {
        Intent intent = getIntent();
        // When an extra is absent the cast value is null, and setData then fails on
        // roleDialog.size(), so the launching screen must always send "resultInfo".
        dialogs = (ArrayList<PracticeDialogueInfo.DialogDetail>) intent.getSerializableExtra("info");
        roleDialog = (ArrayList<PracticeDialogueInfo.DialogDetail>) intent.getSerializableExtra("resultInfo");
        // Missing extras fall back to 0 for score, moduleId and unitId and to 2 for optionType;
        // bookId falls back to the field's own value, which is 0 on a new activity.
        score = intent.getIntExtra("score", 0);
        bookId = intent.getIntExtra("bookId", bookId);
        moduleName = intent.getStringExtra("moduleName");
        unitName = intent.getStringExtra("unitName");
        unitTitle = intent.getStringExtra("unitTitle");
        moduleId = intent.getIntExtra("moduleId", 0);
        unitId = intent.getIntExtra("unitId", 0);
        optionType = intent.getIntExtra("optionType", 2);

    }

    /**
     * 设置数据
     */
    private void setData() {
        // The label counts graded lines, so three lines give "对话(3个)".
        resultLength.setText("对话(" + roleDialog.size() + "个)");
        adapter = new EnDialogResultAdapter(this, roleDialog,bookId,unitName);
        listView.setAdapter(adapter);
        // Posted to the scroll view's queue so that it runs after the layout caused by setting the
        // adapter, leaving the page at the top once the list has its full height.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.smoothScrollTo(0, 0);
            }
        });
        // The score decides what rlHead and the four score image views show, through CommonTools.
        CommonTools.setScoreImage(score, rlHead, scoreImage1, scoreImage2, scoreImage3, scoreImage4);


    }

    /**
     * 初始化视图
     */
    private void initView() {
        // goBack is looked up through a different R class from the other views, and the matching
        // case in onClick uses the same one, so the two must change together.
        goBack = (ImageView) findViewById(com.evmevex.study.R.id.goBack);
        assist = (ImageView) findViewById(R.id.assist);
        scoreImage1 = (ImageView) findViewById(R.id.scoreImage1);
        scoreImage2 = (ImageView) findViewById(R.id.scoreImage2);
        scoreImage3 = (ImageView) findViewById(R.id.scoreImage3);
        scoreImage4 = (ImageView) findViewById(R.id.scoreImage4);
        mScrollView = (ScrollView) findViewById(R.id.mScrollView);
        rlHead = (RelativeLayout) findViewById(R.id.rlHead);
        rlScoreText = (RelativeLayout) findViewById(R.id.rlScoreText);
        rlScore = (RelativeLayout) findViewById(R.id.rlScore);
        resultLength = (TextView) findViewById(R.id.gradeText);
        redo = (TextView) findViewById(R.id.redo);
        listView = (ListViewForScrollView) findViewById(R.id.result_list);
        redoAll = (TextView) findViewById(R.id.redoAll);
        finish = (TextView) findViewById(R.id.finish);
        // 注册Home键监听
        registerHomeListener();

        // Listeners are attached only after every view has been found.
        goBack.setOnClickListener(this);
        redo.setOnClickListener(this);
        redoAll.setOnClickListener(this);
        finish.setOnClickListener(this);
        assist.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.evmevex.study.R.id.goBack://退出
                exitDialog();
                break;
            case R.id.assist://得分规则
                showScoreRuleDialog();
                break;
            // Starts the practice over from the unscored "info" list; score, optionType and the
            // graded lines are not passed. Calling finish() after startActivity removes this
            // result screen, so pressing back from the new practice does not return here.
            case R.id.redo://重做
                Intent intent = new Intent();
                intent.putExtra("bookId", bookId);
                intent.putExtra("unitId", unitId);
                intent.putExtra("unitName", unitName);
                intent.putExtra("unitTitle", unitTitle);
                intent.putExtra("moduleId", moduleId);
                intent.putExtra("moduleName", moduleName);
                intent.putExtra("info", dialogs);
                intent.setClass(this, EnDialogListenActivity.class);
                startActivity(intent);
                finish();
                break;
            // Sends exactly the same extras and target as redo.
            case R.id.redoAll://全部重做
                Intent intent1 = new Intent();
                intent1.putExtra("bookId", bookId);
                intent1.putExtra("unitId", unitId);
                intent1.putExtra("unitName", unitName);
                intent1.putExtra("unitTitle", unitTitle);
                intent1.putExtra("moduleId", moduleId);
                intent1.putExtra("moduleName", moduleName);
                intent1.putExtra("info", dialogs);
                intent1.setClass(this, EnDialogListenActivity.class);
                startActivity(intent1);
                finish();
                break;
            // Leaves straight away with no confirmation, unlike goBack and the back key.
            case R.id.finish://退出
                finish();
                break;
        }

    }

    /**
     * 显示得分规则
     */
    private void showScoreRuleDialog() {
        // The dialog is built on the first tap and the same instance is shown on every later tap.
        if (scoreRuleDialog == null) {
            scoreRuleDialog = new ScoreRuleDialog(this, 2);
            scoreRuleDialog.show();
        } else {
            scoreRuleDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover an onCreate that did not reach setData, which leaves adapter null,
        // and missing extras, which leave the lists null.
        if (adapter != null) {
            adapter.destroy();
        }
        if (roleDialog != null) {
            roleDialog.clear();
        }

        if (dialogs != null) {
            dialogs.clear();
        }
    }

    @Override
    protected void onPause() {
        // The watcher runs only while this screen is in the foreground. mHomeWatcher is never null
        // here because initView creates it during onCreate.
        super.onPause();

        // 取消Home监听
        mHomeWatcher.stopWatch();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // 注册Home监听
        mHomeWatcher.startWatch();
    }


    /**
     * 注册Home监听
     */
    private void registerHomeListener() {
        mHomeWatcher = new HomeListener(this);
        // Pressing Home stops the shared MyMediaPlayer so that a line does not keep playing after
        // the app is left; a long press does nothing.
        mHomeWatcher.setOnHomePressedListener(new HomeListener.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                // 停止音频的播放
                MyMediaPlayer.stop();
            }

            @Override
            public void onHomeLongPressed() {

            }
        });

    }

    /**
     * 上传成绩
     */
    private void upLoadResult() {
        Gson gson = new Gson();
        final ResultModel model = new ResultModel();
        model.setBookId(bookId);
        model.setClassId(UserInfo.getUserInfo(this, "classId", ""));
        model.setGradeId(UserInfo.getUserInfo(this, "grade", ""));
        model.setUnitId(unitId);
        model.setSchoolId(UserInfo.getUserInfo(this, "schoolId", 0));
        model.setUserId(UserInfo.getUserId(this));
        model.setScore(score);
        model.setContentJson(gson.toJson(roleDialog));

        MediaType mediaType = MediaType.parse("application/json;charset=UTF-8");
        RequestBody uploadImgBody = RequestBody.create(mediaType, gson.toJson(model));

         EnglishApi.getInstance().submitDialog(this, bookId, unitId, moduleId, optionType, uploadImgBody,
                new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        if (baseResponse.code == 200) {
                            Log.d(TAG, "成绩上传成功");
                        } else {
                            Toast.makeText(EnDialogResultActivity.this, baseResponse.msg, Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    /**
     * Kept as a field so that the button listeners can dismiss it; each call to exitDialog
     * replaces it with a new Dialog.
     */
    Dialog dialog;

    /**
     * 返回按钮退出
     */
    private void exitDialog() {
        dialog = new Dialog(this, R.style.dialog);
        View view = View.inflate(this, R.layout.dialog_none_wifi, null);
        dialog.setContentView(view);
        Button ok = (Button) view.findViewById(R.id.ok);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        TextView text = (TextView) view.findViewById(R.id.dialog_promote1);
        TextView prompt = (TextView) view.findViewById(R.id.dialog_promote2);
        // The labels are swapped against the view ids: "ok" reads 取消 and only dismisses, while
        // "cancel" reads 退出 and dismisses and then finishes.
        ok.setText("取消");
        cancel.setText("退出");
        text.setText("你确定要退出吗?");
        prompt.setText("本练习的所有进度将会丢失。");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of the back key opens the dialog and is consumed. Repeat
        // events from a held key go to the default handling, so holding back does not stack
        // dialogs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
