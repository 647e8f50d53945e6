/*
 * Renders one word's page. For each character it adds a pinyin label above a picture, sizing both
 * by the word length. It then fills the meaning, synonym, antonym and example-sentence rows,
 * hiding any row whose text is empty. All inputs come from the arguments bundle set by the host
 * activity. Pictures use a small variant stored under the same book/unit directory as the audio:
 * they load from disk when present and are otherwise fetched and saved.
 */
package com.evmevex.ustudy.ui.chinese.word;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.base.BaseFragment;
import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.model.chinese.CnPracticeWordInfo;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.WebpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * 汉语 -- 词语学习
 */
public class CnWordLearnFragment extends BaseFragment {

	private final String TAG = "CnWordLearnFragment";

	/**
	 * Captured in onAttach and used as the Context for the views built in code.
	 */
	private Activity mActivity;

	private LinearLayout mLayoutPinyin;
	private LinearLayout mLayoutWordImage;

	private View mLayoutMean;
	private View mLayoutSynonym;
	private View mLayoutAntonym;
	private View mLayoutSentence;

	private TextView mTvMean;
	private TextView mTvSynonym;
	private TextView mTvAntonym;
	private TextView mTvSentence;

	/**
	 * The total pinyin text size is shared across the word: 2 characters give 35 per label, and 3
	 * give 23 by integer division.
	 */
	private static final int PIN_YIN_TEXT_SIZE_ALL = 70;
	/**
	 * 词语图片整行最大的宽度(dp)
	 */
	private static final int IMAGE_WIDTH_ALL = 312;

	private CnPracticeWordInfo.Word mWord;
	private int bookId = -1;
	private String unitName;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		// Reads the arguments each time the view is created; the host must have set them, as
		// CnWordLearnActivity.bindViews does.
		bookId = arguments.getInt("bookId", -1);
		unitName = arguments.getString("unitName");
		mWord = (CnPracticeWordInfo.Word) arguments.getSerializable("info");

		View view = inflater.inflate(R.layout.fragment_cn_word_learn, container, false);
		findViews(view);

		addPinyinAndImage();
		initViews();

		return view;
	}

	private void findViews(View view) {
		mLayoutPinyin = (LinearLayout) view.findViewById(R.id.layout_pinyin);
		mLayoutWordImage = (LinearLayout) view.findViewById(R.id.layout_word_image);
		mLayoutMean = view.findViewById(R.id.layout_mean);
		mLayoutSynonym = view.findViewById(R.id.layout_synonym);
		mLayoutAntonym = view.findViewById(R.id.layout_antonym);
		mLayoutSentence = view.findViewById(R.id.layout_sentence);
		mTvMean = (TextView) view.findViewById(R.id.tv_mean);
		mTvSynonym = (TextView) view.findViewById(R.id.tv_synonym);
		mTvAntonym = (TextView) view.findViewById(R.id.tv_antonym);
		mTvSentence = (TextView) view.findViewById(R.id.tv_sentence);
	}

	private void addPinyinAndImage() {
		// Index i pairs the i-th pinyin with the i-th picture, so both arrays need at least
		// getWordLength() entries.
		for (int i = 0; i < mWord.getWordLength(); i++) {
			addPinyin(mWord.getPinyinArray()[i].trim());
			addImage(mWord.getPictureArray()[i]);
		}

	}

	private void initViews() {
		setTextOrHide(mLayoutMean, mTvMean, mWord.mean);

		setTextOrHide(mLayoutSynonym, mTvSynonym, mWord.synonym);

		setTextOrHide(mLayoutAntonym, mTvAntonym, mWord.antonym);

		setTextOrHide(mLayoutSentence, mTvSentence, mWord.sentence);
	}

	/**
	 * 添加拼音
	 *
	 * @param pinyin
	 *            拼音
	 */
	private void addPinyin(String pinyin) {
		String temp = pinyin;
		// A "#" entry is shown as the app_half_space string instead of the literal character.
		if ("#".equals(pinyin)) {
			String halfSpace = getResources().getString(R.string.app_half_space);
			temp = halfSpace;
		}

		final TextView tv = new TextView(mActivity);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setTextColor(0xff666666);
		// 根据词长计算，拼音显示字号的大小
		tv.setTextSize(PIN_YIN_TEXT_SIZE_ALL / mWord.getWordLength());
		Typeface tf = Typeface.createFromAsset(getResources().getAssets(), "font/pinyin.ttf");
		tv.setTypeface(tf);
		tv.setText(temp);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Equal weights give each pinyin label the same share of the row, matching the equal-width
		// pictures below.
		p.weight = 1;

		mLayoutPinyin.addView(tv, p);
	}

	/**
	 * 添加词语图片
	 */
	private void addImage(String url) {
		ImageView imageView = new ImageView(mActivity);

		// 根据词长计算，词语图片的宽度
		int width = CommonTools.dip2px(mActivity, IMAGE_WIDTH_ALL / mWord.getWordLength());
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width, width);
		mLayoutWordImage.addView(imageView, p);

		// 优先尝试去取本地的词语图片
		String localPath = translateUrl2NativeUri(url).replace(".webp", "_small.webp");
		// 如果本地不存在对应的文件
		if (!new File(localPath).exists()) {
			// 取服务器上的
			CommonTools.loadAndSaveImageIcon(mActivity, url.replace(".webp", "_small.webp"), localPath, bookId,
					unitName, imageView);
		} else {
			// 使用本地文件
			// 系统版本在4.2以上，可以使用系统自带方法解析webp，直接读取本地加载。
			if (CommonTools.getAndroidSDKVersion() >= 17) {
				// On SDK 17 and above the system decodes webp directly; below that, WebpUtils
				// decodes the bytes, and readBitMap is tried if the file cannot be opened.
				CommonTools.loadLocalImage(mActivity, localPath, imageView);
			} else {
				Bitmap bitmap;
				try {
					bitmap = WebpUtils.webpToBitmap(localPath, WebpUtils.streamToBytes(new FileInputStream(localPath)));
				} catch (FileNotFoundException e) {
					bitmap = CommonTools.readBitMap(mActivity, localPath);
				}
				// A null bitmap leaves the picture slot empty.
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	private void setTextOrHide(View layout, TextView tv, String textStr) {
		// Null or empty text hides the whole row, including its label.
		if (TextUtils.isEmpty(textStr)) {
			layout.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.VISIBLE);
			tv.setText(textStr);
		}
	}

	private String translateUrl2NativeUri(String url) {
		// Same path scheme as the activity's audio: root + bookId + "/" + unitName + "/" + last
		// URL segment.
		String[] strs = url.split("/");
		String fileName = strs[strs.length - 1];
		String localPath = Constants.ROOT_FILE_PATH + bookId + "/" + unitName + "/" + fileName;
		return localPath;
	}
}
