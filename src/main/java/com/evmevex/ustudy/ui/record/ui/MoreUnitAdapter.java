/*
 * Shows recordings grouped by unit in an expandable list: each UnitBean is a group row labelled
 * with getYm, and each of its UnitItemBean entries is a child row with time, duration, text and
 * type. A child row shows either a replay button or, when isShowSelect is on, a select box. Replay
 * stops any current playback on the shared SingleAudioPresenter, plays the item's filePath plus
 * ".mp3", flags it playing and records its positions; one status listener sends completion and
 * stop back to completionPlay to clear that flag. Select taps keep shareList in step with the
 * items' select flags, and clearShareList deletes the selected files and then posts what=1 to the
 * supplied Handler.
 */
package com.evmevex.ustudy.ui.record.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.global.audio.AudioStatusListener;
import com.evmevex.ustudy.ui.record.control.MyRecordHelper;
import com.evmevex.ustudy.ui.record.model.UnitBean;
import com.evmevex.ustudy.ui.record.model.UnitItemBean;
import com.evmevex.ustudy.utils.LogUtil;
import com.evmevex.ustudy.utils.TimeTools;
import com.evmevex.ustudy.widget.RoundProgressBar;

import java.util.ArrayList;

/**
 * 单元的ExpandableListView适配器
 */
public class MoreUnitAdapter extends BaseExpandableListAdapter {
    private static final String TAG = MoreUnitAdapter.class.getSimpleName();

    private Context mContext;
    private ArrayList<UnitBean> mDataSource;
    /**
     * Selected items in the order they were tapped; select-all adds any missing ones, deselect-all
     * and clearShareList empty it, and setShareList replaces it outright.
     */
    private ArrayList<UnitItemBean> shareList = new ArrayList<>();
    private boolean isShowSelect;
    private SingleAudioPresenter mRecordAudioPresenter;
    private String path;
    /**
     * playingPosP and playingPosC hold the group and child index of the item last started by a
     * replay tap, both 0 until then; completionPlay reads them to find the flag to clear.
     */
    private int playingPosP;
    private int playingPosC;
    private Handler handler;
    /**
     * getChildView runs for every bound row, so this flag limits the adapter to adding one
     * AudioStatusListener to the presenter.
     */
    private boolean isStatusListenerAdded;

    public MoreUnitAdapter(Context mContext, ArrayList<UnitBean> mDataSource, String path, SingleAudioPresenter recordAudioPresenter, Handler handler) {
        this.mContext = mContext;
        this.mDataSource = mDataSource;
        this.path = path;
        this.mRecordAudioPresenter = recordAudioPresenter;
        this.handler = handler;
    }

    public ArrayList<UnitItemBean> getShareList() {
        for (int i = 0; i < shareList.size(); i++) {
            LogUtil.d(TAG, "getShareList -> " + shareList.get(i).toString());
        }
        return shareList;
    }

    public void setShareList(ArrayList<UnitItemBean> shareList) {
        this.shareList = shareList;
    }

    public boolean isShowSelect() {
        return isShowSelect;
    }

    /**
     * Clears every item's select flag but leaves shareList alone; a null group or null item list
     * returns at once, before notifyDataSetChanged, so later groups keep their flags.
     */
    public void setShowSelect(boolean selects) {
        this.isShowSelect = selects;
        for (int i = 0; i < mDataSource.size(); i++) {
            if (mDataSource.get(i) != null && mDataSource.get(i).getItemList() != null) {
                for (int j = 0; j < mDataSource.get(i).getItemList().size(); j++) {
                    mDataSource.get(i).getItemList().get(j).setSelect(false);
                }
            } else {
                return;
            }
        }
        notifyDataSetChanged();
    }

    public ArrayList<UnitBean> getmDataSource() {
        return mDataSource;
    }

    /**
     * Swapping in new data also leaves select mode, while shareList keeps whatever it held.
     */
    public void setmDataSource(ArrayList<UnitBean> mDataSource) {
        this.mDataSource = mDataSource;
        isShowSelect = false;
        notifyDataSetChanged();
    }

    //获取组的个数
    @Override
    public int getGroupCount() {
        return mDataSource == null ? 0 : mDataSource.size();
    }

