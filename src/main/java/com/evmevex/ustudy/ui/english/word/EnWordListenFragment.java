/*
 * Shows one vocabulary item inside the pager of EnWordListenActivity and plays it aloud. The word,
 * phonetic symbol, styled meaning and two images come from the activity's word list at this page's
 * index. Playback runs as a chain: playWordAudioWithAnimation animates the play button and then
 * the word presenter plays the word. The word's completion posts START_READ_WORD, which, for a
 * single word with letter linking on, plays one clip per letter, replays the word once and
 * finishes in onPlayOver. The listeners, click handler and message handler share the flags isPlay,
 * isPlayFirst, clickable, mPos and auto, and the activity also posts codes to the handler it
 * receives in onActivityCreated.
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
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseFragment;
import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.global.audio.AudioPlayMode;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.model.english.PracticeWordInfo;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.StringUtil;
import com.evmevex.ustudy.utils.WebpUtils;
import com.evmevex.ustudy.widget.RoundProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;

/**
 * The host must be an EnWordListenActivity: attach, view creation, clicks and message handling all
 * cast activity to it and read its fields or call its methods.
 */
public class EnWordListenFragment extends BaseFragment implements View.OnClickListener {
    private final String TAG = EnWordListenFragment.class.getSimpleName();
    /**
     * Posted after each word or letter clip to advance the spell-then-replay chain in
     * handleMessages.
     */
    private final int START_READ_WORD = 0;
    /**
     * Starts the animated playback; setUserVisibleHint and the auto branch of code -1 post it with
     * a 1000 ms delay.
     */
    private final int PLAY_WORD = 3;
    private ImageView play2Stop;
    private ImageView imageBottom;
    Animation myAnimation;
    private ImageView imageWord;
    private Bitmap bg = null;
    private Bitmap wordBg = null;
    private Activity activity;
    private TextView backupMean;
    private TextView wordText;
    /**
     * Index of this page in the activity's word list, read from the arguments in onCreateView; it
     * stays -1 until then, and setBtnRes compares it with mission.
     */
    private int pos = -1;
    private TextView wordAccent;
    private TextView wordSense;
    private TextView wordProp;
    private PracticeWordInfo.WordDetail wordInfo;
    private TextView nextMission;
    private TextView perMission;
    private String unitName;
    private int bookId = -1;
    private RoundProgressBar roundProgressBar;
    private SingleAudioPresenter mWordAudioPresenter;
    /**
     * True from a presenter's onSelect until its onStop or onCompletion; the play button ignores
     * taps while it is set, and the navigation buttons stop the word audio only when it is set.
     */
    private boolean isPlay;
    /**
     * Set before the first word playback so its completion starts the letter spelling; cleared
     * before the replay so the second completion ends in onPlayOver.
     */
    private boolean isPlayFirst = true;
    /**
     * Set in onCreateView when the text holds a space, apostrophe or hyphen; phrases skip the
     * letter spelling.
     */
    private boolean isPhrase = false;
    private String mWord;
    /**
     * mWord and mIndex are written by setWordEffects and read by the letter presenter's onSelect
     * to build and highlight the spelled text.
     */
    private int mIndex;
    private SingleAudioPresenter mLetterAudioPresenter;
    /**
     * Enables the letter-by-letter spelling; the activity seeds it and can change it through codes
     * -1 and 601.
     */
    private boolean linkLetter = false;
    /**
     * Gates the play button: a tap proceeds only when this is true and clears it at once, so
     * repeated taps start one playback. Stop callbacks, onPlayOver and several message codes set
     * it back.
     */
    private boolean clickable = false;
    /**
     * When true the page plays by itself once visible and keeps the navigation buttons hidden;
     * when false they are shown and playback waits for a tap.
     */
    private boolean auto = true;
    /**
     * Handler shared with the activity; the static subclass holds the fragment only weakly, so
     * delayed messages do not keep a discarded page alive.
     */
    private MyHandler handler = new MyHandler(this);
    private static class MyHandler extends Handler {
        private final WeakReference<EnWordListenFragment> fragmentWeakReference;
        public MyHandler(EnWordListenFragment fragment){
            fragmentWeakReference = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            EnWordListenFragment enWordListenFragment = fragmentWeakReference.get();
            // The fragment may already be collected when a delayed message arrives; such messages
            // are dropped.
            if(enWordListenFragment==null){
                return;
            }
            enWordListenFragment.handleMessages(msg);
        }
    }
    /**
     * Cursor into the letters being spelled; the word presenter's onSelect resets it to 0 and each
     * letter's onSelect advances it by one.
     */
    private int mPos = 0;
    /**
     * Total number of items, copied from the activity in onAttach; setBtnRes treats pos == mission
     * - 1 as the last page.
     */
    private int mission = 0;

