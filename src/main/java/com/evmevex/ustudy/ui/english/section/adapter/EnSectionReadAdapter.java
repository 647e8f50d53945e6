/*
 * Lists section sentences for the reading screen. It highlights the item being played or recorded
 * and, once an item is scored, colours its words by their per-word scores. getView sets the
 * background and text colour from the playing and recording flags. It then shows either a span
 * from getSpan plus a score badge from ScoreVision, or the plain text. showChinese shows or hides
 * the meaning line on every row.
 */
package com.evmevex.ustudy.ui.english.section.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.model.english.PracticeSectionInfo;
import com.evmevex.ustudy.utils.ScoreVision;

import java.util.ArrayList;
import java.util.List;

public class EnSectionReadAdapter extends BaseAdapter{

    private Context mContext;
    private ArrayList<PracticeSectionInfo.Section>list;
    private boolean showChinese = true;



    public EnSectionReadAdapter(Context mContext, ArrayList<PracticeSectionInfo.Section>list){

        this.mContext=mContext;
        this.list=list;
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
    public View getView(int position, View contentView, ViewGroup viewGroup) {
        ViewHolder holder;
        if(contentView==null){
            contentView= LayoutInflater.from(mContext).inflate(R.layout.item_en_section_read,null);
            holder=new ViewHolder();
            holder.text=(TextView)contentView.findViewById(R.id.text);
            holder.mean=(TextView)contentView.findViewById(R.id.mean);
            holder.tvScore=(TextView) contentView.findViewById(R.id.tv_score);
            contentView.setTag(holder);
        }else{
            holder=(ViewHolder) contentView.getTag();
        }

        // An item that is playing or recording gets a white background and blue text, and every
        // other item returns to the default colours. Setting both branches matters because rows
        // are recycled.
        if (list.get(position).isPlaying() ||list.get(position).isRecording()) {
            contentView.setBackgroundResource(R.color.white);
            holder.text.setTextColor(mContext.getResources().getColor(R.color.blue));
        } else {
            contentView.setBackgroundResource(R.color.main_bg_color);
            holder.text.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        // The span is null when the item has no score list or getSpan rejects it. In that case the
        // row falls back to plain text without a badge.
        SpannableString span = list.get(position).getScores() != null
                ? getSpan(list.get(position).getScores(), list.get(position).text) : null;
        if (span != null){
            holder.text.setText(span);
            holder.tvScore.setVisibility(View.VISIBLE);
            // The overall score is rounded for the badge, so 86.5 becomes 87.
            ScoreVision.setScoreForWidget(Math.round(list.get(position).getScore()),holder.tvScore);
        }else{
            holder.text.setText(list.get(position).text);
            holder.tvScore.setVisibility(View.GONE);
        }

        holder.mean.setText(list.get(position).mean);
        if (showChinese) {
            holder.mean.setVisibility(View.VISIBLE);
        } else {
            holder.mean.setVisibility(View.GONE);
        }
        return contentView;
    }

    /***
     * @param scores 每个单词的分数集合
     * @param sentence 整个句子的内容
     * @return
     */
    private SpannableString getSpan(List<Integer> scores,String sentence){
        // Returns null for an empty list or a single zero score, both treated as not scored. For
        // example, [0] gives null and [0, 80] gives a span.
        int length = scores.size();
        if (length <= 0) {
            return null;
        }
        if (length == 1 && scores.get(0) == 0) {
            return null;
        }
        // Copies the list into an int array because ScoreVision.getViewStrFromScores takes an
        // array.
        int[] scoresArray = new int[length];
        for (int i = 0; i < length; i++) {
            scoresArray[i] = scores.get(i);
        }
        return ScoreVision.getViewStrFromScores(sentence, scoresArray);
    }


    public boolean isShowChinese() {
        return showChinese;
    }

    /**
     * The new value is only used when rows are next bound, so the list has to be refreshed after
     * calling this.
     */
    public void setShowChinese(boolean showChinese) {
        this.showChinese = showChinese;
    }

    class ViewHolder{
        TextView text;
        TextView mean;
        TextView tvScore;
    }
}
