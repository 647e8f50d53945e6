/*
 * Runs one page of a spelling exercise. The page shows a word's meaning, lets the learner type the
 * spelling, checks it, and reports the result to the host EnWrongWordCorrectActivity, which also
 * owns the right/wrong sound pools and the page navigation. The host is stored in onAttach, and
 * onActivityCreated gives it this page's handler under pos, so the host can send audio-stop,
 * keyboard-open and keyboard-close messages. A text watcher and the submit button move clickStatus
 * from unclickable to clickable, then to correct or wrong, and selectedStatus keeps the button's
 * look in step. Once the views are measured, the submit area's bounds are recorded so that open()
 * and stop() can resize it around the soft keyboard.
 */
package com.evmevex.ustudy.ui.english.correctWord.activity;

import android.app.Activity;
import android.content.Context;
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
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.MyMediaPlayer;
import com.evmevex.ustudy.utils.ToastUtil;
import com.evmevex.ustudy.widget.CommonView.CommonRoundRectView;

import java.io.File;

public class EnSpellCorrectionFragment extends BaseFragment {
    String TAG = "EnSpellCorrectFragment";



    private ImageView ivSubmitIcon;
    private ImageView ivPlay;

    private RelativeLayout rlSubmit;
    private RelativeLayout rlNext;
    private CommonRoundRectView cvSubmit;
    private CommonRoundRectView cvNext;
    private EditText mEditText;
    private TextView tvEditText;
    private TextView tvTitle;
    private TextView tvAnswer;
    /**
     * A single Toast reused by showToast, so a new message replaces the text already shown instead
     * of queueing another toast.
     */
    private Toast toast;

    /**
     * Expected spelling from the arguments; removeText reduces it for comparison, and it is also
     * shown as the correct answer.
     */
    private String text;

    private String mean;
    private String voiceUrl;

    /**
     * Index of this page in the host; used as the key for setHandlers, setFragmentResult and
     * setNextPager.
     */
    private int pos;

    /**
     * Original bounds of rlSubmit. mHeight <= 0 means they are not recorded yet, and open()/stop()
     * rebuild the layout params from these values.
     */
    private int mWidth;
    private int mHeight;
    private int left;
    private int top;
    private int bookId;
    private String unitName;

    private SingleAudioPresenter mAudioPresenter;
    private EnWrongWordCorrectActivity correctActivity;

    /**
     * Submit button states held in clickStatus. UN_CLICKABLE and CLICKABLE follow whether the
     * input is blank; CORRECT and WRONG are set after checking and make the next tap advance the
     * page.
     */
    private final int UN_CLICKABLE = 0;
    private final int CLICKABLE = 1;
    private final int CORRECT = 2;
    private final int WRONG = 3;

    private int clickStatus = UN_CLICKABLE;
    Context mContext;

