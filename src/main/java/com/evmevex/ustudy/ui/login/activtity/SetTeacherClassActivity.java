/*
 * Lets a teacher build a list of up to six grade-and-class pairs and hand it back to the screen
 * that launched this one. go() puts the starting list and period on the application singleton
 * before launching, and initData reads them back, so the list edited here is the object held in
 * the application's teacherClassList field. Adding a class appends one row view, while deleting
 * one rebuilds every row from the adapter. checkBtnAddClass hides the add button once six entries
 * exist. Confirming needs a non-empty list and then finishes with a result.
 */
package com.evmevex.ustudy.ui.login.activtity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Pair;

import com.blankj.utilcode.util.BarUtils;
import com.evmevex.ustudy.R;
import com.evmevex.ustudy.YyxxApplication;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.user.GradeModel;
import com.evmevex.ustudy.ui.login.view_holder.SetTeacherClassViewHolder;
import com.evmevex.ustudy.ui.register.presenter.GradeAndClassPickerPresenter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 设置任教班级页面
 */
public class SetTeacherClassActivity extends BaseActivity {
    private String TAG = "SetTeacherClassActivity";

    private SetTeacherClassViewHolder mViewHolder;

    private ClassListAdapter mAdapter;

    /**
     * School period passed in through go(). It is handed to each new picker presenter.
     */
    private int mPeriod;

    private GradeAndClassPickerPresenter mGradeAndClassPickerPresenter;

    /**
     * This starts empty but initData replaces it with the application's list. The adapter and
     * every add and delete work on this field, so row positions always index into it.
     */
    private ArrayList<GradeAndClass> mGradeAndClassList = new ArrayList<>();

    /**
     * Data goes through YyxxApplication rather than Intent extras. A copy of the caller's list is
     * stored, so edits here do not change the caller's own list object. The request code used here
     * matches the result code that saveClassList sets.
     */
    public static void go(Activity activity, ArrayList<GradeAndClass> gradeAndClassList, int period) {
        YyxxApplication.getInstance().teacherClassList = new ArrayList<>(gradeAndClassList);
        YyxxApplication.getInstance().period = period;
        activity.startActivityForResult(new Intent(activity, SetTeacherClassActivity.class), 17);
    }

