/*
 * Shows the result of a section reading or reciting practice. It takes the practised sentences,
 * the score and the book, module and unit identifiers from the launching Intent, lists the
 * sentences through EnSectionResultAdapter and draws the score with CommonTools.setScoreImage.
 * onCreate runs initView, getData and setData in that order, because setData writes into views
 * found by initView and uses the list read by getData. The redo buttons pass the same list and
 * identifiers to the read or recite screen, chosen by optionType, and close this screen. The back
 * button and the back key ask for confirmation first. A Home listener stops shared playback and
 * only watches between onResume and onPause.
 */
package com.evmevex.ustudy.ui.english.section;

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
import com.evmevex.ustudy.model.english.PracticeSectionInfo;
import com.evmevex.ustudy.model.english.ResultModel;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.english.section.adapter.EnSectionResultAdapter;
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
 * 练习结果
 */

public class EnSectionResultActivity extends BaseActivity implements View.OnClickListener {

    private ImageView goBack;
    private ImageView assist;
    private ScrollView mScrollView;
    private RelativeLayout rlHead;
    private RelativeLayout rlScoreText;
    private RelativeLayout rlScore;
    private ImageView scoreImage1;
    private ImageView scoreImage2;
    private ImageView scoreImage3;
    private ImageView scoreImage4;
    private TextView resultLength;
    private ListViewForScrollView listView;
    private TextView redo;
    private TextView redoAll;
    private TextView finish;

    private EnSectionResultAdapter adapter;
    /**
     * Sentences of the practice. getData replaces this empty list with the Intent's list, the
     * adapter shares that same instance, and onDestroy clears it.
     */
    private ArrayList<PracticeSectionInfo.Section> info = new ArrayList<>();
    /**
     * Overall score from the Intent, 0 if absent. It drives the score images and the uploaded
     * result.
     */
    private int score;
    private int bookId;
    private String moduleName;
    private int moduleId;
    private String unitName;
    private int unitId;
    /**
     * A value of 2 means reading and any other value means reciting. It defaults to 2 when the
     * Intent does not carry it.
     */
    private int optionType;
    private String unitTitle;
    /**
     * Holds the most recent exit confirmation. exitDialog replaces it on every call, and the
     * button listeners read it to dismiss it.
     */
    Dialog dialog;
    /**
     * Built on the first tap of the help icon and reused after that.
     */
    private Dialog scoreRuleDialog;

