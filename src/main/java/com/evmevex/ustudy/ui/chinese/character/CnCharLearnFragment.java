/*
 * Shows one character's detail page: pinyin, sequence, radical, stroke count, structure and
 * example words. Each row is hidden when its field is empty. Everything is read from the arguments
 * bundle the hosting activity sets, except the animated stroke image, which loads only when the
 * host calls onPageSelected.
 */
package com.evmevex.ustudy.ui.chinese.character;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseFragment;
import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.model.chinese.CnPracticeCharInfo;

/**
 * 生字学习
 */
public class CnCharLearnFragment extends BaseFragment {
    private final String TAG = "CnCharLearnFragment";

    /**
     * Kept from onAttach so onPageSelected can give Glide a context.
     */
    private Activity mActivity;

    private CnPracticeCharInfo.Char mChar;
    private TextView mTvPinyin;
    private ImageView mIvChar;
    private View mLayoutCharSequence;
    private View mLayoutRadical;
    private View mLayoutStrokeNum;
    private View mLayoutStructure;
    private View mLayoutWords;
    private TextView mTvCharSequence;
    private TextView mTvRadical;
    private TextView mTvStrokeNum;
    private TextView mTvStructure;
    private TextView mTvWords;

    private int bookId = -1;
    private String unitName;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Needs the arguments set by the host; "info" holds this page's character.
        Bundle args = getArguments();
        bookId = args.getInt("bookId",-1);
        unitName = args.getString("unitName");
        mChar = (CnPracticeCharInfo.Char) args.getSerializable("info");
        View view = inflater.inflate(R.layout.fragment_cn_char_learn, container, false);
        findViews(view);
        initViews();
        return view;
    }

    private void findViews(View view) {
        mIvChar = (ImageView) view.findViewById(R.id.iv_char);
        mTvPinyin = (TextView) view.findViewById(R.id.tv_pinyin);
        mLayoutCharSequence = view.findViewById(R.id.layout_char_sequence);
        mLayoutRadical = view.findViewById(R.id.layout_radical);
        mLayoutStrokeNum = view.findViewById(R.id.layout_stroke_num);
        mLayoutStructure = view.findViewById(R.id.layout_structure);
        mLayoutWords = view.findViewById(R.id.layout_words);
        mTvCharSequence = (TextView) view.findViewById(R.id.tv_char_sequence);
        mTvRadical = (TextView) view.findViewById(R.id.tv_radical);
        mTvStrokeNum = (TextView) view.findViewById(R.id.tv_stroke_num);
        mTvStructure = (TextView) view.findViewById(R.id.tv_structure);
        mTvWords = (TextView) view.findViewById(R.id.tv_words);
    }

    private void initViews() {
        // Both fonts are loaded from assets each time the view is created; the second one applies
        // only to the radical.
        Typeface pinyinFace = Typeface.createFromAsset(getResources().getAssets(), "font/pinyin.ttf");
        mTvPinyin.setTypeface(pinyinFace);
        mTvPinyin.setText(mChar.pinyin);

        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "font/KaiXinSong2.1.ttf");
        mTvRadical.setTypeface(typeface);

        setTextOrHide(mLayoutCharSequence, mTvCharSequence, mChar.charSequence);
        setTextOrHide(mLayoutRadical, mTvRadical, mChar.charRadical);
        setTextOrHide(mLayoutStrokeNum, mTvStrokeNum, mChar.strokeNum);
        setTextOrHide(mLayoutStructure, mTvStructure, mChar.structure);
        // The words field is checked before replaceAll, which would fail on null; its spaces are
        // swapped for the app_space string.
        if (TextUtils.isEmpty(mChar.words)) {
            mLayoutWords.setVisibility(View.GONE);
        } else {
            setTextOrHide(mLayoutWords, mTvWords, mChar.words.replaceAll(" ", getString(R.string.app_space)));
        }
    }

    /**
     * A null or empty text hides the whole row container, not just the text view.
     */
    private void setTextOrHide(View view, TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    private String translateUrl2NativeUri(String url) {
        String[] tmp = url.split("/");
        return Constants.ROOT_FILE_PATH + bookId + "/" + unitName + "/" + tmp[tmp.length - 1];
    }

    /**
     * Loads the character's GIF into the image view and keeps the source data in Glide's disk
     * cache, so reselecting the page does not fetch it again. Relies on onAttach having stored
     * mActivity.
     */
    public void onPageSelected() {
        Glide.with(mActivity).load(mChar.gifUrl).asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mIvChar);
    }

    public void onPageUnselected() {
    }
}
