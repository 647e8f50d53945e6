/*
 * Shows the walkman's units as "[unitName]title" rows in a ListView. The unit list is passed once
 * at construction. setPlayModule changes which unit is marked as playing and redraws every row
 * through notifyDataSetChanged. getView picks each row's colour in a fixed order: the playing unit
 * first, then units with no contents, then the rest. So a playing unit keeps its highlight even
 * when hasContents is false.
 */
package com.evmevex.ustudy.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.model.chinese.CnWalkmanInfo;

import java.util.List;

/**
 * Units of the Chinese walkman's switch-unit list. The unit playing is highlighted; units without
 * contents are greyed out.
 */
public class CnWalkmanModuleListAdapter extends BaseAdapter {
    private Activity mActivity;
    private List<CnWalkmanInfo.Units> mUnits;
    private CnWalkmanInfo mWalkmanInfo;
    /**
     * Compared with each unitName in getView; setPlayModule sets it back to empty when playback
     * stops.
     */
    private String mCurrentPlayUnit = "";

    public CnWalkmanModuleListAdapter(Activity activity, List<CnWalkmanInfo.Units> units) {
        mActivity = activity;
        mUnits = units;
    }

    public void setWalkmanInfo(CnWalkmanInfo walkmanInfo) {
        mWalkmanInfo = walkmanInfo;
    }

    /**
     * Marks unitName as playing, or clears the mark when isPlaying is false.
     */
    public void setPlayModule(String unitName, boolean isPlaying) {
        mCurrentPlayUnit = isPlaying ? unitName : "";
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives an empty ListView instead of an exception.
        return mUnits == null ? 0 : mUnits.size();
    }

    @Override
    public Object getItem(int position) {
        return mUnits.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled, so every branch below has to set the text colour, or a recycled
            // row would keep the colour of the unit it showed before.
            convertView = mActivity.getLayoutInflater().inflate(R.layout.item_cn_walkman_unit, parent, false);
        }
        TextView tvUnit = convertView.findViewById(R.id.tv_walkman_unit);
        CnWalkmanInfo.Units unit = mUnits.get(position);
        // e.g. unit "第一单元" with title "识字" shows "[第一单元]识字"
        tvUnit.setText("[" + unit.unitName + "]" + (unit.title == null ? "" : unit.title));
        // A unit with a null name is never drawn as playing, even when playback is cleared.
        if (unit.unitName != null && unit.unitName.equals(mCurrentPlayUnit)) {
            tvUnit.setTextColor(Color.parseColor("#2D9CF0"));
        } else if (!unit.hasContents) {
            tvUnit.setTextColor(Color.parseColor("#B5B5B5"));
        } else {
            tvUnit.setTextColor(Color.parseColor("#333333"));
        }
        return convertView;
    }
}
