/*
 * Runs a recitation drill for a whole dialogue. The sentences come in through the Intent, are
 * joined into one text and passed to the oral evaluation SDK, which records into a cache file
 * while each sentence's reference audio plays and the list highlights the current row. MyHandler
 * drives the advance: each playback selection schedules a message that moves curPos on, and after
 * the last sentence the SDK is stopped. The SDK's onStop callback parses the result JSON into
 * per-sentence scores and word score lists in data. If the screen is still started, it then
 * averages and uploads them and opens the result screen; otherwise onRestart starts a new
 * evaluation.
 */
package com.evmevex.ustudy.ui.english.dialog.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;

import com.google.gson.Gson;
import com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.unisound.edu.oraleval.sdk.sep15.OralEvalSDKFactory;
import com.unisound.edu.oraleval.sdk.sep15.SDKError;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.api.EnglishApi;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.model.BaseResponse;
import com.evmevex.ustudy.model.english.PracticeDialogueInfo;
import com.evmevex.ustudy.model.english.ResultModel;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.english.dialog.adapter.EnDialogReciteAdapter;
import com.evmevex.ustudy.ui.record.control.MyRecordTask;
import com.evmevex.ustudy.utils.LogUtil;
import com.evmevex.ustudy.utils.SharedPreferencesTools;
import com.evmevex.ustudy.widget.RoundProgressBar;
import com.evmevex.ustudy.widget.Swipemenulistview.MyListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * Passed as the callback when the SDK starts, so the IOralEvalSDK events below arrive here.
 * onAudioData, onError and onStop share audioFile and audioFileOut, and onStop writes the parsed
 * scores into the same data list the adapter shows.
 */
public class EnDialogReciteActivity extends BaseActivity implements View.OnClickListener, IOralEvalSDK.ICallback {

    private static final String TAG = "EnDialogReciteActivity";
    /**
     * Message code for advancing to the next sentence; the handler ignores the message's arg1 and
     * reads the current curPos itself.
     */
    private static final int START_TO_SCROLLVIEW = 1;
    /**
     * Sent as the option type to the upload call, the practice record task and the result screen.
     */
    private static final int OPTION_TYPE = 3;
    private int bookId;
    private int unitId;
    /**
     * Allows one automatic retry of the upload; the first failure clears it.
     */
    private boolean mTryAgain = true;
    private RoundProgressBar roundVolume;
    private RelativeLayout rlSubmit;
    private RelativeLayout bottomPannel;
    /**
     * Index of the sentence being played and highlighted; starts at 0 and equals data.size() after
     * the last advance.
     */
    private int curPos = 0;
    /**
     * Rounded average of the sentence scores, set just before the upload.
     */
    private int mScore;

    private MyListView listView;
    private EnDialogReciteAdapter adapter;
    private String unitName;
    private String unitTitle;
    private int moduleId;
    private String moduleName;
    /**
     * Sentences of the dialogue, replaced by the Intent's list in setData. Each later carries its
     * score and word scores, and item 0 also carries the recording path and duration.
     */
    private ArrayList<PracticeDialogueInfo.DialogDetail> data = new ArrayList<>();
    private File audioFile;
    /**
     * Opened on the first audio chunk, then closed and nulled in onError and onStop. Each
     * recording therefore opens a new stream, which overwrites the file from its start.
     */
    private FileOutputStream audioFileOut;
    private RoundProgressBar circleAnim;
    /**
     * Null until oralEval starts a session; nulled after stopping on the last advance or a panel
     * tap.
     */
    private IOralEvalSDK evalSDK;
    private Animation circleAnimation;
    private ImageView goBack;
    private ImageView translate;
    private Dialog dialog;
    /**
     * Whole dialogue text sent for evaluation, built once in setData.
     */
    private String allText;

    private MyHandler handler = new MyHandler(this);
    private SingleAudioPresenter mReciteAudioPresenter;
    /**
     * Starts true and flips on every translate tap.
     */
    private boolean showMean = true;
    // Set when a recording was cut short by leaving the screen; onRestart records again.
    private boolean mEvalAgain;

