/*
 * Runs one page of an English spelling exercise: it shows a word's meaning, plays its audio,
 * checks the typed spelling and reports the outcome to the hosting EnSpellActivity. onCreateView
 * reads the word from the arguments and schedules getAttrs, which records the submit area's first
 * measured bounds and posts message 700 to focus the input and open the keyboard. A global layout
 * listener compares the window's visible height with height to detect the keyboard; open() shrinks
 * the submit area and stop() restores the recorded size. The activity drives this page by sending
 * messages to the Handler it receives through setHandlers.
 */
package com.evmevex.ustudy.ui.english.spell;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseFragment;
import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.model.english.PracticeSpellInfo;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.ToastUtil;
import com.evmevex.ustudy.widget.CommonView.CommonRoundRectView;

import java.io.File;

public class EnSpellFragment extends BaseFragment {
    String TAG = "EnSpellFragment";
    Context mContext;
    private PracticeSpellInfo.Word info;
    private SingleAudioPresenter mAudioPresenter;
    private ImageView ivPlay, ivSubmitIcon;
    private TextView tvTitle, tvEditText, tvAnswer;
    private RelativeLayout rlFather, rlNext, rlSubmit;
    private CommonRoundRectView cvNext, cvSubmit;
    private int pos;
    private EditText mEditText;
    private String voiceUrl, text, mean;
    private int id;
    private int left, top;
    private int mWidth;
    private int mHeight;
    /**
     * State codes for the submit button; clickStatus holds the current one and decides what a tap
     * on cvSubmit does.
     */
    private final int UN_CLICKABLE = 0;
    private final int CLICKABLE = 1;
    private final int CORRECT = 2;
    private final int WRONG = 3;

    private int clickStatus = UN_CLICKABLE;
    private EnSpellActivity enSpellActivity;
    private Toast toast;
    private boolean mIsLast = false;

    /*** 当前窗口可见区域的高度 */
    private int mVisibleHeight;

    /**
     * Keeps the host as EnSpellActivity, which the page needs for results, paging, sounds and
     * keyboard status, and builds one Toast that showToast reuses so repeated messages replace
     * each other.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        enSpellActivity = (EnSpellActivity) activity;
        toast = Toast.makeText(activity, "", Toast.LENGTH_LONG);
        try {
            mAudioPresenter = new SingleAudioPresenter();
            mAudioPresenter.init(mContext);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FragmentInteractionListener");
        }

    }

    /**
     * The arguments must hold "pos", "isLast" and a non-null "info" whose mean and voiceUrl are
     * non-null, because both are used without null checks. Every '|' is removed from the meaning
     * before it is shown as the title.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        pos = bundle.getInt("pos");
        mIsLast = bundle.getBoolean("isLast");
        info = (PracticeSpellInfo.Word) bundle.getSerializable("info");
        id = info.id;
        text = info.text;
        mean = info.mean;
        if (mean.contains("|"))
            mean = mean.replaceAll("\\|", "");
        voiceUrl = info.voiceUrl;
        getAudioPath(voiceUrl);
        // 延迟获取提交区域的位置尺寸并弹出软键盘
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                getAttrs();
            }
        }.sendEmptyMessageDelayed(0, 300);
        View view = inflater.inflate(R.layout.fragment_en_spell, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hands this page's Handler to the activity under its position, so the activity can send
        // the audio and keyboard messages handled below.
        enSpellActivity.setHandlers(pos, handler);
    }

    private void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            toast.setText(msg);
            toast.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * The mHeight <= 0 guard records the bounds only once, so the full size stop() restores is
     * never replaced by a size open() has already shrunk.
     */
    private void getAttrs() {
        if (mHeight <= 0) {
            left = rlSubmit.getLeft();
            top = rlSubmit.getTop();
            mWidth = rlSubmit.getWidth();
            mHeight = rlSubmit.getHeight();
        }
        Log.i(TAG, "打开软键盘：pos:" + pos);
        handler.sendEmptyMessage(700);
    }

