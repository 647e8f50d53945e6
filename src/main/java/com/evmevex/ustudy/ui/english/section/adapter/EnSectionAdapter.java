/*
 * Binds each section sentence to a list row with its text and meaning, and plays its audio on tap
 * through a shared SingleAudioPresenter. A tap stops any playing audio, reports the position to
 * the listener, marks the item as playing, and points the presenter at that row's progress bar and
 * voice URL. Each row redraws its play icon and progress area from the item's playing flag, and
 * showChinese shows or hides the meaning line on every row.
 */
package com.evmevex.ustudy.ui.english.section.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.global.SingleAudioPresenter;
import com.evmevex.ustudy.model.english.PracticeSectionInfo;
import com.evmevex.ustudy.widget.RoundProgressBar;

import java.util.ArrayList;

public class EnSectionAdapter extends BaseAdapter{

    private Context mContext;
    private ArrayList<PracticeSectionInfo.Section>list;
    private OnItemPlayListener listener;
    private boolean showChinese = true;
    private SingleAudioPresenter listenAudioPresenter;

    /**
     * Stores the caller's list reference, so changes the caller makes appear after the adapter is
     * refreshed.
     */
    public EnSectionAdapter(Context mContext, ArrayList<PracticeSectionInfo.Section>list,SingleAudioPresenter listenAudioPresenter,OnItemPlayListener listener){

        this.mContext=mContext;
        this.list=list;
        this.listenAudioPresenter=listenAudioPresenter;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        final ViewHolder holder;
        final PracticeSectionInfo.Section data =list.get(position);
        // Recycled rows reuse their ViewHolder from the tag instead of calling findViewById again.
        if(contentView==null){
            contentView= LayoutInflater.from(mContext).inflate(R.layout.item_en_section_list,null);
            holder=new ViewHolder();
            holder.text=(TextView)contentView.findViewById(R.id.text);
            holder.mean=(TextView)contentView.findViewById(R.id.mean);
            holder.play=(ImageView)contentView.findViewById(R.id.play);
            holder.roundProgressBar=(RoundProgressBar)contentView.findViewById(R.id.roundProgressBar);
            holder.rlPlay=(RelativeLayout)contentView.findViewById(R.id.rlPlay);
            holder.rlPlayBg=(RelativeLayout)contentView.findViewById(R.id.rlPlayBg);
            holder.line=contentView.findViewById(R.id.line);
            holder.rlText=(RelativeLayout)contentView.findViewById(R.id.rlText);
            contentView.setTag(holder);
        }else {
            holder=(ViewHolder)contentView.getTag();
        }

        holder.text.setText(data.text);
        holder.mean.setText(data.mean);
        //点击自动播放
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping first means that only one clip plays at a time through the shared
                // presenter.
                if (listenAudioPresenter.isPlaying()) {
                    listenAudioPresenter.stop();
                }
                listener.play(position);
                data.setPlaying(true);
                listenAudioPresenter.setRoundProgressBar(holder.roundProgressBar);
                listenAudioPresenter.setMp3Path(data.voiceUrl);
                listenAudioPresenter.start();
            }
        });

        // When a recycled row shows the playing item, the presenter is pointed at this row's
        // progress bar so that progress appears on the row that is visible.
        if (data.isPlaying()) {
            listenAudioPresenter.setRoundProgressBar(holder.roundProgressBar);
            holder.play.setImageResource(R.drawable.stop);
                holder.rlPlay.setVisibility(View.VISIBLE);
        } else {
            holder.play.setImageResource(R.drawable.play_ic_stop);
            holder.rlPlay.setVisibility(View.GONE);
        }

        if (showChinese) {
            holder.mean.setVisibility(View.VISIBLE);
        } else {
            holder.mean.setVisibility(View.GONE);
        }
        return contentView;
    }

    public boolean isShowChinese() {
        return showChinese;
    }




    /**
     * Takes effect on the next getView, so the caller has to refresh the list afterwards.
     */
    public void setShowChinese(boolean showChinese) {
        this.showChinese = showChinese;
    }


    /**
     * 播放接口（一条数据的播放）
     */
    public interface OnItemPlayListener {
        /**
         * Receives the index of the tapped row before its audio starts.
         */
        void play(int position);
    }

    class ViewHolder{
        TextView text;
        TextView mean;
        ImageView play;
        RoundProgressBar roundProgressBar;
        RelativeLayout rlPlay;
        RelativeLayout rlPlayBg;
        View line;
        RelativeLayout rlText;
    }
}
