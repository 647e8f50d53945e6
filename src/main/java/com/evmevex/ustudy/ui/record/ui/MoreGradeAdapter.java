/*
 * Feeds an expandable list in which each GradeBean is a group row showing its grade, and each
 * entry of its ubal list is a child row. Child strings are split on underscores into a unit part,
 * shown in brackets, and a text part. Each group row has a delete icon that opens a confirmation
 * dialog. Confirming removes the grade from the shared list, deletes that grade's record directory
 * for the current user and language, then either broadcasts grade_list_empty or refreshes the
 * list. The context must be an Activity, because row inflation casts it.
 */
package com.evmevex.ustudy.ui.record.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.record.control.MyRecordHelper;
import com.evmevex.ustudy.ui.record.model.GradeBean;
import com.evmevex.ustudy.utils.StringUtil;
import com.evmevex.ustudy.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;

public class MoreGradeAdapter extends BaseExpandableListAdapter {
    private static final String TAG = MoreGradeAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Held by reference, so removals made by the delete dialog also change the caller's list.
     */
    private ArrayList<GradeBean> mGradeInfos;
    private String mLanguage;

    public MoreGradeAdapter(Context context, ArrayList<GradeBean> list, String language) {
        mContext = context;
        mGradeInfos = list;
        mLanguage = language;
    }

    @Override
    public int getGroupCount() {
        // A null list gives zero groups. The other lookups assume a non-null list and valid
        // positions.
        return mGradeInfos == null ? 0 : mGradeInfos.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A grade whose ubal list is null shows no children.
        return mGradeInfos.get(groupPosition).getUbal() == null ? 0 : mGradeInfos.get(groupPosition).getUbal().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGradeInfos.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mGradeInfos.get(groupPosition).getUbal().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids come from hashCode and hasStableIds() returns false, so the list does not rely on
        // ids staying the same between data changes. Two equal child strings get the same id.
        return mGradeInfos.get(groupPosition).hashCode();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return mGradeInfos.get(groupPosition).getUbal().get(childPosition).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderGroup holderGroup;
        if (convertView == null) {
            holderGroup = new ViewHolderGroup();
            convertView = ((Activity) mContext).getLayoutInflater().inflate(
                    R.layout.myrecord_index_group_layout, null
            );
            holderGroup.textView_grade = (TextView) convertView
                    .findViewById(R.id.textView_grade);
            holderGroup.imageButton_del = (ImageView) convertView
                    .findViewById(R.id.imageView_del);

            holderGroup.imageButton_del.setTag(groupPosition);
            convertView.setTag(holderGroup);
        } else {
            holderGroup = (ViewHolderGroup) convertView.getTag();
        }


        holderGroup.textView_grade.setText(mGradeInfos.get(groupPosition).getGrade());
        // Keeps the icon from taking focus, so tapping elsewhere on the group row still expands or
        // collapses it.
        holderGroup.imageButton_del.setFocusable(false);
        // The listener is created again on every bind with the current groupPosition, so a
        // recycled row deletes the grade it now shows.
        holderGroup.imageButton_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String grade = mGradeInfos.get(groupPosition).getGrade();
                int userId = UserInfo.getUserInfo(YyxxApplication.getInstance(), "id", 0);
                // For user 12, language L and grade G the path is RECORD_SDCARD_FILE_PATH followed
                // by 12/L/G/. If no id is stored, 0 takes the place of 12.
                File file1 = new File(Constants.RECORD_SDCARD_FILE_PATH + userId +
                        File.separator + mLanguage
                        + File.separator + grade + File.separator);
                showCompleteDelDirDialog(file1, groupPosition);
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolderChild holderChild;

        if (convertView == null) {
            holderChild = new ViewHolderChild();
            convertView = ((Activity) mContext).getLayoutInflater().inflate(
                    R.layout.myrecord_index_item_layout, null
            );
            holderChild.textView_unit = (TextView) convertView.findViewById(R.id.textView_unit);
            holderChild.textView_text = (TextView) convertView
                    .findViewById(R.id.textView_text);
            holderChild.imageView_go = (ImageView) convertView
                    .findViewById(R.id.imageView_go);

            convertView.setTag(holderChild);
        } else {
            holderChild = (ViewHolderChild) convertView.getTag();
        }

        String text = mGradeInfos.get(groupPosition).getUbal().get(childPosition);
        // For "Unit1_Hello" the row shows [Unit1] and Hello. An entry needs at least one
        // underscore, or texts[1] is out of range. Anything after a second underscore is not
        // shown.
        String[] texts = text.split("_"); //用下划线分割，texts[0]:单元 ; texts[1]:文本


        holderChild.textView_unit.setText("[" + StringUtil.replaceSpecialStr(texts[0]) + "]");
        holderChild.textView_text.setText(StringUtil.replaceSpecialStr(texts[1]));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are selectable so taps on them reach the list's child click handling.
        return true;
    }


    private class ViewHolderGroup {
        TextView textView_grade;
        ImageView imageButton_del;
    }

    private class ViewHolderChild {
        TextView textView_unit;
        TextView textView_text;
        ImageView imageView_go;
    }


    /**
     * 显示确定删除整个文件夹对话框
     *
     * @param file          文件夹路径
     * @param groupPosition 要删除的年级位置
     */
    private void showCompleteDelDirDialog(final File file, final int groupPosition) {

        final Dialog dialog = new Dialog(mContext, R.style.dialog);
        // Reuses the general dialog_none_wifi layout, replacing its button labels with yes and no
        // and its two prompts with the delete title and message.
        View layout = View.inflate(mContext, R.layout.dialog_none_wifi, null);
        dialog.setContentView(layout);
        Button ok = (Button) layout
                .findViewById(R.id.ok);
        Button cancel = (Button) layout
                .findViewById(R.id.cancel);
        TextView promote1 = (TextView) layout
                .findViewById(R.id.dialog_promote1);
        TextView promote2 = (TextView) layout
                .findViewById(R.id.dialog_promote2);

        ok.setText("是");
        cancel.setText("否");
        promote1.setText(R.string.myrecord_del_dialog_title);
        promote2.setText(R.string.mycord_del_dialog_content);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除记录
                if (mGradeInfos != null) {
                    // Removes the grade at the position captured when the row was bound, then
                    // deletes the matching directory.
                    mGradeInfos.remove(groupPosition);
                    MyRecordHelper.getSingleton().delDir(file);
                } else {
                    ToastUtil.show(mContext, mContext.getResources().getString(R.string.del_false), 3000);
                }

                //列表已空时发送广播，否则刷新列表
                if (mGradeInfos.size() == 0) {
                    // When the last grade is gone, a grade_list_empty broadcast is sent instead of
                    // a refresh, and whatever receives it handles the empty state.
                    Intent intent = new Intent("grade_list_empty");
                    mContext.sendBroadcast(intent);
                } else {
                    notifyDataSetChanged();
                }

                // The dialog closes after either outcome. The no button only closes it.
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