    /**
     * Handles the chain codes START_READ_WORD and PLAY_WORD and the codes the activity posts
     * through setHandlers. Code -1 needs a Boolean in obj, and arg1 == 1 turns letter linking on.
     */
    private void handleMessages(Message msg) {
        Log.i(TAG, "msg code = " + msg.what);
        switch (msg.what) {
            case -1:
                auto = (boolean) msg.obj;
                linkLetter = (msg.arg1 == 1);
                // In auto mode the buttons are hidden and playback is scheduled in 1 s; otherwise
                // the buttons are refreshed and the play button unlocked for a manual start.
                if (auto) {
                    nextMission.setVisibility(View.GONE);
                    perMission.setVisibility(View.GONE);
                    Log.d(TAG, "AUTO_PLAY_MISSION auto nextMission GONE" + "perMission GONE");
                    if (activity != null) {
                        Log.i(TAG, "handler pos = " + pos);
                        handler.sendEmptyMessageDelayed(PLAY_WORD, 1000);
                    }
                }
                else {
                    setBtnRes();
                    play2Stop.setEnabled(true);
                    clickable = true;
                }
                break;
            case 500:
                play2Stop.setEnabled(true);
                clickable = true;
                wordText.setText(wordInfo.text);
                break;
            case START_READ_WORD:
                // Spell the word letter by letter first, then play the whole word
                if(isPlayFirst && !isPhrase && linkLetter) {
                    // Only letters are spelled, so a word like "Mr." is spelled as "Mr" with two
                    // letter clips. This local copy shadows the field, which setWordEffects fills.
                    String mWord = wordInfo.text.replaceAll("[^a-zA-Z]", "");
                    // For "cat", mPos runs 0, 1 and 2 through three letter clips; at 3 the else
                    // branch replays the whole word.
                    if (mPos < mWord.length()) {
                        Log.i(TAG, "ytang mPos = " + mPos);
                        isPlay = false;
                        setWordEffects(mWord, mPos);
                        return;
                    } else {
                        // The letter presenter is stopped before the word presenter restarts, so
                        // the two do not overlap.
                        mLetterAudioPresenter.stop();
                        if (mWordAudioPresenter != null) {
                            isPlayFirst = false;
                            mWordAudioPresenter.setMp3Path(getAudioPath(wordInfo.voiceUrl));
                            mWordAudioPresenter.start();
                        }
                    }
                } else {
                    // Phrases, disabled linking and the completion of the replay all end here.
                    onPlayOver();
                }
                break;
            case PLAY_WORD:
                playWordAudioWithAnimation();
                break;
            // Cancels the button animation and any pending chain steps before stopping both
            // presenters, so no queued message restarts playback.
            case 200:
            case 400:
                if (myAnimation != null) {
                    myAnimation.cancel();
                }
                if (handler.hasMessages(START_READ_WORD)) {
                    handler.removeMessages(START_READ_WORD);
                }
                if (handler.hasMessages(PLAY_WORD)) {
                    handler.removeMessages(PLAY_WORD);
                }
                mWordAudioPresenter.stop();
                mLetterAudioPresenter.stop();
                break;
            case 601:
                // Only updates the flag; it takes effect at the next START_READ_WORD check.
                linkLetter = ((boolean) msg.obj);
                break;
            case 300:
                play2Stop.setEnabled(true);
                clickable = true;
                wordText.setText(wordInfo.text);
                break;
            default:
                break;
        }
    }

    /**
     * Resets the play icon and unlocks the play button, then shows the navigation buttons for this
     * page's position.
     */
    private void onPlayOver() {
        play2Stop.setBackgroundResource(R.drawable.play_ic_playing);
        play2Stop.setEnabled(true);
        Log.i(TAG, "pos=" + pos + " mission=" + mission);
        setBtnRes();
        clickable = true;
    }

