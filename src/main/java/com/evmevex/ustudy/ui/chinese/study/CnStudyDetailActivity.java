/*
 * Shows a pupil's scores and class average scores for the four practice kinds of one Chinese unit,
 * and sends a tap either to that kind's result screen or, after a confirm dialog, to a new
 * practice session. Book, unit, names and an optional first detail list arrive in the launching
 * Intent; the list is kept in mDetails and rebound to the views on start and after each network
 * refresh in onRestart. Each detail's type (1 to 4) picks its row and, minus one, an index shared
 * by RESULT_ACTIVITIES and the *_POSITION constants. A practice start fetches that kind's item
 * list by unit id and forwards it with the same context extras to the practice activity.
 */
package com.evmevex.ustudy.ui.chinese.study;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.ChineseApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.chinese.CnPracticeCharInfo;
import com.evmevex.ustudy.model.chinese.CnPracticeDictationInfo;
import com.evmevex.ustudy.model.chinese.CnPracticeQuestionInfo;
import com.evmevex.ustudy.model.chinese.CnPracticeWordInfo;
import com.evmevex.ustudy.model.chinese.CnStudyDetailInfo;
import com.evmevex.ustudy.ui.chinese.character.CnCharKnowActivity;
import com.evmevex.ustudy.ui.chinese.dictation.CnDictation2Activity;
import com.evmevex.ustudy.ui.chinese.word.CnWordKnowActivity;
import com.evmevex.ustudy.ui.chinese.word.CnWordSelectActivity;
import com.evmevex.ustudy.utils.CommonTools;

import java.util.ArrayList;

import rx.Subscriber;

/**
 * Views must be found before any binding, since bindViews writes into the row views and attaches
 * listeners to the buttons.
 */
public class CnStudyDetailActivity extends BaseActivity {

    private final String TAG = CnStudyDetailActivity.class.getSimpleName();

    /**
     * Positions are detail type minus one, so type 1 maps to 0 and type 4 maps to 3; gotoPractice
     * switches on these values and gotoResult uses the same value as an index.
     */
    private static final int CHAR_POSITION = 0;
    private static final int QUESTION_POSITION = 1;
    private static final int WORD_POSITION = 2;
    private static final int DICTATION_POSITION = 3;


    // Indexed by position (detail type - 1)
    private static final Class[] RESULT_ACTIVITIES = {CnStudyCharKnowResultActivity.class,
            CnStudyWordSelectResultActivity.class,
            CnStudyWordKnowResultActivity.class,
        CnStudyDictationResultActivity.class};

    private ImageView goBack;

    /**
     * One button and two score labels per practice kind; a row is wired only when a detail of its
     * type is bound.
     */
    private View mBtnChar, mBtnQuestion, mBtnWord, mBtnDictation;
    private TextView mTvCharScore, mTvCharAvgScore;
    private TextView mTvQuestionScore, mTvQuestionAvgScore;
    private TextView mTvWordScore, mTvWordAvgScore;
    private TextView mTvDictationScore, mTvDictationAvgScore;

