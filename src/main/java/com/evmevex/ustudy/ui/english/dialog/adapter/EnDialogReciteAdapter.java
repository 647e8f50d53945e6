/*
 * Binds dialogue lines into a recite list. Each row shows the speaker's head image, the speaker's
 * name, the line with most of its words masked, and the meaning text, which is hidden when
 * showChinese is off. getView reuses rows through ViewHolder and, on every bind, calls
 * setTextColor4Recite to build a spannable. That spannable paints the whole line in one color on a
 * background of the same color, then adds readable spans on a few words found with indexOfWord.
 * The showChinese flag is shared by all rows, and each row's background follows its item's
 * recording state, so both take effect only when rows are bound again.
 */
package com.evmevex.ustudy.ui.english.dialog.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.model.english.PracticeDialogueInfo;
import com.evmevex.ustudy.utils.CommonTools;

import java.util.ArrayList;

public class EnDialogReciteAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<PracticeDialogueInfo.DialogDetail> list;
    private int bookId;
    private String unitName;
    /**
     * Read by getView for every row, and true until setShowChinese changes it, so the meaning line
     * starts out visible.
     */
    private boolean showChinese = true;

    public EnDialogReciteAdapter(Context mContext, int bookId, String unitName, ArrayList<PracticeDialogueInfo.DialogDetail> list) {
        this.mContext = mContext;
        this.bookId = bookId;
        this.unitName = unitName;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            // Inflating with a null parent means the inflater does not apply the layout parameters
            // of the item's root. The holder is stored as the tag so that recycled rows skip the
            // findViewById lookups.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_en_dialog_recite, null);
            viewHolder = new ViewHolder();
            viewHolder.ivHead = (ImageView) view.findViewById(R.id.iv_head);
            viewHolder.tvName = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.text = (TextView) view.findViewById(R.id.tv_text);
            viewHolder.mean = (TextView) view.findViewById(R.id.tv_mean);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        PracticeDialogueInfo.DialogDetail role = list.get(position);
        // The image path comes from the speaker's role together with bookId and unitName, so rows
        // with the same role in one unit show the same picture.
        Bitmap bitmap = CommonTools.getLocalBitmap(mContext, CommonTools.getHeadPortraitUrl(role.role, bookId, unitName));
        viewHolder.ivHead.setBackgroundDrawable(new BitmapDrawable(bitmap));//头像
        viewHolder.tvName.setText(role.role);
        viewHolder.text.setText(role.text);
        // Replaces the plain text set on the line above with the masked spannable, so the user
        // sees the masked form.
        setTextColor4Recite(viewHolder.text, role.text);
        viewHolder.mean.setText(role.mean);
        // Both branches set a background because a recycled view keeps whatever background it was
        // last given. Rows whose item is recording get the section_select_bg color.
        if (list.get(position).isRecording()) {
            view.setBackgroundResource(R.color.section_select_bg);
        } else {
            view.setBackgroundResource(R.color.main_bg_color);
        }
        // GONE removes the meaning's space entirely, so rows shrink when meanings are hidden, and
        // VISIBLE restores it on a recycled row.
        if (showChinese) {
            viewHolder.mean.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mean.setVisibility(View.GONE);
        }
        return view;
    }

    class ViewHolder {
        ImageView ivHead;
        TextView tvName;
        TextView text;
        TextView mean;
    }

    /**
     * Masks a line by giving every character the color #E5E5E6 on a #E5E5E6 background. It then
     * adds black-on-#F1F4EF spans on up to four words chosen by word count: the middle word for up
     * to 10 words, plus words[5] for up to 20, plus words[10] for up to 30, plus words[15] for
     * longer lines. The reveal spans are added after the gray ones, over the same character
     * ranges.
     */
    private void setTextColor4Recite(TextView replaceView, String text) {
        SpannableString sp = new SpannableString(text);
        ForegroundColorSpan grayColorSpan = new ForegroundColorSpan(Color.parseColor("#E5E5E6"));
        BackgroundColorSpan grayBgSpan = new BackgroundColorSpan(Color.parseColor("#E5E5E6"));
        sp.setSpan(grayColorSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        sp.setSpan(grayBgSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Commas and periods become spaces and doubled spaces are collapsed, so splitting on one
        // space yields the words. For example, "Hello, my name is Tom." gives Hello, my, name, is
        // and Tom.
        String[] words = text.replace(",", " ").replace(".", " ").trim().replace("  ", " ").trim().split(" ");
        int length = words.length;
        if (length <= 10) {
            // length / 2 picks the middle word, taking the later of the two middle words for even
            // counts: 5 words give words[2], and so do 4 words. For "Hello, my name is Tom." this
            // is "name", found at index 10, so characters 10 to 14 are revealed.
            String wordMid = words[length / 2];
            // indexOfWord gives the first whole-word match in the text, so a word that also occurs
            // earlier is revealed at the earlier spot.
            int positionMid = indexOfWord(text, wordMid);
            sp.setSpan(getBlackBgSpan(), positionMid, positionMid + wordMid.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            sp.setSpan(getBlackFgSpan(), positionMid, positionMid + wordMid.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } else if (length <= 20) {
            String word6 = words[5];
            String wordMid = words[length / 2];
            int position6 = indexOfWord(text, word6);
            int positionMid = indexOfWord(text, wordMid);
            sp.setSpan(getBlackBgSpan(), position6, position6 + word6.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            sp.setSpan(getBlackBgSpan(), positionMid, positionMid + wordMid.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            sp.setSpan(getBlackFgSpan(), position6, position6 + word6.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            sp.setSpan(getBlackFgSpan(), positionMid, positionMid + wordMid.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } else if (length <= 30) {
            String word6 = words[5];
            String word11 = words[10];
            String wordMid = words[length / 2];
            int position6 = indexOfWord(text, word6);
            int position11 = indexOfWord(text, word11);
            int positionMid = indexOfWord(text, wordMid);
            sp.setSpan(getBlackBgSpan(), position6, position6 + word6.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            sp.setSpan(getBlackBgSpan(), position11, position11 + word11.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            sp.setSpan(getBlackBgSpan(), positionMid, positionMid + wordMid.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            sp.setSpan(getBlackFgSpan(), position6, position6 + word6.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            sp.setSpan(getBlackFgSpan(), position11, position11 + word11.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            sp.setSpan(getBlackFgSpan(), positionMid, positionMid + wordMid.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            String word6 = words[5];
            String word11 = words[10];
            String word16 = words[15];
            String wordMid = words[length / 2];
            int position6 = indexOfWord(text, word6);
            int position11 = indexOfWord(text, word11);
            int position16 = indexOfWord(text, word16);
            int positionMid = indexOfWord(text, wordMid);
            sp.setSpan(getBlackBgSpan(), position6, position6 + word6.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            sp.setSpan(getBlackBgSpan(), position11, position11 + word11.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            sp.setSpan(getBlackBgSpan(), position16, position16 + word16.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            sp.setSpan(getBlackBgSpan(), positionMid, positionMid + wordMid.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            sp.setSpan(getBlackFgSpan(), position6, position6 + word6.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            sp.setSpan(getBlackFgSpan(), position11, position11 + word11.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            sp.setSpan(getBlackFgSpan(), position16, position16 + word16.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            sp.setSpan(getBlackFgSpan(), positionMid, positionMid + wordMid.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        replaceView.setText(sp);

    }

    /**
     * Finds word in text as a whole word. A raw indexOf hit is accepted only when the characters
     * just before and just after it are not letters or digits; otherwise the search resumes one
     * character later. For "is" in "This is", the hit at 2 follows 'h' and is skipped, and the hit
     * at 5 is returned. With no whole-word hit it returns the first raw occurrence, or -1 when the
     * word is absent.
     */
    private int indexOfWord(String text, String word) {
        int pos = text.indexOf(word);
        while (pos >= 0) {
            int end = pos + word.length();
            boolean startOk = pos == 0 || !Character.isLetterOrDigit(text.charAt(pos - 1));
            // An end at or past the text length means the word finishes the string, which counts
            // as a boundary.
            boolean endOk = end >= text.length() || !Character.isLetterOrDigit(text.charAt(end));
            if (startOk && endOk) {
                return pos;
            }
            pos = text.indexOf(word, pos + 1);
        }
        return text.indexOf(word);
    }

    /**
     * 函数名称 : getBlackBgSpan
     * 功能描述 : 内容的背景色
     * 参数及返回值说明：
     *
     * @return BackgroundColorSpan
     */
    private BackgroundColorSpan getBlackBgSpan() {
        // A new span object is made on each call because setting one span object again on the same
        // Spannable moves it instead of adding a second copy.
        return new BackgroundColorSpan(Color.parseColor("#F1F4EF"));
    }

    /**
     * 函数名称 : getBlackFgSpan
     * 功能描述 : 内容的前颜色
     * 参数及返回值说明：
     *
     * @return ForegroundColorSpan
     */
    private ForegroundColorSpan getBlackFgSpan() {
        // A new span object is made on each call, for the same reason as getBlackBgSpan, so every
        // revealed word keeps its own span.
        return new ForegroundColorSpan(Color.parseColor("#000000"));
    }

    public boolean isShowChinese() {
        return showChinese;
    }

    /**
     * Only stores the flag; rows already on screen change once the owner calls
     * notifyDataSetChanged or they are bound again.
     */
    public void setShowChinese(boolean showChinese) {
        this.showChinese = showChinese;
    }
}
