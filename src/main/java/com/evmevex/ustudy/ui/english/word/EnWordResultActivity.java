/*
 * Shows the results of a word practice session: it takes the session's words from the launching
 * Intent, averages their scores and sorts the words into four score bands. Each band that has
 * words gets its own list and a button that restarts practice on only those words. onCreate runs
 * the average on one thread and the four band filters on four more, and joins all of them before
 * building views, so afterViews reads finished fields. One audio presenter is shared by every list
 * adapter, and when playback completes or stops, reSetData clears the playing flags in all bands
 * and refreshes the adapters. The back key and the back button both open a confirm-exit dialog.
 */
package com.evmevex.ustudy.ui.english.word;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.EnglishApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.model.BaseResponse;
import com.evmevex.ustudy.model.english.PracticeWordInfo;
import com.evmevex.ustudy.model.english.ResultModel;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.widget.ScoreRuleDialog;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Subscriber;

public class EnWordResultActivity extends BaseActivity {

    private final String TAG = "ResultWordActivity";
    private int averageScore;
    /**
     * All three are overwritten in onCreate from Intent extras. optionType 2 sends restarts to
     * EnWordReadActivity, and any other value sends them to EnWordReciteActivity.
     */
    private int unitId = -1, bookId = -1, optionType = 1;
    private String unitTitle, unitName;

