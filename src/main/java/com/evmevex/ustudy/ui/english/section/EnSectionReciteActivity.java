/*
 * Runs a recite exercise over a list of sentences: each sentence's reference audio plays in turn
 * while one oral-evaluation session records and scores the whole text joined together. When the
 * audio presenter reports a selection, it posts a delayed message to the weak-reference handler.
 * The handler advances curPos, highlights and loads the next sentence, and after the last one
 * stops the evaluator. Recorded audio is streamed into a local file. The evaluator's JSON result
 * is parsed into per-sentence scores plus a duration kept on the first item, then averaged,
 * optionally cached as a recording, uploaded and handed to the result screen. The data list and
 * curPos are the state all of these steps share.
 */
package com.evmevex.ustudy.ui.english.section;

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
import com.evmevex.ustudy.model.english.PracticeSectionInfo;
import com.evmevex.ustudy.model.english.ResultModel;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.english.section.adapter.EnSectionReciteAdapter;
import com.evmevex.ustudy.ui.record.control.MyRecordTask;
import com.evmevex.ustudy.utils.SharedPreferencesTools;
import com.evmevex.ustudy.widget.RoundProgressBar;
import com.evmevex.ustudy.widget.Swipemenulistview.MyListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * The activity is itself the evaluator's callback, so start, volume, audio, error and stop events
 * arrive on the methods below; their UI work is posted with runOnUiThread.
 */
public class EnSectionReciteActivity extends BaseActivity implements View.OnClickListener, IOralEvalSDK.ICallback {

    /**
     * Only message code the handler acts on; it means "advance to the next sentence".
     */
    private static final int START_TO_SCROLLVIEW = 1;
    /**
     * One entry per sentence, in reading order; its index is used both as curPos and as the index
     * of a result line in onStop.
     */
    private ArrayList<PracticeSectionInfo.Section> data = new ArrayList<>();
    private static final String TAG = "EnSectionReciteActivity";
    private EnSectionReciteAdapter adapter;
    /**
     * Index of the sentence being played, changed only in handleMessages; after the last sentence
     * it is left equal to data.size().
     */
    private int curPos = 0;
    /**
     * Text sent to the evaluator, built once in setData from every section's text.
     */
    private String allText;

    /**
     * Passed to submitSection and to the result screen as optionType.
     */
    private static final int OPTION_TYPE = 3;
    private RelativeLayout bottomPannel;

    private RoundProgressBar circleAnim;
    private RoundProgressBar roundVolume;

    /**
     * Null before oralEval and after the panel tap or the end of the list stops it; onStop and
     * onDestroy stop it without clearing it.
     */
    private IOralEvalSDK evalSDK;
    private ImageView goBack;
    private ImageView translate;

    private int moduleId;
    private String moduleName;
    private String unitName;
    private int bookId;
    private String unitTitle;
    private int unitId;

