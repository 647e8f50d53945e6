/*
 * Shows one study card: a pinyin line stacked above a single character, built once by init in
 * every constructor. The owner then calls setPinyinText and setCharText, and setPinyinOn after
 * both, because it reads the flags those two setters record. A character of "#" turns the card
 * into a blank that shows a bracketed placeholder, and fillWord later swaps in a bracketed word.
 * Clicking a blank clears it again.
 */
package com.evmevex.ustudy.widget.selectword;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmevex.ustudy.R;

public class SelectWordCardView extends LinearLayout {
    /**
     * Horizontal padding in dp given to the character only when the card has real pinyin and is
     * not a blank, so the character sits under a wider pinyin line.
     */
    private static final int CHAR_ON_PADDING_DP_X = 15;
    private static final String FONT_ASSET_PATH = "font/pinyin.ttf";
    private static final int PIN_YIN_TEXT_SIZE = 14; // 单位为dp
    private static final int CHAR_TEXT_SIZE = 19;  // 单位为dp
    private static final int CHAR_PADDING_DP_X = 0;
    private static final int CHAR_PADDING_DP_Y = 1;
    private static final int PIN_YIN_PADDING_DP_X = 0;
    private static final int PIN_YIN_PADDING_DP_Y = 1;
    private static final int CHAR_TEXT_COLOR = 0xff000000;
    private static final int PIN_YIN_TEXT_COLOR = 0xff999999;
    /**
     * After trimming, a character equal to this marker makes the card a blank; as pinyin it counts
     * as no pinyin.
     */
    private static final String PLACE_SHARP = "#";
    /**
     * Set to true only by setCharText for the "#" marker and never reset, so a card stays a blank
     * for its whole life.
     */
    private boolean mIsSelectWord;
    private boolean mHasPinyin;
    private boolean mIsFilled;
    /**
     * The last word given to fillWord. The group view treats an empty value as an unfilled blank,
     * so a click that stores "" makes the blank available again.
     */
    private String mFillWord = "";

    /**
     * Scale from dp to pixels. It is set in init before the add methods read it, so that order
     * must stay.
     */
    protected float mDensity;    // 屏幕密度
    private TextView mTvPinyin;
    private TextView mTvChar;

    public SelectWordCardView(Context context) {
        super(context);
        init();
    }

    public SelectWordCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SelectWordCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mDensity = getContext().getResources().getDisplayMetrics().density;
        // The pinyin view is added first so the vertical layout puts it above the character.
        addPinyinTextView();
        addCharTextView();
    }

    private void addPinyinTextView() {
        mTvPinyin = new TextView(getContext());
        mTvPinyin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, PIN_YIN_TEXT_SIZE);
        mTvPinyin.setTextColor(PIN_YIN_TEXT_COLOR);
        // The int cast truncates, e.g. 1 dp at density 2.75 gives 2.75 and becomes 2 px.
        setPadding(mTvPinyin, (int) (PIN_YIN_PADDING_DP_X * mDensity), (int) (PIN_YIN_PADDING_DP_Y * mDensity));

        // 字体
        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), FONT_ASSET_PATH);
        mTvPinyin.setTypeface(typeface);
        addView(mTvPinyin, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private void addCharTextView() {
        mTvChar = new TextView(getContext());
        mTvChar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CHAR_TEXT_SIZE);
        mTvChar.setTextColor(CHAR_TEXT_COLOR);
        setPadding(mTvChar, (int) (CHAR_PADDING_DP_X * mDensity), (int) (CHAR_PADDING_DP_Y * mDensity));
        addView(mTvChar, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    protected void setPinyinText(String pinyin) {
        // Null, blank or "#" pinyin clears mHasPinyin, so setPinyinOn will not widen the
        // character. A single space is shown in its place.
        if (isEmpty(pinyin) || isSpace(pinyin)) {
            mHasPinyin = false;
            pinyin = " ";
        } else {
            mHasPinyin = true;
        }
        mTvPinyin.setText(pinyin);
    }

    /**
     * An empty character shows the app_half_space string. A "#" marks the card as a blank, shows
     * the app_space string inside full-width brackets and installs the click handler; any other
     * value is shown as given.
     */
    protected void setCharText(String Char) {
        if (isEmpty(Char)) {
            Char = getResources().getString(R.string.app_half_space);
        } else if (isSpace(Char)) {
            mIsSelectWord = true;
            Char = "（" + getResources().getString(R.string.app_space) + "）";

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing an empty word makes fillWord restore the placeholder and clear both
                    // mFillWord and mIsFilled; the color 0 is never used on that path.
                    fillWord("", 0);
                }
            });
        }
        mTvChar.setText(Char);
    }

    private boolean isEmpty(String text) {
        // True for null, "" and whitespace-only text; the trim runs only once the text is known to
        // be non-null.
        return TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim());
    }

    private boolean isSpace(String Char) {
        // Needs non-null input; both callers reach it only after isEmpty returned false.
        return Char.trim().equals(PLACE_SHARP);
    }

    /**
     * For example, at density 2 a card with pinyin that is not a blank gets 30 px on each side of
     * the character instead of 0.
     */
    protected void setPinyinOn() {
        mTvPinyin.setVisibility(VISIBLE);
        if (mHasPinyin && !isSelectWord()) {
            setPadding(mTvChar, (int) (CHAR_ON_PADDING_DP_X * mDensity),
                    (int) (CHAR_PADDING_DP_Y * mDensity));
        }
    }

    /**
     * An empty or whitespace word shows the placeholder and leaves the card unfilled. Otherwise
     * "ab" becomes "（ab）", and the span from index 1 to 2 colors only "a", the first character
     * after the opening bracket.
     */
    protected void fillWord(String word, int color) {
        mFillWord = word;
        if (isEmpty(word)) {
            mTvChar.setText("（" + getResources().getString(R.string.app_space) + "）");
            mIsFilled = false;
        } else {
            String text = "（" + mFillWord + "）";
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.setSpan(new ForegroundColorSpan(color), 1, 2,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            mTvChar.setText(style);
            mIsFilled = true;
        }
    }

    protected String getFillWord() {
        return mFillWord;
    }

    protected boolean isSelectWord() {
        return mIsSelectWord;
    }

    protected boolean isFilled() {
        return mIsFilled;
    }

    /**
     * The same value is applied to left and right, and the other value to top and bottom.
     */
    private void setPadding(View view, int paddingX, int paddingY) {
        view.setPadding(paddingX, paddingY, paddingX, paddingY);
    }

}
