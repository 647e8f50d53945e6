/*
 * Shows the books of the chosen grade and turns a tap into the current-book choice. Each non-empty
 * list gets a new adapter whose click listener reads from that same list. A tap on a usable book
 * posts a ChangeBookEvent and saves the user's book id, plus the book's name and type, in
 * preferences. It then sets result 17 and finishes the host activity.
 */
package com.evmevex.ustudy.ui.books;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.evmevex.ustudy.base.BaseActivity;
import com.evmevex.ustudy.model.books.ChangeBooksInfo;
import com.evmevex.ustudy.model.login.UserInfo;
import com.evmevex.ustudy.ui.home.event.ChangeBookEvent;
import com.evmevex.ustudy.utils.SharedPreferencesTools;
import com.evmevex.ustudy.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BooksBookGridPresenter {
    private BaseActivity mActivity;

    private RecyclerView mRvBook;
    private BooksBookGridAdapter mAdapter;

    public BooksBookGridPresenter(BaseActivity activity){
        mActivity = activity;
    }

    public void setRvBook(RecyclerView rvBook){
        mRvBook = rvBook;
    }

    public void clear(){
        // Only clears once a grid adapter exists; before the first list arrives it does nothing.
        if(mAdapter != null){
            List<ChangeBooksInfo.Book> bookList = new ArrayList<>();
            mAdapter.replaceData(bookList);
        }
    }

    public void showBookListAfterGetData(final List<ChangeBooksInfo.Book> bookList) {
        // A null or empty list empties the grid, so no book of the previous grade stays to be picked.
        if(bookList == null || bookList.isEmpty()){
            clear();
            return;
        }

        mAdapter = new BooksBookGridAdapter(bookList);

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A use_flag of 0 marks a book that cannot be picked; the toast says it is not a
                // book for this term.
                if(bookList.get(position).use_flag==0){
                    ToastUtil.show(mActivity,"不是本学期书籍",Toast.LENGTH_SHORT);
                    return;
                }

                int currBookId = SharedPreferencesTools.getCurrBookId(mActivity,UserInfo.getUserId(mActivity)+"");
                // Computed before setCurrBookId overwrites the stored id: a stored 12 and a pick
                // of 15 give true, and picking 12 again gives false. Type 2 sets both the flag
                // sent in the event and the value saved by setIsCnUser.
                boolean isChangeBook = bookList.get(position).id == currBookId ? false : true;
                EventBus.getDefault().post(new ChangeBookEvent(bookList.get(position).getType() == 2 ? true : false,isChangeBook));

                SharedPreferencesTools.setCurrBookId(mActivity,UserInfo.getUserId(mActivity)+"", bookList.get(position).id);
                SharedPreferencesTools.setCurrBookName(mActivity, bookList.get(position).name);
                SharedPreferencesTools.setIsCnUser(mActivity,bookList.get(position).getType() == 2 ? true : false);
                mActivity.setResult(17);
                mActivity.finish();
            }
        });

        mRvBook.setAdapter(mAdapter);

    }
}
