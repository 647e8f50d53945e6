/*
 * Runs a dialogue read-along exercise in which the learner speaks one role and the other lines are
 * played back. startPlayOrRecord moves through the lines in order: other roles are played, and the
 * learner's lines sound a ding and are then recorded and scored by the oral evaluation SDK. A
 * timer ends each recording, or the learner can end it by tapping. The SDK's onStop callback
 * stores the score, timing and recording on that line, then calls startPlayOrRecord again. After
 * the last line the average score is uploaded for some users and the result screen opens.
 */
package com.evmevex.ustudy.ui.english.dialog.activity;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.PermissionUtils;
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
import com.evmevex.ustudy.ui.english.dialog.adapter.EnDialogReadAdapter;
import com.evmevex.ustudy.ui.record.control.MyRecordTask;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.SharedPreferencesTools;
import com.evmevex.ustudy.widget.RoundProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * 跟读
 */
public class EnDialogReadActivity extends BaseActivity {
    private String TAG = "EnDialogListenActivity";
    private final static int OPTION_TYPE = 2;//上报的类型
    private View mBtnBack;
    private ListView listView;
    private int bookId, unitId, moduleId;
    private String unitTitle, moduleName, unitName;
    private EnDialogReadAdapter adapter;
    /**
     * Dialogue lines from the launching intent; this one list backs the adapter, and score,
     * duration and recording are written onto its items in place.
     */
    private ArrayList<PracticeDialogueInfo.DialogDetail> info = new ArrayList<>();
    /**
     * Collected only in readyToUploadResult; it holds the learner's own lines for averaging,
     * upload and the result screen.
     */
    private ArrayList<PracticeDialogueInfo.DialogDetail> currentUserDialogs = new ArrayList<>();
    private int currentPlayIndex = -1;
    private SingleAudioPresenter mRecordPresenter, mAudioPresenter;//音频播放相关
    private RoundProgressBar circleAnim, roundVolume;
    private RelativeLayout rlEvaluation;
    private Animation circleAnimation;
    /**
     * The current take's recording file; evaluation sets it and the SDK callbacks write to it.
     */
    private File audioFile;
    /**
     * Average of the learner's line scores, rounded; sent in the upload and to the result screen.
     */
    private int mScore;

