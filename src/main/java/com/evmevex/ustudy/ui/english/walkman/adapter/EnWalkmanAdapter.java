/*
 * Adapts a list of textbook units into an expandable list in which each unit is a group row and
 * each of its modules is a child row. The unit and module last passed to setPlayModule are drawn
 * in blue on a checked background, and empty units or modules are greyed out. Whether the playing
 * unit's own row is highlighted depends on setShouldShowModules. getUrl picks a
 * screen-width-specific zip name, and delModule clears a download flag and then deletes a folder
 * on a background task.
 */
package com.evmevex.ustudy.ui.english.walkman.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evmevex.ustudy.R;
import com.evmevex.ustudy.model.english.EnWalkmanInfo;
import com.evmevex.ustudy.utils.CommonTools;
import com.evmevex.ustudy.utils.SharedPreferencesTools;

import java.io.File;
import java.util.List;

public class EnWalkmanAdapter extends BaseExpandableListAdapter {
	private static final String TAG = "EnWalkmanAdapter";
	Context context;
	public interface WalkmanListListener{
		public void downloadClick(String url, int type);
	}
	LayoutInflater inflater;
	EnWalkmanInfo textbooksWalkmanInfo;
	List<EnWalkmanInfo.Units> unitsList;
	int selectIndex = -1;
	/**
	 * Compared by equals against unit and module names in the view methods, and changed only
	 * through setPlayModule.
	 */
	String currentPlayUnit = "";
	String currentPlayModule = "";
	/**
	 * When true, the playing unit's group row stays plain so that only its module child row is
	 * highlighted, and when false the group row itself gets the highlight.
	 */
	private boolean mShouldShowModules = false;

	public void setShouldShowModules(boolean shouldShowModules) {
		this.mShouldShowModules = shouldShowModules;
	}

	/**
	 * The list is kept by reference, so changes made by the caller show up after
	 * notifyDataSetChanged.
	 */
	public EnWalkmanAdapter(Context context, List<EnWalkmanInfo.Units> unitList) {
		this.context = context;
		this.unitsList = unitList;
		inflater = LayoutInflater.from(context);
	}

	public void setTextbooksWalkmanInfo(EnWalkmanInfo textbooksWalkmanInfo) {
		this.textbooksWalkmanInfo = textbooksWalkmanInfo;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder childHolder = null;
		// Row views are recycled with a ChildHolder in the tag, so every branch below must set
		// both text color and background, or a recycled row would keep the highlight of the module
		// it showed before.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_en_walkman_module, null);
			childHolder = new ChildHolder();
			childHolder.moduleText = (TextView) convertView
					.findViewById(R.id.module);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		// Reads from unitsList directly because getChild returns null.
		childHolder.moduleText.setText(this.unitsList.get(groupPosition)
				.getModulesList().get(childPosition).moduleName);
		convertView.setBackgroundColor(context.getResources().getColor(
				R.color.white));

		// Highlight the module currently playing; grey out empty modules
		if (this.unitsList
				.get(groupPosition).unitName.equals(currentPlayUnit)
				&& this.unitsList.get(groupPosition).getModulesList()
						.get(childPosition).moduleName.equals(currentPlayModule)) {
			childHolder.moduleText.setTextColor(context.getResources().getColor(R.color.blue));
			childHolder.moduleText.setBackgroundResource(R.drawable.bg_play_list_checked);
		} else {
			// A module is highlighted only when its unit name and its module name both match, so a
			// module of the same name in another unit stays plain.
			if (unitsList.get(groupPosition).getModulesList()
					.get(childPosition).isEmpty()) {
				childHolder.moduleText.setTextColor(Color.parseColor("#b5b5b5"));
				childHolder.moduleText.setBackgroundResource(0);
			} else {
				childHolder.moduleText.setTextColor(context.getResources().getColor(R.color.black));
				childHolder.moduleText.setBackgroundResource(0);
			}
		}

		return convertView;
	}

