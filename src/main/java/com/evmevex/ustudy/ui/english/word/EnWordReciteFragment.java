/*
 * Runs one word page of the English recite practice: it may play the word's reference clip, may
 * ring a cue, records the child saying the word through the oral evaluation SDK, then shows a
 * grade and reports the best score to EnWordReciteActivity. Control passes through step1 to step5,
 * linked by delayed messages on handler and by one-shot Handlers, and ends in the SDK's onStop
 * callback, where the JSON result is scored. The host activity supplies the word list, book, unit
 * and settings, and decides which page is current; the steps only start when its getCurrentPos()
 * equals pos. It also gets this page's handler through setHandlers, so it can send codes such as
 * 602, 603, 200 or 400. onPageChanged and onDestroy tear the chain down. clickable, lastTime and
 * currTime are shared by the steps, the playRun ticker and the SDK callbacks.
 */
package com.evmevex.ustudy.ui.english.word;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.unisound.edu.oraleval.sdk.sep15.OralEvalSDKFactory;
import com.unisound.edu.oraleval.sdk.sep15.SDKError;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseFragment;
import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.model.english.PracticeWordInfo;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.MyMediaPlayer;
import com.evmevex.ustudy.utils.StringUtil;
import com.evmevex.ustudy.utils.WebpUtils;
import com.evmevex.ustudy.widget.RoundProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Frame for en words reciting practice: the word is covered until it has been said and scored,
 * and the reference clip only gives the recording length.
 */