    public SoundPool dingPool;// 具有混音功能的播放类
    public int dingSrcId;// 要播放的音频对应的id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_en_dialog_read);
        initData();
        findViews();
        initViews();
        initAudioPresenter();
        // Asks for recording and storage access; a denial closes the activity, and a grant needs
        // no action because the sequence is started below either way.
        PermissionUtils.permission("android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE").callback(new PermissionUtils.FullCallback() {
            @Override
            public void onGranted(List<String> permissionsGranted) {
            }

            @Override
            public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                EnDialogReadActivity.this.finish();
            }
        }).request();
        // Deferred until the list has been laid out, so the first highlight and scroll act on real
        // rows.
        listView.post(new Runnable() {
            @Override
            public void run() {
                startPlayOrRecord();
            }
        });


    }

    private void initData() {
        Intent intent = getIntent();
        bookId = intent.getIntExtra("bookId", 0);
        moduleId = intent.getIntExtra("moduleId", 0);
        moduleName = intent.getStringExtra("moduleName");
        unitTitle = getIntent().getStringExtra("unitTitle");
        unitId = intent.getIntExtra("unitId", 0);
        unitName = intent.getStringExtra("unitName");
        info = (ArrayList<PracticeDialogueInfo.DialogDetail>) intent.getSerializableExtra("info");
    }

    private void findViews() {
        mBtnBack = findViewById(com.evmevex.study.R.id.goBack);
        listView = (ListView) findViewById(R.id.listView);
        rlEvaluation = (RelativeLayout) findViewById(R.id.rlEvaluation);
        circleAnim = (RoundProgressBar) findViewById(R.id.circleAnim);
        roundVolume = (RoundProgressBar) findViewById(R.id.roundVolume);
    }

    private void initViews() {
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog();
            }
        });
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        circleAnim.setVisibility(View.GONE);
        // Loaded once and reused by startCircleAnimation for every recording.
        circleAnimation = AnimationUtils.loadAnimation(this, R.anim.circle_anim);
        rlEvaluation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopCircleAnimation(true);
                stopEvaluation();
            }
        });
        adapter = new EnDialogReadAdapter(this, bookId, unitName, moduleName, info);
        listView.setAdapter(adapter);
        // Hides the recording overlay at start without clearing any animation, since none has run
        // yet.
        stopCircleAnimation(false);
    }

    private void initAudioPresenter() {
        // Holds the short cue played before each recording; it is released in onDestroy.
        dingPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 5);
        dingSrcId = dingPool.load(this, R.raw.ding, 5);
        mAudioPresenter = new SingleAudioPresenter();
        mAudioPresenter.init(this);
        mAudioPresenter.addAudioStatusListener(new AudioStatusListener() {
            @Override
            public void onStop() {//暂停播放
                // Clears the highlighted row when playback is stopped rather than finished.
                adapter.setPlayIndex(-1);
                resetData();
            }

            @Override
            public void onCompletion() {//停止播放了
                // When another role's line ends naturally, the highlight is cleared and the next
                // line starts, which chains playback through the dialogue.
                resetData();
                startPlayOrRecord();
            }

        });
        mRecordPresenter = new SingleAudioPresenter();
        mRecordPresenter.init(this);
        mRecordPresenter.addAudioStatusListener(new AudioStatusListener() {
            @Override
            public void onSelect(int mediaId, int duration) {
                // Length of the learner line's reference audio; evalRun uses it to size the
                // recording window.
                curAudioTime = Math.round(duration);
            }
        });

    }

    private void resetData() {
        // Only the playing flag is reset; scores and other results stored on the lines are kept.
        for (PracticeDialogueInfo.DialogDetail dialogDetail : info) {
            dialogDetail.setPlaying(false);
        }
        adapter.notifyDataSetChanged();
    }

    private void startPlayOrRecord() {
        // Advances while a next line exists. With 5 lines, indexes 0 to 4 are taken in turn, and
        // the call made at index 4 goes to the else branch.
        if (currentPlayIndex < info.size() - 1) {
            adapter.setPlayIndex(++currentPlayIndex);
            adapter.notifyDataSetChanged();
            movePosition(currentPlayIndex);
            if (info.get(currentPlayIndex).isUserSelectedRole) {//用户角色
                // The learner's line is not played aloud; its reference path is only handed to the
                // record presenter, whose reported duration sets the recording window.
                mRecordPresenter.setMp3Path(getAudioPath(info.get(currentPlayIndex).voiceUrl));//测评时需要使用
                start2Eval();
            } else {
                // Hides any leftover recording overlay before another role's audio plays.
                stopCircleAnimation(true);
                mAudioPresenter.setMp3PathAndPlay(getAudioPath(info.get(currentPlayIndex).voiceUrl));
            }
            return;
        }else {
            // No lines remain, so the highlight is removed and the results are processed.
            adapter.setPlayIndex(-1);
            readyToUploadResult();
            return;
        }

    }

    /**
     * 自动移动位置
     */
    private void movePosition(final int position) {
        // Waits 20 ms on a background thread and then posts the scroll to the UI thread. Scrolling
        // to position - 1 keeps the previous line visible above the current one, with a 500 ms
        // scroll.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(20);
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.smoothScrollToPositionFromTop(position - 1, 0, 500);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();

    }

    private void readyToUploadResult() {
        float score = 0;
        // Gathers the learner's lines and sums their scores. This assumes it runs once, since
        // currentUserDialogs is never cleared.
        for (int i = 0; i < info.size(); i++) {
            if (info.get(i).isUserSelectedRole) {
                currentUserDialogs.add(info.get(i));
                score += info.get(i).getScore();
            }
        }
        // Float average rounded to an int. Scores 80 and 91 give 171 / 2 = 85.5, which rounds to
        // 86. With no learner lines, 0 / 0 is NaN and Math.round returns 0.
        mScore = Math.round(score / currentUserDialogs.size());
        // Users of type 1 (the default) upload results first; everyone else goes straight to the
        // result screen without an upload.
        if (UserInfo.getUserInfo(getApplicationContext(), "userType", 1) == 1) {
            // When the saved-record setting is on, each line is also logged as "moduleId_text"
            // with its mm-ss duration through MyRecordTask before the upload.
            if (SharedPreferencesTools.getSaveRecord(this)) {
                List<String> content = new ArrayList<String>();
                List<String> duration = new ArrayList<String>();
                for (int i = 0; i < currentUserDialogs.size(); i++) {
                    content.add(currentUserDialogs.get(i).moduleId + "_" + currentUserDialogs.get(i).text);
                    duration.add(currentUserDialogs.get(i).getDuration());
                }
                String bookName = SharedPreferencesTools.getCurrBookName(this);
                new MyRecordTask().execute(1, "english", bookName, unitName + "_" + unitTitle, "3", 5, content, duration);
                upLoadResult();
            } else upLoadResult();

        } else gotoResult();

    }


    /**
     * Allows one automatic resend after a failed upload. It is never set back, so there is at most
     * one resend in the activity's lifetime.
     */
    private boolean mTryAgain = true;

    /**
     * 上报成绩
     */
    private void upLoadResult() {
        Gson gson = new Gson();
        ResultModel resultInfo = new ResultModel();
        resultInfo.setBookId(bookId);
        resultInfo.setClassId(UserInfo.getUserInfo(this, "classId", ""));
        resultInfo.setGradeId(UserInfo.getUserInfo(this, "grade", ""));
        resultInfo.setUnitId(unitId);
        resultInfo.setSchoolId(UserInfo.getUserInfo(this, "schoolId", 0));
        resultInfo.setUserId(UserInfo.getUserId(this));
        resultInfo.setScore(mScore);
        // The learner's lines, including per-word scores and durations, are serialized as the
        // content of the result.
        resultInfo.setContentJson(gson.toJson(currentUserDialogs));
        final String body = gson.toJson(resultInfo);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), body);
        //调用服务接口
        EnglishApi.getInstance().submitDialog(this, bookId, unitId, moduleId, OPTION_TYPE, requestBody, new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // The first network error silently resends; a second shows a toast and leaves the
                // learner on this screen.
                if (mTryAgain) {
                    mTryAgain = false;
                    upLoadResult();
                } else {
                    Toast.makeText(EnDialogReadActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                // Only code 200 moves on to the result screen; any other code shows the server
                // message and stays here.
                if (baseResponse.code == 200) {
                    Log.d(TAG, "成绩上传成功");
                    gotoResult();
                } else {
                    Toast.makeText(EnDialogReadActivity.this, baseResponse.msg, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    private void gotoResult() {
        Intent toResultActivity = new Intent(EnDialogReadActivity.this, EnDialogResultActivity.class);
        // Passes the full dialogue and the learner's subset so the result screen can show both.
        toResultActivity.putExtra("info", info);
        toResultActivity.putExtra("resultInfo", currentUserDialogs);
        toResultActivity.putExtra("score", mScore);
        toResultActivity.putExtra("bookId", bookId);
        toResultActivity.putExtra("unitName", unitName);
        toResultActivity.putExtra("unitTitle", unitTitle);
        toResultActivity.putExtra("unitId", unitId);
        toResultActivity.putExtra("moduleName", moduleName);
        toResultActivity.putExtra("moduleId", moduleId);
        toResultActivity.putExtra("optionType", OPTION_TYPE);
        startActivity(toResultActivity);
        // Closes this screen so Back from the results does not return to a finished exercise.
        finish();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stops playback of other roles when the screen is no longer visible.
        mAudioPresenter.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dingPool.unload(dingSrcId);
        dingPool.release();
        mAudioPresenter.destroy();
        mRecordPresenter.destroy();
        // Set before stopping evaluation so a late SDK onStop callback does not advance the
        // sequence on a destroyed activity.
        mDestroyed = true;
        stopCircleAnimation(true);
        stopEvaluation();
    }

    @Override
    public void onBackPressed() {
        exitDialog();
    }

    /**
     * 是否退出dialog
     */
    private void exitDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);// 创建自定义样式dialog
        View inflate = View.inflate(this, R.layout.dialog_none_wifi, null);
        dialog.setContentView(inflate);
        Button yes = (Button) inflate.findViewById(R.id.ok);
        Button no = (Button) inflate.findViewById(R.id.cancel);
        TextView dialog_promote1 = (TextView) inflate.findViewById(R.id.dialog_promote1);
        TextView dialog_promote2 = (TextView) inflate.findViewById(R.id.dialog_promote2);
        // The button with id ok is labeled cancel and only dismisses the dialog; the button with
        // id cancel is labeled exit and closes the activity.
        yes.setText("取消");
        no.setText("退出");
        dialog_promote1.setText("你确定要退出吗?");
        dialog_promote2.setText("本练习的所有进度将会丢失。");
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * 私有方法获得音频实际地址
     */
    private String getAudioPath(String str) {
        // Returns an empty path when the activity was started without dialogue lines.
        if (info == null) return "";
        // Maps the remote address to its local cache path for this book and unit.
        String mp3_url = CommonTools.getUrl(str, bookId, unitName);
        File file = new File(mp3_url);
        // A cached copy is used when present. Otherwise the remote address is passed to
        // CommonTools.downloadSaveAudio with the cache path, and the remote address is returned
        // for this playback.
        if (file.exists()) {
            return mp3_url;
        } else {
            CommonTools.downloadSaveAudio(this, str, mp3_url, bookId, moduleName);
            return str;
        }

    }

    private void start2Eval() {
        // The ding plays first and recording starts 500 ms later, with the text of the current
        // line as the evaluation target.
        dingPool.play(dingSrcId, 1f, 1f, 0, 0, 1);
        final String text = info.get(currentPlayIndex).text;
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // currentPlayIndex is read again when the delay ends; nothing advances it while
                // evaluation is pending.
                evaluation(text, info.get(currentPlayIndex).voiceUrl, CommonTools.getUrl(info.get(currentPlayIndex).voiceUrl, bookId, unitName));
                startCircleAnimation();
            }
        }, 500);

    }

    private int curAudioTime = 0, curRecordTime = 0;

    // 测评结果回调
    private IOralEvalSDK.ICallback mEvalSDKCallback = new IOralEvalSDK.ICallback() {

        @Override
        public void onStart(IOralEvalSDK evalSDK, int code) {
        }

        @Override
        public void onVolume(IOralEvalSDK iOralEvalSDK, int i) {
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onStop(IOralEvalSDK evalSDK, String result, boolean recordAvailable,
                           String URLs2, IOralEvalSDK.EndReason reason) {
            Log.i(TAG, "角色扮演的流程：测评回调onStop:URLs2:" + URLs2);
            Log.i(TAG, "角色扮演的流程：测评回调onStop:URLs:" + result);

            // Stays 0 if the result cannot be parsed, so a broken result records a score of 0 for
            // the line.
            double sum = 0;
            //scores为每个单词得分
            List<Integer> scores = null;
            try {

                JSONObject j_result = new JSONObject(result);
                Log.i(TAG, "result = " + j_result);
                JSONArray lines = j_result.getJSONArray("lines");
                //一次只传一句，不会有多句的情况
                JSONObject line = (JSONObject) lines.opt(0);
                JSONArray words = line.getJSONArray("words");
                int wordLen = words.length();
                scores = new ArrayList<>();
                for (int i = 0; i < wordLen; i++) {
                    JSONObject word = (JSONObject) words.opt(i);
                    int code = word.getInt("type");
                    // Words of type 4 are left out of the per-word scores; every other word's
                    // score is truncated to an int.
                    if (code != 4) {//过滤掉多余的字母
                        double score = word.getDouble("score");
                        scores.add((int) score);
                    }
                }


                // The end time is rounded to whole seconds and converted to milliseconds. For end
                // 75.4, that is 75 * 1000 = 75000 ms, formatted in UTC as 00:01:15, cut to 01:15,
                // and stored as 01-15.
                long endTime_ = Math.round(line.getDouble("end")) * 1000;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String duration = simpleDateFormat.format(endTime_);//时间转化成字符串
                duration = duration.substring(duration.length() - 5, duration.length()).replace(":", "-");//时分秒转分秒
                info.get(currentPlayIndex).setDuration(duration);
                int[] grades = new int[scores.size()];
                for (int i = 0; i < scores.size(); i++) {
                    grades[i] = scores.get(i);
                }
                info.get(currentPlayIndex).setScores(grades);
                // The overall line score is taken from the SDK, not computed from the word scores.
                sum = line.getDouble("score");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            info.get(currentPlayIndex).setScore(sum);
            // Links the line to its recording so the result screen can play it back.
            info.get(currentPlayIndex).setLocalAudio(audioFile.getAbsolutePath());
            // Closing and clearing the stream lets the next take open a new stream in onAudioData.
            if (null != audioFileOut) {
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
                    // Skips the next step if the activity was destroyed before this runnable ran.
                    if (mDestroyed) return;
                    startPlayOrRecord();
                }
            });

        }

        @Override
        public void onAudioData(IOralEvalSDK evalSDK, byte[] buffer, int offset, int len) {
            // 保存录音数据到本地文件
            try {
                // Opened on the first chunk of each take. A new FileOutputStream truncates the
                // file, so a repeated sentence overwrites its earlier take.
                if (audioFileOut == null) {
                    audioFileOut = new FileOutputStream(audioFile);
                }
                audioFileOut.write(buffer, offset, len);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(IOralEvalSDK iOralEvalSDK, SDKError sdkError, IOralEvalSDK.OfflineSDKError offlineSDKError) {
            Log.i(TAG, "角色扮演的流程：测评回调onError:error:" + sdkError.toString() + "------offlineSDKPreparationError:");
            // Drops the SDK reference so evalRun stops rescheduling on its next tick.
            stopEvaluation();
            if (null != audioFileOut) {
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
                    // The expiry message needs a non-null category and an expired offline SDK.
                    // Network or server errors, and device errors, get their own messages; any
                    // other category shows no message.
                    if ((sdkError.category != null)
                            && (offlineSDKError == IOralEvalSDK.OfflineSDKError.EXPIR)) {
                        Toast.makeText(EnDialogReadActivity.this, "离线评测SDK过期，请联系技术支持人员，或直接联网评测", Toast.LENGTH_SHORT).show();
                    } else if (sdkError.category == SDKError.Category.Network
                            || sdkError.category == SDKError.Category.Server) {
                        Toast.makeText(EnDialogReadActivity.this, "网络异常,请检查网络", Toast.LENGTH_SHORT).show();
                    } else if (sdkError.category == SDKError.Category.Device) {
                        Toast.makeText(EnDialogReadActivity.this, "录音出现问题，请尝试开启录音权限或关闭其他正在占用录音的应用", Toast.LENGTH_SHORT).show();
                    }
                    // Every evaluation error ends the exercise; the learner's progress is not
                    // kept.
                    EnDialogReadActivity.this.finish();
                }
            });
        }

        @Override
        public void onOpusData(IOralEvalSDK iOralEvalSDK, byte[] bytes, int i, int i1) {

        }

        @Override
        public void onStartOralEval() {
        }

        @Override
        public void onAsyncResult(IOralEvalSDK evalSDK, String result) {
        }
    };
    /**
     * Prepares the recording file, starts the SDK with the sentence as the target, and starts the
     * timer that limits the take. Only text is used; the two path parameters are not read here.
     */
    public void evaluation(String text, String localaudioPath, String mp3_url) {

        File dir = new File(Constants.RECORD_PRACTICE_CACHE_FILE_PATH);
        if (!dir.exists()) {
            try {
                dir.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // One file per module and sentence text under the practice cache directory.
        audioFile = new File(dir, "read_" + moduleId + "_" + text);
        if (!audioFile.exists()) {
            try {
                audioFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final OralEvalSDKFactory.StartConfig config = new OralEvalSDKFactory.StartConfig(text);
        config.setScoreAdjuest(1.8f);
        config.setAppKey("UNISOUND_APP_KEY_PLACEHOLDER");
        // With this setting off, the SDK does not switch to offline scoring when it cannot reach
        // the server.
        config.set_useOfflineWhenFailedToConnectToServer(false);
        config.setMp3Audio(true);

        // 拿到引擎操作对象
        evalSDK = OralEvalSDKFactory.start(this, config, mEvalSDKCallback);
        // Resets the elapsed time so each take gets a full window; the first tick runs after 10
        // ms.
        curRecordTime = 0;
        progressHandler.postDelayed(evalRun, 10);
    }

    /**
     * 录音音量显示
     */
    private Handler progressHandler = new Handler();

    Runnable evalRun = new Runnable() {

        @Override
        public void run() {
            // A null SDK means the take was already stopped (by a tap, an error or destroy), so
            // the ring resets and the timer ends.
            if (null == evalSDK) {
                roundVolume.setProgress(0);
                return;
            }
            // Recording window scales with the reference audio length reported by onSelect.
            // Example: curAudioTime 3000 gives max 6500. Each tick adds 20 and reschedules after
            // 20 ms, so the window ends once curRecordTime reaches 6360 (6500 - 6360 < 150), after
            // 318 ticks.
            int max = (int) Math.round(curAudioTime * 1.5 + 2000.0);
            roundVolume.setMax(max);
            curRecordTime += 20;
            if (max - curRecordTime < 150) {
                curRecordTime = 0;
                roundVolume.setProgress(max);
                // When the window runs out, the overlay is hidden and the SDK is stopped; the
                // sequence moves on when the SDK reports onStop.
                stopCircleAnimation(true);
                stopEvaluation();
            } else {
                roundVolume.setProgress(curRecordTime);
                progressHandler.postDelayed(evalRun, 20);
            }
        }
    };
    private IOralEvalSDK evalSDK;
    private FileOutputStream audioFileOut;
    private boolean mDestroyed;

    /**
     * 预加载动画
     */
    public void startCircleAnimation() {
        // Shows the overlay whose tap handler ends the current take early.
        rlEvaluation.setVisibility(View.VISIBLE);
        circleAnim.setVisibility(View.VISIBLE);
        circleAnim.startAnimation(circleAnimation);
        Log.i(TAG, "排序：----声音");

    }

    /**
     * 停止预加载动画
     *
     * @param status true代表清除动画效果，否则为false
     */
    public void stopCircleAnimation(boolean status) {
        rlEvaluation.setVisibility(View.GONE);
        circleAnim.setVisibility(View.GONE);
        // Only a true argument clears the running animation; false just hides the views.
        if (status) {
            circleAnim.clearAnimation();
        }
    }

    /**
     * 停止测评类的实例
     */
    public void stopEvaluation() {
        // Safe to call repeatedly. A null SDK is skipped, exceptions from stop are logged, and the
        // reference is always cleared so evalRun ends.
        try {
            if (evalSDK != null) {
                evalSDK.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            evalSDK = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
