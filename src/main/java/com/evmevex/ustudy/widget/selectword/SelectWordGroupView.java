/*
 * Lays out a grid of cards from two "|"-separated strings: each character row gives one card per
 * character, and each pinyin row is split on whitespace. Every row becomes a horizontal
 * LinearLayout inside this vertical one. Cards whose character is "#" are blanks. fillWord fills
 * them one at a time, isAllFilled checks them, getUserAnswer joins their words, and fillUserAnswer
 * and fillRightAnswer refill them from such a joined string in different colors. Every method
 * after setData walks mCardGroup, so setData must have built a grid first.
 */
package com.evmevex.ustudy.widget.selectword;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;

public class SelectWordGroupView extends LinearLayout {
    private static final String PIN_YIN_SPLIT = "\\s+";// 连续的空白字符
    /**
     * String.split takes a regex, so the bar must be escaped.
     */
    private static final String LINE_SPLIT = "\\|";
    private static final int FILL_WORD_TEXT_COLOR1 = 0xff20a6fe;
    private static final int FILL_WORD_TEXT_COLOR2 = 0xfffc634d;
    private static final int FILL_WORD_TEXT_COLOR3 = 0xff333333;
    /**
     * Cards in row-major display order. Every filler walks them in the same order, so the n-th
     * blank means the same card in each method.
     */
    private SelectWordCardView[][] mCardGroup;
    private Context mContext;
    /**
     * Read only when setData creates rows, so a change affects only grids built later.
     */
    private int mRowGravity = Gravity.CENTER_HORIZONTAL;

    public SelectWordGroupView(Context context) {
        super(context);
        init();
    }

