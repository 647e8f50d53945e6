/*
 * A list adapter that shows the result of a spelling check, one row per word. A single flag,
 * chosen when the adapter is built, decides which row variant every row uses. In correct mode a
 * row shows the word and its meaning. Otherwise it shows the word, its meaning in a different
 * view, and the spelling the user typed. Inflated rows are reused through a holder stored as the
 * view's tag.
 */
package com.evmevex.ustudy.ui.english.correctWord.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.model.english.WordWrongDetailModels;

import java.util.ArrayList;

public class EnCorrectWordSpellResultAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<WordWrongDetailModels> data = new ArrayList<WordWrongDetailModels>();
	/**
	 * Fixed for the adapter's lifetime, so all rows share the same variant; true picks the
	 * "correct" variant.
	 */
	private boolean correct = true;

	public EnCorrectWordSpellResultAdapter(Context context,
			ArrayList<WordWrongDetailModels> list, boolean correct) {
		this.mContext = context;
		// The field keeps a reference to the caller's list, so later changes to that list show up
		// at the next getCount or getView.
		this.data = list;
		this.correct = correct;
	}
	
	@Override
	public int getCount() {
		// The row count comes straight from the list, so an empty list shows no rows.
		return data.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// A null convertView means there is no recycled row to reuse. The layout is inflated once
		// and its child views are cached in a holder, so recycled rows skip the findViewById
		// lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_en_spell_correct, null);
			holder = new ViewHolder();

			holder.word = (TextView) convertView.findViewById(R.id.word);
			holder.chineseMeaning = (TextView) convertView
					.findViewById(R.id.word_mean);
			holder.chineseMeaning2 = (TextView) convertView
					.findViewById(R.id.word_mean2);
			holder.wrongSpell = (TextView) convertView
					.findViewById(R.id.wrong_spell);
			holder.my_spell = (TextView) convertView.findViewById(R.id.my_spell);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.word.setText(data.get(position).getName());
		// Correct mode puts the meaning in the second meaning view and hides the wrong-spelling
		// views. The other mode uses the first meaning view and fills in the user's answer.
		if (correct) {
			holder.chineseMeaning.setVisibility(View.GONE);// 中文
			holder.chineseMeaning2.setVisibility(View.VISIBLE);
			holder.wrongSpell.setVisibility(View.GONE);
			holder.my_spell.setVisibility(View.GONE);
			holder.chineseMeaning2.setText(data.get(position).getMean());
		} else {
			holder.chineseMeaning.setVisibility(View.VISIBLE);// 中文
			holder.chineseMeaning2.setVisibility(View.GONE);
			holder.wrongSpell.setVisibility(View.VISIBLE);
			holder.my_spell.setVisibility(View.VISIBLE);
			holder.chineseMeaning.setText(data.get(position).getMean());
			holder.wrongSpell.setText(data.get(position).getUserAnswer());
		}
  
		return convertView;
	}

	class ViewHolder {
		private TextView word;
		private TextView chineseMeaning;
		private TextView chineseMeaning2;
		private TextView wrongSpell;
		private TextView my_spell;
	}

}