    /**
     * With mission 5, pos 4 takes the last branch and pos 0 the first; pos 0 gets a gray, disabled
     * previous button and keeps the layout's next label. With mission 1, pos 0 matches the last
     * branch first, so previous stays enabled.
     */
    private void setBtnRes() {
        nextMission.setVisibility(View.VISIBLE);
        perMission.setVisibility(View.VISIBLE);
        if (pos == (mission - 1)) {
            nextMission.setText("提交");
            perMission.setTextColor(0xFF20A6FE);
            perMission.setBackgroundResource(R.drawable.section_bg);
            perMission.setEnabled(true);
            Log.d(TAG, "onPlayOver last nextMission VISIBLE" + "perMission VISIBLE");
        } else if (pos == 0) {
            perMission.setTextColor(0xFFD4D4D4);
            perMission.setBackgroundResource(R.drawable.bg_btn_gray_corner);
            perMission.setEnabled(false);
            Log.d(TAG, "onPlayOver first nextMission VISIBLE" + "perMission VISIBLE");
        } else {
            nextMission.setText("下一个");
            perMission.setTextColor(0xFF20A6FE);
            perMission.setBackgroundResource(R.drawable.section_bg);
            perMission.setEnabled(true);
            Log.d(TAG, "onPlayOver middle nextMission VISIBLE" + "perMission VISIBLE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_en_word_exercise, container, false);
        // The arguments must carry "pos", and onAttach must already have stored activity, because
        // every following read casts it.
        pos = getArguments().getInt("pos");
        Log.i(TAG, "onCreateView pos = " + pos);
        bookId = ((EnWordListenActivity) activity).bookId;
        unitName = ((EnWordListenActivity) activity).unitName;
        // pos must be a valid index into the activity's detail list, or get throws.
        wordInfo = ((EnWordListenActivity) activity).wordInfo.data.detailModels.get(pos);
        auto = ((EnWordListenActivity) activity).getAutoAttr();
        linkLetter = ((EnWordListenActivity) activity).getLinkLetterAttr();
        if (wordInfo.text.contains(" ") || wordInfo.text.contains("'") || wordInfo.text.contains("-")) {
            isPhrase = true;
        } else {
            isPhrase = false;
        }
        initViews(view);
        // The returned path is discarded; the call only starts a download into the local cache
        // when the audio file is missing, so a later playback can find it.
        getAudioPath(wordInfo.voiceUrl);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // The presenters are built here, after initViews, because the word presenter needs the
        // roundProgressBar that initViews finds.
        initWordAudioPresenter();
        initLetterAudioPresenter();
        ((EnWordListenActivity) activity).setHandlers(handler);
        int p = ((EnWordListenActivity) activity).getCurrentPos();
        Log.i(TAG, "onActivityCreated getCurrentPos()= " + p);
        Log.i(TAG, "onActivityCreated pos = " + pos);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, auto mode schedules playback in 1 s; manual mode
        // only unlocks the play button.
        if (getUserVisibleHint()) {
            if (auto) {
                handler.sendEmptyMessageDelayed(PLAY_WORD, 1000);
            } else {
                clickable = true;
            }
        }
    }

    private void initWordAudioPresenter() {
        mWordAudioPresenter = new SingleAudioPresenter();
        mWordAudioPresenter.init(getActivity());
        mWordAudioPresenter.setRoundProgressBar(roundProgressBar);
        mWordAudioPresenter.addAudioStatusListener(new AudioStatusListener() {
            @Override
            public void onSelect(int position, int duration) {
                isPlay = true;
                // Restarting the word resets the letter cursor, so spelling after the first
                // playback begins at the first letter.
                mPos = 0;
                play2Stop.setBackgroundResource(R.drawable.stop);
            }

            @Override
            public void onStop() {
                play2Stop.setEnabled(true);
                isPlay = false;
                clickable = true;
                play2Stop.setBackgroundResource(R.drawable.play_ic_playing);
            }

            @Override
            public void onCompletion() {
                isPlay = false;
                // The word's completion moves the chain on; handleMessages chooses between
                // spelling, replay and finishing.
                handler.sendEmptyMessage(START_READ_WORD);
            }

        });
    }

    private void initLetterAudioPresenter() {
        mLetterAudioPresenter = new SingleAudioPresenter();
        // Letter clips are addressed by a bare file name such as "c.mp3" in this play mode, unlike
        // the word presenter, which gets local paths or URLs.
        mLetterAudioPresenter.init(getActivity(), AudioPlayMode.SINGLE_ASSERT);
        mLetterAudioPresenter.addAudioStatusListener(new AudioStatusListener() {
            @Override
            public void onSelect(int position, int duration) {
                isPlay = true;
                String newStr="";
                // Builds the letters joined by " - ": for mWord "cat" and mIndex 1 the text is "c
                // - a - t", and the 50 dp span covers offsets 4 to 5, the "a".
                int length = mWord.length();
                for(int i=0;i<length;i++){
                    newStr = newStr + mWord.charAt(i);
                    if(i!=length-1){
                        newStr = newStr + " - ";
                    }
                }
                // Each letter takes 4 characters ("x - "), so the current letter sits at mIndex * 4
                Spannable word = new SpannableString(newStr);
                word.setSpan(new AbsoluteSizeSpan(CommonTools.dip2px(activity, 50)), mIndex * 4, mIndex * 4 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                wordText.setText(word);
                mPos++;
                // The next START_READ_WORD is delayed by the clip's duration, so the following
                // letter starts only when this one has played.
                handler.sendEmptyMessageDelayed(START_READ_WORD, duration);
            }
            @Override
            public void onStop() {
                isPlay = false;
                play2Stop.setEnabled(true);
                wordText.setText(wordInfo.text);
                clickable = true;
                play2Stop.setBackgroundResource(R.drawable.play_ic_playing);
            }

            @Override
            public void onCompletion() {
                isPlay = false;
                // Only resets the ring; the next step was already scheduled from onSelect.
                roundProgressBar.setProgress(0);
            }

        });
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        activity = context;
        // The host must be an EnWordListenActivity; this cast and the stored activity are needed
        // before onCreateView runs.
        mission = ((EnWordListenActivity) context).mission;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Audio stops when the page leaves the foreground; pending handler messages are kept until
        // onDetach.
        mWordAudioPresenter.stop();
        mLetterAudioPresenter.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The word presenter is destroyed and the letter presenter is only stopped.
        mWordAudioPresenter.destroy();
        mLetterAudioPresenter.stop();
        Log.i(TAG, "onDestroy()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG, "onDetach()");
        // Clears every pending message, so no delayed playback or spelling step runs after the
        // page is detached.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextMission:
                Log.i(TAG, "click next mission");
                // The page locks its play button before moving on; the chain steps are cancelled
                // so no audio starts once the activity changes page.
                clickable = false;
                if (isPlay) {
                    mWordAudioPresenter.stop();
                }
                if (handler.hasMessages(START_READ_WORD)) {
                    handler.removeMessages(START_READ_WORD);
                }
                if (handler.hasMessages(PLAY_WORD)) {
                    handler.removeMessages(PLAY_WORD);
                }
                ((EnWordListenActivity) activity).setNextPager(pos);
                break;
            case R.id.perMission:
                Log.i(TAG, "click per mission");
                if (isPlay) {
                    mWordAudioPresenter.stop();
                }
                if (handler.hasMessages(START_READ_WORD)) {
                    handler.removeMessages(START_READ_WORD);
                }
                if (handler.hasMessages(PLAY_WORD)) {
                    handler.removeMessages(PLAY_WORD);
                }
                ((EnWordListenActivity) activity).setPreviousPager(pos);
                break;
            case R.id.play2Stop:
                Log.i(TAG, "click play");
                // The first tap clears the flag; further taps are ignored until a stop, onPlayOver
                // or a handler code sets it again.
                if (clickable){
                    clickable = false;
                }else {
                    Log.i(TAG, "unclickable!");
                    return;
                }
                // While audio plays the tap only locks the button and does not stop playback.
                if (!isPlay) {
                    playWordAudioWithAnimation();
                }
                break;
        }
    }

    private void initViews(View view) {
        backupMean = (TextView) view.findViewById(R.id.backupMean);
        imageBottom = (ImageView) view.findViewById(R.id.image_bottom);
        imageWord = (ImageView) view.findViewById(R.id.word_image);
        play2Stop = (ImageView) view.findViewById(R.id.play2Stop);
        play2Stop.setOnClickListener(this);
        imageWord = (ImageView) view.findViewById(R.id.word_image);
        nextMission = (TextView) view.findViewById(R.id.nextMission);
        perMission = (TextView) view.findViewById(R.id.perMission);
        // In manual mode the buttons show from the start; in auto mode they stay as in the layout
        // until playback ends or code -1 shows them.
        if (!auto) {
            setBtnRes();
            Log.d(TAG, "initViews nextMission VISIBLE" + "perMission VISIBLE");
        }
        nextMission.setOnClickListener(this);
        perMission.setOnClickListener(this);
        nextMission.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        CommonTools.scaleAnimationShrink(null, v);
                        break;
                    case MotionEvent.ACTION_UP:
                        CommonTools.scaleAnimationEnlarge(null, v);
                        break;
                }
                // Returning false lets the click still reach onClick after the shrink and enlarge
                // animation.
                return false;
            }
        });
        wordText = (TextView) view.findViewById(R.id.word_text);
        wordText.setText(wordInfo.text);
        wordAccent = (TextView) view.findViewById(R.id.word_accent);
        // The phonetic symbol is shown in square brackets, or the view is hidden when it is empty.
        if (StringUtil.isEmpty(wordInfo.phoneticSymbol)) {
            wordAccent.setVisibility(View.GONE);
        } else {
            wordAccent.setText("[" + wordInfo.phoneticSymbol + "]");
            wordAccent.setVisibility(View.VISIBLE);
        }
        wordProp = (TextView) view.findViewById(R.id.word_prop);
        wordSense = (TextView) view.findViewById(R.id.word_sense);
        if (StringUtil.isEmpty(wordInfo.characteristic)) {
            wordSense.setText(wordInfo.mean);
        } else {
            // Both fields must split on "|" into at least two parts, since only parts 0 and 1 are
            // read. For characteristic "n.|v." and mean "walk|to walk", the text is "n.walk\nv.to
            // walk"; offsets 0-2 are italic, 2-6 normal and 6-9 italic (the newline and "v.").
            if (wordInfo.characteristic.contains("|")) {
                String[] means = wordInfo.mean.trim().split("\\|");
                String[] chars = wordInfo.characteristic.trim().split("\\|");
                SpannableString ss = new SpannableString(chars[0] + means[0] + "\n" + chars[1] + means[1]);
                ss.setSpan(new StyleSpan(Typeface.ITALIC), 0, chars[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new StyleSpan(Typeface.NORMAL), chars[0].length(), (chars[0] + means[0]).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new StyleSpan(Typeface.ITALIC), (chars[0] + means[0]).length(), (chars[0] + means[0] + "\n" + chars[1]).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The last normal span starts one past the second characteristic, here at offset
                // 10.
                ss.setSpan(new StyleSpan(Typeface.NORMAL), (chars[0] + means[0] + "\n" + chars[1]).length() + 1, (chars[0] + means[0] + "\n" + chars[1] + means[1]).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                wordSense.setText(ss);
            } else {
                // The fixed offsets put italic on the three characters after the first character
                // of the meaning: for "n." plus "(pl. mice)" the text is "n.(pl. mice)", with "n."
                // italic, "(" normal, "pl." italic and the rest normal.
                if (wordInfo.mean.contains("pl.")) {
                    SpannableString ss = new SpannableString(wordInfo.characteristic.trim() + wordInfo.mean.trim());
                    ss.setSpan(new StyleSpan(Typeface.ITALIC), 0, wordInfo.characteristic.trim().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new StyleSpan(Typeface.NORMAL), wordInfo.characteristic.trim().length(), wordInfo.characteristic.trim().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new StyleSpan(Typeface.ITALIC), wordInfo.characteristic.trim().length() + 1, wordInfo.characteristic.trim().length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new StyleSpan(Typeface.NORMAL), wordInfo.characteristic.trim().length() + 4, wordInfo.characteristic.trim().length() + wordInfo.mean.trim().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    wordSense.setText(ss);
                } else {
                    // Single-part case: italic characteristic, then the meaning in normal style.
                    SpannableString ss = new SpannableString(wordInfo.characteristic.trim() + wordInfo.mean.trim());
                    ss.setSpan(new StyleSpan(Typeface.ITALIC), 0, wordInfo.characteristic.trim().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new StyleSpan(Typeface.NORMAL), wordInfo.characteristic.trim().length(), wordInfo.characteristic.trim().length() + wordInfo.mean.trim().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    wordSense.setText(ss);
                }
            }
        }
        wordProp.setVisibility(View.GONE);
        // Both images are derived from the same picture URL: the circle variant loads from the
        // network and the blurred variant from local storage.
        setWordBg(wordInfo.pictureUrl);
        setBg(wordInfo.pictureUrl);
        roundProgressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);
    }

    private void setBg(final String url) {
        // Null and empty URLs leave the background unset.
        if (TextUtils.isEmpty(url) || url.equals("")) {
            return;
        } else {
            String uri = translateUrl2NativeUri(url);
            // The background uses the "_fuzzy" sibling of the cached picture; if that local file
            // is absent, nothing is loaded.
            uri = uri.replace(".webp", "_fuzzy.webp");
            Log.i(TAG, "url = " + url.replace(".webp", "_fuzzy.webp"));
            Log.i(TAG, "uri = " + uri);
            File imageFile = new File(uri);
            if (!imageFile.exists()) {
                Log.i(TAG, "file not exists uri = " + uri);
                return;
            }
            // From API 19 loading is delegated to CommonTools; older versions decode the webp
            // bytes here.
            if (CommonTools.getAndroidSDKVersion() >= 19) {
                CommonTools.loadLocalImageBackground(activity, uri, imageBottom);
            } else {
                try {
                    bg = WebpUtils.webpToBitmap(uri, WebpUtils.streamToBytes(new FileInputStream(uri)));
                } catch (FileNotFoundException ex) {
                    // If the stream cannot be opened, decoding falls back to
                    // CommonTools.readBitMap on the same path.
                    bg = CommonTools.readBitMap(activity, uri);
                }
                Log.i(TAG, "version = " + CommonTools.getAndroidSDKVersion());
                // A failed decode leaves the previous background in place.
                if (bg == null) return;
                BitmapDrawable bitmapDrawable = new BitmapDrawable(bg);
                imageBottom.setBackgroundDrawable(bitmapDrawable);
            }
        }
    }

    private boolean setWordBg(final String url) {
        if (TextUtils.isEmpty(url) || url.equals("")) {
            return false;
        }
        // A URL ending ".../apple.webp" loads ".../apple_circle.webp"; the return value only tells
        // whether a load was started.
        CommonTools.loadImageFromNet(url.replace(".webp", "_circle.webp"), imageWord);
        return true;
    }

    private void playWordAudioWithAnimation() {
        play2Stop.setEnabled(false);
        clickable = false;
        // The animation is loaded once and reused on every playback.
        if (myAnimation == null) {
            myAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_and_rotate_animation);
        }
        play2Stop.startAnimation(myAnimation);
        myAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Audio starts only after the animation ends, and isPlayFirst is set so this
                // playback's completion begins the spelling. The path is resolved again, so a
                // download finished since view creation is used.
                isPlayFirst = true;
                mWordAudioPresenter.setMp3Path(getAudioPath(wordInfo.voiceUrl));
                mWordAudioPresenter.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void setWordEffects(String word, int p) {
        Log.i(TAG, "ytang word = " + word + ",   p = " + p + ",   char: " + word.charAt(p));
        // The letter's clip name is the character plus ".mp3", lowercased, so 'C' plays "c.mp3".
        String l = word.charAt(p) + ".mp3";
        this.mWord = word;
        this.mIndex = p;
        mLetterAudioPresenter.setMp3Path(l.toLowerCase());
        mLetterAudioPresenter.start();
    }

    private String getAudioPath(final String url) {
        String uri = translateUrl2NativeUri(url);
        File audioFile = new File(uri);
        // A cached file is played from local storage; otherwise a download to that path starts and
        // the remote URL is returned so playback can begin at once.
        if (audioFile.exists()) {
            return uri;
        } else {
            CommonTools.downloadSaveAudio(activity, url, uri, bookId, unitName);
            return url;
        }
    }

    private String translateUrl2NativeUri(String url) {
        // Keeps only the last path segment: with bookId 12 and unitName "Unit1",
        // ".../audio/apple.mp3" maps to ROOT_FILE_PATH + "12/Unit1/apple.mp3". A URL without "/"
        // is used whole.
        String[] urls = url.split("/");
        return Constants.ROOT_FILE_PATH
                + bookId + "/"
                + unitName + "/"
                + urls[urls.length - 1];
    }
}