    /**
     * Bundle keys under which the framework and the support library save fragment state.
     */
    private static final String FRAGMENTS_TAG = "android:fragments";
    private static final String SUPPORT_FRAGMENTS_TAG = "android:support:fragments";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clearing the saved fragment state before super.onCreate keeps the framework from
        // recreating old fragments when the activity is restored.
        if (savedInstanceState != null) {
            savedInstanceState.putParcelable(FRAGMENTS_TAG, null);
            savedInstanceState.putParcelable(SUPPORT_FRAGMENTS_TAG, null);
        }
        super.onCreate(savedInstanceState);
        BarUtils.transparentStatusBar(this);
        BarUtils.setStatusBarLightMode(this, true);
        // Registers with the application; onDestroy removes it again.
        YyxxApplication.getInstance().addMainActivity(this);
        setContentView(R.layout.activity_set_teacher_class);
        // The view holder looks up views, so it must be built after setContentView.
        mViewHolder = new SetTeacherClassViewHolder(this);
        // Order matters here: initViews needs mViewHolder, and initData must run before
        // refreshClassList because the adapter reads mGradeAndClassList.
        initViews();
        initData();
        refreshClassList();
    }

    private void initViews() {
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById(com.evmevex.study.R.id.rlTitle));
        ((TextView) findViewById(com.evmevex.study.R.id.tvTitle)).setText("任教班级");
        findViewById(com.evmevex.study.R.id.goBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mViewHolder.btnAddClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new presenter is built on every tap, so it always gets the current mPeriod and
                // a fresh listener.
                initGradeAndClassPresenter();
                mGradeAndClassPickerPresenter.showPicker();
            }
        });
        mViewHolder.btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveClassList();
            }
        });
    }

    private void initData() {
        mPeriod = YyxxApplication.getInstance().period;
        mGradeAndClassList = YyxxApplication.getInstance().teacherClassList;
    }

    /**
     * Rebuilds every row. Rows are inflated straight from the adapter into a plain layout, not a
     * list view, so no views are recycled. Each row's delete listener captures its index at
     * inflation time, which is why every removal is followed by this full rebuild.
     */
    private void refreshClassList() {
        mAdapter = new ClassListAdapter();
        mViewHolder.mLayoutClassList.removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View view = mAdapter.getView(i, null, mViewHolder.mLayoutClassList);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mViewHolder.mLayoutClassList.addView(view, params);
        }
        checkBtnAddClass();
    }

    private void initGradeAndClassPresenter() {
        mGradeAndClassPickerPresenter = new GradeAndClassPickerPresenter(this);
        mGradeAndClassPickerPresenter.setPeriod(mPeriod);
        mGradeAndClassPickerPresenter.setOnItemSelectedListener(new GradeAndClassPickerPresenter.OnPickerItemSelectedListener() {
            @Override
            public void onItemSelected(int gradePosition, int classPosition, boolean fromUser) {
                addClassToList();
                checkBtnAddClass();
            }
        });
    }


    /**
     * Duplicates are found with Pair.equals, which compares both the GradeModel and the class
     * code, so the check depends on GradeModel's own equals.
     */
    private void addClassToList() {
        GradeAndClass gradeAndClass = new GradeAndClass(
                mGradeAndClassPickerPresenter.getGradeModel(),
                mGradeAndClassPickerPresenter.getClassCode());

        for (GradeAndClass item : mGradeAndClassList) {
            if (item.equals(gradeAndClass)) {
                Toast.makeText(this, "你已选择过此班级，请选择其他班级", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        mGradeAndClassList.add(gradeAndClass);
        // Only the new last row is inflated and appended, instead of rebuilding the whole list.
        View view = mAdapter.getView(mAdapter.getCount()-1, null, mViewHolder.mLayoutClassList);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mViewHolder.mLayoutClassList.addView(view, params);
    }

    private void checkBtnAddClass() {
        // For example, with six entries the button is gone; deleting one leaves five, and the
        // rebuild shows the button again.
        int visibility = mGradeAndClassList.size() >= 6 ? View.GONE : View.VISIBLE;
        mViewHolder.btnAddClass.setVisibility(visibility);
    }

    private void saveClassList() {
        if (mGradeAndClassList.isEmpty()) {
            Toast.makeText(this, "没有选择任何班级", Toast.LENGTH_SHORT).show();
            return;
        }
        // The returned intent is the launching intent, to which go() added no extras. The chosen
        // list stays in the application field that mGradeAndClassList refers to.
        setResult(17, getIntent());
        finish();
    }

    /**
     * Used only as a row-view factory by refreshClassList and addClassToList, not attached to any
     * AdapterView.
     */
    public class ClassListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mGradeAndClassList.size();
        }

        @Override
        public Object getItem(int position) {
            return mGradeAndClassList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(SetTeacherClassActivity.this).
                    inflate(R.layout.item_set_teacher_class_list, parent, false);
            TextView tvClass = (TextView) view.findViewById(R.id.tv_class);
            View viewDelete = view.findViewById(R.id.btn_class_delete);

            String text = mGradeAndClassList.get(position).getShowName();

            tvClass.setText(text);
            viewDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the index from when this row was inflated. The rebuild that
                    // follows re-inflates every row, so the remaining rows get their new indices.
                    mGradeAndClassList.remove(position);
                    refreshClassList();
                }
            });
            return view;
        }
    }


    /**
     * Created lazily and then reused; its content view is replaced each time it is shown.
     */
    private Dialog loadDialog;

    /**
     * Hides the rlLoad part of the layout and starts the frame animation on the loading image's
     * background. The cast needs that background to be an AnimationDrawable.
     */
    private void showLoadDialog() {
        if (loadDialog == null) {
            loadDialog = new Dialog(this, R.style.CustomProgressDialog);
        }

        View view = View.inflate(this, R.layout.dialog_network_process, null);
        View rlLoad = view.findViewById(R.id.rlLoad);
        rlLoad.setVisibility(View.GONE);
        loadDialog.setContentView(view);
        ImageView ivLoad = (ImageView) view.findViewById(R.id.loading_inim);
        AnimationDrawable loadAnim = (AnimationDrawable) ivLoad.getBackground();
        loadAnim.start();
        loadDialog.show();
        loadDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Does nothing when no dialog was ever made or it is already hidden, so onDestroy can always
     * call it.
     */
    public void dismissLoadDialog() {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }

    /**
     * Pair's equals and hashCode compare both parts, which is what the duplicate check in
     * addClassToList uses.
     */
    public static class GradeAndClass extends Pair<GradeModel, String>implements Serializable {

        public GradeAndClass(GradeModel first, String second) {
            super(first, second);
        }

        /**
         * For example, a grade whose getName() is "一年级" with class code "2" shows "一年级2班".
         */
        public String getShowName() {
            return first.getName() + second + "班";
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadDialog();
        YyxxApplication.getInstance().removeActivity(this);
    }
}