    /**
     * Sets the button's colour, style, label and icon for one of the four states and stores that
     * state in clickStatus; any other value changes nothing.
     */
    public void selectedStatus(int status) {
        switch (status) {
            case UN_CLICKABLE:
                cvSubmit.setRoundColor(getResources().getColor(R.color.practice_spell_gray));
                cvSubmit.setTextColor(getResources().getColor(R.color.practice_spell_gray));
                cvSubmit.setMyText("检查");
                cvSubmit.setStyle(0);
                cvSubmit.invalidate();
                ivSubmitIcon.setVisibility(View.GONE);
                this.clickStatus = UN_CLICKABLE;
                break;
            case CLICKABLE:
                cvSubmit.setRoundColor(getResources().getColor(R.color.practice_spell_blue2));
                cvSubmit.setTextColor(getResources().getColor(R.color.white));
                cvSubmit.setStyle(1);
                cvSubmit.setMyText("检查");
                cvSubmit.invalidate();
                ivSubmitIcon.setVisibility(View.GONE);
                this.clickStatus = CLICKABLE;
                break;
            case CORRECT:
                cvSubmit.setRoundColor(getResources().getColor(R.color.practice_spell_green));
                cvSubmit.setTextColor(getResources().getColor(R.color.white));
                cvSubmit.setStyle(1);
                cvSubmit.setMyText("正确");
                cvSubmit.invalidate();
                ivSubmitIcon.setImageResource(R.drawable.ia09_right);
                ivSubmitIcon.setVisibility(View.VISIBLE);
                this.clickStatus = CORRECT;
                break;
            case WRONG:
                cvSubmit.setRoundColor(getResources().getColor(R.color.practice_spell_red));
                cvSubmit.setTextColor(getResources().getColor(R.color.white));
                cvSubmit.setStyle(1);
                cvSubmit.setMyText("继续");
                cvSubmit.invalidate();
                ivSubmitIcon.setImageResource(R.drawable.ia09_wrong);
                ivSubmitIcon.setVisibility(View.VISIBLE);
                this.clickStatus = WRONG;
                break;
        }
    }

