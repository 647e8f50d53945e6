/*
 * Fills the grade list from GradeUtil and reports each selection to one listener. showGradeList
 * builds the adapter, attaches it and then selects index 0 itself. So the grade list must have at
 * least one entry, and the listener should be set beforehand to see that first pick.
 */
package com.evmevex.ustudy.ui.books;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.user.GradeModel;
import com.evmevex.ustudy.utils.GradeUtil;

import java.util.List;

public class BooksGradeListPresenter {
    private BaseActivity mActivity;

    private RecyclerView mRvGrade;
    private BooksGradeListAdapter mAdapter;
    private OnGradeListCheckedListener mOnGradeListCheckedListener;

    // constructor
    public BooksGradeListPresenter(BaseActivity activity){
        mActivity = activity;
    }

    public void setRvGrade(RecyclerView rvGrade){
        mRvGrade = rvGrade;
    }

    public void setOnGradeListCheckedListener(OnGradeListCheckedListener callback) {
        mOnGradeListCheckedListener = callback;
    }

    public void showGradeList() {
        final List<GradeModel> gradeList = GradeUtil.getInstance().getGradeModels();

        mAdapter = new BooksGradeListAdapter(gradeList);

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping the already selected grade still notifies the listener, which fetches
                // the books again.
                onGradeClick(position, gradeList.get(position));
            }
        });

        mRvGrade.setAdapter(mAdapter);

        // 点击第一个分类
        onGradeClick(0, gradeList.get(0));
    }

    private void onGradeClick(int position, GradeModel gradeModel) {
        // The highlight moves first and then the listener is told; with no listener set, only the
        // highlight changes.
        mAdapter.setSelectedIndex(position);
        if(mOnGradeListCheckedListener != null){
            mOnGradeListCheckedListener.onGradeChecked(gradeModel);
        }
    }

    public interface OnGradeListCheckedListener {
        void onGradeChecked(GradeModel gradeModel);
    }

}
