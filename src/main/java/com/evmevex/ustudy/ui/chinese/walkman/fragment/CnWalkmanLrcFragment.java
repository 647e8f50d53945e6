/*
 * Lists the playlist items from CnWalkmanInfoRepository's contents in a ListView, drawing each
 * row's text and pinyin with a LiteracyGroupView. invalidate rebuilds the adapter from the
 * repository, and tapping a row asks the presenter to start at that row's index. onAudioSelect
 * highlights the playing row and scrolls to it. The pinyin button flips a flag that every getView
 * reads. setType controls whether unit titles show and which moduleType onDataError responds to.
 */
package com.evmevex.ustudy.ui.chinese.walkman.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseFragment;
import com.evmevex.ustudy.model.chinese.CnWalkmanInfo;
import com.evmevex.ustudy.model.chinese.CnWalkmanInfoRepository;
import com.evmevex.ustudy.ui.chinese.walkman.presenter.CnWalkmanAudioPresenter;
import com.evmevex.ustudy.ui.chinese.walkman.presenter.CnWalkmanTypePresenter;
import com.evmevex.ustudy.widget.literacy.LiteracyGroupView;

import java.util.ArrayList;
import java.util.List;

public class CnWalkmanLrcFragment extends BaseFragment {
    private String TAG = "CnWalkmanLrcFragment";

    private ListView listView;
    private ImageView ivShowPinyin;

    /**
     * Read by the adapter on every getView and flipped by onPinyinClick; rows start with pinyin
     * shown.
     */
    private boolean isShowPinyin = true;

    private Activity activity;

    private CnWalkmanAudioPresenter mAudioPresenter;

    /**
     * Type 3 hides unit titles in the rows. onDataError only clears the list when its moduleType
     * equals this type.
     */
    private int mCurrentType = 0;

    public void setAudioPresenter(CnWalkmanAudioPresenter mAudioPresenter) {
        this.mAudioPresenter = mAudioPresenter;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        View contentView = inflater.inflate(R.layout.fragment_cn_walkman_list, container, false);
        initView(contentView);
        return contentView;
    }

    private void initView(View contentView) {
        listView = contentView.findViewById(R.id.listView);
        ivShowPinyin = contentView.findViewById(R.id.iv_pinyin);
        ivShowPinyin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPinyinClick();
            }
        });
        // Loading here refreshes the list each time a view is created; it must come after listView
        // is found.
        invalidate(this.activity);
    }

    private void onPinyinClick() {
        // notifyDataSetChanged redraws the visible rows with the new flag, and the icon is
        // switched to match it.
        isShowPinyin = !isShowPinyin;
        if (isShowPinyin) {
            ivShowPinyin.setImageResource(R.drawable.app_pinyin_on);
        } else {
            ivShowPinyin.setImageResource(R.drawable.app_pinyin_off);
        }
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the activity lets a later invalidate or onDataError adopt the activity it is
        // passed.
        this.activity = null;
    }

    public void onDataError(Activity activity, int bookId, int moduleType) {
        try {
            if (this.activity == null) {
                this.activity = activity;
            }
            if (this.activity != null) {
                // Errors for other module types are ignored; a matching error replaces the list
                // with an empty adapter. If this runs before onCreateView, listView is null, and
                // the exception is caught and printed.
                if (moduleType == mCurrentType) {
                    contents = new ArrayList<>();
                    adapter = new WalkmanListAdapter(this.activity, contents);
                    listView.setAdapter(adapter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void invalidate(Activity activity) {
        try {
            if (this.activity == null) {
                this.activity = activity;
            }
            // getContents returns null for both a missing and an empty list, so either case ends
            // with an empty adapter and no item click listener.
            contents = getContents();
            if (null == contents) {
                contents = new ArrayList<>();
                adapter = new WalkmanListAdapter(this.activity, contents);
                listView.setAdapter(adapter);
            } else {
                Log.i(TAG, "刷新---------------------");
                if (null != adapter) {
                    adapter = null;
                }
                // A fresh adapter starts with selectIndex -1, so no row is highlighted until the
                // next onAudioSelect.
                adapter = new WalkmanListAdapter(this.activity, contents);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        // The row position is passed as the play index, the same index space that
                        // onAudioSelect receives as its sequence.
                        mAudioPresenter.start(position);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<CnWalkmanInfo.Contents> contents;
    private WalkmanListAdapter adapter;

    private List<CnWalkmanInfo.Contents> getContents() {
        // Also assigns the contents field as a side effect; the adapter then shares this same list
        // reference.
        contents = CnWalkmanInfoRepository.getInstance().getContents();
        if (null != contents && contents.size() > 0) {
            return contents;
        } else {
            return null;
        }
    }

    /**
     * Takes effect on rows drawn afterwards, and decides which moduleType onDataError reacts to.
     */
    public void setType(int type) {
        mCurrentType = type;
    }

    private class WalkmanListAdapter extends BaseAdapter {

        private List<CnWalkmanInfo.Contents> contentList;
        private LayoutInflater inflater;

        //选择位置
        private int selectIndex = -1;

        private WalkmanListAdapter(Context context, List<CnWalkmanInfo.Contents> lists) {
            contentList = lists;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return contentList.size();
        }

        @Override
        public Object getItem(int i) {
            return contentList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        private void setSelectIndex(int i) {
            selectIndex = i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in their tag, so every visibility and
            // state below must be set on each call.
            if (view != null) {
                holder = (ViewHolder) view.getTag();
            } else {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_cn_walkman_list, null);
                holder.vLine = view.findViewById(R.id.v_line);
                holder.tvUnitName = (TextView) view.findViewById(R.id.tv_unit_name);
                holder.lgText = (LiteracyGroupView) view.findViewById(R.id.lg_text);
                view.setTag(holder);
            }
            holder.lgText.setData(contentList.get(i).name, contentList.get(i).pinyin);
            // Draws a divider above each unit's first row except row 0; with units starting at
            // rows 0 and 5, the line shows only at row 5.
            boolean isFirst = contentList.get(i).first && i != 0;
            boolean isTitle = contentList.get(i).first;
            // A unit's first row shows its title unless the type is the section type.
            isTitle = isTitle && (mCurrentType != CnWalkmanTypePresenter.CN_WALKMAN_TYPE_SECTION);
            holder.vLine.setVisibility(isFirst ? View.VISIBLE : View.GONE);
            holder.tvUnitName.setVisibility(isTitle ? View.VISIBLE : View.GONE);
            //更新
            holder.tvUnitName.setText(contentList.get(i).unitName + " " + contentList.get(i).title);
            if (i == selectIndex) {
                holder.lgText.setSelectedOn();
            } else {
                holder.lgText.setSelectedOff();
            }

            if (isShowPinyin) {
                holder.lgText.setPinyinOn();
            } else {
                holder.lgText.setPinyinOff();
            }
            return view;
        }

        private class ViewHolder {
            View vLine;
            TextView tvUnitName;
            LiteracyGroupView lgText;
        }
    }

    /**
     * An out-of-range sequence is still stored and matches no row, but the list scrolls only for
     * an index inside the list.
     */
    public void onAudioSelect(int sequence) {
        if (null != adapter) {
            adapter.setSelectIndex(sequence);
            adapter.notifyDataSetChanged();
        }

        if (null != contents) {
            if (sequence < contents.size() && sequence >= 0) {
                listView.setSelection(sequence);
            }
        }

    }
}