    private SingleAudioPresenter mReciteAudioPresenter;
    // Set when a recording was cut short by leaving the screen; onRestart records again.
    private boolean mEvalAgain;
    /**
     * 本地的录音文件
     */
    private File audioFile;
    /**
     * Opened on the first audio chunk and closed and nulled on error or stop, so each session
     * starts a fresh write.
     */
    private FileOutputStream audioFileOut;
    private MyListView listView;
    private Animation circleAnimation;
    /**
     * Created during construction on the main thread, so its delayed messages run on the UI
     * thread.
     */
    private MyHandler handler = new MyHandler(this);
    /**
     * Filled by computeGrade just before upload and read again when opening the result screen.
     */
    private int mScore;
    private Dialog dialog;
    /**
     * Starts true and is flipped by each translate call.
     */
    private boolean showMean = true;
    /**
     * Allows exactly one automatic resend of the upload; it is never set back to true.
     */
    private boolean mTryAgain = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: setData calls setMp3Path on the presenter and fills listView, so both
        // must exist first, and oralEval needs allText and the first section that setData
        // provides.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_en_section_recite);
        initReciteAudioPresenter();
        initView();
        setData();
        oralEval();
    }

    private void initView() {
        bookId = SharedPreferencesTools.getCurrBookId(EnSectionReciteActivity.this, UserInfo.getUserId(EnSectionReciteActivity.this) + "");
        translate = (ImageView) this.findViewById(R.id.translate);

        goBack = findViewById(com.evmevex.study.R.id.goBack);
        listView = (MyListView) findViewById(R.id.listview);

        bottomPannel = findViewById(R.id.bottomPannel);

        roundVolume = (RoundProgressBar) findViewById(R.id.roundVolume);
        circleAnim = (RoundProgressBar) findViewById(R.id.circleAnim);

        goBack.setOnClickListener(this);

        translate.setOnClickListener(this);
        bottomPannel.setOnClickListener(this);

        circleAnimation = AnimationUtils.loadAnimation(EnSectionReciteActivity.this, R.anim.circle_anim);
    }

    /**
     * Reads the unit details and section list from the intent. The lines after the if assume the
     * "info" extra held at least one section, because they read data.get(curPos) and the adapter
     * directly.
     */
    private void setData() {
        if (getIntent() != null) {
            if (getIntent().getSerializableExtra("info") != null) {
                moduleId = getIntent().getIntExtra("moduleId", -1);
                moduleName = getIntent().getStringExtra("moduleName");
                unitName = getIntent().getStringExtra("unitName");
                unitTitle = getIntent().getStringExtra("unitTitle");
                unitId = getIntent().getIntExtra("unitId", -1);
                data = (ArrayList<PracticeSectionInfo.Section>) getIntent().getSerializableExtra("info");
                adapter = new EnSectionReciteAdapter(EnSectionReciteActivity.this, data);
                listView.setAdapter(adapter);
            }
        }

        //输入朗读的unitName
        unitName = getIntent().getStringExtra("unitName");
        // The evaluator is given the whole passage at once, not sentence by sentence.
        allText = getEvalText();
        // Loads the first sentence's reference audio and marks its row as active before recording
        // starts.
        mReciteAudioPresenter.setMp3Path(data.get(curPos).voiceUrl);
        data.get(curPos).setRecording(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Advances playback by one sentence. For example, with three sections, curPos goes 0→1→2 on
     * the first two messages. On the third, ++curPos gives 3, which is not below 3, so the else
     * branch stops the audio, drops pending messages and stops the evaluator. msg.arg1 is not read
     * here.
     */
    private void handleMessages(Message msg) {

        switch (msg.what) {
            case START_TO_SCROLLVIEW:
                Log.d(TAG, "handleMessages=======" + " START_TO_SCROLLVIEW");
                Log.d(TAG, "handleMessages=======" + " curPos=" + curPos);
                data.get(curPos).setRecording(false);
                // Pre-increment: the old row has already been cleared, and the bound check uses
                // the new index.
                if (++curPos < data.size()) {
                    data.get(curPos).setRecording(true);
                    adapter.notifyDataSetChanged();
                    listView.setSelection(curPos);

                    mReciteAudioPresenter.setMp3Path(data.get(curPos).voiceUrl);
                } else {
                    listView.setSelection(curPos);
                    mReciteAudioPresenter.stop();
                    // Clears any further delayed advance so nothing runs past the end of the list.
                    handler.removeCallbacksAndMessages(null);

                        if (evalSDK != null) {
                            // sdk may be stopped by user or by sdk
                            evalSDK.stop();
                            // Clearing the reference makes the later null checks in onClick skip a
                            // second stop.
                            evalSDK = null;
                        }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts one recording and evaluation session. It runs from onCreate and again from onRestart
     * when mEvalAgain was set.
     */
    private void oralEval() {
        File externalFilesDir = new File(Constants.RECORD_PRACTICE_CACHE_FILE_PATH);

        if (!externalFilesDir.exists()) {
            try {
                //按照指定的路径创建文件夹
                externalFilesDir.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // One file per module, for example moduleId 5 and moduleName "A" give "read_5_A", so each
        // new session overwrites the previous recording.
        audioFile = new File(externalFilesDir, "read" + "_" + moduleId + "_" + moduleName);
        // Only the first section holds the recording path, since a single recording covers the
        // whole passage.
        data.get(0).setLocalAudio(audioFile.getAbsolutePath());
        if (!audioFile.exists()) {
            try {
                audioFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Score adjustment 1.8, no offline fallback and MP3 audio are passed as given; the
        // callbacks go to this activity.
        OralEvalSDKFactory.StartConfig config = new OralEvalSDKFactory.StartConfig(allText);
        config.setScoreAdjuest((float) 1.8);
        config.setAppKey("YOUR_APP_KEY");
        config.set_useOfflineWhenFailedToConnectToServer(false);
        config.setMp3Audio(true);
        evalSDK = OralEvalSDKFactory.start(getApplicationContext(), config, this);

        // The panel doubles as the stop button (see onClick), and the spinning ring shows that
        // recording is in progress.
        bottomPannel.setVisibility(View.VISIBLE);
        circleAnim.setVisibility(View.VISIBLE);
        circleAnim.startAnimation(circleAnimation);
    }

    /**
     * Builds the player for the reference audio and ties its selection event to sentence
     * advancement.
     */
    private void initReciteAudioPresenter() {
        mReciteAudioPresenter = new SingleAudioPresenter();
        mReciteAudioPresenter.init(this);
        mReciteAudioPresenter.addAudioStatusListener(new AudioStatusListener() {
            @Override
            public void onSelect(int groupPosition, int position) {
                Log.d(TAG, "onSelect index=======" + groupPosition + "maxProgress=" + position);
                // The delay is 2000 ms plus 1.5 times position. For example, position 4000 gives
                // 2000 + 6000 = 8000 ms before the next sentence starts.
                Message message = new Message();
                message.what = START_TO_SCROLLVIEW;
                message.arg1 = curPos;

                            handler.sendMessageDelayed(message,
                                (long) (2 * 1000 + position * 1.5));

            }
        });
    }

    /**
     * Joins every section's text with a blank line between items. For example, "Hi." and "Bye."
     * give "Hi.\n\nBye.", and an empty list gives "".
     */
    private String getEvalText() {

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.size(); i++) {
            Log.i(TAG, "text = Item:" + data.get(i).text);
            sb.append(data.get(i).text);
            if (i < data.size() - 1) sb.append("\n\n");
        }

        Log.i(TAG, "text = 111:" + sb.toString());
        return sb.toString();
    }

    @Override
    public void onStartOralEval() {
    }

    @Override
    public void onVolume(IOralEvalSDK arg0, final int arg1) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    roundVolume.setMax(100);
                    if (arg1 > 0 && arg1 <= 100)
                        roundVolume.setProgress(arg1);
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart(IOralEvalSDK arg0, int arg1) {

    }

    @Override
    public void onOpusData(IOralEvalSDK arg0, byte[] arg1, int arg2, int arg3) {
    }

    @Override
    public void onCancel() {
    }

    /**
     * Writes arg3 bytes starting at offset arg2 of each chunk. The stream is created without
     * append, so the first chunk of a session truncates the old file.
     */
    @Override
    public void onAudioData(IOralEvalSDK arg0, byte[] arg1, int arg2, int arg3) {
        Log.i(TAG, "onAudioData " + arg3);
        try {
            // saves the recorded audio data
            if (audioFileOut == null)
                audioFileOut = new FileOutputStream(audioFile);
            audioFileOut.write(arg1, arg2, arg3);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(IOralEvalSDK arg0, SDKError arg1,
                        IOralEvalSDK.OfflineSDKError arg2) {
        Log.i(TAG, "err = " + arg1);
        Log.i(TAG, "ofe = " + arg2);
        if (arg1.category == SDKError.Category.Network || arg1.category == SDKError.Category.Server) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    circleAnim.clearAnimation();
                    circleAnim.setVisibility(View.GONE);
                    bottomPannel.setVisibility(View.INVISIBLE);
                    Toast.makeText(EnSectionReciteActivity.this, "测评服务器连接失败", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (arg1.category == SDKError.Category.Device) {
            Log.i(TAG, "ytang err audio devices");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(EnSectionReciteActivity.this, "录音出现问题，请尝试开启录音权限或关闭其他正在占用录音的应用", Toast.LENGTH_SHORT).show();
                }
            });
            // Called directly from the callback, not inside the posted runnable.
            finish();
        }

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
    public void onStop(IOralEvalSDK arg0, String arg1, boolean arg2,
                       String arg3, IOralEvalSDK.EndReason arg4) {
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
        if (arg2) {// use local eval
            try {
                JSONObject offlineObj = new JSONObject(arg1);
                JSONArray lines = offlineObj.getJSONArray("lines");
                int len = lines.length();
                for (int i = 0; i < len; i++) {
                    JSONObject line = (JSONObject) lines.opt(i);
                    // The line score is rounded to nearest, so 87.5 becomes 88, while word scores
                    // below are truncated by the int cast, so 87.9 becomes 87. Words of type 4 are
                    // left out of the list.
                    data.get(i).setScore(Math.round((float) line.getDouble("score")));
                    JSONArray words = line.getJSONArray("words");
                    List<Integer> scoreList = new ArrayList<>();
                    for (int word = 0; word < words.length(); ++word) {
                        JSONObject wordObj = (JSONObject) words.opt(word);
                        if (wordObj.getInt("type") != 4) {
                            scoreList.add(Integer.valueOf((int) wordObj.getDouble("score")));
                        }
                    }
                    Log.i(TAG, "offline len = " + scoreList.size());

                    // split the word scores of the whole text into the sentences
                    int leftIndex = 0;
                    for (int subItem = 0; subItem < data.size(); ++subItem) {
                        int subLen = getSentenceLength(data.get(subItem).text);
                        Log.i(TAG, "offline per len = " + subLen);
                        if (subLen <= scoreList.size() - leftIndex) {
                            List<Integer> subList = new ArrayList<>(subLen);
                            for (int subIndex = 0; subIndex < subLen; ++subIndex) {
                                subList.add(scoreList.get(subIndex + leftIndex));
                            }
                            if (leftIndex == 0) {
                                leftIndex += subLen;
                            } else {
                                leftIndex += subLen;
                            }
                            data.get(subItem).setScores(subList);
                        } else {
                            List<Integer> subList = new ArrayList<>(scoreList.size() - leftIndex);
                            for (int subIndex = 0; subIndex < scoreList.size() - leftIndex; ++subIndex) {
                                subList.add(scoreList.get(subIndex + leftIndex));
                            }
                            data.get(subItem).setScores(subList);
                            break;
                        }
                    }

                    // "end" is scaled by 1000 before rounding, so 12.6 becomes 12600. Every line
                    // writes to data.get(0), so the last line's end is the one kept.
                    double end = line.getDouble("end");

                    long duration = Math.round(end * 1000);
                    data.get(0).setDuration(duration);
                }
            } catch (JSONException e) {
                Log.e(TAG, "offline failed to analysis data");
            }
        } else {// use cloud eval
            try {
                JSONObject jsonObject = new JSONObject(arg1);
                JSONArray linesArray = jsonObject.getJSONArray("lines");
                JSONObject lineJsonObject;
                int len = linesArray.length();
                for (int i = 0; i < len; i++) {
                    lineJsonObject = (JSONObject) linesArray.opt(i);
                    double score = lineJsonObject.getDouble("score");
                    JSONArray wordsArray = lineJsonObject.getJSONArray("words");

                    // Unlike the offline branch, the line score is stored unrounded and each
                    // line's word scores go straight to data.get(i) with no split by sentence.
                    data.get(i).setScore(lineJsonObject.getDouble("score"));
                    List<Integer> scoreList = new ArrayList<>();
                    for (int word = 0; word < wordsArray.length(); ++word) {
                        JSONObject wordObj = (JSONObject) wordsArray.opt(word);
                        if (wordObj.getInt("type") != 4) {
                            scoreList.add(Integer.valueOf((int) wordObj.getDouble("score")));
                        }
                    }

                    data.get(i).setScores(scoreList);

                    double end = lineJsonObject.getDouble("end");

                    long duration = Math.round(end * 1000);
                    data.get(0).setDuration(duration);
                }
            } catch (JSONException e) {
                Log.e(TAG, " failed to analysis data");
            }
        }//end else 云端测评分析

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The result can arrive after the user has left. Starting the upload and the result
                // screen from a destroyed activity is skipped.
                if (isDestroyed())
                    return;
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
    public void onAsyncResult(IOralEvalSDK arg0, String arg1) {
    }

    /**
     * Routes the back icon to the exit dialog, the icon to the translation toggle, and a tap on
     * the recording panel to stopping the evaluator early.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.evmevex.study.R.id.goBack) {
            exitDialog();
        } else if (id == R.id.translate) {
            translate();
        } else if (id == R.id.bottomPannel) {

                    if (evalSDK != null) {
                        // sdk may be stopped by user or by sdk
                        evalSDK.stop();
                        evalSDK = null;
                    }

        }
    }

    /**
     * Computes the average first, so mScore is ready for both the upload and the result intent. A
     * userType of 1, which is also the default when none is stored, uploads the result. Any other
     * value goes straight to the result screen without uploading.
     */
    private void readyToUploadResult() {
        mScore = computeGrade();

        if (UserInfo.getUserInfo(getApplicationContext(), "userType", 1) == 1) {

            if (SharedPreferencesTools.getSaveRecord(EnSectionReciteActivity.this)) {
                //缓存录音文件
                ArrayList<String> nameArray = new ArrayList<>();
                ArrayList<String> localFiles = new ArrayList<>();
                nameArray.add(moduleId + "_" + moduleName);
                long mDuration = data.get(0).getDuration();
                // Formatting in UTC keeps the local offset out of a plain millisecond count, so
                // 13000 ms becomes "00:00:13". For one hour or more the hour part is cut off
                // later: 3,723,000 ms gives "01:02:03", which ends as "02-03".
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                String local = formatter.format(mDuration);

                Log.d(TAG, "section recite during" + local);
                // The millisecond duration is formatted as a time of day in UTC,
                // and only the last five characters, "mm:ss", are kept. For example, 13000 ms
                // gives "00-13".
                local = local.substring(local.length() - 5, local.length()).replace(":", "-");
                localFiles.add(local);
                String currBookName = SharedPreferencesTools.getCurrBookName(EnSectionReciteActivity.this);
                // Passes the module name and duration label as one-item lists, with the book name
                // and unit labels, to the recording cache task.
                new MyRecordTask().execute(1, "english", currBookName, unitName + "_" + unitTitle, "2", 4, nameArray, localFiles);
            }

            upLoadResult();
        } else {
            gotoResult();
        }
    }

    /**
     * Sends every section, with its scores, serialized as contentJson inside a JSON body alongside
     * the user, school, class and unit ids. A failed request is retried once through mTryAgain; a
     * second failure shows a toast and leaves the user on this screen.
     */
    private void upLoadResult() {

        Gson gson = new Gson();
        String contentJson = gson.toJson(data);
        ResultModel resultModel = new ResultModel();
        resultModel.setBookId(bookId);
        resultModel.setClassId(UserInfo.getUserInfo(EnSectionReciteActivity.this, "classId", ""));
        resultModel.setGradeId(UserInfo.getUserInfo(EnSectionReciteActivity.this, "grade", ""));
        resultModel.setUnitId(unitId);
        resultModel.setSchoolId(UserInfo.getUserInfo(EnSectionReciteActivity.this, "schoolId", 0));
        resultModel.setUserId(UserInfo.getUserId(EnSectionReciteActivity.this));
        resultModel.setScore(mScore);
        resultModel.setContentJson(contentJson);

        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), gson.toJson(resultModel));

        EnglishApi.getInstance().submitSection(EnSectionReciteActivity.this, bookId, unitId, moduleId, OPTION_TYPE , body
                , new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (mTryAgain) {
                            mTryAgain = false;
                            upLoadResult();
                        } else {
                            Toast.makeText(EnSectionReciteActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        // Only code 200 moves on to the result screen. Any other code shows the
                        // server's message and stays here.
                        if (baseResponse.code == 200) {
                            Log.d(TAG, "成绩上传成功");
                            gotoResult();
                        } else if (baseResponse.code == 400) {
                            android.widget.Toast.makeText(EnSectionReciteActivity.this, baseResponse.msg, android.widget.Toast.LENGTH_SHORT).show();
                        } else {
                            android.widget.Toast.makeText(EnSectionReciteActivity.this, baseResponse.msg, android.widget.Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    /**
     * Passes the scored sections and unit details to the result screen. finish() removes this
     * screen, so Back from the results does not return to a finished recitation.
     */
    private void gotoResult() {
        Intent intent = new Intent();
        intent.setClass(EnSectionReciteActivity.this, EnSectionResultActivity.class);
        intent.putExtra("info", data);
        intent.putExtra("bookId", bookId);
        intent.putExtra("score", mScore);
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

        // The flag flips before the adapter check, so it changes even when no list is shown. While
        // Chinese is shown, the icon offers to close it.
        showMean = !showMean;

        if (adapter == null)
            return;
        if (showMean) {
            adapter.setShowChinese(true);
            translate.setImageResource(R.drawable.close_chinese);
        } else {
            adapter.setShowChinese(false);
            translate.setImageResource(R.drawable.show_chinese);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        // Leaving the screen releases the player, stops the evaluator and drops queued advances,
        // so nothing moves on while it is hidden. A result that arrives afterwards is caught by
        // the lifecycle check in onStop's runnable, which sets mEvalAgain.
        super.onStop();
        mReciteAudioPresenter.destroy();

        if (evalSDK != null) {
            // sdk may be stopped by user or by sdk
            evalSDK.stop();
        }
        handler.removeCallbacksAndMessages(null);

    }

    @Override
    protected void onRestart() {
        // Records again from oralEval only when the previous session was cut short; a normal
        // return to the screen does nothing.
        super.onRestart();
        if (mEvalAgain) {
            mEvalAgain = false;
            oralEval();
        }
    }

    @Override
    protected void onDestroy() {
        // Repeats the onStop cleanup so a destroy without a prior stop still releases the player,
        // the evaluator and pending messages.
        super.onDestroy();

        mReciteAudioPresenter.destroy();
        if (evalSDK != null) {
            // sdk may be stopped by user or by sdk
            evalSDK.stop();
        }
        handler.removeCallbacksAndMessages(null);
    }

    // 计算口语跟读完成时的分数。
    private int computeGrade() {
        // Averages the section scores and rounds. For example, 80, 90 and 85 give 85, and 88 with
        // 91 gives 89.5, which rounds to 90. With an empty list, 0f/0 is NaN, and Math.round(NaN)
        // returns 0.
        double f = 0;
        int size = data.size();
        for (int i = 0; i < size; i++){
            f += data.get(i).getScore();
        }
        return Math.round((float) f / size);
    }

    private int getSentenceLength(String inStr) {
        // Counts words the same way the word-score split expects. Empty or null text counts as 0.
        if (TextUtils.isEmpty(inStr) || inStr == null) {
            return 0;
        }
        String regEx = "(\\w+'\\w+)|(\\w+-\\w+)|(\\d+[\\.-]\\d+)|(\\d+%)|(\\w+)";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(inStr);
        String strs = "";
        while (m.find()) {
            strs = strs + m.group() + ",";
        }
        // split drops the trailing empty piece, so the count equals the number of matches. Text
        // with no word characters, such as "...", leaves strs empty, and "".split(",") still has
        // length 1.
        return strs.split(",").length;
    }

    /**
     * Builds a fresh confirmation dialog on each call. The view with id ok gets the cancel label
     * and only dismisses. The view with id cancel gets the exit label, then dismisses and closes
     * the screen, dropping any progress.
     */
    private void exitDialog() {

        dialog = new Dialog(EnSectionReciteActivity.this, R.style.dialog);
        View inflateView = View.inflate(EnSectionReciteActivity.this, R.layout.dialog_none_wifi, null);
        dialog.setContentView(inflateView);
        Button cancel = (Button) inflateView.findViewById(R.id.ok);
        Button ok = (Button) inflateView.findViewById(R.id.cancel);
        TextView promote1 = (TextView) inflateView.findViewById(R.id.dialog_promote1);
        TextView promote2 = (TextView) inflateView.findViewById(R.id.dialog_promote2);
        cancel.setText("取消");
        ok.setText("退出");
        promote1.setText("你确定要退出吗?");
        promote2.setText("本练习的所有进度将会丢失。");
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so it always goes through the confirmation dialog instead of closing
        // the screen at once.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitDialog();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Holds the activity only weakly, so delayed advance messages do not keep a closed screen
     * alive; once the activity has been collected, a message is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<EnSectionReciteActivity> weakReference;

        public MyHandler(EnSectionReciteActivity activity) {
            weakReference = new WeakReference<EnSectionReciteActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            EnSectionReciteActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            activity.handleMessages(msg);
        }

    }
}