    /**
     * getDetailResults fills these bands: info1 holds scores above 80, info2 scores above 60 up to
     * 80, info3 scores above 10 up to 60, and info4 scores of 10 or less. A band stays null when
     * no word falls in it. Each band wraps a new list that holds the same WordDetail objects as
     * info, so flags set through a band also change info's words.
     */
    private PracticeWordInfo info1 = null;
    private PracticeWordInfo info2 = null;
    private PracticeWordInfo info3 = null;
    private PracticeWordInfo info4 = null;
    /**
     * The whole session, deserialized from the "info" extra. The grade and every band are computed
     * from it, and it is forwarded with every restart.
     */
    private PracticeWordInfo info;
    private SingleAudioPresenter mAudioPresenter;
    ImageView scoreImage1, scoreImage2, scoreImage3, scoreImage4, assist;
    TextView gradeText1, gradeText2, gradeText3, gradeText4, redo1, redo2, redo3, redo4, finish, redoAll;
    RelativeLayout rlView1, rlView2, rlView3, rlView4, rlHead;
    ListView listView1, listView2, listView3, listView4;
    ScrollView mScrollView;
    /**
     * An adapter stays null when its band is hidden, which is why reSetData checks each one before
     * notifying it.
     */
    private EnWordResultListAdapter adapter1;
    private EnWordResultListAdapter adapter2;
    private EnWordResultListAdapter adapter3;
    private EnWordResultListAdapter adapter4;
    private Dialog scoreRuleDialog;
    /**
     * Kept as a field so the button listeners inside exitDialog can dismiss it. exitDialog
     * replaces it on every call.
     */
    Dialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        optionType = intent.getIntExtra("optionType", 1);
        unitId = intent.getIntExtra("unitId", 1);
        bookId = intent.getIntExtra("bookId", -1);
        unitTitle = intent.getStringExtra("unitTitle");
        unitName = intent.getStringExtra("unitName");
        // info must be non-null and hold a non-null detailModels list, because the worker threads
        // below dereference both without checks.
        info = (PracticeWordInfo) intent.getSerializableExtra("info");
        // Runs computeGrade off the main thread; averageScore is written only here.
        Thread gradeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                averageScore = computeGrade();
            }
        });
        gradeThread.start();
        // One thread per band index 0 to 3. Each thread writes only its own infoN field and only
        // reads the shared detailModels list, so no two threads write the same field.
        MyThread[] bucketThreads = new MyThread[4];
        for (int i = 0; i < 4; i++) {
            MyThread m = new MyThread(i);
            m.start();
            bucketThreads[i] = m;
        }
        // The joins block onCreate until all five threads finish. Returning from join also makes
        // their field writes visible to this thread before afterViews reads them.
        try {
            gradeThread.join();
            for (MyThread t : bucketThreads) {
                t.join();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag and carries on. In that case, a band whose thread has
            // not finished may still be null and hidden, and averageScore may still be 0.
            Thread.currentThread().interrupt();
        }

        // The presenter must exist before afterViews, because every band adapter is given this
        // instance.
        mAudioPresenter = new SingleAudioPresenter();
        mAudioPresenter.init(this);
        // Both completion and stop clear every playing flag, so the lists never keep showing a
        // word as playing after audio ends.
        mAudioPresenter.addAudioStatusListener(new AudioStatusListener() {
            @Override
            public void onCompletion() {
                super.onCompletion();
                reSetData();
            }

            @Override
            public void onStop() {
                super.onStop();
                reSetData();
            }
        });
        // The order matters: findViews must fill the view fields before initViews and afterViews
        // use them.
        setContentView(R.layout.activity_en_word_result);
        findViews();
        initViews();
        afterViews();
    }

    private void findViews() {
        gradeText1 = (TextView) findViewById(R.id.gradeText1);
        mScrollView = (ScrollView) findViewById(R.id.mScrollView);
        rlHead = (RelativeLayout) findViewById(R.id.rlHead);
        gradeText2 = (TextView) findViewById(R.id.gradeText2);
        listView2 = (ListView) findViewById(R.id.listView2);
        redo1 = (TextView) findViewById(R.id.redo1);
        scoreImage2 = (ImageView) findViewById(R.id.scoreImage2);
        gradeText4 = (TextView) findViewById(R.id.gradeText4);
        scoreImage3 = (ImageView) findViewById(R.id.scoreImage3);
        gradeText3 = (TextView) findViewById(R.id.gradeText3);
        redo4 = (TextView) findViewById(R.id.redo4);
        scoreImage1 = (ImageView) findViewById(R.id.scoreImage1);
        redoAll = (TextView) findViewById(R.id.redoAll);
        redo3 = (TextView) findViewById(R.id.redo3);
        rlView1 = (RelativeLayout) findViewById(R.id.rlView1);
        listView4 = (ListView) findViewById(R.id.listView4);
        rlView4 = (RelativeLayout) findViewById(R.id.rlView4);
        rlView2 = (RelativeLayout) findViewById(R.id.rlView2);
        listView1 = (ListView) findViewById(R.id.listView1);
        listView3 = (ListView) findViewById(R.id.listView3);
        redo2 = (TextView) findViewById(R.id.redo2);
        rlView3 = (RelativeLayout) findViewById(R.id.rlView3);
        finish = (TextView) findViewById(R.id.finish);
        assist = (ImageView) findViewById(R.id.assist);
        scoreImage4 = (ImageView) findViewById(R.id.scoreImage4);
    }

    private void initViews() {
        redoAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redoExercise();
            }
        });
        assist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScoreRuleDialog();
            }
        });
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The back view is looked up through the R class of the com.evmevex.study package. Tapping
        // it asks for confirmation, the same as the hardware back key.
        findViewById(com.evmevex.study.R.id.goBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog();
            }
        });
    }

    /**
     * Builds the ScoreRuleDialog with argument 1 on first use, then shows the same instance on
     * every later call.
     */
    private void showScoreRuleDialog() {
        if (scoreRuleDialog == null) {
            scoreRuleDialog = new ScoreRuleDialog(this, 1);
            scoreRuleDialog.show();
        } else scoreRuleDialog.show();
    }

    /**
     * 销毁时关闭Audio服务
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // mAudioPresenter is always set in onCreate, so it is non-null here.
        mAudioPresenter.destroy();
    }

    private void afterViews() {
        // averageScore is final here: onCreate waits for the grade thread first.
        CommonTools.setScoreImage(averageScore, rlHead, scoreImage1, scoreImage2, scoreImage3, scoreImage4);

        // Every band section follows the same pattern: show the row, label it with its word count,
        // wire its redo button, and attach an adapter. For example, scores 90, 85 and 70 give this
        // section the label 优秀（2个）, while 70 goes to band two.
        if (info1 != null && info1.data.detailModels != null && info1.data.detailModels.size() != 0) {
            rlView1.setVisibility(View.VISIBLE);
            gradeText1.setText("优秀（" + info1.data.detailModels.size() + "个）");
            redo1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    if (optionType == 2)
                        intent = new Intent(EnWordResultActivity.this, EnWordReadActivity.class);
                    else intent = new Intent(EnWordResultActivity.this, EnWordReciteActivity.class);
                    // The restart gets "redo" set to true and "list" set to only this band's
                    // words, while "info" still carries the whole session.
                    intent.putExtra("redo", true);
                    intent.putExtra("bookId", bookId);
                    intent.putExtra("unitId", unitId);
                    intent.putExtra("unitName", unitName);
                    intent.putExtra("unitTitle", unitTitle);
                    intent.putExtra("list", info1.getData().detailModels);
                    intent.putExtra("info", info);
                    startActivity(intent);
                    // Finishing here keeps this result screen off the back stack once practice
                    // restarts.
                    finish();
                }
            });
            adapter1 = new EnWordResultListAdapter(EnWordResultActivity.this, bookId, unitName, mAudioPresenter, info1);
            // Bands one to three pass true to setHasRecord; only the missed band, further down,
            // passes false.
            adapter1.setHasRecord(true);
            listView1.setAdapter(adapter1);
            listView1.setFocusable(false);
        } else {
            rlView1.setVisibility(View.GONE);
        }
        if (info2 != null && info2.data.detailModels != null && info2.data.detailModels.size() != 0) {
            rlView2.setVisibility(View.VISIBLE);
            gradeText2.setText("良好（" + info2.data.detailModels.size() + "个）");
            redo2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    if (optionType == 2)
                        intent = new Intent(EnWordResultActivity.this, EnWordReadActivity.class);
                    else intent = new Intent(EnWordResultActivity.this, EnWordReciteActivity.class);
                    intent.putExtra("redo", true);
                    intent.putExtra("bookId", bookId);
                    intent.putExtra("unitId", unitId);
                    intent.putExtra("unitName", unitName);
                    intent.putExtra("unitTitle", unitTitle);
                    intent.putExtra("list", info2.getData().detailModels);
                    intent.putExtra("info", info);
                    startActivity(intent);
                    finish();
                }
            });
            adapter2 = new EnWordResultListAdapter(EnWordResultActivity.this, bookId, unitName, mAudioPresenter, info2);
            adapter2.setHasRecord(true);
            listView2.setAdapter(adapter2);
            listView2.setFocusable(false);
        } else {
            rlView2.setVisibility(View.GONE);
        }
        if (info3 != null && info3.data.detailModels != null && info3.data.detailModels.size() != 0) {
            rlView3.setVisibility(View.VISIBLE);
            gradeText3.setText("非标准（" + info3.data.detailModels.size() + "个）");
            redo3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    if (optionType == 2)
                        intent = new Intent(EnWordResultActivity.this, EnWordReadActivity.class);
                    else intent = new Intent(EnWordResultActivity.this, EnWordReciteActivity.class);
                    intent.putExtra("redo", true);
                    intent.putExtra("bookId", bookId);
                    intent.putExtra("unitId", unitId);
                    intent.putExtra("unitName", unitName);
                    intent.putExtra("unitTitle", unitTitle);
                    intent.putExtra("list", info3.getData().detailModels);
                    intent.putExtra("info", info);
                    startActivity(intent);
                    finish();
                }
            });
            adapter3 = new EnWordResultListAdapter(EnWordResultActivity.this, bookId, unitName, mAudioPresenter, info3);
            adapter3.setHasRecord(true);
            listView3.setAdapter(adapter3);
            listView3.setFocusable(false);
        } else {
            rlView3.setVisibility(View.GONE);
        }
        // Uses the getters instead of the fields, but checks the same null and empty conditions as
        // the bands above.
        if (info4 != null && info4.getData().getDetailModels() != null && info4.getData().getDetailModels().size() != 0) {
            // Both branches set the same restart label on redoAll.
            redoAll.setText("重新开始");
            rlView4.setVisibility(View.VISIBLE);
            gradeText4.setText("漏读（" + info4.data.detailModels.size() + "个）");
            redo4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    if (optionType == 2)
                        intent = new Intent(EnWordResultActivity.this, EnWordReadActivity.class);
                    else intent = new Intent(EnWordResultActivity.this, EnWordReciteActivity.class);
                    intent.putExtra("redo", true);
                    intent.putExtra("bookId", bookId);
                    intent.putExtra("unitId", unitId);
                    intent.putExtra("unitName", unitName);
                    intent.putExtra("unitTitle", unitTitle);
                    intent.putExtra("list", info4.getData().detailModels);
                    intent.putExtra("info", info);
                    startActivity(intent);
                    finish();
                }
            });
            adapter4 = new EnWordResultListAdapter(EnWordResultActivity.this, bookId, unitName, mAudioPresenter, info4);
            // The missed band is the only one whose adapter is told it has no recording.
            adapter4.setHasRecord(false);
            listView4.setAdapter(adapter4);
            listView4.setFocusable(false);
        } else {
            redoAll.setText("重新开始");
            rlView4.setVisibility(View.GONE);
        }
        // Scrolls back to the top after the list contents are set, so the screen opens on the
        // score header.
        mScrollView.scrollTo(0, 0);
        // Adds the press-scale effect to every action button; the click listeners set earlier stay
        // in place.
        finish.setOnTouchListener(touchListener);
        redoAll.setOnTouchListener(touchListener);
        redo1.setOnTouchListener(touchListener);
        redo2.setOnTouchListener(touchListener);
        redo3.setOnTouchListener(touchListener);
        redo4.setOnTouchListener(touchListener);
    }

    /**
     * animation2 is never assigned in this class; it is passed as it stands to the CommonTools
     * scale helpers.
     */
    ScaleAnimation animation2 = null;
    /**
     * Shrinks the view on press and restores it on release, cancel or outside touch. Move events
     * are ignored.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    CommonTools.scaleAnimationShrink(animation2, v);
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    CommonTools.scaleAnimationEnlarge(animation2, v);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    CommonTools.scaleAnimationEnlarge(animation2, v);
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    CommonTools.scaleAnimationEnlarge(animation2, v);
                    break;
            }
            // Returning false leaves the event unconsumed, so the view still handles it and its
            // click listener still fires.
            return false;
        }
    };

    /**
     * Restarts the whole unit rather than one band. Unlike the band buttons, it sends no "redo" or
     * "list" extra.
     */
    private void redoExercise() {
        // Zeroing happens before the Intent is built, so the info passed on carries all-zero
        // scores. The bands share these word objects, so their scores become 0 too.
        clearScores();
        Intent intent;
        if (optionType == 2)
            intent = new Intent(this, EnWordReadActivity.class);
        else intent = new Intent(this, EnWordReciteActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("unitId", unitId);
        intent.putExtra("unitName", unitName);
        intent.putExtra("unitTitle", unitTitle);
        intent.putExtra("info", info);
        startActivity(intent);
        finish();
    }

    private void clearScores() {
        // Sets the score of every word in the session to 0, including words that had negative
        // scores.
        for (int i = 0; i < info.data.detailModels.size(); i++) {
            info.data.detailModels.get(i).setScore(0);
        }
    }

    /**
     * Averages only scores of 0 or more and skips negative ones. For example, scores 90, 70 and -1
     * give count 2 and sum 160, so the result is 80. An empty list, or one with only negative
     * scores, returns 0.
     */
    private int computeGrade() {
        int count = 0;
        double sum = 0;
        for (int i = 0; i < info.data.detailModels.size(); i++) {
            if (info.data.detailModels.get(i).getScore() >= 0) {
                count++;
                sum += info.data.detailModels.get(i).getScore();
            }
        }
        if (count == 0) return 0;

        // The sum is cast to float before the division, so the division is not integer division.
        // Math.round then rounds half up: 85 and 90 average 87.5, which becomes 88.
        return Math.round((float) sum / count);
    }

    /**
     * Collects the words of one band into a new list, using the thresholds noted on info1 to
     * info4. The boundaries fall like this: 81 is excellent, 80 and 61 are good, 60 and 11 are
     * non-standard, and 10 or any negative score counts as missed.
     */
    private void getDetailResults(int pos) {
        ArrayList<PracticeWordInfo.WordDetail> list = new ArrayList<>();
        for (int j = 0; j < info.data.detailModels.size(); j++) {
            switch (pos) {
                case 0://优秀
                    if (info.data.detailModels.get(j).getScore() > 80) {
                        list.add(info.data.detailModels.get(j));
                    }
                    break;
                case 1://良好
                    if (info.data.detailModels.get(j).getScore() > 60 && info.data.detailModels.get(j).getScore() <= 80) {
                        list.add(info.data.detailModels.get(j));
                    }
                    break;
                case 2://非标准
                    if (info.data.detailModels.get(j).getScore() > 10 && info.data.detailModels.get(j).getScore() <= 60) {
                        list.add(info.data.detailModels.get(j));
                    }
                    break;
                case 3://遗漏的单词
                    if (info.data.detailModels.get(j).getScore() <= 10) {
                        list.add(info.data.detailModels.get(j));
                    }
                    break;
            }
        }

        // An empty band leaves its field null, and afterViews hides a null band.
        if (list.size() == 0) {
            Log.i(TAG, "ytangytang null pos = " + pos);
            return;
        }

        // Wraps the collected list in a fresh PracticeWordInfo. Only data.detailModels is filled,
        // and that is all this class reads from a band.
        switch (pos) {
            case 0:
                info1 = new PracticeWordInfo();
                PracticeWordInfo.PracticeWordContent content = new PracticeWordInfo.PracticeWordContent();
                content.setDetailModels(list);
                info1.setData(content);
                break;
            case 1:
                info2 = new PracticeWordInfo();
                PracticeWordInfo.PracticeWordContent content2 = new PracticeWordInfo.PracticeWordContent();
                content2.setDetailModels(list);
                info2.setData(content2);
                break;
            case 2:
                info3 = new PracticeWordInfo();
                PracticeWordInfo.PracticeWordContent content3 = new PracticeWordInfo.PracticeWordContent();
                content3.setDetailModels(list);
                info3.setData(content3);
                break;
            case 3:
                info4 = new PracticeWordInfo();
                PracticeWordInfo.PracticeWordContent content4 = new PracticeWordInfo.PracticeWordContent();
                content4.setDetailModels(list);
                info4.setData(content4);
                break;
        }
        Log.i(TAG, "ytangytang pos = " + pos);
    }

    /**
     * Carries the band index 0 to 3 into getDetailResults, so each thread fills exactly one band.
     */
    public class MyThread extends Thread {
        private int i;

        public MyThread(int i) {
            this.i = i;
        }

        @Override
        public void run() {
            getDetailResults(i);
        }
    }

    /**
     * Clears both the playing and playingRec flags on every word in every band, then redraws each
     * existing adapter. The band words are the same objects as info's, so info's flags are cleared
     * as well.
     */
    private void reSetData() {
        // A non-null band always has data and a non-empty list, because getDetailResults creates a
        // band only after it finds at least one word.
        if (info1 != null && info1.data.getDetailModels().size() > 0) {
            for (int i = 0; i < info1.data.getDetailModels().size(); i++) {
                info1.data.getDetailModels().get(i).setPlaying(false);
                info1.data.getDetailModels().get(i).setPlayingRec(false);
            }
        }
        if (info2 != null && info2.data.getDetailModels().size() > 0) {
            for (int i = 0; i < info2.data.getDetailModels().size(); i++) {
                info2.data.getDetailModels().get(i).setPlaying(false);
                info2.data.getDetailModels().get(i).setPlayingRec(false);
            }
        }
        if (info3 != null && info3.data.getDetailModels().size() > 0) {
            for (int i = 0; i < info3.data.getDetailModels().size(); i++) {
                info3.data.getDetailModels().get(i).setPlaying(false);
                info3.data.getDetailModels().get(i).setPlayingRec(false);
            }
        }
        if (info4 != null && info4.data.getDetailModels().size() > 0) {
            for (int i = 0; i < info4.data.getDetailModels().size(); i++) {
                info4.data.getDetailModels().get(i).setPlaying(false);
                info4.data.getDetailModels().get(i).setPlayingRec(false);
            }
        }
        if (adapter1 != null)
            adapter1.notifyDataSetChanged();
        if (adapter2 != null)
            adapter2.notifyDataSetChanged();
        if (adapter3 != null)
            adapter3.notifyDataSetChanged();
        if (adapter4 != null)
            adapter4.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds a ResultModel from the book and unit ids, the class, grade, school and user ids held
     * by UserInfo, and the average score. The full word list goes in as JSON in contentJson.
     */
    private void upLoadResult() {
        Gson gson = new Gson();
        ResultModel resultModel = new ResultModel();
        resultModel.setBookId(bookId);
        resultModel.setClassId(UserInfo.getUserInfo(this, "classId", ""));
        resultModel.setGradeId(UserInfo.getUserInfo(this, "grade", ""));
        resultModel.setUnitId(unitId);
        resultModel.setSchoolId(UserInfo.getUserInfo(this, "schoolId", 0));
        resultModel.setUserId(UserInfo.getUserId(this));
        resultModel.setScore(averageScore);
        resultModel.setContentJson(gson.toJson(info.data.detailModels));
        // The request body is the whole model serialized to JSON and sent with a UTF-8 JSON
        // content type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), gson.toJson(resultModel));

        // Submits through EnglishApi with 0 and optionType as the arguments after unitId. The
        // reply arrives through the Subscriber below, and onCompleted does nothing.
        EnglishApi.getInstance().submitWord(this, bookId, unitId, 0, optionType, body, new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Any transport error shows a generic network error toast.
                Toast.makeText(EnWordResultActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                // A response code of 200 is only logged. Any other code shows the server's msg
                // text as a toast.
                if (baseResponse.code == 200) {
                    Log.d(TAG, "成绩上传成功");
                } else {
                    Toast.makeText(EnWordResultActivity.this, baseResponse.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds a new confirm dialog on every call, reusing the dialog_none_wifi layout and replacing
     * its texts.
     */
    private void exitDialog() {
        dialog = new Dialog(this, R.style.dialog);
        View inflate = View.inflate(this, R.layout.dialog_none_wifi, null);
        dialog.setContentView(inflate);
        // The names are swapped relative to the ids. The button with id ok is labelled 取消 and only
        // dismisses the dialog. The button with id cancel is labelled 退出, dismisses the dialog and
        // then finishes the activity.
        Button cancel = (Button) inflate.findViewById(R.id.ok);
        Button ok = (Button) inflate.findViewById(R.id.cancel);
        TextView dialog_promote1 = (TextView) inflate.findViewById(R.id.dialog_promote1);
        TextView dialog_promote2 = (TextView) inflate.findViewById(R.id.dialog_promote2);
        cancel.setText("取消");
        ok.setText("退出");
        dialog_promote1.setText("你确定要退出吗?");
        dialog_promote2.setText("本练习的所有进度将会丢失。");

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }


    /**
     * 重写返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, with repeat count 0, opens the dialog and consumes the key.
        // Held-key repeats and all other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
