/*
 * Lays out hanzi as rows of character cards with pinyin above, built by setData from two strings
 * split on "|" into rows. Each row goes into a CardRow that wraps its cards onto extra lines when
 * the width runs out. mCards collects every card across rows so the pinyin and selection toggles
 * reach them all, and the stored flags make cards from a later setData match the current state.
 */
package com.evmevex.ustudy.widget.literacy;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 带拼音的汉字：每个汉字一张卡片（拼音在上，汉字在下）。汉字和拼音都用"|"分行，拼音用空白分隔，
 * 每个汉字对应一个拼音
 */
public class LiteracyGroupView extends LinearLayout {
    private static final String PIN_YIN_SPLIT = "\\s+";// 连续的空白字符
    /**
     * String.split and replaceAll take regexes, so the bar is escaped; a bare "|" would match the
     * empty string everywhere.
     */
    private static final String LINE_SPLIT = "\\|";
    private List<LiteracyCardView> mCards = new ArrayList<LiteracyCardView>();
    private int mRowGravity = Gravity.CENTER_HORIZONTAL;
    private boolean mIsPinyinOn = true;
    private boolean mIsSelected = false;

    public LiteracyGroupView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public LiteracyGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public LiteracyGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    /**
     * 去掉分行符"|"后显示在不带拼音的TextView上
     */
    public static void filterCharText(TextView textView, String text) {
        // Null shows as empty text, and every "|" is removed, so "ab|cd" displays as "abcd".
        if (text == null) {
            text = "";
        }
        textView.setText(text.replaceAll(LINE_SPLIT, ""));
    }

    public void setRowGravity(int gravity) {
        // Only rows built by a later setData use this gravity.
        mRowGravity = gravity;
    }

    /**
     * 汉字和拼音的长度必须一致，否则以短的为准
     *
     * @param text   汉字
     * @param pinyin 拼音
     */
    public void setData(String text, String pinyin) {
        // Clearing happens before the empty check, so empty or null text leaves the view with no
        // rows.
        removeAllViews();
        mCards.clear();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // split drops trailing empty strings, so "ab|cd|" gives two rows, while "ab||cd" keeps an
        // empty middle row with no cards.
        String[] charRows = text.split(LINE_SPLIT);
        String[] pinyinRows = TextUtils.isEmpty(pinyin) ? new String[0] : pinyin.trim().split(LINE_SPLIT);
        // A row-count mismatch is only logged; rows past the end of the pinyin get blank pinyin
        // lines.
        if (charRows.length != pinyinRows.length) {
            Log.e("长度不一致", "汉字和拼音长度不一致，请检查---->" + text + "-----" + pinyin);
        }

        for (int i = 0; i < charRows.length; i++) {
            CardRow ll = new CardRow(getContext(), mRowGravity);
            addView(ll, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            // Every char left after trimming becomes a card, inner spaces included: "a b" gives
            // three cards.
            String row = charRows[i].trim();
            // Syllables split on any whitespace run, so "ni  hao" gives two entries, matched to
            // characters by index.
            String[] pinyins = i < pinyinRows.length && !TextUtils.isEmpty(pinyinRows[i].trim())
                    ? pinyinRows[i].trim().split(PIN_YIN_SPLIT) : new String[0];
            for (int j = 0; j < row.length(); j++) {
                LiteracyCardView card = new LiteracyCardView(getContext());
                // A character without a matching pinyin gets an empty pinyin line.
                card.setPinyinText(j < pinyins.length ? pinyins[j] : "");
                card.setCharText(String.valueOf(row.charAt(j)));
                card.setPinyinVisible(mIsPinyinOn);
                card.setSelectedOn(mIsSelected);
                ll.addView(card, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                mCards.add(card);
            }
        }
    }

    /**
     * Each toggle stores its flag for later setData calls and applies it to every existing card at
     * once.
     */
    public void setPinyinOn() {
        mIsPinyinOn = true;
        for (LiteracyCardView card : mCards) {
            card.setPinyinVisible(true);
        }
    }

    public void setPinyinOff() {
        mIsPinyinOn = false;
        for (LiteracyCardView card : mCards) {
            card.setPinyinVisible(false);
        }
    }

    /**
     * 选中（正在播放）时文字显示为蓝色
     */
    public void setSelectedOn() {
        mIsSelected = true;
        for (LiteracyCardView card : mCards) {
            card.setSelectedOn(true);
        }
    }

    public void setSelectedOff() {
        mIsSelected = false;
        for (LiteracyCardView card : mCards) {
            card.setSelectedOn(false);
        }
    }

    /**
     * One "|" row of cards. Cards that do not fit the width go on to the next line, so a long
     * sentence wraps instead of running off the screen.
     */
    private static class CardRow extends ViewGroup {
        private final int mGravity;

        CardRow(Context context, int gravity) {
            super(context);
            mGravity = gravity;
        }

        /**
         * Children are measured with unspecified width so each card reports its natural width; a
         * card starts a new line when it would overflow, unless it is first on its line, so one
         * too-wide card still gets a line. Example: width 100 and three 40 px cards give lines of
         * 80 and 40, measured width 80.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
            // With no width limit, every card stays on one line.
            boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
            int lineWidth = 0;
            int lineHeight = 0;
            int widest = 0;
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
                int w = child.getMeasuredWidth();
                if (!unbounded && lineWidth > 0 && lineWidth + w > maxWidth) {
                    widest = Math.max(widest, lineWidth);
                    height += lineHeight;
                    lineWidth = 0;
                    lineHeight = 0;
                }
                lineWidth += w;
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            }
            widest = Math.max(widest, lineWidth);
            height += lineHeight;
            // An exact parent size replaces the computed size, and an at-most size caps it.
            setMeasuredDimension(resolveSize(widest, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        }

        /**
         * Repeats onMeasure's break rule against the laid-out width, so these lines match the
         * measured height as long as the two widths agree.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int start = 0;
            int top = 0;
            while (start < getChildCount()) {
                // Gather one line, then place it by the row gravity.
                int end = start;
                int lineWidth = 0;
                int lineHeight = 0;
                while (end < getChildCount()) {
                    View child = getChildAt(end);
                    if (end > start && lineWidth + child.getMeasuredWidth() > width) {
                        break;
                    }
                    lineWidth += child.getMeasuredWidth();
                    lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
                    end++;
                }
                int horizontal = mGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                int left = horizontal == Gravity.CENTER_HORIZONTAL ? Math.max(0, (width - lineWidth) / 2)
                        : horizontal == Gravity.RIGHT ? Math.max(0, width - lineWidth) : 0;
                for (int i = start; i < end; i++) {
                    View child = getChildAt(i);
                    child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                    left += child.getMeasuredWidth();
                }
                // Each line advances top by its tallest card, so cards of mixed height align at
                // the top of their line.
                top += lineHeight;
                start = end;
            }
        }
    }
}