    /**
     * Sets up views and listeners, labels the skip button "提交" on the last page and "跳过"
     * otherwise, and hands focus to the input.
     */
    private void initView(View view) {
        mEditText = view.findViewById(R.id.mEditText);
        tvEditText = view.findViewById(R.id.tvEditText);
        rlSubmit = view.findViewById(R.id.rlSubmit);
        rlFather = view.findViewById(R.id.rlFather);
        cvNext = view.findViewById(R.id.cvNext);
        tvTitle = view.findViewById(com.evmevex.study.R.id.tvTitle);
        cvSubmit = view.findViewById(R.id.cvSubmit);
        cvSubmit.setOnClickListener(clickListener);
        ivSubmitIcon = view.findViewById(R.id.ivSubmitIcon);
        tvTitle.setText(mean);
        cvNext.setMyText(mIsLast ? "提交" : "跳过");
        cvNext.setOnClickListener(clickListener);
        ivPlay = view.findViewById(R.id.ivPlay);
        ivPlay.setOnClickListener(clickListener);
        mEditText.addTextChangedListener(textWatcher);
        tvAnswer = view.findViewById(R.id.tvAnswer);
        rlNext = view.findViewById(R.id.rlNext);
        rlNext.setVisibility(View.VISIBLE);
        // Returning false lets the EditText still handle the touch for cursor and focus; open()
        // only resizes the submit area first.
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i(TAG, "AUTO_PLAY_PRACTICE_SPELL:从mEditText.setOnTouchListener进来的");
                open();
                return false;
            }
        });
        cvNext.setOnTouchListener(touchListener);
        cvSubmit.setOnTouchListener(touchListener);
        ivPlay.setOnTouchListener(touchListener);
        // Runs on every layout pass of the root, which includes the window resize when the
        // keyboard opens or closes.
        rlFather.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getKeyboardHeight();
            }
        });
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
    }

    /**
     * Message codes: 200 and 400 stop audio, 700 focuses the input and opens the keyboard, 701
     * restores the submit area and hides the keyboard, and 702 only hides it.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 暂停 / 停止播放
                case 200:
                case 400:
                    // Errors from stopping audio are printed and swallowed so the message loop
                    // keeps running.
                    try {
                        mAudioPresenter.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // AUTO_PLAY_PRACTICE_SPELL
                case 700:
                    // Repeats the one-time capture from getAttrs, so the bounds are recorded even
                    // when this message arrives from elsewhere first.
                    if (mHeight <= 0) {
                        left = rlSubmit.getLeft();
                        top = rlSubmit.getTop();
                        mWidth = rlSubmit.getWidth();
                        mHeight = rlSubmit.getHeight();
                    }
                    mEditText.setFocusable(true);
                    mEditText.setFocusableInTouchMode(true);
                    mEditText.requestFocus();
                    open();
                    showKeyboard(mEditText);
                    break;
                // AUTO_PLAY_PRACTICE_FINISH
                case 701:
                    Log.i(TAG, "AUTO_PLAY_PRACTICE_SPELL调用了AUTO_PLAY_PRACTICE_FINISH");
                    stop();
                    hideKeyboard(mEditText);
                    break;
                // 隐藏软键盘
                case 702:
                    hideKeyboard(mEditText);
                    break;

            }
        }
    };


    /**
     * Treats the keyboard as shown when the visible frame is more than a quarter of height shorter
     * than height. Example: height 1920 gives k 480; a visible height of 1100 leaves 820, so it
     * counts as shown; 1800 leaves 120, so it counts as hidden and stop() restores the submit
     * area.
     */
    private void getKeyboardHeight() {
        Rect r = new Rect();
        /* 获取当前窗口的可见显示区域 */
        rlFather.getWindowVisibleDisplayFrame(r);
        int h = r.height();

        // Zero means nothing has been measured yet; the first reading only sets the baseline.
        if (mVisibleHeight == 0) {
            mVisibleHeight = h;
            return;
        }

        /* 两次调用此方法h高度一样，说明跟上次的高度比较没有变化，直接略过*/
        if (mVisibleHeight == h) {
            return;
        }

        mVisibleHeight = h;

        int k = height / 4;
        if ((height - mVisibleHeight) > k) {
            Log.i(TAG, "AUTO_PLAY_PRACTICE_SPELL:把KeyboardStatus设置成true");

            enSpellActivity.setKeyboardStatus(true);

            // The saved soft input value is overwritten with the visible height only while it
            // still equals 330 dp in pixels, so the first real measurement is kept and later
            // readings do not replace it.
            if (CommonTools.getSoftInputHeight(mContext) == CommonTools.dip2px(mContext, 330)
                    && mVisibleHeight < height) {
                CommonTools.setSoftInputHeight(mContext, mVisibleHeight);
            }
        } else {
            Log.i(TAG, "AUTO_PLAY_PRACTICE_SPELL:把KeyboardStatus设置成false");
            enSpellActivity.setKeyboardStatus(false);
            stop();
        }
        Log.i(TAG, "mVisibleHeight:" + mVisibleHeight);
    }

    /**
     * Only afterTextChanged affects state; the other two callbacks just log.
     */
    TextWatcher textWatcher = new TextWatcher() {
        /**
         * @param charSequence 变化之前的文字
         * @param i            从哪里开始变化
         * @param i1           将被替换的字符数
         * @param i2           新增的字符数
         */
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            Log.i(TAG, "beforeTextChanged:" + charSequence.toString() + "---start:" + i
                    + "---after:" + i2 + "----count:" + i1);
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            Log.i(TAG, "onTextChanged:" + charSequence.toString() + "---start:" + i
                    + "---before:" + i1 + "----count:" + i2);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            Log.i(TAG, "密码改变了" + editable.toString());
            // Only the first two states react to typing, so once the answer is checked, editing
            // the text cannot bring the check button back.
            if (clickStatus == UN_CLICKABLE || clickStatus == CLICKABLE) {
                if (editable.toString().trim().length() <= 0) {
                    selectedStatus(UN_CLICKABLE);
                } else {
                    selectedStatus(CLICKABLE);
                }
            }
        }
    };


    /**
     * 上一次触控动画
     */
    ScaleAnimation animation2 = null;

    /**
     * Shrinks the view on press and enlarges it on release, cancel or outside touch; returning
     * false lets the click listener still fire.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    CommonTools.scaleAnimationShrink(animation2, v);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    CommonTools.scaleAnimationEnlarge(animation2, v);
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    CommonTools.scaleAnimationEnlarge(animation2, v);
                    break;
            }
            return false;
        }
    };
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Before an answer is checked, a tap asks for input or grades it; after checking,
                // either result moves to the next page.
                case R.id.cvSubmit:
                    switch (clickStatus) {
                        case UN_CLICKABLE:
                            ToastUtil.showLong(mContext.getApplicationContext(), "请输入答案");
                            break;
                        case CLICKABLE:
                            // Compares only ASCII letters, and the case must match. Example:
                            // "ice-cream " and "ice cream" both become "icecream" and match, while
                            // "Apple" does not match "apple".
                            String content = removeText(mEditText.getText().toString().trim());
                            String standardText = removeText(text.trim());
                            if (content.equals(standardText)) {//回答正确
                                checkSpelling(true);
                                info.setRight(true);
                            } else {//回答错误
                                checkSpelling(false);
                                info.setRight(false);
                            }
                            break;
                        case WRONG:
                            enSpellActivity.setNextPager(pos);
                            break;
                        case CORRECT:
                            enSpellActivity.setNextPager(pos);
                            break;
                    }
                    break;
                case R.id.cvNext:
                    // Skipping reports -1 with an empty answer, moves on and marks the word wrong.
                    enSpellActivity.setFragmentResult(pos, -1, "");
                    enSpellActivity.setNextPager(pos);
                    info.setRight(false);
                    break;
                case R.id.ivPlay:
                    // The path is a local file when one was found, otherwise the original URL;
                    // only a non-http path with no file on disk is rejected with a toast.
                    String voicePath = getAudioPath(voiceUrl);
                    if (!voicePath.startsWith("http") && !new File(voicePath).exists()) {
                        Log.i("PLAY", "没有这个文件");
                        showToast("该音频不存在");
                        return;
                    }

                    mAudioPresenter.setMp3Path(getAudioPath(voiceUrl));
                    mAudioPresenter.start();
                    break;
            }
        }
    };


    /**
     * 将一个字母对象内的非字母字符剔除掉
     *
     * @param content 内容文本
     * @return 处理后的结果
     */
    private String removeText(String content) {

        // Removes every character outside A–Z and a–z, including digits, spaces and accented
        // letters.
        return content.replaceAll("[^a-zA-Z]", "");
    }

    /**
     * 去除std标准答案中结尾的标点符号
     *
     * @param std 标准答案
     * @return 返回结果
     */
    private String removingPunctuation(String std) {
        // Scans from the end and cuts at the last character that is not a delimiter, then trims.
        // Example: "Hello, world!!" becomes "Hello, world". If every character is a delimiter, the
        // loop ends and the input is returned unchanged.
        for (int i = std.length() - 1; i >= 0; i--) {
            CharType type = checkType(std.charAt(i));
            if (type != CharType.DELIMITER)
                return std.substring(0, (i + 1)).trim();
        }
        return std;
    }

    /**
     * 字符类型枚举
     */
    enum CharType {
        /**
         * 定界符即标点
         */
        DELIMITER,
        /**
         * 数字
         */
        NUM,
        /**
         * 英文字母
         */
        LETTER,
        /**
         * 不识别的字符
         */
        OTHER,
        /**
         * 中文
         */
        CHINESE
    }

    /**
     * 检查字符类型
     *
     * @param c 字符
     * @return 字符类型
     */
    private CharType checkType(char c) {
        // Checks ranges in order: CJK ideographs up to U+9FBB, then the full-width block, where
        // A–Z, a–z and digits are picked out and everything else is a delimiter. Next comes
        // printable ASCII from '!' to '~', then Latin-1 from U+00A1, where U+00C0 and above count
        // as letters. Anything else, including the plain space, is OTHER.
        if (c >= '\u4E00' && c <= '\u9fbb')
            return CharType.CHINESE;
        else if (c >= '\uFF00' && c <= '\uFFEF') {//全角字符
            if ((c >= '\uFF21' && c <= '\uFF3A') ||
                    (c >= '\uFF41' && c <= '\uFF5A'))
                return CharType.LETTER;
            else if (c >= '\uFF10' && c <= '\uFF19')
                return CharType.NUM;
            return CharType.DELIMITER;
        }
        else if (c >= '\u0021' && c <= '\u007E') //半角字符
        {
            if (c >= '0' && c <= '9')
                return CharType.NUM;
            if ((c >= 'A' && c <= 'Z') ||
                    (c >= 'a' && c <= 'z'))
                return CharType.LETTER;
            return CharType.DELIMITER;
        }
        else if (c >= '\u00A1' && c <= '\u00FF') {
            if (c >= '\u00C0' && c <= '\u00FF')
                return CharType.LETTER;
            return CharType.DELIMITER;
        }

        return CharType.OTHER;
    }

    /**
     * 批改拼写结果
     *
     * @param isRight 拼写是否正确
     */
    private void checkSpelling(boolean isRight) {
        // Both branches show the typed text over the input, tinted green or red, reveal the stored
        // answer, play the matching sound and report code 100 or 0 with the trimmed input. They
        // then hide the skip row and switch the button to the result state.
        if (isRight) {
            mEditText.setVisibility(View.VISIBLE);
            tvEditText.setVisibility(View.VISIBLE);
            tvEditText.setText(mEditText.getText().toString());
            //答案正确
            tvEditText.setTextColor(getResources().getColor(R.color.practice_spell_green));
            tvAnswer.setText("正确答案:" + text);
            tvAnswer.setVisibility(View.VISIBLE);
            enSpellActivity.rightPool.play(enSpellActivity.rightSrcId, 1, 1, 0, 0, 1);
            enSpellActivity.setFragmentResult(pos, 100, mEditText.getText().toString().trim());
            rlNext.setVisibility(View.GONE);
            selectedStatus(CORRECT);
            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);
            mEditText.requestFocus();
        } else {//答案错误
            mEditText.setVisibility(View.VISIBLE);
            tvEditText.setVisibility(View.VISIBLE);
            tvEditText.setText(mEditText.getText().toString());
            tvAnswer.setText("正确答案:" + text);
            tvAnswer.setVisibility(View.VISIBLE);
            enSpellActivity.setFragmentResult(pos, 0, mEditText.getText().toString().trim());
            tvEditText.setTextColor(getResources().getColor(R.color.practice_spell_red));
            enSpellActivity.wrongPool.play(enSpellActivity.wrongSrcId, 1, 1, 0, 0, 1);
            rlNext.setVisibility(View.GONE);
            selectedStatus(WRONG);
            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);
            mEditText.requestFocus();
        }

    }

    /**
     * @return 本地音频存在时返回本地路径，否则返回原voiceUrl
     */
    private String getAudioPath(String voiceUrl) {
        // The local candidate is used only when that file exists; otherwise the caller gets the
        // URL back.
        String url = translateUrl2NativeUri(voiceUrl);
        if (new File(url).exists()) {
            return url;
        }

        return voiceUrl;
    }

    private String translateUrl2NativeUri(String voiceUrl) {
        // Keeps only the last path segment of the URL. Example: a URL ending in "/audio/cat.mp3"
        // maps to ROOT_FILE_PATH + bookId + "/" + moduleName + "/cat.mp3".
        String[] temp = voiceUrl.split("/");

        return Constants.ROOT_FILE_PATH + enSpellActivity.getBookId() + "/" + enSpellActivity.getModuleName()
                + "/" + temp[temp.length - 1];
    }

    /**
     * A null view is ignored; SHOW_IMPLICIT asks for the keyboard as a soft request.
     */
    public void showKeyboard(View view) {

        if (view == null) {
            return;
        }
        Log.i(TAG, "AUTO_PLAY_PRACTICE_SPELL显示虚拟键盘");

        InputMethodManager m = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        m.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides only when the input method manager reports it is active, using HIDE_NOT_ALWAYS on the
     * view's window token.
     */
    public void hideKeyboard(View view) {
        Log.i(TAG, "AUTO_PLAY_PRACTICE_SPELL隐藏虚拟键盘");
        InputMethodManager m = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (m.isActive()) {

            m.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    public void open() {
        Log.i(TAG, "AUTO_PLAY_PRACTICE_SPELL：app softInput height = " + CommonTools.getSoftInputHeight(mContext));
        Log.i(TAG, "app softInput height = " + "left" + left + "---top:" + top + "--mWidth:" + mWidth + "--mHeight:" + mHeight);
        // Keeps the recorded position and width but lowers the height by height minus the saved
        // soft input value. Example: mHeight 1500, height 1920 and a saved 1100 give 1500 - 820 =
        // 680.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, mHeight -
                (height - CommonTools.getSoftInputHeight(mContext)));
        params.setMargins(left, top, 0, 0);
        rlSubmit.setLayoutParams(params);
    }

    public void stop() {
        Log.i(TAG, "app softInput height = " + CommonTools.getSoftInputHeight(mContext));
        Log.i(TAG, "app softInput height = " + "left" + left + "---top:" + top + "--mWidth:" + mWidth + "--mHeight:" + mHeight);
        // Puts back the exact bounds recorded by getAttrs, undoing open().
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth, mHeight);
        params.setMargins(left, top, 0, 0);
        rlSubmit.setLayoutParams(params);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the audio player built in onAttach when the page is destroyed.
        mAudioPresenter.destroy();
    }

}
