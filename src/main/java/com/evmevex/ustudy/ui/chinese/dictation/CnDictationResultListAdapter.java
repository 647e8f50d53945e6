/*
 * Feeds the dictation result ListViews: each row inflates item_cn_dictation_result_list and fills
 * its LiteracyGroupView with one word's text and pinyin, start-aligned and with pinyin shown. The
 * word list comes from setWords, which must be called before the list asks for getCount. A
 * ViewHolder kept in each row's tag lets recycled rows skip findViewById.
 */
package com.evmevex.ustudy.ui.chinese.dictation;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.model.chinese.CnPracticeDictationInfo;
import com.evmevex.ustudy.widget.literacy.LiteracyGroupView;

import java.util.ArrayList;

public class CnDictationResultListAdapter extends BaseAdapter {
    private Context context;

    private ArrayList<CnPracticeDictationInfo.Word> mWords;

    private int bookId = -1;
    private String unitName = "";

    public CnDictationResultListAdapter( Context context, int bookId, String unitName ) {
        this.context = context;
        this.bookId = bookId;
        this.unitName = unitName;
    }

    /**
     * 赋值
     *
     * @param words
     */
    public void setWords( ArrayList<CnPracticeDictationInfo.Word> words ) {
        // Keeps the caller's list itself rather than a copy, then notifies so an attached ListView
        // redraws.
        mWords = words;
        notifyDataSetChanged();
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        ViewHolder mViewHolder;
        // Only a new row inflates and looks up its view; a recycled row reuses the holder stored
        // in its tag.
        if ( convertView == null ) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from( context ).inflate( R.layout.item_cn_dictation_result_list, parent, false );
            mViewHolder.lgWord = (LiteracyGroupView)convertView.findViewById( R.id.lg_word );
            convertView.setTag( mViewHolder );
        }
        else {
            mViewHolder = (ViewHolder)convertView.getTag();
        }

        // Alignment, text and pinyin are set on every call, whether the row is new or recycled.
        mViewHolder.lgWord.setRowGravity( Gravity.START );
        mViewHolder.lgWord.setData( mWords.get( position ).text, mWords.get( position ).pinyin );
        mViewHolder.lgWord.setPinyinOn();

        return convertView;
    }

    @Override
    public Object getItem( int position ) {
        return mWords.get( position );
    }

    @Override
    public int getCount() {
        return mWords.size();
    }

    @Override
    public long getItemId( int position ) {
        // The row id is simply the position; words have no stable ids here.
        return position;
    }

    private static class ViewHolder {
        LiteracyGroupView lgWord;
    }
}
