/*
 * Supplies a ListView with one row per study unit, inflating item_en_study_list and reusing rows
 * through a ViewHolder kept in each row's tag. Rows for units without exercises get a muted name
 * colour and hide the step-in arrow.
 */
package com.evmevex.ustudy.ui.english.study.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.model.english.StudyUnitInfo;
import com.evmevex.ustudy.utils.StringUtil;

import java.util.List;

public class EnStudyAdapter extends BaseAdapter {
    private List<StudyUnitInfo.StudyUnit> units;
    private Context context;

    public EnStudyAdapter(Context context, List<StudyUnitInfo.StudyUnit> units) {
        this.context = context;
        this.units = units;
    }

    @Override
    public int getCount() {
        return units.size();
    }

    @Override
    public long getItemId(final int position) {
        // The row id is the unit's hash code, so ids are only as stable and distinct as
        // StudyUnit.hashCode makes them.
        return units.get(position).hashCode();
    }

    @Override
    public Object getItem(final int position) {
        return units.get(position);
    }

    @Override
    public View getView(final int position, View itemView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its child views are looked up once. A recycled row carries its
        // holder in the tag, so those lookups are skipped.
        if (itemView == null) {
            holder = new ViewHolder();
            itemView = LayoutInflater.from(context).inflate(R.layout.item_en_study_list, null);
            holder.unitTitle = (TextView) itemView.findViewById(R.id.unitTitle);
            holder.unitName = (TextView) itemView.findViewById(R.id.unitName);
            holder.stepIn = (ImageView) itemView.findViewById(R.id.step_in);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }
        // getName fills the view held as unitTitle. The unit title, passed through
        // StringUtil.replaceSpecialStr, fills unitName.
        holder.unitTitle.setText(units.get(position).getName());
        holder.unitName.setText(StringUtil.replaceSpecialStr(units.get(position).getUnitTitle()));
        //是否有练习，如果无练习，则设置不可点击样式
        if (!units.get(position).isHasExercise()) {
            holder.unitName.setTextColor(context.getResources().getColor(R.color.text_unable));
            holder.stepIn.setVisibility(View.GONE);
        } else {
            // Both branches set colour and visibility, because a recycled row may still carry the
            // style of the unit it last showed.
            holder.unitName.setTextColor(context.getResources().getColor(R.color.text_color_333333));
            holder.stepIn.setVisibility(View.VISIBLE);
        }


        return itemView;
    }

    /**
     * Caches a row's child views so that rebinding a recycled row needs no findViewById calls.
     */
    class ViewHolder {
        TextView unitTitle, unitName;
        ImageView stepIn;
    }
}
