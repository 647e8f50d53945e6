/*
 * Lists each sentence's text with pinyin, highlighting the row at selectIndex and switching pinyin
 * on or off for all rows. It plays no audio; the caller moves the highlight.
 */
package com.evmevex.ustudy.ui.chinese.paragraph;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.model.chinese.CnPracticeParagraphInfo;
import com.evmevex.ustudy.widget.literacy.LiteracyGroupView;

import java.util.ArrayList;

/**
 * 课文听读级别句子列表显示的Adapter
 */
public class CnSentenceListenListAdapter extends BaseAdapter {
    private ArrayList<CnPracticeParagraphInfo.Sentence> sentences;

    private LayoutInflater inflater;
    /**
     * -1 highlights no row. setSelectIndex does not redraw, so the caller must call
     * notifyDataSetChanged to move the highlight.
     */
    private int 		selectIndex = -1;
    private boolean 	isShowPinyin = true;

    public CnSentenceListenListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /********************************************  公共方法 ************************************************************************************************************/

    /**
     * 设置数据源
     * @param sentences
     */
    public void setSentences(ArrayList<CnPracticeParagraphInfo.Sentence> sentences) {
        this.sentences = sentences;
        notifyDataSetChanged();
    }

    /**
     * 显示隐藏拼音
     * @param isShowPinyin
     */
    public void setShowPinyin(boolean isShowPinyin) {
        this.isShowPinyin = isShowPinyin;
        notifyDataSetChanged();
    }

    /**
     * 设置当前播放句子的位置
     * @param selectIndex
     */
    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    /*******************************************************************************************************************************************/

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_cn_walkman_list, parent, false);
            viewHolder.lgText = (LiteracyGroupView) convertView.findViewById(R.id.lg_text);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 数据赋值
        if (!(sentences.get(position).pinyin+position).equals(viewHolder.lgText.getTag())) {
            viewHolder.lgText.setData(sentences.get(position).text, sentences.get(position).pinyin);
            viewHolder.lgText.setTag(sentences.get(position).pinyin + position);
        }

        // 播放状态
        if (position == selectIndex) {
            viewHolder.lgText.setSelectedOn();
        } else {
            viewHolder.lgText.setSelectedOff();
        }

        // 显示隐藏拼音
        if(isShowPinyin) {
            viewHolder.lgText.setPinyinOn();
        } else {
            viewHolder.lgText.setPinyinOff();
        }

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return sentences.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // setSentences must be called first, since this reads the list directly.
        return sentences.size();
    }

    private static class ViewHolder {
        LiteracyGroupView lgText;
    }

}
