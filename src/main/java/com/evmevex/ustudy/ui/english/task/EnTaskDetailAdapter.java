/*
 * Supplies ExpandableListView rows for one mission: each sub-exercise is a group and each of its
 * modules a child, all read straight from the mission given to the constructor. Rows recycle
 * convertView and cache their child views in a GroupHolder or ItemHolder kept in the view's tag.
 * Groups and children share one rule for marking an item done: a plain state label or a green
 * score. A group's trailing icon shows whether it has modules. The adapter never replaces its
 * mission; EnTaskDetailActivity builds a new adapter whenever its mission changes.
 */
package com.evmevex.ustudy.ui.english.task;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.model.english.StudyTaskInfo;

public class EnTaskDetailAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Every count, item and row is read live from this object's lists, so the adapter shows
     * whatever those lists hold at the moment it is asked.
     */
    private StudyTaskInfo.DataEntity.MissionsEntity mTask;

    public EnTaskDetailAdapter(Context context, StudyTaskInfo.DataEntity.MissionsEntity task) {
        mContext = context;
        mTask = task;

    }

    @Override
    public int getGroupCount() {
        return mTask.getSubExercise().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mTask.getSubExercise().get(groupPosition).getModules().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mTask.getSubExercise().get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mTask.getSubExercise().get(groupPosition).getModules().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions. Child ids repeat across groups (the first child of each group is
        // 0), which fits hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupHolder groupHolder;
        if (convertView == null) {
            // Inflating with a null parent means the layout_ attributes on the row's root element
            // are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_en_task_detail_parent, null);
            groupHolder = new GroupHolder();
            groupHolder.taskName = (TextView) convertView.findViewById(R.id.task_name);
            groupHolder.stateText = (TextView) convertView.findViewById(R.id.finish_state);
            groupHolder.scoreText = (TextView) convertView.findViewById(R.id.scoreText);
            groupHolder.nextImage = (ImageView) convertView.findViewById(R.id.next);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }

        StudyTaskInfo.DataEntity.MissionsEntity.SubExerciseEntity subExercise = mTask.getSubExercise().get(groupPosition);
        groupHolder.taskName.setText(subExercise.getExerciseName());
        // Only isdone == 1 counts as done; any other value hides both the label and the score.
        // Done items of types (1,1) and (2,1) show only the state label. Any other done pair shows
        // the score, e.g. type 2, option 3, score 85 shows a green "85分" with the number enlarged.
        if (subExercise.getIsdone() == 1) { // 显示完成状态
            if ((subExercise.getExerciseType() == 1 && subExercise.getOptionType() == 1)
                    || (subExercise.getExerciseType() == 2 && subExercise.getOptionType() == 1)) {
                groupHolder.scoreText.setVisibility(View.GONE);
                groupHolder.stateText.setVisibility(View.VISIBLE);
            } else {
                groupHolder.scoreText.setVisibility(View.VISIBLE);
                groupHolder.stateText.setVisibility(View.GONE);
                // The score is joined into the HTML as it is; Html.fromHtml turns the font and big
                // tags into styled text.
                groupHolder.scoreText.setText(Html.fromHtml("<font color= '#1BD68B'><big>" + subExercise.getScore() + "</big>分</font>"));
            }
        } else { // 没有完成状态
            groupHolder.scoreText.setVisibility(View.GONE);
            groupHolder.stateText.setVisibility(View.GONE);
        }
        // step_next marks a group whose taps are ignored in favour of its modules, and step_in
        // marks a group that opens an exercise directly; this mirrors the modules check in the
        // activity's group click listener.
        if (mTask.getSubExercise().get(groupPosition).getModules().size() > 0) {
            groupHolder.nextImage.setImageResource(R.drawable.step_next);
        } else {
            groupHolder.nextImage.setImageResource(R.drawable.step_in);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ItemHolder itemHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_en_task_detail_child, null);
            itemHolder = new ItemHolder();
            itemHolder.moduleName = (TextView) convertView.findViewById(R.id.task_name);
            itemHolder.stateText = (TextView) convertView.findViewById(R.id.finish_state);
            itemHolder.scoreText = (TextView) convertView.findViewById(R.id.scoreText);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }

        StudyTaskInfo.DataEntity.MissionsEntity.SubExerciseEntity.ModulesEntity module = mTask.getSubExercise().get(groupPosition).getModules().get(childPosition);
        itemHolder.moduleName.setText(mTask.getSubExercise().get(groupPosition).getModules().get(childPosition).getModuleName());
        // Uses the same done rule as getGroupView, applied to the module's own type, option and
        // score.
        if (module.getIsdone() == 1) { // 显示完成状态
            if ((module.getExerciseType() == 1 && module.getOptionType() == 1)
                    || (module.getExerciseType() == 2 && module.getOptionType() == 1)){
                itemHolder.scoreText.setVisibility(View.GONE);
                itemHolder.stateText.setVisibility(View.VISIBLE);
            } else {
                itemHolder.scoreText.setVisibility(View.VISIBLE);
                itemHolder.scoreText.setText(Html.fromHtml("<font color= '#1BD68B'><big>" + module.getScore() + "</big>分</font>"));
                itemHolder.stateText.setVisibility(View.GONE);
            }
        } else {
            itemHolder.scoreText.setVisibility(View.GONE);
            itemHolder.stateText.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Must be true: ExpandableListView passes child taps to the activity's
        // OnChildClickListener only for selectable children.
        return true;
    }

    /**
     * Caches the row's views after the first inflate, so a recycled row skips the findViewById
     * lookups.
     */
    private static class GroupHolder{
        private TextView taskName;
        private TextView stateText;
        private TextView scoreText;
        private ImageView nextImage;
    }

    private static class ItemHolder {
        private TextView moduleName;
        private TextView stateText;
        private TextView scoreText;
    }
}
