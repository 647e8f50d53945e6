/*
 * Adapter that turns a list of answered questions into result rows. Each row shows the question
 * through SelectWordGroupView; a right answer is filled in as right, while a wrong one shows the
 * user's answer plus a visible right-answer label. setQuestions must be called before getCount or
 * getView, because mQuestions starts out null.
 */
package com.evmevex.ustudy.ui.chinese.word;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.model.chinese.CnPracticeQuestionInfo;
import com.evmevex.ustudy.widget.selectword.SelectWordGroupView;

import java.util.ArrayList;

public class CnWordSelectResultListAdapter extends BaseAdapter {

    private Context context;
    private int bookId = -1;
    private String unitName = "";
    private ArrayList<CnPracticeQuestionInfo.Question> mQuestions;

    public CnWordSelectResultListAdapter(Context mContext, int bookId, String unitName) {
        this.context = mContext;
        this.bookId = bookId;
        this.unitName = unitName;
    }

    /**
     * Keeps a reference to the caller's list rather than copying it.
     */
    public void setQuestions(ArrayList<CnPracticeQuestionInfo.Question> mQuestions) {
        this.mQuestions = mQuestions;
    }

    /**
     * Inflates a row and caches its three views in a ViewHolder tag, or reuses the holder of a
     * recycled row, then fills the row from the question at this position.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cn_word_select_result_list, parent, false);
            holder.sgQuestion = (SelectWordGroupView) convertView.findViewById(R.id.sg_question);
            holder.tvTitleRightAnswer = (TextView) convertView.findViewById(R.id.tv_title_right_answer);
            holder.tvRightAnswer = (TextView) convertView.findViewById(R.id.tv_right_answer);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Gravity and data are set on every call, so a reused row never keeps the previous
        // question's content.
        holder.sgQuestion.setRowGravity(Gravity.START);
        holder.sgQuestion.setData(mQuestions.get(position).content, mQuestions.get(position).pinyin);
        if (mQuestions.get(position).isSelectRight()) {
            holder.sgQuestion.fillRightAnswer(mQuestions.get(position).userAnswer);
            // Visibility is set in both branches, so a recycled row taken from a wrong answer does
            // not keep the right-answer label shown.
            holder.tvTitleRightAnswer.setVisibility(View.GONE);
            holder.tvRightAnswer.setVisibility(View.GONE);
        } else {
            holder.sgQuestion.fillUserAnswer(mQuestions.get(position).userAnswer);
            holder.tvTitleRightAnswer.setVisibility(View.VISIBLE);
            holder.tvRightAnswer.setVisibility(View.VISIBLE);
            mQuestions.get(position).showRightAnswer2(holder.tvRightAnswer);
        }
        return convertView;
    }

    public Object getItem(int position) {
        return mQuestions.get(position);
    }

    public int getCount() {
        return mQuestions.size();
    }

    /**
     * The position doubles as the id, so ids are stable only while the list is unchanged.
     */
    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder {
        SelectWordGroupView sgQuestion;
        TextView tvTitleRightAnswer;
        TextView tvRightAnswer;
    }
}
