/*
 * Shows a dialogue's roles as rows with a head image and a name, and the user taps rows to toggle
 * them on and off. Selection is kept in a boolean array parallel to roleList. A tap flips a row's
 * entry and rebinds, getView shows the select marker from that array, and getSelectRoleList reads
 * it back in roleList order. Head images load from a file path built from bookId, unitName and the
 * role name.
 */
package com.evmevex.ustudy.ui.english.dialog.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.utils.CommonTools;

import java.util.ArrayList;

public class EnDialogRoleAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> roleList;
    private String unitName;
    private int bookId;
    /**
     * One flag per role, sized once in the constructor from roleList, so roleList must keep that
     * size while the adapter is in use. All flags start false.
     */
    private boolean[] selects;

    public EnDialogRoleAdapter(Context mContext, ArrayList<String> roleList, String unitName, int bookId) {
        this.mContext = mContext;
        this.roleList = roleList;
        this.unitName = unitName;
        this.bookId = bookId;
        selects = new boolean[roleList.size()];
    }

    @Override
    public int getCount() {
        return roleList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_en_dialog_role, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) view.findViewById(R.id.roleName);
            viewHolder.headImg = (ImageView) view.findViewById(R.id.headPortrait);
            viewHolder.vSelect = view.findViewById(R.id.v_select);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        Bitmap bitmap = CommonTools.getLocalBitmap(mContext, getHeadPortraitUrl(roleList.get(position)));
        viewHolder.name.setText(roleList.get(position));
        viewHolder.headImg.setBackgroundDrawable(new BitmapDrawable(bitmap));
        // GONE hides the marker's space when a role is not selected, and the explicit reset clears
        // a marker a recycled row may still show.
        viewHolder.vSelect.setVisibility(selects[position] ? View.VISIBLE : View.GONE);

        // A new listener is set on each bind, so a recycled row toggles the role now at its own
        // position, not the one it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selects[position] = !selects[position];
                notifyDataSetChanged();

            }
        });

        return view;
    }

    class ViewHolder {
        private TextView name;
        private ImageView headImg;
        private View vSelect;

    }

    /**
     * For example, bookId 3, unitName "Unit1" and role "Tom" give Constants.ROOT_FILE_PATH
     * followed by "3/Unit1/headIcon/Tom.png".
     */
    private String getHeadPortraitUrl(String role) {
        return Constants.ROOT_FILE_PATH + String.valueOf(bookId) + "/" + unitName + "/" + "headIcon" + "/" + role + ".png";
    }

    /**
     * Builds a new list on each call, holding the selected roles in roleList order, and returns it
     * empty when nothing is selected.
     */
    public ArrayList<String> getSelectRoleList() {
        ArrayList<String> selectRoleList = new ArrayList<>();
        for (int i = 0; i < roleList.size(); i++) {
            if (selects[i]) {
                selectRoleList.add(roleList.get(i));
            }
        }
        return selectRoleList;
    }
}
