/*
 * A TextView that maps a touch to the word under it. It reports that word with the page position
 * and raw screen coordinates. Callers must call setContext with the text and set the listener
 * before a touch. On ACTION_MOVE or ACTION_UP the character offset under the finger is turned into
 * a word, reported, and then content and position are cleared. Later touches report nothing until
 * setContext is called again. The context menu is suppressed and the text is not editable.
 */
package com.evmevex.ustudy.widget;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.widget.TextView;

public class TextPage extends TextView {

    private String content = null;
    private int offset;
    /**
     * -1 means no position is set. It is reset to -1 after each report.
     */
    private int position = -1;
    private Context context;
    private SelectWordListener mSelectWordListener;

    public TextPage(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public TextPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setContext(String content) {
        // Commas and periods become spaces, so spaces are the only word boundary. For example "Hi,
        // you." becomes "Hi  you ". A null argument throws here.
        content = content.replace(",", " ");
        content = content.replace(".", " ");
        this.content = content;
    }

    private String getContent() {
        return content;
    }

    private void initialize() {
        setGravity(android.view.Gravity.CENTER_VERTICAL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        Layout layout = getLayout();
        // Only UP and MOVE select a word. DOWN and every other action go straight to TextView.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_MOVE) { //2是移动触发 . 只有2 的话第一个字点击不了,
            return super.onTouchEvent(event);
        } else {
            int x = (int) event.getX();
            int y = (int) event.getY();
            int scrollY = getScrollY();
            // Adding the scroll amount converts the touch y into layout coordinates, which picks
            // the line and then the character offset on it.
            int line = layout.getLineForVertical(scrollY + y);
            offset = layout.getOffsetForHorizontal(line, x);
            if (null == context || TextUtils.isEmpty(getContent())) {
                return super.onTouchEvent(event);
            }
            String selectWord = getSelectWord(offset);
            // With no listener this throws NullPointerException from inside touch handling, so the
            // listener must be set before the view gets touches.
            if (mSelectWordListener != null)
                mSelectWordListener.getSelectWord(selectWord, position, (int) event.getRawX(), (int) event.getRawY());
            else
                throw new NullPointerException("SelectWordLisenter is null, we should called setSelectWordLisenter()");
            //之后去掉文本信息
            this.content = null;
            position = -1;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 得到选中的单词
     * @param offset
     * @return
     */
    private String getSelectWord(int offset) {
        String selectWord = null;
        int firstSpace = content.indexOf(" ");
        // The last two characters are cut off before the search, so a trailing space left by a
        // final period isn't taken as the last separator.
        int lastSpace = content.substring(0, Math.max(0, content.length() - 2)).lastIndexOf(" ");

        // The two are equal when there is no space (both -1), or when the first space is also the
        // last one before the final two characters. In that case the whole trimmed text is
        // returned.
        if (firstSpace == lastSpace) { // 只有一个单词
            return content.trim();
        }

        if (offset == content.length() - 1) { //选中最后一个单词
            // Takes the last word up to, but not including, the final character.
            selectWord = content.substring(lastSpace + 1, offset);
        } else if (offset <= firstSpace) {
            selectWord = content.substring(0, firstSpace);
        } else if (offset >= lastSpace) {
            // Ends at length-1, dropping the final character, which is a space when the text ended
            // with punctuation.
            selectWord = content.substring(lastSpace + 1, content.length() - 1);
        } else {
            String firstHalf = content.substring(0, offset);
            String lastHalf = content.substring(offset, content.length() - 1);
            firstSpace = firstHalf.lastIndexOf(" ");
            lastSpace = lastHalf.indexOf(" ");
            selectWord = content.substring(firstSpace + 1, lastSpace + offset);
        }
        return selectWord;
    }

    public void setSelectWordListener(SelectWordListener selectWordListener){
        this.mSelectWordListener = selectWordListener;
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
    }

    @Override
    public boolean getDefaultEditable() {
        return false;
    }


    public interface SelectWordListener{
        public void getSelectWord(String Spell,int location,int x,int y);
    }
}
