/*
 * Shows the lines of an English walkman lesson as a scrolling list, each with its text, an
 * optional meaning line and unit/module headers, and ties it to an audio presenter.
 * invalidate(Activity) pulls the lines from the EnWalkmanInfoRepository singleton, builds a fresh
 * adapter and routes row taps to the presenter's start(position). playAudio and setPosition move
 * the highlighted row and scroll it near the top. The header icon flips isShowChinese, which the
 * adapter reads straight from the fragment on each redraw. setAudioPresenter must run before the
 * view is created, because initView calls invalidate, which reads the presenter.
 */
package com.evmevex.ustudy.ui.home.fragment;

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
import com.evmevex.ustudy.ui.home.presenter.FragmentEnWalkmanAudioPresenter;
import com.evmevex.ustudy.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentEnWalkmanLrcFragment extends BaseFragment {
    /**
     * Log tag only; the value differs from the class name.
     */
    private String TAG = "WalkmanListFragment";
    private ListView listView;
    /**
     * The list shared with the current adapter; each invalidate replaces it, so the adapter and
     * this field point at the same list.
     */
    private List<EnWalkmanInfo.Contents> contents;
    private WalkmanListAdapter adapter;
    /**
     * Kept from onAttach or from the first invalidate call that supplies one, and cleared in
     * onDestroy.
     */
    private Activity activity;
    private ImageView ivShowChinese;
    /**
     * Read by WalkmanListAdapter.getView on every redraw, so toggling it only needs
     * notifyDataSetChanged, not a new adapter.
     */
    private boolean isShowChinese = true;
    /**
     * Set by setType and compared against the type passed to the three-argument invalidate.
     */
    private int mCurrentType = 0;
    private FragmentEnWalkmanAudioPresenter mAudioPresenter;

    public void setAudioPresenter(FragmentEnWalkmanAudioPresenter presenter) {
        this.mAudioPresenter = presenter;
    }

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        this.activity = a;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_en_walkman_list, container, false);
        initView(view);
        return view;
    }

    /**
     * Runs inside onCreateView, so the list is filled as soon as the view exists; listView must be
     * assigned before invalidate uses it.
     */
    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        ivShowChinese = (ImageView) view.findViewById(R.id.ivShowChinese);
        ivShowChinese.setOnClickListener(onClickListener);
        invalidate(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.activity = null;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ivShowChinese) {
                // The icon is chosen from the old value before the flip: if meanings were showing,
                // show_chinese is set and meanings become hidden.
                if (isShowChinese) {
                    ivShowChinese.setImageResource(R.drawable.show_chinese);
                } else {
                    ivShowChinese.setImageResource(R.drawable.close_chinese);
                }
                isShowChinese = !isShowChinese;
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    };

    public void invalidate(Activity activity, int bookId, int type) {
        try {
            if (this.activity == null) {
                this.activity = activity;
            }
            // This only clears the list when the caller's type matches the type stored by
            // setType. It always installs a new empty list rather than reloading data.
            if (this.activity != null && type == mCurrentType) {
                contents = new ArrayList<>();
                adapter = new WalkmanListAdapter(this.activity, contents, isShowChinese);
                listView.setAdapter(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception, such as a null listView before onCreateView or a null presenter, is caught
     * and printed, so a failed refresh leaves the previous adapter or a partly set up list in
     * place.
     */
    public void invalidate(Activity activity) {
        try {
            if (this.activity == null) {
                this.activity = activity;
            }
            contents = getContents();
            // getContents turns an empty repository list into null, so both null and empty data
            // end here with an empty adapter and no item click listener.
            if (contents == null) {
                contents = new ArrayList<>();
                adapter = new WalkmanListAdapter(this.activity, contents, isShowChinese);
                listView.setAdapter(adapter);
                return;
            }
            Log.i(TAG, "刷新---------------------");
            adapter = null;
            adapter = new WalkmanListAdapter(this.activity, contents, isShowChinese);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row position is passed unchanged as the index the presenter plays.
                    mAudioPresenter.start(position);
                }
            });
            // Restores the highlight to whatever the presenter is already playing, so a rebuilt
            // list does not lose the current line.
            setPosition(mAudioPresenter.getCurrentPlayPosition());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also overwrites the contents field as a side effect, even when it then returns null.
     */
    private List<EnWalkmanInfo.Contents> getContents() {
        contents = EnWalkmanInfoRepository.getInstance().getContents();
        if (contents != null && contents.size() > 0) {
            return contents;
        }
        return null;
    }

    /**
     * 播放语音
     * @param position
     */
    public void playAudio(int position) {
        if (adapter != null) {
            adapter.setSelectIndex(position);
            adapter.notifyDataSetChanged();
        }
        // The highlight is set for any index, but scrolling only happens for an index inside the
        // list.
        if (contents != null && position < contents.size() && position >= 0){
            movePosition(position);
        }
    }

    public void setPosition(int position) {
        if (adapter != null) {
            adapter.setSelectIndex(position);
            adapter.notifyDataSetChanged();
            // Puts the selected row two rows below the top so the lines before it stay visible;
            // for example position 5 selects row 3.
            listView.setSelection(position - 2);
        }
    }

    /**
     * Clamps the target to 0: position 1 gives -1, which becomes 0, while position 5 scrolls so
     * row 3 is at the top within 100 ms.
     */
    public void movePosition(int position) {
        int index = position-2;
        index = index <= 0 ? 0 : index;
        if(listView != null) {
            listView.smoothScrollToPositionFromTop(index, 0, 100);
        }
    }

    class WalkmanListAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<EnWalkmanInfo.Contents> contentList;
        /**
         * -1 matches no row, so nothing is highlighted until setSelectIndex is called.
         */
        int selectIndex = -1;

        public WalkmanListAdapter(Context context, List<EnWalkmanInfo.Contents> contentList, boolean isShowChinese) {
            this.contentList = contentList;
            inflater = LayoutInflater.from(context);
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
        public long getItemId(int i) {
            // The position doubles as the id, so ids change whenever the list is replaced.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only once
            // per inflated row.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_en_walkman_list, null);
                holder.tvText = (TextView) view.findViewById(R.id.tvText);
                holder.tvMeaning = (TextView) view.findViewById(R.id.tvMeaning);
                holder.topLine = (TextView) view.findViewById(R.id.divider_line);
                holder.unitText = (TextView) view.findViewById(R.id.unitText);
                holder.moduleText = (TextView) view.findViewById(R.id.moduleText);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.tvText.setText(contentList.get(position).text);
            holder.tvMeaning.setText(contentList.get(position).meaning);
            // Rows flagged isFirst == 1 start a unit and show a header of unitName and unitTitle
            // joined by a space; the module line shows only when moduleName is not empty.
            if (contentList.get(position).isFirst == 1) {
                if (position == 0)
                    holder.topLine.setVisibility(View.GONE);
                else
                    holder.topLine.setVisibility(View.GONE);
                holder.unitText.setVisibility(View.VISIBLE);
                holder.unitText.setText(contentList.get(position).unitName + " " + contentList.get(position).unitTitle);
                if (StringUtil.isEmpty(contentList.get(position).moduleName)) {
                    holder.moduleText.setVisibility(View.GONE);
                } else {
                    holder.moduleText.setVisibility(View.VISIBLE);
                    holder.moduleText.setText(contentList.get(position).moduleName);
                }
            } else {
                // Every visibility is reset here because a recycled view may still carry a header
                // from an earlier row.
                holder.topLine.setVisibility(View.GONE);
                holder.unitText.setVisibility(View.GONE);
                holder.moduleText.setVisibility(View.GONE);
            }

            /**
             * 设置文本的颜色
             */
            if (position != selectIndex) {
                holder.tvText.setTextColor(getResources().getColor(R.color.walkman_list_text));
                holder.tvMeaning.setTextColor(getResources().getColor(R.color.walkman_list_meaning));
            } else {
                holder.tvText.setTextColor(getResources().getColor(R.color.walkman_lisy_select_item));
                holder.tvMeaning.setTextColor(getResources().getColor(R.color.walkman_lisy_select_item));
            }

            if (isShowChinese) {
                holder.tvMeaning.setVisibility(View.VISIBLE);
            } else {
                holder.tvMeaning.setVisibility(View.GONE);
            }
            return view;
        }

        private void setSelectIndex(int i) {
            selectIndex = i;
        }

        class ViewHolder {
            TextView tvText, tvMeaning;
            TextView unitText;
            TextView moduleText;
            TextView topLine;
        }
    }

    /**
     * Affects only later calls to invalidate(Activity, int, int); it does not redraw the list.
     */
    public void setType(int type) {
        mCurrentType = type;
    }
}