    /**
     * A missing extra leaves -1 here, and that value is then sent unchanged in API calls and
     * forwarded to the next screen.
     */
    private int mBookId;
    private int mUnitId;
    private String mUnitName;
    private String mTitle;
    /**
     * Latest per-kind details, replaced wholesale by each successful refresh; may be null when the
     * launcher sent no list.
     */
    private ArrayList<CnStudyDetailInfo.Detail> mDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cn_study_detail);
        // The order matters: initData must fill mDetails and ids before initViews binds, and
        // findViews must run first so bindViews has non-null views.
        initData();
        findViews();
        initViews();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs when this screen returns to the foreground from a practice or result
        // screen it started, so the scores shown pick up the newly finished practice.
        getDataFromNet();
    }

    private void initData() {

        Intent intent = getIntent();
        mBookId = intent.getIntExtra("bookId", -1);
        mUnitId = intent.getIntExtra("unitId", -1);
        mUnitName = intent.getStringExtra("unitName");
        mTitle = intent.getStringExtra("title");
        // The cast is unchecked; a null extra is allowed and only skips the initial binding below.
        mDetails = (ArrayList<CnStudyDetailInfo.Detail>) intent.getSerializableExtra("info");

    }

    private void findViews() {
        goBack = (ImageView) findViewById(R.id.ivBack);

        mBtnChar = findViewById(R.id.btn_char);
        mBtnQuestion = findViewById(R.id.btn_question);
        mBtnWord = findViewById(R.id.btn_word);
        mBtnDictation = findViewById(R.id.btn_dictation);

        mTvCharScore = (TextView) findViewById(R.id.tv_char_score);
        mTvCharAvgScore = (TextView) findViewById(R.id.tv_char_avg_score);
        mTvQuestionScore = (TextView) findViewById(R.id.tv_question_score);
        mTvQuestionAvgScore = (TextView) findViewById(R.id.tv_question_avg_score);
        mTvWordScore = (TextView) findViewById(R.id.tv_word_score);
        mTvWordAvgScore = (TextView) findViewById(R.id.tv_word_avg_score);
        mTvDictationScore = (TextView) findViewById(R.id.tv_dictation_score);
        mTvDictationAvgScore = (TextView) findViewById(R.id.tv_dictation_avg_score);
    }

    private void initViews() {
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CnStudyDetailActivity.this.finish();
            }
        });

        // With no initial list the rows stay as the layout defines them until a refresh in
        // onRestart succeeds.
        if (mDetails != null) {
            bindViews();
        }

    }

    private void getDataFromNet() {
        Log.i(TAG, "刷新学习情况详情数据");
        // The offline notice is only shown as a toast; the request below is still issued.
        if (!CommonTools.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络连接有问题，请稍后再试", Toast.LENGTH_SHORT).show();
        }

        // Callbacks only log errors and toast on a non-200 code; on success the whole list is
        // replaced and every row present in it is rebound.
        ChineseApi.getInstance().getStudyDetail(this, mBookId, mUnitId, new Subscriber<CnStudyDetailInfo>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "刷新学习情况详情数据失败 " + e);
            }

            @Override
            public void onNext(CnStudyDetailInfo cnStudyDetailInfo) {
                if (cnStudyDetailInfo.code == 200) {
                    mDetails = cnStudyDetailInfo.data;
                    bindViews();
                } else {
                    Toast.makeText(getApplicationContext(), "出错，请稍后再试", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    private void bindViews() {

        // Bound per detail rather than per row, so a type missing from the list leaves its row
        // untouched and a duplicated type is bound twice, the later detail winning.
        for (final CnStudyDetailInfo.Detail detail : mDetails) {
            setScoreAndAvgScore(detail);
        }
    }

    private void setScoreAndAvgScore(final CnStudyDetailInfo.Detail detail) {
        // Types other than 1 to 4 fall through with no effect.
        switch (detail.type) {
            case 1:
                setScoreAndAvgScore(mBtnChar, mTvCharScore, mTvCharAvgScore, detail);
                break;
            case 2:
                setScoreAndAvgScore(mBtnQuestion, mTvQuestionScore, mTvQuestionAvgScore, detail);
                break;
            case 3:
                setScoreAndAvgScore(mBtnWord, mTvWordScore, mTvWordAvgScore, detail);
                break;
            case 4:
                setScoreAndAvgScore(mBtnDictation, mTvDictationScore, mTvDictationAvgScore, detail);
                break;
        }
    }

    /**
     * Makes the row's button visible and replaces any earlier click listener, so rebinding after a
     * refresh never stacks listeners.
     */
    private void setScoreAndAvgScore(View btn, TextView tvScore, TextView tvAvgScore, final CnStudyDetailInfo.Detail detail) {
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type minus one is the position: for example type 3 gives 2, which picks
                // CnStudyWordKnowResultActivity for a result or getWordList for practice.
                gotoPracticeOrResult(detail, detail.type - 1);
            }
        });

        // Only the value 1 counts as done; any other value shows the not-practised label instead
        // of a score.
        if (detail.hasDone == 1) {
            tvScore.setText("" + detail.score);
            // Scores use a larger 34 dip size, the not-practised label a smaller 20 dip size, so
            // both must be set on each bind to undo the other state.
            tvScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 34);
        } else {
            tvScore.setText("未练习");
            tvScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        }
        // The class average is shown in both states, so it appears even before the pupil has
        // practised.
        tvAvgScore.setText("班级平均分 " + detail.avg);
    }

    private void gotoPracticeOrResult(final CnStudyDetailInfo.Detail detail, final int i) {

        // Done practice opens the result screen at once; otherwise the pupil must confirm in a
        // dialog before any list is fetched.
        if (detail.hasDone == 1) {
            gotoResult(i);
        } else {
            showGotoPracticeDialog(i);
        }
    }

    private void gotoResult(final int position) {
        Intent intent = new Intent();
        // The position must stay within 0 to 3, which holds because setScoreAndAvgScore only wires
        // types 1 to 4.
        intent.setClass(this, RESULT_ACTIVITIES[position]);
        intent.putExtra("bookId", mBookId);
        intent.putExtra("unitId", mUnitId);
        intent.putExtra("unitName", mUnitName);
        intent.putExtra("title", mTitle);
        startActivity(intent);
    }

    private void showGotoPracticeDialog(final int position) {
        // A fresh dialog is built per tap and is closed by its close button, a back press or a
        // touch outside it.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = View.inflate(this, R.layout.dialog_cn_study_go_practice, null);
        dialog.setContentView(view);

        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        view.findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss first so the dialog does not stay over this screen while the list
                // request is in flight.
                dialog.dismiss();
                gotoPractice(position);
            }
        });

        dialog.show();
    }

    private void gotoPractice(int i) {
        // Positions match the constants; a value outside 0 to 3 does nothing.
        switch (i) {
            case CHAR_POSITION:
                getCharList();
                break;
            case QUESTION_POSITION:
                getQuestionList();
                break;
            case WORD_POSITION:
                getWordList();
                break;
            case DICTATION_POSITION:
                getDictationList();
                break;
        }
    }

    private void getCharList() {
        Log.i(TAG, "拉取生字列表数据");
        if (!CommonTools.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络连接有问题，请稍后再试", Toast.LENGTH_SHORT).show();
        }

        // The four list fetchers share one shape: request by unit id only, log on error, open the
        // practice screen on code 200 and toast otherwise.
        ChineseApi.getInstance().getCharList(this, mUnitId, new Subscriber<CnPracticeCharInfo>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "拉取生字列表数据失败 " + e);
            }

            @Override
            public void onNext(CnPracticeCharInfo cnPracticeCharInfo) {
                // Any code other than 200 is treated as a failure, even when a body came back.
                if (cnPracticeCharInfo.code == 200) {
                    gotoCharKnow(cnPracticeCharInfo);
                } else {
                    Toast.makeText(getApplicationContext(), "出错，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void getQuestionList() {
        Log.i(TAG, "拉取选词语列表数据");
        if (!CommonTools.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络连接有问题，请稍后再试", Toast.LENGTH_SHORT).show();
        }

        // The question list feeds the word selection practice, matching position 1 of the result
        // table.
        ChineseApi.getInstance().getQuestionList(this, mUnitId, new Subscriber<CnPracticeQuestionInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "拉取选词语列表数据失败 " + e);
            }

            @Override
            public void onNext(CnPracticeQuestionInfo cnPracticeQuestionInfo) {
                if (cnPracticeQuestionInfo.code == 200) {
                    gotoWordSelect(cnPracticeQuestionInfo);
                } else {
                    Toast.makeText(getApplicationContext(), "出错，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void getWordList() {
        Log.i(TAG, "拉取词语列表数据");
        if (!CommonTools.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络连接有问题，请稍后再试", Toast.LENGTH_SHORT).show();
        }

        // The word list feeds CnWordKnowActivity, matching position 2.
        ChineseApi.getInstance().getWordList(this, mUnitId, new Subscriber<CnPracticeWordInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "拉取词语列表数据失败 " + e);
            }

            @Override
            public void onNext(CnPracticeWordInfo cnPracticeWordInfo) {
                if (cnPracticeWordInfo.code == 200) {
                    gotoWordKnow(cnPracticeWordInfo);
                } else {
                    Toast.makeText(getApplicationContext(), "出错，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void getDictationList() {
        Log.i(TAG, "拉取听写列表数据");
        if (!CommonTools.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络连接有问题，请稍后再试", Toast.LENGTH_SHORT).show();
        }

        // The dictation list opens CnDictation2Activity, matching position 3.
        ChineseApi.getInstance().getDictationList(this, mUnitId, new Subscriber<CnPracticeDictationInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "拉取生字列表数据失败 " + e);
            }

            @Override
            public void onNext(CnPracticeDictationInfo cnPracticeDictationInfo) {
                if (cnPracticeDictationInfo.code == 200) {
                    gotoDictation(cnPracticeDictationInfo);
                } else {
                    Toast.makeText(getApplicationContext(), "出错，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The four goto methods pass the same four context extras as gotoResult, plus the fetched list
     * under "info", so each practice screen gets the same context this screen was given.
     */
    private void gotoCharKnow(CnPracticeCharInfo info) {
        Intent intent = new Intent();
        intent.setClass(this, CnCharKnowActivity.class);
        intent.putExtra("bookId", mBookId);
        intent.putExtra("unitId", mUnitId);
        intent.putExtra("unitName", mUnitName);
        intent.putExtra("title", mTitle);
        // The whole fetched response object, code included, is passed under "info", matching the
        // key this activity itself reads its initial list from.
        intent.putExtra("info", info);
        startActivity(intent);
    }

    private void gotoWordSelect(CnPracticeQuestionInfo info) {
        Intent intent = new Intent();
        intent.setClass(this, CnWordSelectActivity.class);
        intent.putExtra("bookId", mBookId);
        intent.putExtra("unitId", mUnitId);
        intent.putExtra("unitName", mUnitName);
        intent.putExtra("title", mTitle);
        intent.putExtra("info", info);
        startActivity(intent);
    }

    private void gotoWordKnow(CnPracticeWordInfo info) {
        Intent intent = new Intent();
        intent.setClass(this, CnWordKnowActivity.class);
        intent.putExtra("bookId", mBookId);
        intent.putExtra("unitId", mUnitId);
        intent.putExtra("unitName", mUnitName);
        intent.putExtra("title", mTitle);
        intent.putExtra("info", info);
        startActivity(intent);
    }

    private void gotoDictation(CnPracticeDictationInfo info) {
        Intent intent = new Intent();
        // This screen stays on the back stack, so finishing the dictation returns here and
        // onRestart refreshes the scores.
        intent.setClass(this, CnDictation2Activity.class);
        intent.putExtra("bookId", mBookId);
        intent.putExtra("unitId", mUnitId);
        intent.putExtra("unitName", mUnitName);
        intent.putExtra("title", mTitle);
        intent.putExtra("info", info);
        startActivity(intent);
    }
}
