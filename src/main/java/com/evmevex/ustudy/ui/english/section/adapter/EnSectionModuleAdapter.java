/*
 * Binds each text module to a row from item_en_module_list and sets its moduleName. The row's
 * TextView is looked up only when the row is first inflated, then cached in a ViewHolder in the
 * view tag, so scrolling only rewrites text.
 */
package com.evmevex.ustudy.ui.english.section.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.model.english.PracticeSectionInfo;

import java.util.ArrayList;

/**
 * Lists the text modules of a unit, one row per module name.
 */
public class EnSectionModuleAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<PracticeSectionInfo.Modules> modules;

    public EnSectionModuleAdapter(Context context, ArrayList<PracticeSectionInfo.Modules> modules) {
        this.mContext = context;
        this.modules = modules;
    }

    @Override
    public int getCount() {
        // A null module list is treated as empty. The other methods read the list without a check
        // and are only reached for positions below this count.
        return modules == null ? 0 : modules.size();
    }

    @Override
    public Object getItem(int position) {
        return modules.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_en_module_list, null);
            holder = new ViewHolder();
            holder.moduleName = (TextView) convertView.findViewById(R.id.moduleName);
            // Tagging the row with its holder lets the recycle branch below recover the TextView
            // without another lookup.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.moduleName.setText(modules.get(position).moduleName);
        return convertView;
    }

    class ViewHolder {
        TextView moduleName;
    }
}
