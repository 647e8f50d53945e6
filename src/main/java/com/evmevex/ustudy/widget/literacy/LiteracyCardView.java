/*
 * Builds a vertical card of two TextViews, pinyin over one character, centred horizontally.
 * LiteracyGroupView creates one card per character and drives it through the protected setters for
 * text, pinyin visibility and selected coloring.
 */
package com.evmevex.ustudy.widget.literacy;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One character card: a pinyin line above a hanzi line.
 */
public class LiteracyCardView extends LinearLayout {
    private static final String FONT_ASSET_PATH = "font/pinyin.ttf";
    /**
     * Sizes use COMPLEX_UNIT_DIP, so they follow screen density but not the user's font scale.
     */
    private static final int PIN_YIN_TEXT_SIZE = 12; // 单位为dp
    private static final int CHAR_TEXT_SIZE = 18;  // 单位为dp
    private static final int CHAR_PADDING_DP_X = 2;
    private static final int CHAR_TEXT_COLOR = 0xff000000;
    private static final int CHAR_SELECTED_TEXT_COLOR = 0xff20a6fe;
    private static final int PIN_YIN_TEXT_COLOR = 0xff999999;
    private static final int PIN_YIN_SELECTED_TEXT_COLOR = 0xff20a6fe;

    private TextView mTvPinyin;
    private TextView mTvChar;

    public LiteracyCardView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        float density = getResources().getDisplayMetrics().density;
        // Two dp of side padding truncated to whole pixels, e.g. density 2.75 gives 5 px, spacing
        // adjacent cards apart.
        int paddingX = (int) (CHAR_PADDING_DP_X * density);

        mTvPinyin = new TextView(context);
        mTvPinyin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, PIN_YIN_TEXT_SIZE);
        mTvPinyin.setTextColor(PIN_YIN_TEXT_COLOR);
        // Only the pinyin line uses the typeface read from the asset file; the character line
        // keeps the default.
        mTvPinyin.setTypeface(Typeface.createFromAsset(getResources().getAssets(), FONT_ASSET_PATH));
        mTvPinyin.setPadding(paddingX, 0, paddingX, 0);
        addView(mTvPinyin, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        mTvChar = new TextView(context);
        mTvChar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, CHAR_TEXT_SIZE);
        mTvChar.setTextColor(CHAR_TEXT_COLOR);
        mTvChar.setPadding(paddingX, 0, paddingX, 0);
        addView(mTvChar, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * A "#" pinyin (no pinyin for this character) shows as a blank line, so the hanzi stay
     * aligned.
     */
    protected void setPinyinText(String pinyin) {
        // Null, empty, and a "#" with surrounding whitespace all become one space.
        if (TextUtils.isEmpty(pinyin) || pinyin.trim().equals("#")) {
            pinyin = " ";
        }
        mTvPinyin.setText(pinyin);
    }

    protected void setCharText(String text) {
        mTvChar.setText(text);
    }

    protected void setPinyinVisible(boolean visible) {
        // GONE rather than INVISIBLE, so hiding pinyin also frees its height and the card shrinks
        // to the character line.
        mTvPinyin.setVisibility(visible ? VISIBLE : GONE);
    }

    protected void setSelectedOn(boolean selected) {
        // Selection gives both lines the same selected color; deselecting restores their separate
        // default colors.
        mTvChar.setTextColor(selected ? CHAR_SELECTED_TEXT_COLOR : CHAR_TEXT_COLOR);
        mTvPinyin.setTextColor(selected ? PIN_YIN_SELECTED_TEXT_COLOR : PIN_YIN_TEXT_COLOR);
    }
}