    public SelectWordGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SelectWordGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mContext = getContext();
        setOrientation(VERTICAL);
    }

    public void setRowGravity(int gravity) {
        mRowGravity = gravity;
    }

    /**
     * 汉字和拼音的长度必须一致，否则不能正确显示
     *
     * @param Char  汉字
     * @param pinyin 拼音
     */
    public void setData(String Char, String pinyin) {
        String[][] char_wrap = convertCharText(Char);
        String[][] pinyin_wrap = convertPinyinText(pinyin);
        // Missing or empty input returns before removeAllViews, so the old grid stays on screen. A
        // row-count mismatch is only logged.
        if (char_wrap == null || pinyin_wrap == null || char_wrap.length == 0 || pinyin_wrap.length == 0) {
            return;
        } else if (char_wrap.length != pinyin_wrap.length) {
            Log.e("长度不一致", "汉字和拼音长度不一致，请检查---->" + Char + "-----" + pinyin);
        }

        removeAllViews();

        // 避免数组越界，以最短长度为准
        int rowLength = char_wrap.length < pinyin_wrap.length ? char_wrap.length : pinyin_wrap.length;
        mCardGroup = new SelectWordCardView[rowLength][];
        for (int i = 0; i < rowLength; i++) {
            LinearLayout ll = new LinearLayout(mContext);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setGravity(mRowGravity);
            addView(ll, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            if (char_wrap[i].length != pinyin_wrap[i].length) {
                Log.e("长度不一致", "汉字和拼音长度不一致，请检查---->" + Char + "-----" + pinyin);
            }

            // 避免数组越界，以最短长度为准
            int colLength = char_wrap[i].length < pinyin_wrap[i].length ? char_wrap[i].length : pinyin_wrap[i].length;
            mCardGroup[i] = new SelectWordCardView[colLength];
            for (int j = 0; j < colLength; j++) {
                mCardGroup[i][j] = new SelectWordCardView(mContext);
                ll.addView(mCardGroup[i][j], LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                mCardGroup[i][j].setPinyinText(pinyin_wrap[i][j]);
                mCardGroup[i][j].setCharText(char_wrap[i][j]);
            }
        }
        // Runs only after every card has both texts, since each card's setPinyinOn depends on its
        // pinyin flag and blank flag.
        setPinyinOn();
    }

    private String[][] convertCharText(String texts) {
        if (TextUtils.isEmpty(texts) || TextUtils.isEmpty(texts.trim())) {
            return null;
        }
        // For example, "春眠|不觉#" gives [[春,眠],[不,觉,#]], with one string per char of each trimmed
        // row.
        String[] temp = texts.split(LINE_SPLIT);
        int rowCount = temp.length;
        String[][] result;
        if (rowCount == 0) {
            // Reached for input such as "|", where split drops all trailing empty pieces and
            // returns no rows.
            return null;
        } else {
            result = new String[rowCount][];
        }

        for (int i = 0; i < rowCount; i++) {
            int colCount = temp[i].trim().length();
            result[i] = new String[colCount];
            for (int j = 0; j < colCount; j++) {
                result[i][j] = temp[i].trim().toCharArray()[j] + "";
            }
        }
        return result;
    }

    private String [][] convertPinyinText(String text) {
        if (TextUtils.isEmpty(text)||TextUtils.isEmpty(text.trim())) {
            return null;
        }
        String[] rows = text.trim().split(LINE_SPLIT);
        int rowCount = rows.length;
        String[][] result;
        if (rowCount == 0) {
            return null;
        } else {
            result = new String[rowCount][];
        }
        for (int i = 0; i < rowCount; i++) {
            String temp = rows[i].trim();
            // For example, " ni   hao " is trimmed and split on whitespace runs into [ni, hao]. An
            // empty row yields one empty piece, which becomes a card without pinyin.
            String[] cols = temp.split(PIN_YIN_SPLIT);
            int colCount = cols.length;
            result[i] = new String[colCount];
            System.arraycopy(cols, 0, result[i], 0, colCount);
        }
        return result;
    }

    private void setPinyinOn() {
        for (SelectWordCardView[] group : mCardGroup) {
            for (SelectWordCardView selectWordCardView : group) {
                selectWordCardView.setPinyinOn();
            }
        }
        // The pinyin pass can change padding, so a new layout is requested.
        requestLayout();
    }

    /**
     * 填空，如果空缺都被填满，返回false
     *
     * @param word 汉字
     * @return 是否填入成功
     */
    public boolean fillWord(String word) {
        // Gives the word to the first blank whose stored word is empty, in row-major order, and
        // returns false once no such blank is left.
        for (SelectWordCardView[] group : mCardGroup) {
            for (SelectWordCardView selectWordCardView : group) {
                if (selectWordCardView.isSelectWord() && TextUtils.isEmpty(selectWordCardView.getFillWord())) {
                    selectWordCardView.fillWord(word, FILL_WORD_TEXT_COLOR1);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Also returns true when the grid has no blanks.
     */
    public boolean isAllFilled() {
        for (SelectWordCardView[] group : mCardGroup) {
            for (SelectWordCardView selectWordCardView : group) {
                if (selectWordCardView.isSelectWord() && !selectWordCardView.isFilled()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 填入用户答案
     */
    public void fillUserAnswer(String answer) {
        // The limit -1 keeps trailing empty pieces, so "a||" yields three pieces. An empty piece
        // leaves its blank showing the placeholder.
        String[] temp = answer.split(LINE_SPLIT, -1);
        int i = 0;
        for (SelectWordCardView[] group : mCardGroup) {
            for (SelectWordCardView selectWordCardView : group) {
                // The i-th "|" piece belongs to the i-th blank, as getUserAnswer wrote it. Blanks
                // that already hold a word keep it and still use up their piece.
                if (selectWordCardView.isSelectWord()) {
                    if (TextUtils.isEmpty(selectWordCardView.getFillWord())) {
                        selectWordCardView.fillWord(temp[i], FILL_WORD_TEXT_COLOR2);
                    }
                    i++;
                }
            }
        }
    }

    /**
     * 填入正确答案
     */
    public void fillRightAnswer(String answer) {
        // Blanks that already hold the user's word keep it, so the correct word appears, in its
        // own color, only in blanks left empty.
        String[] temp = answer.split(LINE_SPLIT);
        int i = 0;
        for (SelectWordCardView[] group : mCardGroup) {
            for (SelectWordCardView selectWordCardView : group) {
                if (selectWordCardView.isSelectWord()) {
                    if (TextUtils.isEmpty(selectWordCardView.getFillWord())) {
                        selectWordCardView.fillWord(temp[i], FILL_WORD_TEXT_COLOR3);
                    }
                    i++;
                }
            }
        }
    }

    /**
     * 将用户填的词按一定规则链接为一个字符串,每一段填的词都以“|”分割
     */
    public String getUserAnswer() {
        // Each blank adds its word and a bar. For example, blanks holding "a", nothing and "b"
        // give "a||b|", and an unfilled blank keeps its position as an empty piece.
        StringBuilder sb = new StringBuilder();
        for (SelectWordCardView[] group : mCardGroup) {
            for (SelectWordCardView selectWordCardView : group) {
                if (selectWordCardView.isSelectWord()) {
                    sb.append(selectWordCardView.getFillWord()).append("|");
                }
            }
        }
        String temp = sb.toString();
        // Drops the final bar so the piece count equals the number of blanks.
        temp = temp.substring(0, temp.length() - 1);
        return temp;
    }
}