    /**
     * 绑定宿主Activity，初始化提示和音频播放器
     *
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // The host must be EnWrongWordCorrectActivity; any other activity makes this cast throw
        // ClassCastException before the try below is reached.
        correctActivity = (EnWrongWordCorrectActivity) activity;
        toast = Toast.makeText(activity,"",Toast.LENGTH_LONG);
        try {
            mAudioPresenter = new SingleAudioPresenter();
            mAudioPresenter.init(mContext);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentInteractionListener");
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // All values come from the arguments. A missing int key reads as 0 and a missing string as
        // null, and text and voiceUrl are dereferenced later, on check and on play.
        Bundle bundle = getArguments();
        pos = bundle.getInt("pos");
        text = bundle.getString("text");
        mean = bundle.getString("mean");
        voiceUrl = bundle.getString("voiceUrl");
        bookId = bundle.getInt("bookId");
        unitName = bundle.getString("unitName");

         /* 延迟读取布局位置，等待控件完成测量。 */
        Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                getAttrs();
            }
        };
        handler.sendEmptyMessageDelayed(0,300);

        View view = inflater.inflate(R.layout.fragment_en_spell,container,false);
        initView(view);
        return view;
    }



    /**
     * 这个方法是在fragment初始化结束后被调用
     *
     * @param savedInstanceState 传入的数据
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers the field handler under pos so the host can route GO_HOME, audio-focus and
        // practice messages to this page. The field is built at construction, so it is non-null
        // here.
        correctActivity.setHandlers(pos,handler);
    }


    /**
     * 提示toast
     *
     * @param text textInfo
     */
    private void showToast(String text){
        // Null or empty text is ignored, so the toast never shows a blank message.
        if( ! TextUtils.isEmpty(text)){
            toast.setText(text);
            toast.show();
        }
    }

    /**
     * onResume
     */
    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * 记录提交区域的位置和尺寸，并通知打开软键盘
     */
    private void getAttrs(){
        // Bounds are captured only while mHeight is still unset, so a later call does not record
        // the size that open() has already shrunk.
        if(mHeight <= 0){
            left = rlSubmit.getLeft();
            top = rlSubmit.getTop();
            mWidth = rlSubmit.getWidth();
            mHeight = rlSubmit.getHeight();
        }
        Log.i(TAG,"打开软键盘：pos:"+pos);
        // Hands over to the field handler, which focuses the input, resizes the submit area
        // through open() and shows the keyboard.
        handler.sendEmptyMessage(MyMediaPlayer.AUTO_PLAY_PRACTICE_SPELL);
    }

    /**
     * Applies the colour, label, style and icon for the given state, then stores the state in
     * clickStatus. Values other than the four states change nothing.
     */
    public void selectedStatus(int clickStatus) {
        switch (clickStatus) {
            case UN_CLICKABLE:
                cvSubmit.setRoundColor(getResources().getColor(R.color.practice_spell_gray));
                cvSubmit.setTextColor(getResources().getColor(R.color.practice_spell_gray));

                cvSubmit.setMyText("检查");
                cvSubmit.setStyle(0);
                // Forces a redraw so the new colour and label appear.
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
            default:
                break;
        }
    }

    /**
     * 初始化View
     */
    private void initView(View view){
        mEditText = (EditText) view.findViewById(R.id.mEditText);
        tvEditText = (TextView) view.findViewById(R.id.tvEditText);
        rlSubmit = view.findViewById(R.id.rlSubmit);


        cvNext = view.findViewById(R.id.cvNext);
        tvTitle = view.findViewById(com.evmevex.study.R.id.tvTitle);
        cvSubmit = (CommonRoundRectView) view.findViewById(R.id.cvSubmit);
        cvSubmit.setOnClickListener(clickListener);
        ivSubmitIcon = (ImageView) view.findViewById(R.id.ivSubmitIcon);

        tvTitle.setText(mean);
        cvNext.setOnClickListener(clickListener);

        ivPlay = (ImageView) view.findViewById(R.id.ivPlay);
        ivPlay.setOnClickListener(clickListener);

        mEditText.addTextChangedListener(textWatcher);
        tvAnswer = (TextView) view.findViewById(R.id.tvAnswer);
        rlNext = view.findViewById(R.id.rlNext);
        // The skip button starts visible; checkSpelling hides it once an answer has been checked.
        rlNext.setVisibility(View.VISIBLE);

        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i(TAG, "AUTO_PLAY_PRACTICE_SPELL:从mEditText.setOnTouchListener进来的");
                open();
                // Returning false lets the EditText handle the touch normally after open() has
                // resized the submit area.
                return false;
            }
        });

        // All three buttons share the press-scale effect. Their clicks still reach clickListener
        // because touchListener returns false.
        cvNext.setOnTouchListener(touchListener);
        cvSubmit.setOnTouchListener(touchListener);
        ivPlay.setOnTouchListener(touchListener);

        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();

    }



    /**
     * 去除混合字符串末尾的标点符号
     *
     * @param src 待去除符号的字符串
     * @return 去除末尾符号后的字符串；全部为符号时原样返回
     */
    private String removingPunctuation(String src) {
        // Scans from the end for the first character that checkType does not class as DELIMITER,
        // cuts after it and trims. For example, "apple,." keeps index 4 and returns "apple".
        // "word! " stops at the trailing space (0x20 is OTHER), so the substring is "word! " and
        // trim gives "word!". "?!" has no such character and is returned unchanged.
        String result;
        int i, last = -1;
        char ch;
        CharType char_t;
        for (i = src.length() - 1; i >= 0; i--) {
            ch = src.charAt(i);
            char_t = checkType(ch);
            if (char_t != CharType.DELIMITER) {
                last = i;
                break;
            }
        }
        if (last < 0) {
            return src;
        }
        result = src.substring(0, last + 1);
        return result.trim();
    }

    /**
     * 判断一个字符的类型
     *
     * @param ch 待判断的字符
     * @return 字符类型
     */
    private CharType checkType(char ch) {
        // 中文
        if (ch >= 0x4e00 && ch <= 0x9fbb)
            return CharType.CHINESE;
            // 全角
        else if (ch >= 0xFF00 && ch <= 0xFFEF) {
            // Inside the full-width forms block, only full-width A–Z, a–z and 0–9 count as letters
            // or digits; everything else there is a delimiter.
            if (ch >= 0xFF21 && ch <= 0xFF3A || ch >= 0xFF41
                    && ch <= 0xFF5A)
                return CharType.LETTER;
            else if (ch >= 0xFF10 && ch <= 0xFF19)
                return CharType.NUM;
            else
                return CharType.DELIMITER;
        }
        // 半角
        else if (ch >= 0x21 && ch <= 0x7e) {
            // Printable ASCII without space: digits, then A–Z and a–z, with the remaining symbols
            // as delimiters. In the Latin-1 range, 0xc0–0xff are letters and 0xa1–0xbf delimiters.
            // Space, control characters and anything outside these ranges fall through to OTHER.
            if (ch >= 0x30 && ch <= 0x39)
                return CharType.NUM;
            else if (ch >= 0x41 && ch <= 0x5a || ch >= 0x61
                    && ch <= 0x7a)
                return CharType.LETTER;
            else
                return CharType.DELIMITER;
        }
        // 拉丁字符表
        else if (ch >= 0xa1 && ch <= 0xff) {
            // 拉丁字母
            if (ch >= 0xc0 && ch <= 0xff)
                return CharType.LETTER;
            else
                // 其余标点符号
                return CharType.DELIMITER;
        } else
            return CharType.OTHER;
    }

    /**
     * 去除字符串中所有的特殊字符，只保留字母。
     *
     * @param text 待处理的字符串
     * @return 只含字母的字符串
     */
    private String removeText(String text) {
        // Drops every character outside ASCII A–Z/a–z, so "ice-cream " becomes "icecream". Case is
        // kept, and input with no letters reduces to an empty string.
        return text.replaceAll("[^a-zA-Z]", "");
    }

    /**
     * 检查用户输入是否正确
     *
     * @param result false 错误；true 正确。
     */
    private void checkSpelling(boolean result) {

        // Both branches show the typed text under the input in green or red, reveal the expected
        // spelling and play the host's right or wrong sound. They then report the trimmed answer
        // with score 100 or 0, hide the skip button and move to CORRECT or WRONG, after which
        // typing no longer changes the button.
        if (result) {
            mEditText.setVisibility(View.VISIBLE);
            tvEditText.setVisibility(View.VISIBLE);
            tvEditText.setText(mEditText.getText().toString());
            tvEditText.setTextColor(getResources().getColor(R.color.practice_spell_green));
            tvAnswer.setText("正确答案:" + text);
            tvAnswer.setVisibility(View.VISIBLE);
            correctActivity.rightPool.play(correctActivity.rightSrcId, 1, 1, 0, 0, 1);
            correctActivity.setFragmentResult(pos, 100, mEditText.getText().toString().trim());
            rlNext.setVisibility(View.GONE);
            selectedStatus(CORRECT);
            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);
            mEditText.requestFocus();
        } else {
            mEditText.setVisibility(View.VISIBLE);
            tvEditText.setVisibility(View.VISIBLE);
            tvEditText.setText(mEditText.getText().toString());
            tvAnswer.setText("正确答案:" + text);
            tvAnswer.setVisibility(View.VISIBLE);
            correctActivity.setFragmentResult(pos, 0, mEditText.getText().toString().trim());
            tvEditText.setTextColor(getResources().getColor(R.color.practice_spell_red));
            correctActivity.wrongPool.play(correctActivity.wrongSrcId, 1, 1, 0, 0, 1);
            rlNext.setVisibility(View.GONE);
            selectedStatus(WRONG);
            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);
            mEditText.requestFocus();
        }
    }

    /**
     * 根据本地是否有音频文件返回MediaPlayer的Url
     * @param voiceUrl 该音频对应的网络请求链接
     * @return 音频的可用路径
     */
    private String getAudioPath(String voiceUrl,String unitName) {
        // The local path is ROOT_FILE_PATH + bookId + "/" + unitName + "/" + the last URL segment;
        // for example, bookId 5, unitName "U1" and a URL ending "/word.mp3" give ROOT_FILE_PATH +
        // "5/U1/word.mp3". If that file is missing, a download to it is started and the remote URL
        // is returned for this play. Once the file exists, the local path is returned.
        String[] split = voiceUrl.split("/");
        String filePath = Constants.ROOT_FILE_PATH + bookId + "/" + unitName + "/" + split[split.length-1];
        if (new File(filePath).exists()) {
            return filePath;
        } else {
            CommonTools.downloadSaveAudio(mContext,voiceUrl, filePath,bookId,unitName);
            return voiceUrl;
        }
    }
    /**
     * 根据本地是否有音频文件返回MediaPlayer的Url
     * @param voiceUrl 该音频对应的网络请求链接
     * @return 音频的可用路径
     */
    private String getAudioPath(String voiceUrl) {
        // Same lookup as the two-argument overload, but the unit name comes from the unitName
        // field through translateUrl2NativeUri.
        String filePath = translateUrl2NativeUri(voiceUrl);
        if (new File(filePath).exists()) {
            /**
             * 这里有bug,需要一个时长的判定,如果有文件已经下载,但是大小不够才会重新下载.
             */
            return filePath;
        } else {
            CommonTools.downloadSaveAudio(mContext,voiceUrl, filePath,bookId,unitName);
            return voiceUrl;
        }
    }
    /**
     * 根据网络文件路径返回本地文件路径
     * @param voiceUrl 网络路径
     * @return 将网络音频路径转化为本地路径
     */
    private String translateUrl2NativeUri(String voiceUrl){
        // A URL with no "/" yields one segment, so the whole URL becomes the file name.
        String[] split = voiceUrl.split("/");
        return Constants.ROOT_FILE_PATH + bookId + "/" + unitName + "/" + split[split.length-1];

    }


    ScaleAnimation animation2 = null;

    /**
     * Shrinks a view on press and restores it on release, cancel or outside. It never consumes the
     * event.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //按压
                    CommonTools.scaleAnimationShrink(animation2, v);
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    //移出控件
                    CommonTools.scaleAnimationEnlarge(animation2, v);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    //取消
                    CommonTools.scaleAnimationEnlarge(animation2, v);
                    break;
                case MotionEvent.ACTION_UP:
                    //放开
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
                case R.id.ivPlay:
                    // Plays the local copy when present, otherwise the remote URL while the
                    // download runs.
                    mAudioPresenter.setMp3Path(getAudioPath(voiceUrl,unitName));
                    mAudioPresenter.start();
                    break;

                case R.id.cvNext:
                    // Skipping reports score -1 with an empty answer before advancing.
                    correctActivity.setFragmentResult(pos, -1, "");
                    correctActivity.setNextPager(pos);
                    break;
                case R.id.cvSubmit:
                    switch (clickStatus) {
                        case UN_CLICKABLE:
                            ToastUtil.showLong(mContext.getApplicationContext(),"请输入答案");
                            break;
                        case CLICKABLE:
                            //检查
                            if (removeText(mEditText.getText().toString().trim()).equals(removeText(text.trim()))) {
                                checkSpelling(true);
                            } else {
                                checkSpelling(false);
                            }
                            break;
                        case CORRECT:
                            //正确 下一个
                            correctActivity.setNextPager(pos);
                            break;
                        case WRONG:
                            //错误 下一个
                            correctActivity.setNextPager(pos);
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.i(TAG, "beforeTextChanged:" + s.toString() + "---start:" + start + "---after:" + after + "----count:" + count);


        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.i(TAG, "onTextChanged:" + s.toString() + "---start:" + start + "---before:" + before + "----count:" + count);


        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.i(TAG, "密码改变了" + s.toString());
            // Only the pre-check states react to typing; once CORRECT or WRONG is set, editing the
            // text leaves the button as it is. Whitespace-only input counts as empty.
            if (clickStatus == UN_CLICKABLE || clickStatus == CLICKABLE) {
                if (s.toString().trim().length() > 0) {
                    selectedStatus(CLICKABLE);
                } else {
                    selectedStatus(UN_CLICKABLE);
                }
            }


        }
    };

    /**
     * 定义字符类型
     */
    enum CharType {
        /**
         * Categories returned by checkType; removingPunctuation strips only DELIMITER.
         */
        DELIMITER, NUM, LETTER, OTHER, CHINESE
    }


    /**
     * 显示软键盘
     * @param et
     */
    public void showKeyboard(View et) {
        // A null view is ignored.
        if (et == null) {
            return;
        }
        Log.i(TAG,"AUTO_PLAY_PRACTICE_SPELL显示虚拟键盘");

        InputMethodManager imm = (InputMethodManager) et.getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it.
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);


    }

    /**
     * 隐藏软键盘
     * @param et 传入的view,这里是EditText
     */
    public void hideKeyboard(View et) {
        Log.i(TAG,"AUTO_PLAY_PRACTICE_SPELL隐藏虚拟键盘");

        InputMethodManager imm = (InputMethodManager) et.getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hides the keyboard only when the input method is active. HIDE_NOT_ALWAYS leaves it open
        // if it was shown with SHOW_FORCED.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(et.getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void open(){

        Log.i(TAG,"AUTO_PLAY_PRACTICE_SPELL："+"app softInput height = " + CommonTools.getSoftInputHeight(mContext));
        Log.i(TAG,"app softInput height = " + "left"+left + "---top:"+top+ "--mWidth:"+mWidth+ "--mHeight:"+mHeight);
        // Keeps the recorded width and origin and reduces the height by height minus the current
        // soft input height; for example, 1200 - (1000 - 600) = 800. It relies on left, top,
        // mWidth and mHeight already being recorded; before that, they are 0.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mWidth, mHeight - (height - CommonTools.getSoftInputHeight(mContext)));
        layoutParams.setMargins(left,top,0,0);
        rlSubmit.setLayoutParams(layoutParams);
    }
    public void stop(){
        Log.i(TAG,"app softInput height = " + CommonTools.getSoftInputHeight(mContext));
        Log.i(TAG,"app softInput height = " + "left"+left + "---top:"+top+ "--mWidth:"+mWidth+ "--mHeight:"+mHeight);
        // Restores the recorded bounds, undoing open().
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mWidth, mHeight);
        layoutParams.setMargins(left,top,0,0);
        rlSubmit.setLayoutParams(layoutParams);
    }
    /**
     * onDetach
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages arrive from getAttrs and from the host through setHandlers.
            switch (msg.what){
                case MyMediaPlayer.GO_HOME:
                case MyMediaPlayer.AUDIO_FOCUS_LOSS:
                    // 停止音频播放
                    try {
                        // Failures while stopping playback are only printed, so message handling
                        // continues.
                        mAudioPresenter.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MyMediaPlayer.AUTO_PLAY_PRACTICE_SPELL:
                    // 拼写练习：聚焦输入框并打开软键盘
                    if(mHeight <= 0){
                        // Same one-time capture as getAttrs, for messages that arrive before
                        // getAttrs has run.
                        left = rlSubmit.getLeft();
                        top = rlSubmit.getTop();
                        mWidth = rlSubmit.getWidth();
                        mHeight = rlSubmit.getHeight();
                    }

                    mEditText.setFocusable(true);
                    mEditText.setFocusableInTouchMode(true);
                    mEditText.requestFocus();
                    // open() resizes the submit area before the keyboard is shown.
                    open();
                    showKeyboard(mEditText);
                    break;
                case MyMediaPlayer.AUTO_PLAY_PRACTICE_FINISH:
                    // 练习结束：恢复布局并隐藏软键盘
                    Log.i(TAG,"AUTO_PLAY_PRACTICE_SPELL"+"调用了AUTO_PLAY_PRACTICE_FINISH");
                    // Restores the submit area's size before hiding the keyboard.
                    stop();
                    hideKeyboard(mEditText);
                    break;
                case MyMediaPlayer.PRACTICE_FINISH:
                    // 隐藏软键盘
                    hideKeyboard(mEditText);
                    break;
            }
        }


    };


    /**
     * 这个方法是在fragment销毁时调用
     *
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the audio presenter created in onAttach.
        mAudioPresenter.destroy();
    }





}