    private String TAG = EnSectionResultActivity.class.getSimpleName();
    private HomeListener mHomeWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_en_section_result);
        initView();
        getData();
        setData();

    }

    private void getData() {
        Intent intent = this.getIntent();
        // The cast expects an ArrayList of Section under "info". If the extra is absent, the loop
        // below throws a NullPointerException.
        info = (ArrayList<PracticeSectionInfo.Section>) intent.getSerializableExtra("info");
        for (PracticeSectionInfo.Section option:info){
            // Clears the recording flag on every item so that no row starts out in the recording
            // state.
            option.setRecording(false);
        }
        score = intent.getIntExtra("score", 0);
        // The default is the field's current value, which is 0 on a fresh activity.
        bookId = intent.getIntExtra("bookId", bookId);
        moduleName = intent.getStringExtra("moduleName");
        unitName = intent.getStringExtra("unitName");
        unitTitle = intent.getStringExtra("unitTitle");
        moduleId = intent.getIntExtra("moduleId", 0);
        unitId = intent.getIntExtra("unitId", 0);
        optionType = intent.getIntExtra("optionType", 2);
    }

    private void setData() {
        if (optionType == 2) {
            // With 5 items and optionType 2 the header reads 读课文(5个).
            resultLength.setText("读课文(" + info.size() + "个)");
        } else {
            resultLength.setText("背课文(" + info.size() + "个)");
        }
        adapter = new EnSectionResultAdapter(this, info, bookId, unitName);
        listView.setAdapter(adapter);
        // Posting runs the scroll after the pending layout pass, so the top position is applied
        // once the list rows are in place.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.smoothScrollTo(0, 0);
            }
        });
        CommonTools.setScoreImage(score, rlHead, scoreImage1, scoreImage2, scoreImage3, scoreImage4);
    }

    private void initView() {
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

        // Registered here so that mHomeWatcher exists before onResume calls startWatch.
        registerHomeListener();
        goBack.setOnClickListener(this);
        redo.setOnClickListener(this);
        redoAll.setOnClickListener(this);
        finish.setOnClickListener(this);
        assist.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish:
                finish();
                break;
            // Both redo buttons share one branch and restart the whole list.
            case R.id.redoAll:
            case R.id.redo:
                Intent intent = new Intent();
                if (optionType == 2) {
                    intent.setClass(EnSectionResultActivity.this, EnSectionReadActivity.class);
                } else {
                    intent.setClass(EnSectionResultActivity.this, EnSectionReciteActivity.class);
                }
                // These extras match the ones getData reads, apart from score and optionType.
                intent.putExtra("info", info);
                intent.putExtra("bookId", bookId);
                intent.putExtra("moduleId", moduleId);
                intent.putExtra("unitId", unitId);
                intent.putExtra("unitName", unitName);
                intent.putExtra("moduleName", moduleName);
                intent.putExtra("unitTitle", unitTitle);
                startActivity(intent);
                // Finishing after the launch keeps this result screen off the back stack.
                finish();
                break;
            case com.evmevex.study.R.id.goBack:
                exitDialog();
                break;
            case R.id.assist:
                showScoreRuleDialog();
                break;
            default:
                break;
        }

    }

    private void showScoreRuleDialog() {
        // Created lazily, so repeated taps show the same dialog instance.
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
        if (info != null) {
            // The adapter holds this same list, so it is empty after this point. destroy then
            // releases the adapter's own resources.
            info.clear();
        }
        if (adapter != null) {
            adapter.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHomeWatcher.stopWatch();

    }

    @Override
    protected void onResume() {
        super.onResume();
        mHomeWatcher.startWatch();
        // Returns to the top each time the screen comes back to the foreground.
        mScrollView.scrollTo(0, 0);
    }

    /**
     * 注册Home键监听
     */
    private void registerHomeListener() {
        mHomeWatcher = new HomeListener(this);
        mHomeWatcher.setOnHomePressedListener(new HomeListener.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                // Stops the static player so audio does not keep playing after Home. A long press
                // does nothing.
                MyMediaPlayer.stop();
            }

            @Override
            public void onHomeLongPressed() {


            }

        });
    }

    /**
     * Builds a ResultModel from the identifiers, the stored user values and the score. classId and
     * grade default to "", and schoolId defaults to 0.
     */
    private void upLoadResult() {
        Gson gson = new Gson();
        ResultModel model = new ResultModel();
        model.setBookId(bookId);
        model.setClassId(UserInfo.getUserInfo(this, "classId", ""));
        model.setGradeId(UserInfo.getUserInfo(this, "grade", ""));
        model.setUnitId(unitId);
        model.setSchoolId(UserInfo.getUserInfo(this, "schoolId", 0));
        model.setUserId(UserInfo.getUserId(this));
        model.setScore(score);
        // The list is serialized to a JSON string and stored in the model. The model is then
        // serialized again below, so the list arrives as a nested string.
        model.setContentJson(gson.toJson(info));
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), gson.toJson(model));
        EnglishApi.getInstance().submitSection(this, bookId, unitId, moduleId, optionType, requestBody, new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(BaseResponse baseResponse) {

                // A code of 200 only logs the success. Any other code shows the server's msg as a
                // toast. Errors reach onError and are not reported.
                if (baseResponse.code == 200) {
                    Log.d(TAG, "成绩上传成功");
                } else {
                    Toast.makeText(EnSectionResultActivity.this, baseResponse.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Reuses the dialog_none_wifi layout and relabels it. The "ok" button, labelled 取消, only
     * dismisses. The "cancel" button, labelled 退出, dismisses and finishes. A new dialog is built
     * on each call.
     */
    private void exitDialog() {
        dialog = new Dialog(EnSectionResultActivity.this, R.style.dialog);
        View view = View.inflate(EnSectionResultActivity.this, R.layout.dialog_none_wifi, null);
        dialog.setContentView(view);
        Button ok = (Button) view.findViewById(R.id.ok);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        TextView promote1 = (TextView) view.findViewById(R.id.dialog_promote1);
        TextView promote2 = (TextView) view.findViewById(R.id.dialog_promote2);
        ok.setText("取消");
        cancel.setText("退出");
        promote1.setText("你确定要退出吗?");
        promote2.setText("本练习的所有进度将会丢失。");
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
        // Only the first back press (repeat count 0) opens the dialog and consumes the event.
        // Held-down repeats and other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            exitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
