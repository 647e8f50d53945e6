/*
 * Shows the walkman's lines as a scrolling list, one row per content item, with a Chinese meaning
 * that can be hidden, and highlights and scrolls to the item being played. The owning activity is
 * captured on attach, and creating the view loads the items from the shared
 * EnWalkmanInfoRepository into a new WalkmanListAdapter. Tapping a row asks the audio presenter to
 * start that index. The presenter is given through setAudioPresenter before the view is built, and
 * it also supplies the first highlighted position. Later, playAudio and setPosition move the
 * highlight and scroll, and invalidate rebuilds the adapter.
 */
package com.evmevex.ustudy.ui.english.walkman.fragment;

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
import com.evmevex.ustudy.model.english.EnWalkmanInfo;
import com.evmevex.ustudy.model.english.EnWalkmanInfoRepository;
import com.evmevex.ustudy.ui.english.walkman.activity.EnWalkmanActivity;
import com.evmevex.ustudy.ui.english.walkman.presenter.EnWalkmanAudioPresenter;
import com.evmevex.ustudy.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class EnWalkmanLrcFragment extends BaseFragment {
    private String TAG = "WalkmanListFragment";

    private EnWalkmanActivity activity;
    /**
     * The adapter's getView reads this field directly on every bind, so flipping it and notifying
     * the adapter is enough to show or hide all meanings.
     */
    private boolean isShowChinese = true;
    /**
     * Compared against the type passed to the three-argument invalidate, and changed only through
     * setType.
     */
    private int mCurrentType = 0;
    private ListView listView;
    private ImageView ivShowChinese;
    private WalkmanListAdapter adapter;
    /**
     * The current adapter draws this same list, because each adapter keeps the reference it was
     * given.
     */
    private List<EnWalkmanInfo.Contents> contents;
    private EnWalkmanAudioPresenter mAudioPresenter;

    public void setAudioPresenter(EnWalkmanAudioPresenter audioPresenter) {
        this.mAudioPresenter = audioPresenter;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Because of the cast, this fragment can only be attached to an EnWalkmanActivity; any
        // other host throws ClassCastException here.
        this.activity = (EnWalkmanActivity) activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        View v = inflater.inflate(R.layout.fragment_en_walkman_list, container, false);

        initView(v);

        return v;
    }

    private void initView(View v) {
        listView = (ListView) v.findViewById(R.id.listView);
        ivShowChinese = (ImageView) v.findViewById(R.id.ivShowChinese);
        ivShowChinese.setOnClickListener(onClickListener);

        // Loads the list as soon as the views exist, so when there is content the audio presenter
        // must already be set.
        invalidate(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fragment holds no activity after it is destroyed; both invalidate methods take the
        // activity from their argument again when this is null.
        activity = null;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivShowChinese:
                    if (isShowChinese) {
                        // The icon is picked from the flag's old value: hiding the meanings sets
                        // show_chinese, and showing them sets close_chinese.
                        ivShowChinese.setImageResource(R.drawable.show_chinese);
                    } else {
                        ivShowChinese.setImageResource(R.drawable.close_chinese);
                    }
                    isShowChinese = !isShowChinese;
                    // Rebinding the visible rows picks up the new flag. The adapter is null until
                    // the first invalidate.
                    if (adapter != null) adapter.notifyDataSetChanged();

                    break;
            }
        }
    };

    // 刷新为空列表，仅当类型与当前类型一致时
    public void invalidate(Activity activity, int bookId, int type) {
        try {
            if (this.activity == null) {
                this.activity = (EnWalkmanActivity) activity;
            }
            if (this.activity == null) {
                return;
            }
            // A call for another type is ignored, so only the list whose type matches setType is
            // cleared. The new empty adapter also drops any highlight.
            if (type != mCurrentType) {
                return;
            }
            contents = new ArrayList();
            adapter = new WalkmanListAdapter(this.activity, contents, isShowChinese);
            listView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 刷新
    public void invalidate(Activity activity) {
        try {
            if (this.activity == null) {
                this.activity = (EnWalkmanActivity) activity;
            }

            // getContents also assigns the field itself. Null means the repository had no items.
            contents = getContents();
            if (contents == null) {
                contents = new ArrayList();
                adapter = new WalkmanListAdapter(this.activity, contents, isShowChinese);
                listView.setAdapter(adapter);
            } else {
                Log.i(TAG, "刷新---------------------");
                this.adapter = null;
                // A new adapter starts with no highlight (selectIndex -1), so the current play
                // position is applied again below.
                this.adapter = new WalkmanListAdapter(this.activity, contents, isShowChinese);
                listView.setAdapter(adapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row position is passed as the audio index, so row order must match
                        // the presenter's content order. Both lists come from the repository's
                        // getContents.
                        mAudioPresenter.start(position);
                    }
                });
                setPosition(mAudioPresenter.getCurrentPlayPosition());
            }
        } catch (Exception e) {
            // Any failure, such as a presenter that is not yet set, is only printed and does not
            // propagate.
            e.printStackTrace();
        }
    }

    /**
     * Returns the repository list only when it has at least one item, so an empty list becomes
     * null for invalidate.
     */
    private List<EnWalkmanInfo.Contents> getContents() {
        contents = EnWalkmanInfoRepository.getInstance().getContents();
        if (contents != null && contents.size() > 0) {
            return contents;
        }
        return null;
    }

    /**
     * Binds each content item to a row. selectIndex marks the highlighted row and stays -1 until
     * it is set.
     */
    class WalkmanListAdapter extends BaseAdapter {
        List<EnWalkmanInfo.Contents> contentList;
        LayoutInflater inflater;
        int selectIndex = -1;

        public WalkmanListAdapter(Context context, List<EnWalkmanInfo.Contents> contents, boolean isShowChinese) {
            super();
            this.contentList = contents;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return contentList.size();
        }

        @Override
        public Object getItem(int position) {
            return contentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;

            // Rows are recycled, so every branch below sets visibility and colour in both
            // directions to clear what the previous item left behind.
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_en_walkman_list, null);
                holder.tvText = (TextView) view.findViewById(R.id.tvText);
                holder.tvMeaning = (TextView) view.findViewById(R.id.tvMeaning);
                holder.unitText = (TextView) view.findViewById(R.id.unitText);
                holder.moduleText = (TextView) view.findViewById(R.id.moduleText);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            holder.tvText.setText(contentList.get(position).text);
            holder.tvMeaning.setText(contentList.get(position).meaning);
            // isFirst == 1 marks the first item of a unit. That row also shows a header made of
            // unitName, a space and unitTitle, and it shows the module name only when that name is
            // not empty.
            if (contentList.get(position).isFirst == 1) {
                holder.unitText.setVisibility(View.VISIBLE);
                holder.unitText.setText(contentList.get(position).unitName + " " + contentList.get(position).unitTitle);
                if (StringUtil.isEmpty(contentList.get(position).moduleName)) {
                    holder.moduleText.setVisibility(View.GONE);
                } else {
                    holder.moduleText.setVisibility(View.VISIBLE);
                    holder.moduleText.setText(contentList.get(position).moduleName);
                }
            } else {
                holder.unitText.setVisibility(View.GONE);
                holder.moduleText.setVisibility(View.GONE);
            }
            // The selected row gets the highlight colour on both texts; every other row gets its
            // normal text and meaning colours.
            if (position == selectIndex) {
                holder.tvText.setTextColor(getResources().getColor(R.color.walkman_lisy_select_item));
                holder.tvMeaning.setTextColor(getResources().getColor(R.color.walkman_lisy_select_item));
            } else {
                holder.tvText.setTextColor(getResources().getColor(R.color.walkman_list_text));
                holder.tvMeaning.setTextColor(getResources().getColor(R.color.walkman_list_meaning));
            }
            if (isShowChinese) {
                holder.tvMeaning.setVisibility(View.VISIBLE);
            } else {
                holder.tvMeaning.setVisibility(View.GONE);
            }
            return view;
        }

        private void setSelectIndex(int selectIndex) {
            this.selectIndex = selectIndex;
        }

        class ViewHolder {
            TextView tvText;
            TextView tvMeaning;
            TextView unitText;
            TextView moduleText;
        }
    }


    public void playAudio(int index) {
        if (this.adapter != null) {
            // The highlight is set for any index, but the list scrolls only when the index is
            // between 0 and size minus 1.
            this.adapter.setSelectIndex(index);
            this.adapter.notifyDataSetChanged();
        }
        if (contents != null && index < contents.size() && index >= 0) {
            movePosition(index);
        }
    }

    public void setPosition(int position) {
        if (adapter != null) {
            adapter.setSelectIndex(position);
            adapter.notifyDataSetChanged();
            // Jumps without animation, so the selected row appears about two rows below the top.
            listView.setSelection(position - 2);
        }
    }

    public void movePosition(int position) {
        position -= 2; // keep two rows above the target in view
        // Clamped so the first rows scroll to the top: position 5 scrolls to row 3, and position 1
        // scrolls to row 0.
        if (position <= 0) {
            position = 0;
        }
        if (listView != null) {
            // Animated over 100 ms, with the target row aligned to the top edge.
            listView.smoothScrollToPositionFromTop(position, 0, 100);
        }
    }

    public void setType(int currentType) {
        // Affects only later calls to the three-argument invalidate.
        this.mCurrentType = currentType;
    }

}
