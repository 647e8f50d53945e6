/*
 * A ListView adapter for the school list: each row shows a school's name.
 */
package com.evmevex.ustudy.ui.register.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.model.register.SchoolResponse;

import java.util.ArrayList;

/**
 * 学校列表（ListView）适配器，每行显示学校名称
 */
public class SchoolAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<SchoolResponse.SchoolModel> schoolList;

    public SchoolAdapter(Context context, ArrayList<SchoolResponse.SchoolModel> schoolList) {
        this.context = context;
        this.schoolList = schoolList;
    }

    @Override
    public int getCount() {
        return schoolList.size();
    }

    @Override
    public Object getItem(int position) {
        return schoolList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing the parent with false keeps the row layout's own size settings without
            // adding the row to the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_register_school, parent, false);
        }
        // There is no holder; the name view is looked up on every bind, including for recycled
        // rows.
        TextView tvSchoolName = (TextView) convertView.findViewById(R.id.tv_school_name);
        tvSchoolName.setText(schoolList.get(position).getSchoolName());
        return convertView;
    }
}