	class ChildHolder {
		TextView moduleText;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A unit with an empty modules list expands to no rows.
		return unitsList.get(groupPosition).getModulesList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return unitsList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public int getGroupType(int groupPosition) {
		return super.getGroupType(groupPosition);
	}

	@Override
	public int getGroupTypeCount() {
		return super.getGroupTypeCount();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_en_walkman_pop_unit, null);
			groupHolder = new GroupHolder();
			groupHolder.unitText = (TextView) convertView
					.findViewById(R.id.unitText);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		// The '[' char joined with the String gives string concatenation, so unit "U1" with title
		// "Hello" shows as "[U1]Hello".
		groupHolder.unitText.setText('['
				+ unitsList.get(groupPosition).unitName + ']'
				+ unitsList.get(groupPosition).title);

		convertView.setBackgroundColor(context.getResources().getColor(
				R.color.main_bg_color));

		// Group rows are recycled like child rows, so each branch sets both color and background.
		if (unitsList.get(groupPosition).unitName.equals(currentPlayUnit)) {
			if (mShouldShowModules) {
				groupHolder.unitText.setTextColor(context.getResources().getColor(
						R.color.black));
				groupHolder.unitText
						.setBackgroundResource(0);
			} else {
				groupHolder.unitText
						.setTextColor(context.getResources().getColor(
								R.color.blue));

				groupHolder.unitText
						.setBackgroundResource(R.drawable.bg_play_list_checked);
			}
		} else {
			if (unitsList.get(groupPosition).isEmpty()) {
				groupHolder.unitText.setTextColor(Color.parseColor("#b5b5b5"));
				groupHolder.unitText.setBackgroundResource(0);
			} else {
				groupHolder.unitText.setTextColor(context.getResources()
						.getColor(R.color.black));
				groupHolder.unitText.setBackgroundResource(0);
			}
		}

		return convertView;
	}

	/**
	 * An empty or null unit leaves both the current unit and module unchanged, even if a module is
	 * given. With callback false, the rows are not redrawn until the caller triggers a refresh.
	 */
	public void setPlayModule(String unit, String module, boolean callback) {
		if (!TextUtils.isEmpty(unit)) {
			currentPlayUnit = unit;

			currentPlayModule = module;
		}
		if (callback) {
			notifyDataSetChanged();
		}
	}

	class GroupHolder {
		TextView unitText;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * The context must be an Activity because of the cast below. Every ".zip" in the URL is
	 * replaced: at width 540, "a.zip" becomes "a_480.zip"; at 800 it becomes "a_720.zip"; at 600,
	 * or at 400 and below, it is unchanged.
	 */
	public String getUrl(String url) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		if (width > 400 && width < 560) {
			url = url.replace(".zip", "_480.zip");
		} else if (width > 700) {
			url = url.replace(".zip", "_720.zip");
		}
		return url;
	}

	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}

	/**
	 * The download flag for the URL is cleared right away, before the folder is deleted on the
	 * background task.
	 */
	private void delModule(final String dir, String url) {
		SharedPreferencesTools.setDownloadInfo(context, url, false);
		Task task = new Task();
		task.execute(new String[] { dir });
	}

	/**
	 * Runs on the AsyncTask executor, so deletion does not block the UI thread, and each callback
	 * only logs.
	 */
	private class Task extends AsyncTask<String, Double, String> {

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute()");
		}

		@Override
		protected String doInBackground(String... dir) {
			Log.i(TAG, "doInBackground()");
			// Each path passed to execute is deleted in turn, and null is returned because no
			// result is used.
			for (int i = 0; i < dir.length; i++) {
				Log.i(TAG, "doInBackground i = " + i + "  dir = " + dir[i]);
				File file = new File(dir[i]);
				CommonTools.deleteSDCardFolder(file);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Double... values) {
			Log.i(TAG, "onProgressUpdate() " + values[0]);
		}

		@Override
		protected void onPostExecute(String show) {
			Log.i(TAG, "onPostExecute()");
		}

		@Override
		protected void onCancelled() {
			Log.i(TAG, "onCancelled()");
		}
	}

}
