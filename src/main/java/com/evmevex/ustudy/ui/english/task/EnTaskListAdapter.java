/*
 * Turns each task in the list it is given into a row showing its name, its deadline and its state.
 * getView reuses recycled rows through a ViewHolder stored as the view tag. It then picks one of
 * three states: expired, complete, or in progress with a marker icon and a round progress bar. The
 * list is the caller's object, so rows follow its changes after notifyDataSetChanged.
 */
package com.evmevex.ustudy.ui.english.task;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.model.english.StudyTaskInfo;
import com.evmevex.ustudy.utils.TimeTools;
import com.evmevex.ustudy.widget.RoundProgressBar;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 任务列表适配器(英语)
 *
 */
public class EnTaskListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference; the number and order of rows come directly from this list.
     */
    private List<StudyTaskInfo.DataEntity.MissionsEntity> mTasks;

    public EnTaskListAdapter(Context context, List<StudyTaskInfo.DataEntity.MissionsEntity> tasks) {
        mContext = context;
        mTasks = tasks;
    }

    @Override
    public int getCount() {
        return mTasks.size();
    }

    @Override
    public Object getItem(int position) {
        return mTasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when rows are inserted or replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view;
        // A row is inflated only when there is no recycled view. Its child views are looked up
        // once and cached in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_en_task_list, null);

            holder.tvName = (TextView) view.findViewById(R.id.task_name);
            holder.tvTime = (TextView) view.findViewById(R.id.task_finish_time);
            holder.tvDone = (TextView) view.findViewById(R.id.finish_state);
            holder.roundProgressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        StudyTaskInfo.DataEntity.MissionsEntity curTask = mTasks.get(position);
        holder.tvName.setText(curTask.getMissionName());
        // Shows the end date followed by a "finish before" suffix.
        holder.tvTime.setText(TimeTools.dateToStrLong(curTask.getEndDate()) + "前完成");

        // The end date is formatted as yyyy-MM-dd HH:mm:ss for the check; a false result leads to
        // the expired label.
        boolean isBeforeTime = TimeTools.isBeforeTheTime(TimeTools.dateToStrLong(curTask.getEndDate(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")));
        // The expired test comes first, so a task at 100 percent whose deadline has passed still
        // shows as expired.
        if (!isBeforeTime) {
            // Every branch sets the icon and both visibilities, because a recycled row may still
            // show another state.
            holder.tvName.setCompoundDrawables(null, null, null, null);
            holder.roundProgressBar.setVisibility(View.GONE);
            holder.tvDone.setVisibility(View.VISIBLE);
            holder.tvDone.setText("已过期");
        } else if (curTask.getFinishPercent() == 100) {
            holder.tvName.setCompoundDrawables(null, null, null, null);
            holder.roundProgressBar.setVisibility(View.GONE);
            holder.tvDone.setVisibility(View.VISIBLE);
            holder.tvDone.setText("完成");
        } else {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.new_message);
            // setCompoundDrawables draws using the drawable's own bounds, so they are set here to
            // 8 by 8.
            drawable.setBounds(0, 0, 8, 8);
            holder.tvName.setCompoundDrawables(drawable, null, null, null);
            holder.tvDone.setVisibility(View.GONE);
            holder.roundProgressBar.setVisibility(View.VISIBLE);
            holder.roundProgressBar.setProgress(curTask.getFinishPercent());
        }

        return view;
    }

    private static class ViewHolder {
        TextView tvName;
        TextView tvTime;
        TextView tvDone;
        RoundProgressBar roundProgressBar;
    }
}