    /**
     * Holds the activity weakly so delayed messages still queued do not keep a finished activity
     * alive; messages that arrive after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<EnDialogReciteActivity> weakReference;

        public MyHandler(EnDialogReciteActivity mActivity) {
            this.weakReference = new WeakReference<>(mActivity);
        }


        @Override
        public void handleMessage(Message msg) {
            EnDialogReciteActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            activity.handleMessages(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_en_dialog_recite);
        // Order matters: setData uses the presenter and the list view, so both must exist first.
        initReciteAudioPresenter();
        initView();
        setData();
        // Evaluation starts 400 ms after creation; onStop and onDestroy clear the handler, which
        // cancels this start if the screen is left sooner.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                oralEval();
            }
        }, 400);
    }

    private void initReciteAudioPresenter() {
        mReciteAudioPresenter = new SingleAudioPresenter();
        mReciteAudioPresenter.init(this);
        mReciteAudioPresenter.addAudioStatusListener(new AudioStatusListener() {

            @Override
            public void onSelect(int index, int maxProgress) {
                Log.d(TAG, "onSelect index=======" + index + "maxProgress=" + maxProgress);
                // Each playback selection schedules one advance after 2000 ms plus 1.5 times
                // maxProgress, so maxProgress 3000 gives a 6500 ms delay.
                Message message = new Message();
                message.what = START_TO_SCROLLVIEW;
                message.arg1 = curPos;
                handler.sendMessageDelayed(message, (long) (2000 + maxProgress * 1.5));
            }
        });
    }

    private void initView() {
        // The book id comes from shared preferences for the current user, not from the Intent.
        bookId = SharedPreferencesTools.getCurrBookId(this, UserInfo.getUserId(this) + "");
        translate = findViewById(R.id.translate);
        goBack = findViewById(com.evmevex.study.R.id.goBack);
        listView = findViewById(R.id.listview);
        bottomPannel = findViewById(R.id.bottomPannel);
        roundVolume = findViewById(R.id.roundVolume);
        circleAnim = findViewById(R.id.circleAnim);
        goBack.setOnClickListener(this);
        translate.setOnClickListener(this);
        bottomPannel.setOnClickListener(this);
        //录音圆环转圈效果
        circleAnimation = AnimationUtils.loadAnimation(this, R.anim.circle_anim);
    }

    private void setData() {
        // The Intent must carry a non-empty 'info' list: the lines after this block index data at
        // curPos and use the adapter.
        if (this.getIntent() != null && this.getIntent().getSerializableExtra("info") != null) {
            moduleId = this.getIntent().getIntExtra("moduleId", -1);
            moduleName = this.getIntent().getStringExtra("moduleName");
            unitName = this.getIntent().getStringExtra("unitName");
            unitTitle = this.getIntent().getStringExtra("unitTitle");
            unitId = this.getIntent().getIntExtra("unitId", -1);
            data = (ArrayList<PracticeDialogueInfo.DialogDetail>) this.getIntent().getSerializableExtra("info");
            adapter = new EnDialogReciteAdapter(this, bookId, unitName, data);
            listView.setAdapter(adapter);
        }
        unitName = this.getIntent().getStringExtra("unitName");
        // Built here because data must already hold the Intent's sentences.
        allText = getEvalText();
        // Queues the first sentence's reference audio and marks it as the highlighted row.
        mReciteAudioPresenter.setMp3Path(data.get(curPos).voiceUrl);
        data.get(curPos).setRecording(true);
        adapter.notifyDataSetChanged();
    }


    /**
     * Moves the highlight one sentence on per message. It then either queues the next sentence's
     * audio or, past the end, ends the session.
     */
    private void handleMessages(Message msg) {
        if (msg.what == START_TO_SCROLLVIEW) {

            Log.d(TAG, "handleMessages======= START_TO_SCROLLVIEW");
            Log.d(TAG, "handleMessages======= curPos=" + curPos);
            // Clearing the old row before incrementing keeps the highlight on one row at a time.
            data.get(curPos).setRecording(false);
            curPos++;
            if (curPos < data.size()) {
                data.get(curPos).setRecording(true);
                adapter.notifyDataSetChanged();
                //滚动ListView
                listView.setSelection(curPos);
                mReciteAudioPresenter.setMp3Path(data.get(curPos).voiceUrl);
            } else {
                // curPos now equals data.size(). Playback stops, pending advances are dropped and
                // evaluation is stopped, so the result is handled in the onStop callback.
                listView.setSelection(curPos);
                mReciteAudioPresenter.stop();
                handler.removeCallbacksAndMessages(null);
                if (evalSDK != null) {
                    evalSDK.stop();
                    // Nulled so a later panel tap does not stop the session again.
                    evalSDK = null;
                }

            }
        }
    }

