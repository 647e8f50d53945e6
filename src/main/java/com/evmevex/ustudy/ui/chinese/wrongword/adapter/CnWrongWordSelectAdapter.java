/*
 * Shows the user's wrongly answered word-select questions in an ExpandableListView, with one group
 * per unit and one child row per wrong word. A group row shows the unit name and title joined by a
 * tab. A child row puts the question and pinyin into a SelectWordGroupView, fills in the user's
 * answer and shows the right answer. Only the last child of each group shows a correction button,
 * which starts CnWordSelectActivity with all of that unit's wrong words turned into practice
 * questions. Counts and rows are read from the constructor's list on every call, so they follow
 * its current contents.
 */
package com.evmevex.ustudy.ui.chinese.wrongword.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.model.chinese.CnPracticeQuestionInfo;
import com.evmevex.ustudy.model.english.UnitWordWrongModels;
import com.evmevex.ustudy.model.english.WordWrongDetailModels;
import com.evmevex.ustudy.ui.chinese.word.CnWordSelectActivity;
import com.evmevex.ustudy.widget.selectword.SelectWordGroupView;

import java.util.ArrayList;

public class CnWrongWordSelectAdapter extends BaseExpandableListAdapter {
    /**
     * Holds the caller's list by reference: it is indexed by group position, and each unit's
     * wrong-word list is indexed by child position.
     */
    private ArrayList<UnitWordWrongModels> unitWordWrongs;
    private Context mContext;

    public CnWrongWordSelectAdapter(Context context, ArrayList<UnitWordWrongModels> unitWordWrongs) {
        super();
        this.mContext = context;
        this.unitWordWrongs = unitWordWrongs;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null instead of a data item, because getChildView reads the model straight from
        // unitWordWrongs.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return super.getChildType(groupPosition, childPosition);
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        ChildHolder holder;

        // Views are looked up into a ChildHolder only when a row is first inflated; a recycled row
        // gets its holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cn_wrong_word_child_word_select, null);
            holder = new ChildHolder();
            holder.sgQuestion = (SelectWordGroupView) convertView.findViewById(R.id.sg_question);
            holder.tvRightAnswer = (TextView) convertView.findViewById(R.id.tv_right_answer);
            holder.correction = (TextView) convertView.findViewById(R.id.correction);

            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        // Both branches are needed because rows are recycled, and a row that was last in one group
        // can come back in the middle of another. For a unit with 3 wrong words, only
        // childPosition 2 shows the button.
        if (isLastChild) {
            holder.correction.setVisibility(View.VISIBLE);
        } else {
            holder.correction.setVisibility(View.GONE);
        }

        // childPosition stays inside this unit's wrong-word list because getChildrenCount reports
        // that list's size.
        WordWrongDetailModels wordWrongDetailModels = unitWordWrongs.get(groupPosition).getWrongWords().get(childPosition);
        holder.sgQuestion.setRowGravity(Gravity.START);
        holder.sgQuestion.setData(wordWrongDetailModels.content, wordWrongDetailModels.pinyin);
        holder.sgQuestion.fillUserAnswer(wordWrongDetailModels.getUserAnswer());

        wordWrongDetailModels.showRightAnswer2(holder.tvRightAnswer);

        // A new listener is set on every bind, so a recycled button opens the unit at the current
        // groupPosition and not the unit it was first bound to.
        holder.correction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoWordSelect(unitWordWrongs.get(groupPosition));
            }
        });
        return convertView;
    }

    /**
     * Puts the whole unit into extras: the wrong words converted to practice info, unitId and
     * bookId parsed to int, the unit name and title, and wrongWord set to true. Integer.parseInt
     * throws NumberFormatException if either id string is not a plain integer.
     */
    private void gotoWordSelect(UnitWordWrongModels unitWordWrongModels) {
        Intent intent = new Intent(mContext, CnWordSelectActivity.class);
        intent.putExtra("info", CnPracticeQuestionInfo.convertFromWrongWord(unitWordWrongModels.getWrongWords()));
        intent.putExtra("unitId", Integer.parseInt(unitWordWrongModels.getUnitId()));
        intent.putExtra("bookId", Integer.parseInt(unitWordWrongModels.getBookId()));
        intent.putExtra("unitName", unitWordWrongModels.getUnitName());
        intent.putExtra("title", unitWordWrongModels.unitTitle);
        intent.putExtra("wrongWord", true);
        mContext.startActivity(intent);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A unit whose wrong-word list is empty shows only its header row.
        return unitWordWrongs.get(groupPosition).getWrongWords().size();
    }

    @Override
    public int getGroupType(int groupPosition) {
        return super.getGroupType(groupPosition);
    }

    @Override
    public int getGroupTypeCount() {
        return super.getGroupTypeCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return unitWordWrongs.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so they shift when the list changes; hasStableIds returns false
        // to match.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_en_wrong_word_parent, null);
            holder = new GroupHolder();
            holder.unit = (TextView) convertView.findViewById(R.id.unit);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        // For example, a unit name "Unit 1" and a title "Spring" give "Unit 1\tSpring".
        String unit = unitWordWrongs.get(groupPosition).getUnitName() + "\t" + unitWordWrongs.get(groupPosition).unitTitle;
        holder.unit.setText(unit);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * These holders sit in each row's tag so findViewById runs only once per inflated row.
     */
    private static class GroupHolder {
        private TextView unit;
    }

    private static class ChildHolder {
        SelectWordGroupView sgQuestion;
        TextView tvRightAnswer;
        private TextView correction;
    }
}
