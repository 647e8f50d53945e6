/*
 * Result screen after a spelling correction pass: it shows the corrected and uncorrected word
 * lists passed in the intent and offers three ways to start another pass in
 * EnWrongWordCorrectActivity. On finish it can delete the corrected words from the wrong-word
 * records. onCreate binds the views in initView before getData reads the extras, since getData
 * writes into those views. Each button that leaves the screen starts the next activity or closes
 * this one, while both the back button and system back go through BackDialogPresenter instead of
 * closing directly.
 */
package com.evmevex.ustudy.ui.english.correctWord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.WrongWordApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.BaseResponse;
import com.evmevex.ustudy.model.english.UnitWordWrongModels;
import com.evmevex.ustudy.model.english.WordWrongDetailModels;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.base.result.presenter.BackDialogPresenter;
import com.evmevex.ustudy.ui.english.correctWord.adapter.EnCorrectWordSpellResultAdapter;
import com.evmevex.ustudy.utils.SharedPreferencesTools;
import com.evmevex.ustudy.widget.CommonView.ListViewForScrollView;
import com.evmevex.ustudy.widget.DeleteWrongWordDialog;

import java.util.ArrayList;

import rx.Subscriber;

public class EnCorrectWordSpellResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both lists start empty and are replaced only when the matching extra is present, so the
     * size() calls in getData never see null.
     */
    private ArrayList<WordWrongDetailModels> correctList = new ArrayList<>();
    private ArrayList<WordWrongDetailModels> wrongList = new ArrayList<>();
    private EnCorrectWordSpellResultAdapter correctAdapter;
    private EnCorrectWordSpellResultAdapter wrongAdapter;
    private TextView wrongNum;
    private TextView correctNum;
    private TextView spellResult;
    private ListViewForScrollView correctListView;
    private ListViewForScrollView wrongListView;
    private TextView redo;
    private TextView finish;
    private TextView redoWrong;
    private TextView redoCorrect;
    private ImageView goBack;
    private UnitWordWrongModels wrongWordInfo;
    private DeleteWrongWordDialog dialog;
    private RelativeLayout rightLayout;
    private RelativeLayout wrongLayout;
    private ScrollView mScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_en_correct_result);
        initView();
        getData();
    }

    private void initView() {
        // The goBack view id comes from a different R class than the other views, matching the
        // check in onClick.
        goBack = (ImageView) findViewById(com.evmevex.study.R.id.goBack);
        spellResult = (TextView) findViewById(R.id.result_text);
        correctNum = (TextView) findViewById(R.id.correct_num);
        wrongNum = (TextView) findViewById(R.id.wrong_num);
        redo = (TextView) findViewById(R.id.redoAll);
        finish = (TextView) findViewById(R.id.finish);
        redoWrong = (TextView) findViewById(R.id.redo_wrong);
        redoCorrect = (TextView) findViewById(R.id.redo_right);
        rightLayout = (RelativeLayout) findViewById(R.id.right_layout);
        wrongLayout = (RelativeLayout) findViewById(R.id.wrong_layout);
        correctListView = (ListViewForScrollView) findViewById(R.id.corrected_list);
        wrongListView = (ListViewForScrollView) findViewById(R.id.error_list);
        mScrollView = (ScrollView) findViewById(R.id.mScrollView);
        // All five buttons share this activity's onClick, which tells them apart by view id.
        goBack.setOnClickListener(this);
        redo.setOnClickListener(this);
        finish.setOnClickListener(this);
        redoWrong.setOnClickListener(this);
        redoCorrect.setOnClickListener(this);
    }

    private void getData() {
        // Each extra is read only when present, so a missing "unitWrongWord" leaves wrongWordInfo
        // null, and redoAll then passes null on.
        if (getIntent() != null) {
            if (getIntent().getSerializableExtra("unitWrongWord") != null) {
                wrongWordInfo = (UnitWordWrongModels) getIntent().getSerializableExtra("unitWrongWord");
                // User answers are cleared on the unit model as it is read, before redoAll hands
                // this same object to a new pass.
                wrongWordInfo.clearUserAnswer();
            }
        }
        if (getIntent() != null) {
            if (getIntent().getSerializableExtra("correct") != null) {
                correctList = (ArrayList<WordWrongDetailModels>) getIntent().getSerializableExtra("correct");
            }
        }
        if (getIntent() != null) {
            if (getIntent().getSerializableExtra("wrong") != null) {
                wrongList = (ArrayList<WordWrongDetailModels>) getIntent().getSerializableExtra("wrong");
            }
        }

        // The summary and the two partial redo buttons depend on the total. With 1 corrected and 0
        // uncorrected the total is 1, which hides both buttons and does not set the summary text.
        // With 2 and 3 the total is 5, and the summary reads 2 corrected, 3 left.
        int spellTotalCount = correctList.size() + wrongList.size();
        if (spellTotalCount > 1) {
            String text1 = "你成功纠正了" + correctList.size() + "个错词,还剩" + wrongList.size() + "个错词哦,加油!";
            spellResult.setText(text1);
        } else {
            redoWrong.setVisibility(View.GONE);
            redoCorrect.setVisibility(View.GONE);
        }

        // Count labels are always written, even as 0, but the section holding an empty list is
        // hidden below.
        correctNum.setText("已纠正（" + correctList.size() + "个）");
        wrongNum.setText("未纠正（" + wrongList.size() + "个）");

        // 刷新数据
        if (correctList != null && correctList.size() > 0) {
            correctListView.setVisibility(View.VISIBLE);
            // The third adapter argument is true for the corrected list and false for the
            // uncorrected one.
            correctAdapter = new EnCorrectWordSpellResultAdapter(this, correctList, true);
            correctListView.setAdapter(correctAdapter);
            rightLayout.setVisibility(View.VISIBLE);
        } else {
            correctListView.setVisibility(View.GONE);
            rightLayout.setVisibility(View.GONE);
        }
        if (wrongList != null && wrongList.size() > 0) {
            wrongListView.setVisibility(View.VISIBLE);
            wrongAdapter = new EnCorrectWordSpellResultAdapter(this, wrongList, false);
            wrongListView.setAdapter(wrongAdapter);
            wrongLayout.setVisibility(View.VISIBLE);
        } else {
            wrongListView.setVisibility(View.GONE);
            wrongLayout.setVisibility(View.GONE);
        }
        // The scroll to the top is posted to the view's queue rather than run now, so it happens
        // after the list adapters set above are in place.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.smoothScrollTo(0, 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent mIntent;
        // the back button id lives in another module's R class
        if (v.getId() != R.id.finish && v.getId() == com.evmevex.study.R.id.goBack) {
            BackDialogPresenter.showBackDialog(this);
            return;
        }
        // Each redo case starts a new pass and closes this screen. redoAll sends only the unit
        // model, while redo_wrong and redo_right send both lists with redo set and redoType 1 or 2
        // respectively.
        switch (v.getId()) {
            case R.id.redoAll:
                mIntent = new Intent(this, EnWrongWordCorrectActivity.class);
                mIntent.putExtra("unitWrongWord", wrongWordInfo);
                startActivity(mIntent);
                finish();
                break;
            case R.id.finish:
                // The confirmation dialog only appears when there are corrected words to delete;
                // otherwise finish just closes.
                if (correctList.size() > 0) {
                    deleteCorrectFromWrong();
                } else {
                    finish();
                }
                break;
            case R.id.redo_wrong:
                mIntent = new Intent(this, EnWrongWordCorrectActivity.class);
                // 重新纠正错词（未纠正。。）（1）
                mIntent.putExtra("redo", true);
                mIntent.putExtra("redoType", 1);
                mIntent.putExtra("wrong", wrongList);
                mIntent.putExtra("correct", correctList);
                startActivity(mIntent);
                finish();
                break;
            case R.id.redo_right:
                mIntent = new Intent(this, EnWrongWordCorrectActivity.class);
                // 再来一次纠正
                mIntent.putExtra("redo", true);
                mIntent.putExtra("redoType", 2);
                mIntent.putExtra("wrong", wrongList);
                mIntent.putExtra("correct", correctList);
                startActivity(mIntent);
                finish();
                break;
        }

    }

    /**
     * The dialog is built once and reused, and its callbacks read correctList when clicked. Cancel
     * closes without deleting. OK deletes by word id under the current book with type 1, closes
     * only on code 200 and otherwise shows msg; onError shows a failure message, and the screen stays open.
     */
    private void deleteCorrectFromWrong() {
        if (dialog == null) {
            dialog = new DeleteWrongWordDialog(this, new DeleteWrongWordDialog.OnDeleteClick() {
                @Override
                public void cancelClick() {
                    // Dismissal is guarded by isShowing, so a dialog that is already closed is not
                    // dismissed again.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    finish();
                }

                @Override
                public void okClick() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    // Each word id is a string and must parse as an int, since Integer.parseInt
                    // throws NumberFormatException otherwise.
                    ArrayList<Integer> correctId = new ArrayList<>();
                    for (int i = 0; i < correctList.size(); i++) {
                        correctId.add(Integer.parseInt(correctList.get(i).getWordId()));
                    }
                    // The user id is turned into a string to look up the book currently stored for
                    // that user in shared preferences.
                    String userId = UserInfo.getUserId(EnCorrectWordSpellResultActivity.this) + "";
                    //获取当前的bookId
                    int currBookId = SharedPreferencesTools.getCurrBookId(EnCorrectWordSpellResultActivity.this, userId);
                    // The request uses type 1 and that stored book id, not a book id passed into
                    // this screen.
                    WrongWordApi.getInstance().deleteWrongWord(EnCorrectWordSpellResultActivity.this, currBookId, 1, correctId, new Subscriber<BaseResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(EnCorrectWordSpellResultActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(BaseResponse baseResponse) {
                            int msgCode = baseResponse.code;
                            String msg;
                            if (TextUtils.isEmpty(baseResponse.msg)) {
                                msg = "";
                            } else {
                                msg = baseResponse.msg;
                            }
                            if (msgCode == 200) {
                                finish();
                            } else {
                                Toast.makeText(EnCorrectWordSpellResultActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
            // Showing happens in both branches, so a second finish tap reopens the same dialog
            // instead of building another.
            dialog.show();
        } else {
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // System back does not call super, so it never closes the screen directly and always
        // offers the same dialog as the goBack button.
        BackDialogPresenter.showBackDialog(this);
        return;
    }


}