    private void oralEval() {
        // Creates the cache directory if needed; failures are only logged.
        File cacheFile = new File(Constants.RECORD_PRACTICE_CACHE_FILE_PATH);
        if (!cacheFile.exists()) {
            try {
                cacheFile.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The name depends only on moduleId and moduleName, so each recitation of a module reuses
        // the same path.
        audioFile = new File(cacheFile, "read_dialog_" + moduleId + "_" + moduleName);
        // Only the first sentence gets the local audio path, since the whole dialogue is one
        // recording.
        data.get(0).setLocalAudio(audioFile.getAbsolutePath());
        if (!audioFile.exists()) {
            try {
                audioFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Evaluates the full joined text and requests MP3 audio. With the offline fallback off,
        // connection failures come back through onError.
        OralEvalSDKFactory.StartConfig startConfig = new OralEvalSDKFactory.StartConfig(allText);
        startConfig.setScoreAdjuest(1.8f);
        startConfig.setAppKey("YOUR_ORAL_EVAL_APP_KEY");
        startConfig.set_useOfflineWhenFailedToConnectToServer(false);
        startConfig.setMp3Audio(true);
        evalSDK = OralEvalSDKFactory.start(getApplicationContext(), startConfig, this);

        // The panel and spinning ring stay visible until onStop, or a network or server error,
        // hides them.
        bottomPannel.setVisibility(View.VISIBLE);
        circleAnim.setVisibility(View.VISIBLE);
        circleAnim.startAnimation(circleAnimation);
    }

    /**
     * Joins the sentences with a blank line between each: 'Hi.' and 'Hello.' give 'Hi.\n\nHello.',
     * and an empty list gives an empty string.
     */
    private String getEvalText() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < data.size(); i++) {
            Log.i(TAG, "text = Item:" + data.get(i).text);
            text.append(data.get(i).text);
            if (i < data.size() - 1) {
                text.append("\n\n");
            }
        }
        Log.i(TAG, "text = 111:" + text.toString());

        return text.toString();
    }


    @Override
    public void onVolume(IOralEvalSDK iOralEvalSDK, final int value) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    roundVolume.setMax(100);
                    if (value > 0 && value <= 100) {
                        roundVolume.setProgress(value);
                    }
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onStartOralEval() {

    }

    @Override
    public void onStart(IOralEvalSDK iOralEvalSDK, int i) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onAudioData(IOralEvalSDK iOralEvalSDK, byte[] bytes, int i, int i1) {
        Log.i(TAG, "onAudioData " + i1);
        try {
            if (audioFileOut == null) {
                audioFileOut = new FileOutputStream(audioFile);
            }
            audioFileOut.write(bytes, i, i1);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAsyncResult(IOralEvalSDK iOralEvalSDK, String s) {

    }

    @Override
    public void onError(IOralEvalSDK iOralEvalSDK, SDKError sdkError, IOralEvalSDK.OfflineSDKError offlineSDKError) {
        Log.i(TAG, "err = " + sdkError);
        Log.i(TAG, "ofe = " + offlineSDKError);
        if (sdkError.category == SDKError.Category.Network ||
                sdkError.category == SDKError.Category.Server) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    circleAnim.clearAnimation();
                    circleAnim.setVisibility(View.GONE);
                    bottomPannel.setVisibility(View.INVISIBLE);
                    Toast.makeText(EnDialogReciteActivity.this, "测评服务器连接失败", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (sdkError.category == SDKError.Category.Device) {
            Log.i(TAG, "ytang err audio devices");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(EnDialogReciteActivity.this, "录音出现问题，请尝试开启录音权限或关闭其他正在占用录音的应用", Toast.LENGTH_SHORT).show();
                }
            });
            finish();
        }
        // Closed on every error so the next recording opens a fresh stream.
        if (audioFileOut != null) {
            try {
                audioFileOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            audioFileOut = null;
        }
    }

    @Override
    public void onOpusData(IOralEvalSDK iOralEvalSDK, byte[] bytes, int i, int i1) {

    }

    @Override
    public void onStop(IOralEvalSDK iOralEvalSDK, String s, boolean b, String s1, IOralEvalSDK.EndReason endReason) {
        LogUtil.i("result======>" + s);
        LogUtil.i("offline======>" + b);
        LogUtil.i("url======>" + s1);
        // Closed first so the file is complete before the result is used.
        if (audioFileOut != null) {
            try {
                audioFileOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            audioFileOut = null;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                circleAnim.clearAnimation();
                circleAnim.setVisibility(View.GONE);
                bottomPannel.setVisibility(View.GONE);
            }
        });
        // In this path each line's word scores are split across all sentences by word count.
        if (b) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                JSONArray jsonArray = jsonObject.getJSONArray("lines");
                int lineLen = jsonArray.length();
                for (int i = 0; i < lineLen; i++) {
                    JSONObject each = (JSONObject) jsonArray.opt(i);
                    double lineScore = each.getDouble("score");
                    // Line i's rounded score goes to sentence i, so the result needs no more lines
                    // than data has sentences.
                    data.get(i).setScore(Math.round((float) lineScore));

                    JSONArray oneLine = each.getJSONArray("words");
                    List<Integer> lineDetail = new ArrayList<>();
                    for (int j = 0; j < oneLine.length(); j++) {
                        JSONObject per = (JSONObject) oneLine.opt(j);
                        int type = per.getInt("type");
                        // Words of type 4 add no entry; every other word adds its score truncated
                        // to an int.
                        if (type != 4) {
                            lineDetail.add((int) per.getDouble("score"));
                        }
                    }
                    Log.i(TAG, "offline len = " + lineDetail.size());
                    // split the word scores of the line among the sentences
                    int usedScore = 0;
                    // Example: with 7 word scores and sentences of 3 and 5 words, the first takes
                    // scores 0 to 2 and usedScore becomes 3. The second needs 5, but only 4
                    // remain, so it takes scores 3 to 6 and the loop stops.
                    for (int j = 0; j < data.size(); j++) {

                        int perLen = getSentenceLength(data.get(j).text);
                        Log.i(TAG, "offline per len = " + perLen);
                        if (perLen <= lineDetail.size() - usedScore) {
                            List<Integer> scores = new ArrayList<>(perLen);
                            for (int k = 0; k < perLen; k++) {
                                scores.add(lineDetail.get(k + usedScore));
                            }
                            if (usedScore == 0) {
                                usedScore += perLen;
                            } else {
                                usedScore += perLen;
                            }
                            data.get(j).setScoresList(scores);
                        } else {
                            // The sentence that runs out gets whatever scores are left, possibly
                            // none, and the sentences after it keep their earlier lists.
                            List<Integer> scores = new ArrayList<>(lineDetail.size() - usedScore);
                            for (int k = 0; k < lineDetail.size() - usedScore; k++) {
                                scores.add(lineDetail.get(k + usedScore));
                            }
                            data.get(j).setScoresList(scores);
                            break;
                        }
                    }
                    double endSec = each.getDouble("end");
                    // The end time is rounded to whole seconds, so 12.6 becomes 13000 ms. Each
                    // line overwrites item 0, so the last line's end remains.
                    long endDuration = Math.round(endSec) * 1000L;
                    data.get(0).setDurationDouble(endDuration);
                }
            } catch (JSONException e) {
                Log.e(TAG, "offline failed to analysis data");
            }
        } else {
            // Here line i maps straight to sentence i, which keeps the unrounded score and that
            // line's full word score list.
            try {
                JSONObject jsonObject = new JSONObject(s);
                JSONArray jsonArray = jsonObject.getJSONArray("lines");
                int lineLen = jsonArray.length();
                for (int i = 0; i < lineLen; i++) {
                    JSONObject each = (JSONObject) jsonArray.opt(i);
                    double score = each.getDouble("score");
                    JSONArray oneLine = each.getJSONArray("words");
                    data.get(i).setScore(each.getDouble("score"));
                    List<Integer> lineDetail = new ArrayList<>();

                    for (int j = 0; j < oneLine.length(); j++) {
                        JSONObject per = (JSONObject) oneLine.opt(j);
                        int type = per.getInt("type");
                        if (type != 4) {
                            lineDetail.add((int) per.getDouble("score"));
                        }
                    }
                    data.get(i).setScoresList(lineDetail);
                    double endSec = each.getDouble("end");
                    long endDuration = Math.round(endSec) * 1000L;
                    data.get(0).setDurationDouble(endDuration);
                }
            } catch (JSONException e) {
                Log.e(TAG, " failed to analysis data");
            }
        }

        // Posted to the UI thread because the upload and navigation touch views and start
        // activities.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A destroyed activity drops the result entirely.
                if (isDestroyed()) {
                    return;
                }
                // Left while recording: the cut-short result is dropped, not uploaded.
                if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    mEvalAgain = true;
                    return;
                }
                readyToUploadResult();
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.evmevex.study.R.id.goBack) {
            exitDialog();
        } else if (id == R.id.bottomPannel) {
            // Tapping the recording panel stops evaluation before the last sentence is reached.
            if (evalSDK != null) {
                evalSDK.stop();
                evalSDK = null;
            }
        } else if (id == R.id.translate) {
            translate();
        }
    }

    private void readyToUploadResult() {
        //计算成绩得到平均分
        mScore = computeScore();

        // Only users whose userType is 1, which is also the default, get the record and the
        // upload; for others nothing further happens.
        if (UserInfo.getUserInfo(getApplicationContext(), "userType", 1) == 1) {

            // When record saving is on, the module and item 0's duration are logged as a practice
            // record before the upload.
            if (SharedPreferencesTools.getSaveRecord(this)) {
                List<String> recordContents = new ArrayList<>();
                List<String> durations = new ArrayList<>();
                recordContents.add(moduleId + "_" + moduleName);
                durations.add(data.get(0).getDuration());
                String currBookName = SharedPreferencesTools.getCurrBookName(this);
                new MyRecordTask().execute(1, "english", currBookName, unitName + "_" + unitTitle,
                        OPTION_TYPE + "", 11, recordContents, durations);
            }

            upLoadResult();
        }
    }

    /**
     * Builds the result model from stored user info and the scored data, and posts it as a JSON
     * body for this book, unit, module and option type.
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
        model.setScore(mScore);
        // contentJson holds the whole data list, including each sentence's score and word score
        // list.
        model.setContentJson(gson.toJson(data));
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), gson.toJson(model));

        EnglishApi.getInstance().submitDialog(this, bookId, unitId, moduleId, OPTION_TYPE, requestBody, new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // At most two attempts are made per activity. The first failure clears mTryAgain
                // and retries, the second shows a message and returns, and the flag is never set back.
                if (mTryAgain) {
                    mTryAgain = false;
                } else {
                    Toast.makeText(EnDialogReciteActivity.this, "成绩上传失败，请检查网络", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The retry builds a fresh request from the current fields.
                upLoadResult();
            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                // Only code 200 counts as success; any other code shows the server's msg and stays
                // on this screen.
                if (baseResponse.code == 200) {
                    Log.d(TAG, "成绩上传成功");
                    gotoResult();
                } else {
                    Toast.makeText(EnDialogReciteActivity.this, baseResponse.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Passes the same scored list under both 'info' and 'resultInfo', then closes this screen, so
     * Back from the result does not return here.
     */
    private void gotoResult() {
        Intent intent = new Intent();
        intent.setClass(this, EnDialogResultActivity.class);
        intent.putExtra("info", data);
        intent.putExtra("resultInfo", data);
        intent.putExtra("bookId", bookId);
        // Recomputed from data, so it equals mScore.
        intent.putExtra("score", computeScore());
        intent.putExtra("moduleName", moduleName);
        intent.putExtra("moduleId", moduleId);
        intent.putExtra("unitName", unitName);
        intent.putExtra("unitTitle", unitTitle);
        intent.putExtra("unitId", unitId);
        intent.putExtra("optionType", OPTION_TYPE);
        startActivity(intent);
        finish();
    }

    private void translate() {
        // The flag flips before the adapter check, so a tap before the data loads still changes
        // it.
        showMean = !showMean;
        // 数据尚未加载完成
        if (adapter == null) {
            return;
        }
        // While meanings are shown, the icon offers to hide them, and the reverse.
        if (showMean) {
            adapter.setShowChinese(true);
            translate.setImageResource(R.drawable.close_chinese);
        } else {
            adapter.setShowChinese(false);
            translate.setImageResource(R.drawable.show_chinese);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Leaving the screen releases playback and stops evaluation, and pending messages are dropped.
     * Returning records again only when a recording was cut short (see onRestart).
     */
    @Override
    protected void onStop() {
        super.onStop();
        mReciteAudioPresenter.destroy();
        if (evalSDK != null) {
            // The SDK is stopped but not nulled here.
            evalSDK.stop();
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Starts again only after a result was dropped while stopped; the new session rebuilds the
        // config and overwrites the same cache file.
        if (mEvalAgain) {
            mEvalAgain = false;
            oralEval();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Repeats the release steps of onStop.
        mReciteAudioPresenter.destroy();
        if (evalSDK != null) {
            evalSDK.stop();
        }
        handler.removeCallbacksAndMessages(null);
    }


    //计算成绩得到平均分
    private int computeScore() {
        // Example: scores 80, 91 and 76 sum to 247, and 247 / 3 = 82.33 rounds to 82. The cast
        // applies to the sum before the division, and an empty list gives NaN, which Math.round
        // turns into 0.
        double allScore = 0;
        for (int i = 0; i < data.size(); i++) {
            allScore += data.get(i).getScore();
        }
        return Math.round((float) allScore / data.size());
    }

    /**
     * Contractions, hyphenated words, numbers like 3.5 or 3-5, percentages and plain words each
     * count once, so "It's 50% well-known" gives 3. Null or empty gives 0, and a non-empty
     * sentence with no match still gives 1, because splitting an empty string yields one element.
     */
    private int getSentenceLength(String sentence) {
        if (TextUtils.isEmpty(sentence)) {
            return 0;
        } else {
            String patternString = "(\\w+'\\w+)|(\\w+-\\w+)|(\\d+[\\.-]\\d+)|(\\d+%)|(\\w+)";
            Pattern pattern = Pattern.compile(patternString);
            Matcher matcher = pattern.matcher(sentence);
            String parsedSentence = "";
            while (matcher.find()) {
                parsedSentence += matcher.group() + ",";
            }
            String[] wordArray = parsedSentence.split(",");
            return wordArray.length;
        }
    }

    /**
     * 演讲中途
     * 是否退出演讲对话框
     */
    private void exitDialog() {
        // Reuses the no-wifi dialog layout. The 'ok' button is relabelled Cancel and only
        // dismisses, while the 'cancel' button is relabelled Exit and closes the screen.
        dialog = new Dialog(this, R.style.dialog);
        //获取布局
        View view = View.inflate(this, R.layout.dialog_none_wifi, null);
        dialog.setContentView(view);
        //初始化控件
        Button ok = view.findViewById(R.id.ok);
        Button cancel = view.findViewById(R.id.cancel);
        TextView title = view.findViewById(R.id.dialog_promote1);
        TextView content = view.findViewById(R.id.dialog_promote2);

        ok.setText("取消");
        cancel.setText("退出");
        title.setText("你确定要退出吗?");
        content.setText("本练习的所有进度将会丢失。");

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //点击退出，关闭录音页面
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
        // Back is consumed and shows the exit confirmation instead of closing the screen directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
