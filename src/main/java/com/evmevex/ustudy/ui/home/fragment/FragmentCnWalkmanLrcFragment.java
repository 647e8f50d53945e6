/*
 * Lists the Chinese walkman items from the CnWalkmanInfoRepository singleton, grouped by unit,
 * with a toggle that shows or hides pinyin. invalidate rebuilds the adapter from the repository
 * and wires row taps to the audio presenter, so a row position is also the play index.
 * onAudioSelect, called as playback moves, highlights that row and scrolls to it. mCurrentType,
 * set by setType, decides whether unit headers appear and lets onDataError ignore errors for
 * another type.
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
import com.evmevex.ustudy.model.chinese.CnWalkmanInfo;
import com.evmevex.ustudy.model.chinese.CnWalkmanInfoRepository;
import com.evmevex.ustudy.ui.home.presenter.FragmentCnWalkmanAudioPresenter;
import com.evmevex.ustudy.ui.home.presenter.FragmentCnWalkmanTypePresenter;
import com.evmevex.ustudy.widget.literacy.LiteracyGroupView;

import java.util.ArrayList;
import java.util.List;

public class FragmentCnWalkmanLrcFragment extends BaseFragment {

    private String TAG = "CnWalkmanLrcFragment";
    private Activity activity;
    private ListView listView;
    private List<CnWalkmanInfo.Contents> contents;
    private WalkmanListAdapter adapter;
    private FragmentCnWalkmanAudioPresenter mAudioPresenter;
    private ImageView ivShowPinyin;
    private boolean isShowPinyin = true;
    private int mCurrentType = 0;

    public void setAudioPresenter(FragmentCnWalkmanAudioPresenter audioPresenter) {
        this.mAudioPresenter = audioPresenter;
    }
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        activity=context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG,"onCreateView");
        View view = inflater.inflate(R.layout.fragment_cn_walkman_list, container, false);
        initView(view);
        return view;
    }

    private void initView(View view){
        listView=view.findViewById(R.id.listView);
        ivShowPinyin = (ImageView) view.findViewById(R.id.iv_pinyin);
        ivShowPinyin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPinyinClick();
            }
        });
        invalidate(activity);
    }

    /**
     * getView reads this one fragment-wide flag for every row, so a single redraw applies it to
     * all rows.
     */
    private void onPinyinClick(){
        isShowPinyin = !isShowPinyin;
        if (isShowPinyin) {
            ivShowPinyin.setImageResource(R.drawable.app_pinyin_on);
        } else {
            ivShowPinyin.setImageResource(R.drawable.app_pinyin_off);
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        activity=null;
    }

    /**
     * An error whose type differs from mCurrentType is ignored, so a late failure for a type no
     * longer shown does not blank the list. Otherwise the list is emptied.
     */
    public void onDataError(Activity activity,int bookId, int type) {
        try{
            if (this.activity==null){
                this.activity=activity;
            }
            if (this.activity==null||type != mCurrentType){
                return;
            }
            contents=new ArrayList<>();
            adapter=new WalkmanListAdapter(this.activity, contents);
            listView.setAdapter(adapter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void invalidate(Activity activity){
        try{
            if (this.activity==null){
                this.activity=activity;
            }
            // getContents returns null for both a missing and an empty list, so only null needs
            // checking.
            contents=getContents();
            // With no data, an empty list replaces the previous rows instead of leaving them up.
            if(contents==null){
                contents=new ArrayList<>();
                adapter=new WalkmanListAdapter(this.activity, contents);
                listView.setAdapter(adapter);
                return;
            }
            Log.i(TAG,"刷新---------------------");
            adapter=null;
            // A fresh adapter has no selected row, so the highlight stays off until the next
            // onAudioSelect.
            adapter=new WalkmanListAdapter(this.activity, contents);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row position is passed straight to the presenter as the start position.
                    mAudioPresenter.start(position);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private List<CnWalkmanInfo.Contents> getContents() {
        contents = CnWalkmanInfoRepository.getInstance().getContents();
        if (contents == null || contents.size() <= 0) {
            return null;
        }
        return contents;
    }

    /**
     * Should be set before data or error callbacks arrive, since onDataError and getView compare
     * against it.
     */
    public void setType(int type){
        this.mCurrentType = type;
    }

    private class WalkmanListAdapter extends BaseAdapter {
        private List<CnWalkmanInfo.Contents> contentList;
        private LayoutInflater inflater;

        /**
         * Holds the given list itself, so changes to it show on the next notifyDataSetChanged.
         */
        private WalkmanListAdapter(Context context, List<CnWalkmanInfo.Contents> contents) {
            this.contentList = contents;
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
        public long getItemId(int position) {
            return position;

        }

        @Override

        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row looks up its views once and keeps them in a ViewHolder tag; a recycled row
            // reads them back.
            ViewHolder vh = null;
            boolean showName = true, showLine = true;
            /*赋值*/
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_cn_walkman_list, null);
                vh.vLine = convertView.findViewById(R.id.v_line);
                vh.tvUnitName = (TextView) convertView.findViewById(R.id.tv_unit_name);
                vh.lgText = (LiteracyGroupView) convertView.findViewById(R.id.lg_text);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.lgText.setData(contentList.get(position).name, contentList.get(position).pinyin);
            // A line goes above each unit's first item except at the top, and the unit name shows
            // on first items except in the section type. For items [first, plain, first], rows 0
            // and 2 show the name, but only row 2 gets the line.
            if (contentList.get(position).first && position != 0) {
                showLine = true;
            } else {
                showLine = false;
            }
            if (contentList.get(position).first && mCurrentType != FragmentCnWalkmanTypePresenter.CN_WALKMAN_TYPE_SECTION) {
                showName = true;
            } else {
                showName = false;
            }
            vh.vLine.setVisibility(showLine ? View.VISIBLE : View.GONE);
            vh.tvUnitName.setVisibility(showName ? View.VISIBLE : View.GONE);
            vh.tvUnitName.setText(contentList.get(position).unitName + " " + contentList.get(position).title);
            // Both branches set state, so a recycled row drops the previous row's highlight and
            // pinyin mode.
            if (position == selectIndex){
                vh.lgText.setSelectedOn();
            }else{
                vh.lgText.setSelectedOff();
            }
            if (isShowPinyin) {
                vh.lgText.setPinyinOn();
            } else {
                vh.lgText.setPinyinOff();
            }

            return convertView;
        }

        /**
         * -1 matches no row, so nothing is highlighted before the first selection.
         */
        private int selectIndex = -1;

        private void setSelectIndex(int index){
            selectIndex = index;
        }


        private class ViewHolder {
            View vLine;
            TextView tvUnitName;
            LiteracyGroupView lgText;

        }

    }

    /**
     * Any index is stored as the highlight, and one outside the list matches no row; scrolling
     * happens only for an index inside the current list.
     */
    public void onAudioSelect(int index) {
        if (adapter != null) {
            adapter.setSelectIndex(index);
            adapter.notifyDataSetChanged();
        }

        if (contents != null && index < contents.size() && index >= 0) {
            listView.setSelection(index);
        }
    }
}