    //获取指定组中的子元素个数
    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose item list is null counts as having zero children.
        return mDataSource.get(groupPosition).getItemList() == null ? 0 : mDataSource.get(groupPosition).getItemList().size();
    }

    //获取指定的组
    @Override
    public Object getGroup(int groupPosition) {
        return mDataSource.get(groupPosition);
    }

    //获取指定组中的指定子元素
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mDataSource.get(groupPosition).getItemList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids come from hashCode, and hasStableIds returns false, so the list does not rely on
        // them across data changes.
        return mDataSource.get(groupPosition).hashCode();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return mDataSource.get(groupPosition).getItemList().get(childPosition).hashCode();
    }

    /**
     * ID是否稳定
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    private class ViewHolderGroup {
        TextView textView_ym;
    }

    /**
     * 子元素是否可选中
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    private class ViewHolderChild {
        RelativeLayout rl_replay;
        ImageView iv_replay;
        RoundProgressBar recRoundProgressBar;
        TextView textView_duration;
        TextView textView_text;
        TextView textView_type;
        TextView tv_time;
        ImageView iv_is_select;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderGroup holderGroup = null;
        if (convertView == null) {
            holderGroup = new ViewHolderGroup();
            // mContext is cast to Activity to get an inflater, so the adapter must be built with
            // an Activity context or this throws ClassCastException.
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.myrecord_unit_list_el_group, null);
            holderGroup.textView_ym = (TextView) convertView.findViewById(R.id.textView_year_month);
            convertView.setTag(holderGroup);
        } else {
            holderGroup = (ViewHolderGroup) convertView.getTag();
        }

        holderGroup.textView_ym.setText(mDataSource.get(groupPosition).getYm());
        return convertView;
    }

    @Override
    public View getChildView(final int parentPos, final int childPos, boolean isLastChild, View convertView, ViewGroup parent) {
        final ViewHolderChild holderChild;
        if (convertView == null) {
            holderChild = new ViewHolderChild();
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.myrecord_unit_list_el_child, null);
            holderChild.rl_replay = (RelativeLayout) convertView.findViewById(R.id.rl_replay);
            holderChild.recRoundProgressBar = (RoundProgressBar) convertView.findViewById(R.id.replayProgress);
            holderChild.iv_replay = (ImageView) convertView.findViewById(R.id.iv_replay);
            holderChild.iv_is_select = (ImageView) convertView.findViewById(R.id.iv_is_select);
            holderChild.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holderChild.textView_duration = (TextView) convertView.findViewById(R.id.textView_duration);
            holderChild.textView_text = (TextView) convertView.findViewById(R.id.textView_text);
            holderChild.textView_type = (TextView) convertView.findViewById(R.id.textView_type);
            convertView.setTag(holderChild);
        } else {
            holderChild = (ViewHolderChild) convertView.getTag();
        }

        // Listeners are set again on every bind because convertView is recycled and the captured
        // parentPos and childPos must match the row now shown.
        holderChild.rl_replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "getChildView - > " + mDataSource.get(parentPos).getItemList().get(childPos).getFilePath());
                if (mRecordAudioPresenter.isPlaying()) {
                    mRecordAudioPresenter.stop();
                }
                // File paths are stored without an extension; ".mp3" is appended here and also in
                // clearShareList.
                mRecordAudioPresenter.setMp3Path(mDataSource.get(parentPos).getItemList().get(childPos).getFilePath() + ".mp3");
                mRecordAudioPresenter.start();
                mDataSource.get(parentPos).getItemList().get(childPos).setPlaying(true);
                notifyDataSetChanged();
                // The positions are stored after playback starts, so completionPlay later clears
                // the flag of this item, not the one it replaced.
                playingPosP = parentPos;
                playingPosC = childPos;
            }
        });

        if (!isStatusListenerAdded) {
            isStatusListenerAdded = true;
            // Both completion and stop route to completionPlay, so the playing icon reverts
            // whether the clip ends or is stopped.
            mRecordAudioPresenter.addAudioStatusListener(new AudioStatusListener() {
                @Override
                public void onCompletion() {
                    super.onCompletion();
                    completionPlay();
                }

                @Override
                public void onStop() {
                    super.onStop();
                    completionPlay();
                }
            });
        }

        // Only the playing row hands its progress bar to the presenter; other rows reset theirs to
        // 0 so a recycled view does not show progress left over from another item.
        if (mDataSource.get(parentPos).getItemList().get(childPos).isPlaying()) {
            mRecordAudioPresenter.setRoundProgressBar(holderChild.recRoundProgressBar);
            holderChild.iv_replay.setImageResource(R.drawable.play_ic_record_playing);
        } else {
            holderChild.iv_replay.setImageResource(R.drawable.play_ic_record_stop);
            holderChild.recRoundProgressBar.setProgress(0);
        }
        // time_stamp is a string parsed with Long.valueOf, so a non-numeric value throws
        // NumberFormatException here.
        holderChild.tv_time.setText(TimeTools.dateDayToStrLong(Long.valueOf(mDataSource.get(parentPos).getItemList().get(childPos).getTime_stamp())));
        // Duration is stored with '-' separators and shown with ':', so "01-23" is displayed as
        // "01:23".
        String tempDuration = mDataSource.get(parentPos).getItemList().get(childPos).getDuration().replace("-",":");
        holderChild.textView_duration.setText(tempDuration);
        holderChild.textView_text.setText(mDataSource.get(parentPos).getItemList().get(childPos).getContent());
        holderChild.textView_type.setText(mDataSource.get(parentPos).getItemList().get(childPos).getType());

        // In select mode the replay button is gone, so a row cannot start playback while items are
        // being picked.
        if (isShowSelect) {
            holderChild.iv_is_select.setVisibility(View.VISIBLE);
            holderChild.rl_replay.setVisibility(View.GONE);
            if (mDataSource.get(parentPos).getItemList().get(childPos).isSelect()) {
                holderChild.iv_is_select.setBackground(mContext.getResources().getDrawable(R.drawable.xuanzhong2x));
            } else {
                holderChild.iv_is_select.setBackground(mContext.getResources().getDrawable(R.drawable.xuanze2x));
            }
        } else {
            holderChild.rl_replay.setVisibility(View.VISIBLE);
            holderChild.iv_is_select.setVisibility(View.GONE);
        }

        // Toggling select: deselect clears the flag and removes matching shareList entries, while
        // select sets it and appends the item.
        holderChild.iv_is_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDataSource.get(parentPos).getItemList().get(childPos).isSelect()) {
                    mDataSource.get(parentPos).getItemList().get(childPos).setSelect(false);
                    holderChild.iv_is_select.setBackground(mContext.getResources().getDrawable(R.drawable.xuanze2x));
                    if (shareList != null && shareList.size() > 0) {
                        for (int i = 0; i < shareList.size(); i++) {
                            // Entries match by == on content, so only ones holding the same String
                            // object are removed; i-- re-checks the index after remove shifts the
                            // rest down.
                            if (shareList.get(i).getContent() == mDataSource.get(parentPos).getItemList().get(childPos).getContent()) {
                                shareList.remove(i);
                                i--;
                            }
                        }
                    }
                } else {
                    mDataSource.get(parentPos).getItemList().get(childPos).setSelect(true);
                    holderChild.iv_is_select.setBackground(mContext.getResources().getDrawable(R.drawable.xuanzhong2x));
                    // Nothing checks here whether the item is already in shareList.
                    shareList.add(mDataSource.get(parentPos).getItemList().get(childPos));
                }
                LogUtil.d(TAG, "iv_is_select -> " + getmDataSource().get(parentPos).getItemList().get(childPos).isSelect());
            }
        });
        return convertView;
    }

    /**
     * Each item gets select set to isAll and is added to shareList if contains finds it missing;
     * for deselect-all the list is then cleared. With null or empty data nothing changes and no
     * refresh happens.
     */
    public void setSelectAllStatus(boolean isAll) {
        ArrayList<UnitItemBean> list;
        if (mDataSource != null && mDataSource.size() > 0) {
            for (int i = 0; i < mDataSource.size(); i++) {
                list = mDataSource.get(i).getItemList();
                for (int j = 0; j < list.size(); j++) {
                    list.get(j).setSelect(isAll);
                    if (!shareList.contains(list.get(j))) {
                        shareList.add(list.get(j));
                    }
                }
            }
            if (!isAll) {
                shareList.clear();
            }
            notifyDataSetChanged();
        }

    }

    /**
     * True once any item has its select flag set; groups with a null item list are skipped.
     */
    public boolean isSelectItem() {
        for (int i = 0; i < mDataSource.size(); i++) {
            if (mDataSource.get(i).getItemList() == null) {
                continue;
            } else {
                for (int j = 0; j < mDataSource.get(i).getItemList().size(); j++) {
                    if (mDataSource.get(i).getItemList().get(j).isSelect()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void clearShareList() {
        if (shareList == null || shareList.size() == 0) {
            return;
        }
        if (mDataSource == null || mDataSource.size() == 0) {
            return;
        }
        // The size is read before the loop; delFile receives each stored path plus ".mp3".
        int size = shareList.size();
        for (int j = 0; j < size; j++) {
            MyRecordHelper.getSingleton().delFile(shareList.get(j).getFilePath() + ".mp3");
        }
        // what=1 goes to the Handler given in the constructor, after every deletion has been
        // requested and before shareList is cleared.
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
        notifyDataSetChanged();
        // The items stay in mDataSource here; only the selection list is emptied.
        shareList.clear();
    }

    /**
     * 停止播放音频
     */
    public void stopPlaying() {
        if (mDataSource == null || mDataSource.size() == 0) {
            return;
        }
        // The presenter is stopped only if it exists and reports playing; item flags are reset
        // either way.
        if (mRecordAudioPresenter != null && mRecordAudioPresenter.isPlaying()) {
            mRecordAudioPresenter.stop();
        }
        int sizeP = mDataSource.size();
        int sizeC = 0;

        for (int i = 0; i < sizeP; i++) {
            // A null group or item list returns before notifyDataSetChanged, leaving later groups'
            // playing flags untouched.
            if (mDataSource.get(i) == null || mDataSource.get(i).getItemList() == null) {
                return;
            } else {
                sizeC = mDataSource.get(i).getItemList().size();
                for (int j = 0; j < sizeC; j++) {
                    mDataSource.get(i).getItemList().get(j).setPlaying(false);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 播放完毕
     */
    public void completionPlay() {
        // playingPosP and playingPosC must be valid indices into the current data, or this
        // throws.
        mDataSource.get(playingPosP).getItemList().get(playingPosC).setPlaying(false);
        // The refresh rebinds the row, so it shows the stop icon again and its progress bar is
        // reset to 0.
        notifyDataSetChanged();
    }
}
