package com.evmevex.ustudy.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.widget.RoundProgressBar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds coloured spans for scored text. Number scores use three bands: green above 80, yellow
 * above 60, red otherwise.
 */
public class ScoreVision {
    private static final int TYPE_EXT = 0;

    private static final int TYPE_MISS = 1;

    private static final int TYPE_NORMAL = 2;

    private static final int TYPE_WRONG = 3;

    private static final int TYPE_SLI = 4;

    /**
     * Scores are matched in order to the tokens the regex finds in text. Extra tokens keep the
     * grey base span, and extra scores are ignored. Null or empty scores return the text without
     * spans.
     */
    public static SpannableString getViewStrFromScores(String text,int[] scores){

        if(scores == null || scores.length == 0){
            return new SpannableString(text);
        }

        // Earlier alternatives win. "don't", "well-known", "3.5" and "50%" each stay one token
        // instead of splitting into plain words.
        Pattern pattern = Pattern.compile("(\\w+'\\w+)|(\\w+-\\w+)|(\\d+[\\.-]\\d+)|(\\d+%)|(\\w+)");
        Matcher matcher = pattern.matcher(text);

        // None of the token patterns can match a comma, so joining on "," and splitting again
        // gives back the same tokens. If nothing matches, blocks holds a single empty string.
        String flag = ",";

        String result = "";

        while (matcher.find()) {
            result += matcher.group() + flag;
        }

        String[] blocks = result.split(flag);

        int size = blocks.length < scores.length ? blocks.length : scores.length;

        SpannableString out = new SpannableString(text);
        out.setSpan(newINIT_SPAN(), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        int idx = 0;
        int pos = 0;

        for(int i = 0;i < size;++ i){
            // when the block isn't found, the previous start is reused
            int found = text.indexOf(blocks[i],pos);

            // Searching from pos maps repeated words to successive occurrences. In "the cat the",
            // the second "the" is placed after "cat".
            if(found != -1){
                idx = found;
            }

            // Scores are ints, so 0–3 is red, 4–6 is yellow and 7 or more is green.
            if(scores[i] < 4){
                out.setSpan(newWRONG_SPAN(), idx, idx + blocks[i].length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else if(scores[i] < 6.5 && scores[i] >= 4){
                out.setSpan(newLOW_SPAN(), idx, idx + blocks[i].length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else{
                out.setSpan(newHIGH_SPAN(), idx, idx + blocks[i].length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            pos = idx + blocks[i].length();
        }

        return out;
    }

    /**
     * Only the first occurrence of play is highlighted, on top of a dark grey base.
     */
    public static SpannableString getViewStrForPlay(String text, String play){

        SpannableString out = new SpannableString(text);
        out.setSpan(newINIT_PLAY_SPAN(), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        int pos = text.indexOf(play);

        if(pos < 0){
            return out;
        }

        out.setSpan(newPLAY_SPAN(), pos, pos + play.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return out;
    }

    /**
     * Unlike getViewStrForPlay, no base colour is applied, so the rest of the text keeps the
     * TextView's colour.
     */
    public static SpannableString getViewStrForCache(String text, String cache){

        SpannableString out = new SpannableString(text);
        int pos = text.indexOf(cache);

        if(pos<0)
            return out;

        out.setSpan(newCACHE_SPAN(), pos, pos+cache.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return out;
    }



    public static SpannableString getScoreColor(long score) {
        // For example, 85 gives "(85分)" in green.
        SpannableString spannableString = new SpannableString("(" + score + "分" + ")");

        if(score > 80) {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#3bb12d")), 0,
                    spannableString.length(),
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else if(score > 60){
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#febb34")), 0,
                    spannableString.length(),
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fc383b")), 0,
                    spannableString.length(),
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    /**
     * Uses the same bands as getScoreColor, applied to the ring and the number.
     */
    public static void setScoreForWidget(long score, RoundProgressBar roundProgressBar, TextView textView) {
        int color;
        if(score > 80) {
            color = Color.parseColor("#3bb12d");
        }
        else if(score > 60){
            color = Color.parseColor("#febb34");
        }
        else {
            color = Color.parseColor("#fc383b");
        }

        roundProgressBar.setCircleColor(color);
        textView.setTextColor(color);
        textView.setText(score+"");
    }

    /**
     * Picks the badge background from the same three bands.
     */
    public static void setScoreForWidget(long score, TextView textView) {
        int id;
        if(score > 80) {
            id = R.drawable.en_section_badge_green;
        }
        else if(score > 60){
            id =  R.drawable.en_section_badge_yellow;
        }
        else {
            id =  R.drawable.en_section_badge_red;
        }
        textView.setBackgroundResource(id);
        textView.setText(score+"");
    }

    /**
     * Adds a fourth band: scores of 10 or below show grey instead of red.
     */
    public static SpannableString getWordScoreColor(long score) {
        SpannableString spannableString = new SpannableString("(" + score + "分" + ")");

        if(score > 80) {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#3bb12d")), 0,
                    spannableString.length(),
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else if(score > 60){
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#febb34")), 0,
                    spannableString.length(),
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else if(score > 10){
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fc383b")), 0,
                    spannableString.length(),
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0,
                    spannableString.length(),
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;

    }

    /**
     * Draws the redo image with the text painted over it. The span leaves out the last character.
     */
    public static SpannableString getScoreSpan(final Context context, String text) {
        SpannableString spannableString = new SpannableString(text);
        Drawable drawable= context.getResources().getDrawable(
                R.drawable.redo_selector);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(drawable) {
            @Override
            public void draw(Canvas canvas, CharSequence text,
                             int start, int end, float x,
                             int top, int y, int bottom, Paint paint) {
                int textWidth = Math.round(paint.measureText(text, start, end));
                // image to draw
                getDrawable().setBounds(0, 0, 120, 60);
                super.draw(canvas, text, start, end,
                        x, top, y, bottom, paint);
                // text to draw
                paint.setColor(context.getResources().getColor(R.color.redo_red));
                paint.setTypeface(Typeface.create("normal", Typeface.NORMAL));
                paint.setTextSize(36.0f);//文字大小
                // Text is drawn after the image so that it sits on top, offset 20 px right and 5
                // px above the baseline.
                canvas.drawText(text.subSequence(start, end).toString(),
                        x + 20, y - 5, paint);

            }
        };

        spannableString.setSpan(span, 0, text.length()-1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;

    }

    private static final Object newSUB_SPAN() {
        return new RelativeSizeSpan(0.5f);
    }

    private static final Object newMISS_SPAN() {
        return new ForegroundColorSpan(Color.BLACK);
    }

    /**
     * Each call returns a new span, because setting one span object on a Spannable again moves it
     * rather than adding a second copy.
     */
    private static final Object newWRONG_SPAN() {
        return new ForegroundColorSpan(0xFFfc383b);
    }

    private static final Object newEXT_SPAN() {
        return new StrikethroughSpan();
    }

    private static final Object newHIGH_SPAN() {
        return new ForegroundColorSpan(0xFF3bb12d);
    }

    private static final Object newLOW_SPAN() {
        return new ForegroundColorSpan(0xFFfebb34);
    }

    public static final Object newINIT_SPAN() {
        return new ForegroundColorSpan(0xFF999999);
    }

    public static final Object newINIT_PLAY_SPAN() {
        return new ForegroundColorSpan(0xFF616161);
    }

    private static final Object newPLAY_SPAN() {
        return new ForegroundColorSpan(0xFF20b1f7);
    }

    private static final Object newCACHE_SPAN() {
        return new ForegroundColorSpan(0xFF40ba87);
    }

}