public class EnWordReciteFragment extends BaseFragment implements View
        .OnClickListener, IOralEvalSDK.ICallback {
    private final String TAG = "EnWordReciteFragment";
    private TextView textProp;
    /**
     * Message codes handled by handleMessage; -1, 200 to 500, 602 and 603 are plain numbers in the
     * switch and must not collide with these.
     */
    private final int START_PLAY_WORDS = 0;
    private final int START_TO_ORALEVAL = 1;
    private final int AUTO_RESTART_ORALEVAL = 3;
    private final int NEXT_MISSION = 4;
    private TextView redo, next;
    private PracticeWordInfo.WordDetail info;
    private Activity activity;
    private SingleAudioPresenter mAudioPlayPresenter;
    private SingleAudioPresenter mAudioDurationPresenter;
    private ImageView image1, image2, image3;
    private ImageView maskLayer;
    private TextView backupMean;
    private ImageView play2Stop, oralEval;
    private Animation myAnimation, mAnimation, circleAnim;
    private RelativeLayout play_pannel, oralEval_pannel;
    private RelativeLayout grade_pannel;
    private ImageView imageBg, imageWord;
    private ImageView gradeStar, rightWrong;
    private TextView gradeText;
    private TextView wordText, wordAccent, wordSense;
    private RoundProgressBar roundProgressBar;
    private RoundProgressBar roundVolume;
    private RoundProgressBar circleShow;
    /**
     * Index of this page's word in the activity's getReciteWords() list, read from the "pos"
     * argument.
     */
    private int pos;
    private int bookId = -1;
    private String unitName;

    private Bitmap bg = null;
    private Bitmap wordBg = null;
    /**
     * Both in milliseconds: lastTime is the reference clip's length and so the recording window;
     * currTime is how far the playRun ticker has counted into it.
     */
    private int lastTime = 0, currTime = 0;
    private boolean isPlay;
    /**
     * Best rounded score so far on this page; starting at -1 means the first parsed result is
     * always reported.
     */
    private int maxScore = -1;
    /**
     * Counts down on every scored attempt, good or bad; a poor attempt looks at it to decide which
     * of image3, image2 or image1 to hide.
     */
    private int times = 3;
    private boolean recite;
    private boolean mIsLast = false;
    /**
     * Set by onPageChanged and onDestroy and cleared in onResume; step4 and its delayed Handler
     * check it so a torn-down page never starts recording.
     */
    private boolean close = false;
    /**
     * auto starts the cycle without a tap; playAudioSrc plays the reference clip before recording.
     * Both are first copied from the activity and can later be changed by messages -1, 602 and
     * 603.
     */
    private boolean auto = true;
    private boolean playAudioSrc = true;
    /**
     * Recording target for the current attempt. onAudioData opens audioFileOut lazily on the first
     * chunk, and onStop closes it and sets it to null.
     */
    private File audioFile;
    private FileOutputStream audioFileOut;
    /*
     * Variables for SEP
     */
    private IOralEvalSDK mOeSdk;
    /**
     * MyHandler holds this fragment only weakly, so a delayed message left pending does not keep a
     * destroyed page alive.
     */
    MyHandler handler = new MyHandler(this);
    /**
     * The ticks run on their own Handler, so the removeMessages calls in the teardown do not touch
     * them. They end by themselves when mOeSdk is null or the window is used up.
     */
    Handler progressHandler = new Handler();
    Runnable playRun = new Runnable() {

        @Override
        public void run() {
            // mOeSdk becomes null when the page is torn down or oralEval is tapped; the next tick
            // then empties the bar and stops ticking.
            if (mOeSdk == null) {
                roundVolume.setProgress(0);
                return;
            }
            // Ticks every 10 ms. With lastTime 1200 the stop branch is taken once currTime passes
            // 1170, that is at 1180, after 118 ticks. Stopping the SDK leads to onStop and the
            // score.
            roundVolume.setMax(lastTime);
            currTime += 10;
            if (lastTime - currTime < 30) { //  ms, allowing normal tolerance
                currTime = 0;
                roundVolume.setProgress(lastTime);
                mOeSdk.stop();
            } else {
                roundVolume.setProgress(currTime);
                progressHandler.postDelayed(playRun, 10);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is already set here because onAttach runs before onCreate.
        myAnimation = AnimationUtils.loadAnimation(activity, R.anim
                .scale_and_rotate_animation);
        mAnimation = AnimationUtils.loadAnimation(activity, R.anim
                .start_to_oraleval);
        circleAnim = AnimationUtils.loadAnimation(activity, R.anim
                .circle_anim);
    }

    /**
     * Reached only through MyHandler. Codes come from this page's own delayed sends and from the
     * activity, which holds this handler after setHandlers.
     */
    public void handleMessage(Message msg) {
        Log.i(TAG, "code = " + msg.what);
        switch (msg.what) {
            // Sent by step1 one second after the page is set up. It carries auto in obj and
            // playAudioSrc as 1 or 0 in arg1, and still checks that the page is current, since the
            // user may have swiped away during the delay.
            case -1:
                auto = (boolean) msg.obj;
                playAudioSrc = msg.arg1 == 1;
                if (auto) {
                    if (((EnWordReciteActivity) activity).getCurrentPos() == pos) {
                        step2ForCheckPlayAudio(1000);
                    }
                } else {
                    clickable = true;
                    Log.i(TAG, "clickable444 = " + clickable);
                }
                break;

            case START_PLAY_WORDS:
                step3ForPlayAudio();
                break;
            case START_TO_ORALEVAL:
                if (((EnWordReciteActivity) activity).goHome != MyMediaPlayer
                        .Home_Key.GO_HOME) {
                    step4ForCheckSoundEffect();
                }
                break;

            // Full stop: both players stop, the pending steps are dropped, a running recording is
            // stopped and its panels are restored, and the button becomes tappable again. mOeSdk
            // is kept, not set to null.
            case 200:
            case 400:
                clickable = true;
                Log.i(TAG, "clickable555 = " + clickable);
                mAudioPlayPresenter.stop();
                mAudioDurationPresenter.stop();
                play2Stop.setBackgroundResource(R.drawable.play_ic_playing);
                roundProgressBar.setProgress(0);
                if (handler.hasMessages(START_PLAY_WORDS)) {
                    handler.removeMessages(START_PLAY_WORDS);
                }
                if (handler.hasMessages(START_TO_ORALEVAL)) {
                    handler.removeMessages(START_TO_ORALEVAL);
                }
                if (handler.hasMessages(AUTO_RESTART_ORALEVAL)) {
                    handler.removeMessages(AUTO_RESTART_ORALEVAL);
                }
                if (mOeSdk != null) {
                    mOeSdk.stop();
                    roundVolume.setProgress(0);
                    play_pannel.setVisibility(View.VISIBLE);
                    oralEval_pannel.setVisibility(View.GONE);
                    circleShow.setVisibility(View.GONE);
                    circleShow.clearAnimation();
                }
                currTime = 0;
                break;

            // Resets only the button and the panels and makes the button tappable again; players
            // and the SDK are left as they are.
            case 300:
            case 500:
                clickable = true;
                Log.i(TAG, "clickable666 = " + clickable);
                play2Stop.setBackgroundResource(R.drawable.play_ic_playing);
                roundProgressBar.setProgress(0);
                roundVolume.setProgress(0);
                play_pannel.setVisibility(View.VISIBLE);
                oralEval_pannel.setVisibility(View.GONE);
                circleShow.setVisibility(View.GONE);
                circleShow.clearAnimation();
                break;

            // Moves the pager on first, then tears this page down so its audio and recording stop.
            case NEXT_MISSION:
                if (activity != null) {
                    ((EnWordReciteActivity) activity).setNextPager(pos);
                    onPageChanged();
                }
                break;
            // The activity sends setting changes to the visible page only.
            case 602:
                // obj must be a Boolean here; the cast fails on anything else.
                auto = (boolean) msg.obj;
                break;
            case 603:
                playAudioSrc = (boolean) msg.obj;
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Arguments must hold "pos", and pos must be a valid index into the activity's word list;
        // getArguments() is not checked for null.
        Bundle bundle = getArguments();
        pos = bundle.getInt("pos");
        // The last word's page labels the forward button "提交" instead of "下一个" in initViews.
        mIsLast = pos == ((EnWordReciteActivity) activity).getReciteWords().size() - 1;
        bookId = ((EnWordReciteActivity) activity).bookId;
        unitName = ((EnWordReciteActivity) activity).unitName;
        info = ((EnWordReciteActivity) activity).getReciteWords().get(pos);
        // These settings must be read before initViews, which uses recite for the mask and the
        // phonetic line.
        recite = ((EnWordReciteActivity) activity).getReciteAttr();
        auto = ((EnWordReciteActivity) activity).getAutoAttr();
        playAudioSrc = ((EnWordReciteActivity) activity)
                        .getPlayAudioSrcAttr();
        View _view = inflater.inflate(R.layout.fragment_en_word_read, container, false);
        initViews(_view);
        // The return value is dropped; the call only starts downloading the clip into the book
        // cache if it is not there yet.
        getAudioPath(info.voiceUrl);
        return _view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "onActivityCreated");
        ((EnWordReciteActivity) activity).setHandlers(handler);
        initAudioPlayPresenter();
        initAudioDurationPresenter();
        step1ForCheckAuto();
    }

    private void initAudioPlayPresenter() {
        mAudioPlayPresenter = new SingleAudioPresenter();
        mAudioPlayPresenter.init(activity);
        mAudioPlayPresenter.setRoundProgressBar(roundProgressBar);
        // Plays the reference clip. onSelect gets the clip length in milliseconds, and once that
        // long has passed, recording is scheduled 650 ms after the panel animation starts.
        mAudioPlayPresenter.addAudioStatusListener(new AudioStatusListener() {
            @Override
            public void onSelect(int position, int length) {
                isPlay = true;
                lastTime = Math.round(length);
                Log.i(TAG, "playSound lastTime = " + lastTime);
                // This Handler acts on any message, so START_PLAY_WORDS sent to it below works
                // only as a one-shot delay, not as a real code.
                Handler hand = new Handler() {
                    public void handleMessage(Message msg) {
                        play2Stop.setBackgroundResource(R
                                .drawable.play_ic_playing);
                        play_pannel.setVisibility(View.INVISIBLE);
                        play_pannel.startAnimation(mAnimation);
                        if (((EnWordReciteActivity) activity).goHome != MyMediaPlayer
                                .Home_Key.GO_HOME) {
                            handler.sendEmptyMessageDelayed
                                    (START_TO_ORALEVAL, 650);
                        }
                    }
                };
                hand.sendEmptyMessageDelayed(START_PLAY_WORDS, length);
            }
        });
    }

    private void initAudioDurationPresenter() {
        mAudioDurationPresenter = new SingleAudioPresenter();
        mAudioDurationPresenter.init(activity);
        // Used when the clip was not just played, in recite mode or with playAudioSrc off. Its
        // onSelect supplies lastTime and starts the playRun ticker that limits the recording.
        mAudioDurationPresenter.addAudioStatusListener(new
                                                               AudioStatusListener() {
                                                                   @Override
                                                                   public
                                                                   void onSelect
                                                                           (int
                                                                                    position,
                                                                            int
                                                                                    length) {
                                                                       lastTime = length;
                                                                       progressHandler.postDelayed
                                                                               (playRun, 10);
                                                                   }

                                                                   @Override
                                                                   public
                                                                   void
                                                                   onCompletion() {
                                                                       isPlay
                                                                               = false;
                                                                       play2Stop.setBackgroundResource
                                                                               (R.drawable.play_ic_playing);
                                                                       Log.d
                                                                               (TAG,
                                                                                       ">>> onComplete");
                                                                   }
                                                               });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Lets the steps run again when the page comes back after being torn down.
        close = false;
    }

    /**
     * Tears down this page's cycle: the players are destroyed, close blocks step4, the pending
     * steps are dropped and the SDK is stopped and set to null. The playRun ticker then ends on
     * its next tick, and the activity stops sending to this pos.
     */
    public void onPageChanged() {
        Log.d(TAG, "onPageChanged");
        mAudioPlayPresenter.destroy();
        mAudioDurationPresenter.destroy();
        close = true;
        if (handler.hasMessages(START_PLAY_WORDS)) {
            handler.removeMessages(START_PLAY_WORDS);
        }
        if (handler.hasMessages(START_TO_ORALEVAL)) {
            handler.removeMessages(START_TO_ORALEVAL);
        }
        if (handler.hasMessages(AUTO_RESTART_ORALEVAL)) {
            handler.removeMessages(AUTO_RESTART_ORALEVAL);
        }
        if (mOeSdk != null) {
            Log.i(TAG, "close _oe");
            mOeSdk.stop();
            mOeSdk = null;
        }
        ((EnWordReciteActivity) activity).removeHandlers(pos);
    }

    /**
     * Same teardown as onPageChanged. It also runs for a page whose onPageChanged has already run,
     * so the presenters must handle destroy being called twice.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mAudioPlayPresenter.destroy();
        mAudioDurationPresenter.destroy();
        close = true;
        if (handler.hasMessages(START_PLAY_WORDS)) {
            handler.removeMessages(START_PLAY_WORDS);
        }
        if (handler.hasMessages(START_TO_ORALEVAL)) {
            handler.removeMessages(START_TO_ORALEVAL);
        }
        if (handler.hasMessages(AUTO_RESTART_ORALEVAL)) {
            handler.removeMessages(AUTO_RESTART_ORALEVAL);
        }
        if (mOeSdk != null) {
            Log.i(TAG, "close _oe");
            mOeSdk.stop();
            mOeSdk = null;
        }
        ((EnWordReciteActivity) activity).removeHandlers(pos);
    }

    /**
     * This gates the play button. It is false while a play or record cycle runs, and true again
     * after onStop, a network or server error, codes 200 to 500, or when auto mode is off.
     */
    private boolean clickable = false;

    /**
     * redo and next are disabled right away, so a double tap cannot start two cycles or send two
     * NEXT_MISSION messages. onStop enables them again after the next score.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.redo:
                redo.setVisibility(View.GONE);
                next.setVisibility(View.GONE);
                redo.setEnabled(false);
                // Starts over from step1, so auto mode plays and records again only while this
                // page is current.
                step1ForCheckAuto();
                break;
            case R.id.nextMission:
                next.setEnabled(false);
                handler.sendEmptyMessageDelayed(NEXT_MISSION, 1000);
                break;
            case R.id.play2Stop:
                Log.i(TAG, "clickable = " + clickable);
                if (!clickable) {
                    return;
                }
                Log.i(TAG, "clickable777 = " + clickable);
                // Uses a 500 ms lead instead of the 1000 ms used by auto mode.
                step2ForCheckPlayAudio(500);
                redo.setVisibility(View.GONE);
                next.setVisibility(View.GONE);
                break;
            // Stops recording early; the SDK still calls onStop with a result for what was said.
            // Setting mOeSdk to null also ends the playRun ticker.
            case R.id.oralEval:
                if (mOeSdk != null) {
                    currTime = 0;
                    mOeSdk.stop();
                    mOeSdk = null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * In auto mode nothing happens yet: the decision is posted as message -1, so it can be checked
     * again a second later. Without auto, it only allows the play button.
     */
    private void step1ForCheckAuto() {
        //  根据pos来判断当前位置，确保只有当前pager播放音频或音效
        if (((EnWordReciteActivity) activity).getCurrentPos() == pos) {
            Log.i(TAG, "jdoe pos = " + pos);
            if (auto) {
                Message msg = new Message();
                msg.obj = auto;
                msg.what = -1;
                msg.arg1 = ((EnWordReciteActivity) activity).getPlayAudioSrcAttr() ? 1 : 0;
                handler.sendMessageDelayed(msg, 1000);
            } else {
                clickable = true;
                Log.i(TAG, "clickable111 = " + clickable);
            }
        }
    }

    /**
     * Two paths. If the clip is to be heard (not reciting and playAudioSrc on), it plays after
     * delay. Otherwise the play panel hides and recording is scheduled 650 ms later, to match the
     * panel animation.
     */
    private void step2ForCheckPlayAudio(long delay) {
        Log.d(TAG, "step2ForCheckPlayAudioclickable = false");
        clickable = false;
        Log.i(TAG, "clickable222 = " + clickable);
        if (!recite && playAudioSrc) {
            play2Stop.startAnimation(myAnimation);
            play2Stop.setBackgroundResource(R.drawable.stop);
            handler.sendEmptyMessageDelayed(START_PLAY_WORDS, delay);
        } else {
            play2Stop.setBackgroundResource(R.drawable.play_ic_playing);
            play_pannel.setVisibility(View.INVISIBLE);
            play_pannel.startAnimation(mAnimation);
            if (mAudioPlayPresenter != null && ((EnWordReciteActivity) activity)
                    .goHome != MyMediaPlayer.Home_Key.GO_HOME) {
                handler.sendEmptyMessageDelayed(START_TO_ORALEVAL, 650);
            }
        }
    }

    /**
     * Plays from the cached file when it exists, otherwise from the url while a download fills the
     * cache.
     */
    private void step3ForPlayAudio() {
        mAudioPlayPresenter.setMp3Path(getAudioPath(info.voiceUrl));
        mAudioPlayPresenter.start();
    }

    /**
     * The cue goes through the activity's sound pool at full volume, played once, when sound
     * effects are on. Recording starts 500 ms later, after the cue.
     */
    private void step4ForCheckSoundEffect() {
        if (activity == null || close || ((EnWordReciteActivity) activity).goHome
                == MyMediaPlayer.Home_Key.GO_HOME) {
            return;
        } else {
            Log.i(TAG, "start2OralEvalSound");
            if (((EnWordReciteActivity) this.activity).isSoundEffect()) {
                ((EnWordReciteActivity) activity).dingPool.play(((EnWordReciteActivity) activity)
                        .dingSrcId, 1, 1, 0, 0, 1);
            }
            Handler hand = new Handler() {
                public void handleMessage(Message msg) {
                    if (close) {
                        return;
                    }
                    // Each word overwrites one file, since the stream is opened without append.
                    // The word "apple" records to RECORD_PRACTICE_CACHE_FILE_PATH + "read_apple".
                    File exist = new File(Constants.RECORD_PRACTICE_CACHE_FILE_PATH);
                    if (!exist.exists()) {
                        try {
                            exist.mkdirs();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    audioFile = new File(exist, "read_" + info.text);
                    if (!audioFile.exists()) {
                        try {
                            audioFile.createNewFile();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    step5ForStartEval();
                }
            };
            hand.sendEmptyMessageDelayed(START_PLAY_WORDS, 500);
        }
    }

    /**
     * Starts a session of the oral evaluation SDK for info.text. The SDK's callbacks on this
     * fragment then carry the audio (onAudioData), errors (onError) and the result (onStop).
     */
    private void step5ForStartEval() {
        try {
            if (((EnWordReciteActivity) activity).goHome == MyMediaPlayer
                    .Home_Key.GO_HOME) {
                return;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            return;
        }
        try {
            OralEvalSDKFactory.StartConfig m = new OralEvalSDKFactory.StartConfig(info.text);
            // 识别分数= 服务器识别分数 * scoreAdjuest
            m.setScoreAdjuest(1.8f);
            // 设置您申请的key
            m.setAppKey("YOUR_APP_KEY");
            // 连不上服务器时不使用离线测评
            m.set_useOfflineWhenFailedToConnectToServer(false);

            m.setMp3Audio(true);
            if (activity == null) {
                return;
            }
            mOeSdk = OralEvalSDKFactory.start(activity, m, this);

            oralEval_pannel.setVisibility(View.VISIBLE);
            circleShow.setVisibility(View.VISIBLE);
            circleShow.startAnimation(circleAnim);
            // lastTime is already known when the clip was just played. Otherwise the duration
            // presenter is given the clip so that its onSelect can supply lastTime and start the
            // ticker.
            if (lastTime > 0 && playAudioSrc && !recite) {
                progressHandler.postDelayed(playRun, 10);
            } else {
                mAudioDurationPresenter.setMp3Path(getAudioPath(info
                        .voiceUrl));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e(TAG, "activity is null");
        }
    }

    private void initViews(View view) {
        image1 = (ImageView) view.findViewById(R.id.image1);
        image2 = (ImageView) view.findViewById(R.id.image2);
        image3 = (ImageView) view.findViewById(R.id.image3);
        maskLayer = (ImageView) view.findViewById(R.id.maskLayer);
        backupMean = (TextView) view.findViewById(R.id.backupMean);
        // 背诵时先遮住单词，评分后再显示
        if (recite) {
            maskLayer.setVisibility(View.VISIBLE);
        }

        imageBg = (ImageView) view.findViewById(R.id.image_bottom);
        imageWord = (ImageView) view.findViewById(R.id.word_image);
        play2Stop = (ImageView) view.findViewById(R.id.play2Stop);
        play2Stop.setOnClickListener(this);

        oralEval = (ImageView) view.findViewById(R.id.oralEval);
        oralEval.setOnClickListener(this);

        play_pannel = (RelativeLayout) view.findViewById(R.id.play_pannel);
        oralEval_pannel = (RelativeLayout) view.findViewById(R.id
                .oralEval_pannel);

        imageWord = (ImageView) view.findViewById(R.id.word_image);
        grade_pannel = (RelativeLayout) view.findViewById(R.id.grade_pannel);
        rightWrong = (ImageView) view.findViewById(R.id.right_wrong);
        gradeStar = (ImageView) view.findViewById(R.id.grade_star);
        gradeText = (TextView) view.findViewById(R.id.grade_text);
        wordText = (TextView) view.findViewById(R.id.word_text);
        wordAccent = (TextView) view.findViewById(R.id.word_accent);
        textProp = (TextView) view.findViewById(R.id.word_prop);
        wordSense = (TextView) view.findViewById(R.id.word_sense);
        roundProgressBar = (RoundProgressBar) view.findViewById(R.id
                .roundProgressBar);
        roundVolume = (RoundProgressBar) view.findViewById(R.id
                .roundVolume);
        circleShow = (RoundProgressBar) view.findViewById(R.id.circle_anim);
        redo = (TextView) view.findViewById(R.id.redo);
        next = (TextView) view.findViewById(R.id.nextMission);

        if (mIsLast) {
            next.setText("提交");
        } else {
            next.setText("下一个");
        }

        redo.setOnClickListener(this);
        next.setOnClickListener(this);
        setBg(info.pictureUrl);

        setWordBg(info.pictureUrl);
        wordText.setText(info.text);
        wordSense = (TextView) view.findViewById(R.id.word_sense);
        textProp.setVisibility(View.GONE);
        if (!StringUtil.isEmpty(info.characteristic)) {
            // With '|' present, characteristic and mean both split into parts and must each have
            // at least two, since only parts 0 and 1 are used. The text becomes two lines, each a
            // part of speech followed by its meaning: "n.|v." with "书|预订" gives "n.书" and "v.预订".
            if (info.characteristic.contains("|")) {
                String s1[] = info.mean.trim().split("\\|");
                String s2[] = info.characteristic.trim().split("\\|");
                String word = s2[0] + s1[0] + "\n" + s2[1] + s1[1];
                SpannableString sp = new SpannableString(word);
                sp.setSpan(new StyleSpan(Typeface.ITALIC), 0, s2[0].length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new StyleSpan(Typeface.NORMAL), s2[0].length(),
                        (s2[0] + s1[0]).length(), Spannable
                                .SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new StyleSpan(Typeface.ITALIC), (s2[0] + s1[0])
                                .length(),
                        (s2[0] + s1[0] + "\n" + s2[1]).length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new StyleSpan(Typeface.NORMAL), (s2[0] + s1[0] +
                                "\n" + s2[1]).length() + 1,
                        (s2[0] + s1[0] + "\n" + s2[1] + s1[1]).length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                wordSense.setText(sp);
            } else {
                // The offsets fit a mean that starts with one character followed by "pl.", such as
                // "(pl. ...)". That makes the "pl." italic. They are measured on the trimmed
                // texts.
                String ch = info.characteristic.trim();
                String mn = info.mean.trim();
                if (info.mean.contains("pl.")) {
                    SpannableString sp = new SpannableString
                            (ch + mn);
                    sp.setSpan(new StyleSpan(Typeface.ITALIC), 0, ch
                                    .length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sp.setSpan(new StyleSpan(Typeface.NORMAL), ch
                                    .length(),
                            ch.length() + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sp.setSpan(new StyleSpan(Typeface.ITALIC), ch
                                    .length() + 1,
                            ch.length() + 4,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sp.setSpan(new StyleSpan(Typeface.NORMAL), ch
                                    .length() + 4,
                            ch.length() + mn.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    wordSense.setText(sp);
                } else {
                    // A part of speech with its meaning, such as "adj." and "快乐的", shows "adj.快乐的"
                    // with only "adj." in italic.
                    SpannableString sp = new SpannableString
                            (ch + mn);
                    sp.setSpan(new StyleSpan(Typeface.ITALIC), 0, ch
                                    .length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sp.setSpan(new StyleSpan(Typeface.NORMAL), ch
                                    .length(),
                            ch.length() + mn.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    wordSense.setText(sp);
                }
            }
        } else {
            wordSense.setText(info.mean);
        }

        // The phonetic line is hidden while reciting, so it cannot give the covered word away;
        // "ˈæpl" shows as "[ˈæpl]".
        if (!(info.phoneticSymbol == null) && !info.phoneticSymbol.equals
                ("") && !recite) {
            wordAccent.setText("[" + info.phoneticSymbol + "]");
            wordAccent.setVisibility(View.VISIBLE);
        } else {
            wordAccent.setVisibility(View.GONE);
        }
    }


    /**
     * A null or empty url is ignored. A blurred "_fuzzy.webp" copy next to the cached image is
     * used. Below API 19 it is decoded with WebpUtils, and readBitMap is used only when the file
     * cannot be opened.
     */
    private void setBg(String url) {
        if (TextUtils.isEmpty(url) || url.equals(""))
            return;
        String localUri = translateUrl2NativeUri(url);
        // A cached "x/apple.webp" becomes ROOT_FILE_PATH + bookId + "/" + unitName +
        // "/apple_fuzzy.webp".
        localUri = localUri.replace(".webp", "_fuzzy.webp");
        File f = new File(localUri);
        if (!f.exists()) {
            Log.i(TAG, "file not exists uri = " + localUri);
        } else {
            if (CommonTools.getAndroidSDKVersion() >= 19) {
                CommonTools.loadLocalImageBackground(getActivity(), localUri,
                        imageBg);
            } else {
                try {
                    bg = WebpUtils.webpToBitmap(localUri,
                            WebpUtils.streamToBytes(new FileInputStream
                                    (localUri)));
                } catch (FileNotFoundException e) {
                    bg = CommonTools.readBitMap(activity, localUri);
                }
                if (bg == null) {  // Anti NPE
                    return;
                }
                imageBg.setBackgroundDrawable(new BitmapDrawable(bg));
            }
        }
    }

    /**
     * Loads the "_circle.webp" variant of the picture from the network; the result only tells
     * whether a url was given.
     */
    private boolean setWordBg(String url) {
        boolean has = false;
        if (!TextUtils.isEmpty(url) && !url.equals("")) {
            url = url.replace(".webp", "_circle" + ".webp");
            CommonTools.loadImageFromNet(url, imageWord);
            has = true;
        }
        return has;
    }

    /**
     * A missing file starts a download into the same local path, so the next call for the same
     * clip finds it in the cache.
     */
    private String getAudioPath(String url) {
        String localUri = translateUrl2NativeUri(url);
        if (new File(localUri).exists()) {
            return localUri;
        } else {
            CommonTools.downloadSaveAudio(activity, url, localUri, bookId,
                    unitName);
            return url;
        }
    }

    /**
     * Keeps only the last '/' segment. With bookId 12 and unitName "Unit 1", "a/b/cat.mp3" maps to
     * ROOT_FILE_PATH + "12/Unit 1/cat.mp3".
     */
    private String translateUrl2NativeUri(String url) {
        String fileName;
        String[] names = url.split("/");
        fileName = names[names.length - 1];
        return Constants.ROOT_FILE_PATH + bookId + "/" + unitName + "/" +
                fileName;
    }

    @Override
    public void onOpusData(IOralEvalSDK oe, byte[] data, int offset, int len) {

    }

    @Override
    public void onStart(IOralEvalSDK oe, int interval) {
        Log.i(TAG, "onStart()");
    }

    @Override
    public void onStartOralEval() {

    }

    /**
     * The SDK may call back off the UI thread, so the views are touched only inside runOnUiThread.
     * A network or server error lets the child try again, a device (microphone) error ends the
     * activity, and other categories change nothing on screen.
     */
    @Override
    public void onError(IOralEvalSDK oe, final SDKError err, final IOralEvalSDK.OfflineSDKError ofe) {
        Log.i(TAG, "err = " + err);
        Log.i(TAG, "ofe = " + ofe);
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (err.category == SDKError.Category.Network
                            || err
                            .category == SDKError.Category.Server) {
                        Toast.makeText(activity,
                                "网络异常,请检查网络", Toast
                                        .LENGTH_SHORT)
                                .show();
                        clickable = true;
                        play_pannel.setVisibility(View.VISIBLE);
                        oralEval_pannel.setVisibility(View.GONE);
                        circleShow.setVisibility(View.GONE);
                        circleShow.clearAnimation();
                    } else if (err.category == SDKError.Category.Device) {
                        Toast.makeText(activity, "录音出现问题，请尝试开启" +
                                        "录音权限或关闭其他正在占用录音的应用", Toast
                                .LENGTH_SHORT)
                                .show();
                        activity.finish();
                    }
                }
            });
        }
    }

    @Override
    public void onStop(IOralEvalSDK oe, final String OralEvalResult, boolean offline, final String
            audiourl, IOralEvalSDK.EndReason reason) {
        /*
         * 收到这个方法后，可以完成显示分数操作
         */
        Log.i(TAG, "onStop(), offline=" + offline + ", url = " + audiourl);
        Log.i(TAG, "result = " + OralEvalResult);
        // Closing and clearing the stream here makes the next attempt open a new one, which
        // overwrites the file instead of appending to it.
        if (audioFileOut != null) {
            try {
                audioFileOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            audioFileOut = null;
        }
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    JSONObject js;
                    // A result without "lines", "score" or "end" throws JSONException, and the
                    // catch restores the panels and clickable.
                    try {
                        js = new JSONObject(OralEvalResult);
                        JSONArray lines;
                        lines = js.getJSONArray("lines");
                        // Only the first entry of "lines" counts. Its "end" is in seconds and
                        // becomes the stored duration.
                        JSONObject d = lines.getJSONObject(0);
                        double score = d.getDouble("score");
                        Log.i(TAG, "score = " + score);

                        double end = d.getDouble("end");

                        // end 65.4 rounds to 65, which is 65000 ms and "00:01:05" in UTC (UTC so
                        // the local time zone adds no offset). The last five characters, with ':'
                        // swapped, give "01-05".
                        long time1 = Math.round(end) * 1000;
                        SimpleDateFormat sdf = new SimpleDateFormat
                                ("HH:mm:ss");
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String endStr = sdf.format(time1);
                        // The activity gets a score and the duration is stored only when this
                        // attempt beats the page's best, so a worse retry never lowers the score.
                        if (maxScore < Math.round((float) score)) {
                            maxScore = Math.round((float) score);
                            ((EnWordReciteActivity) activity).setScore
                                    (maxScore, pos);
                            String d_Time = endStr.substring(endStr.length() -
                                    5, endStr.length()).replace(":", "-");
                            info.setDuration(d_Time);
                        }

                        times--;
                        maskLayer.setVisibility(View.GONE);
                        clickable = true;
                        Log.i(TAG, "clickable333 = " + clickable);

                        // A score above 80 moves to the next word on its own after one second.
                        // Exactly 80 falls to "Good" and exactly 70 to "Try again", and both of
                        // those leave the choice to redo or next.
                        if (score > 80.00) {
                            gradeText.setText("Perfect");
                            gradeStar.setImageResource(R.drawable.star3);
                            gradeStar.setVisibility(View.VISIBLE);
                            rightWrong.setImageResource(R.drawable.result_right);
                            grade_pannel.setBackgroundResource(R.drawable
                                    .right_green);
                            grade_pannel.setVisibility(View.VISIBLE);
                            handler.sendEmptyMessageDelayed(NEXT_MISSION,
                                    1000);
                        } else if (score > 70.00) {
                            gradeText.setText("Good");
                            gradeStar.setImageResource(R.drawable.star2);
                            gradeStar.setVisibility(View.VISIBLE);
                            rightWrong.setImageResource(R.drawable.result_right);
                            grade_pannel.setBackgroundResource(R.drawable
                                    .right_green);
                            grade_pannel.setVisibility(View.VISIBLE);
                            redo.setVisibility(View.VISIBLE);
                            next.setVisibility(View.VISIBLE);
                            redo.setEnabled(true);
                            next.setEnabled(true);
                        } else {
                            redo.setVisibility(View.VISIBLE);
                            next.setVisibility(View.VISIBLE);
                            redo.setEnabled(true);
                            next.setEnabled(true);
                            gradeText.setText("Try again");
                            if (score > 50.0) {
                                gradeStar.setImageResource(R
                                        .drawable.star1);
                                gradeStar.setVisibility(View.VISIBLE);
                            } else {
                                gradeStar.setImageResource(R
                                        .drawable.star0);
                                gradeStar.setVisibility(View
                                        .VISIBLE);
                            }
                            rightWrong.setImageResource(R
                                    .drawable.result_wrong);
                            grade_pannel.setBackgroundResource(R
                                    .drawable.wrong_red);
                            grade_pannel.setVisibility(View
                                    .VISIBLE);
                            try {
                                // times has already been reduced, so a poor first attempt sees 2
                                // and hides image3. A poor attempt on the third try or later hides
                                // image1.
                                if (times == 2) {
                                    image3.setVisibility(View
                                            .GONE);
                                    Toast.makeText(activity,
                                            "再来一次！", Toast.LENGTH_SHORT).show();
                                } else if (times == 1) {
                                    image2.setVisibility(View.GONE);
                                    Toast.makeText(activity,
                                            "读大声点吧！", Toast.LENGTH_SHORT).show();
                                } else {
                                    image1.setVisibility(View.GONE);
                                }
                            } catch (NullPointerException e) {
                                Log.i(TAG, "null error");
                                e.printStackTrace();
                            }
                        }

                        roundVolume.setProgress(0);
                        play_pannel.setVisibility(View.VISIBLE);
                        oralEval_pannel.setVisibility(View.GONE);
                        circleShow.setVisibility(View.GONE);
                        circleShow.clearAnimation();

                        try {
                            if (((EnWordReciteActivity) activity).goHome ==
                                    MyMediaPlayer.Home_Key.GO_HOME) {
                                return;
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        clickable = true;
                        roundVolume.setProgress(0);
                        play_pannel.setVisibility(View.VISIBLE);
                        oralEval_pannel.setVisibility(View.GONE);
                        circleShow.setVisibility(View.GONE);
                        circleShow.clearAnimation();
                    }

                }
            });
        }
    }

    @Override
    public void onVolume(IOralEvalSDK oe, int db) {
        Log.i(TAG, "Volume:" + db);
    }

    /**
     * Raw audio chunks from the SDK are appended to audioFile during one session; the file is
     * created in step4 before the session starts.
     */
    @Override
    public void onAudioData(IOralEvalSDK oe, byte[] data, int offset,
                            int len) {
        Log.i(TAG, "got " + len);
        try {
            if (audioFileOut == null) {
                audioFileOut = new FileOutputStream(audioFile);
            }
            audioFileOut.write(data, offset, len);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAsyncResult(IOralEvalSDK oe, String result) {

    }

    @Override
    public void onCancel() {

    }

    /**
     * Handler that forwards messages to the fragment through a weak reference.
     */
    private static class MyHandler extends Handler {
        private WeakReference<EnWordReciteFragment> fragmentWeakReference;

        public MyHandler(EnWordReciteFragment fragment) {
            fragmentWeakReference = new WeakReference<EnWordReciteFragment>
                    (fragment);
        }

        /**
         * Drops the message when the fragment has already been collected; otherwise the fragment's
         * own handleMessage runs it on this Handler's thread.
         */
        @Override
        public void handleMessage(Message msg) {
            EnWordReciteFragment m = fragmentWeakReference.get();
            if (m == null)
                return;
            m.handleMessage(msg);
        }
    }

}
