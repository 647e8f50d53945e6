/*
 * Shows a paged list of weekly items of one kind, English or Chinese, chosen by the constructor's
 * type. initView builds the adapter for that type and asks the presenter for page 1. The presenter
 * answers through showEnglish or showChinese, which append the rows. Scrolling to the end asks for
 * the next page, and a swipe refresh clears the list and starts again at page 1. The presenter
 * must call only the show method that matches type, because the other adapter is never
 * initialized.
 */
package com.evmevex.ustudy.ui.home.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evmevex.ustudy.R
import com.evmevex.ustudy.base.mvp.BaseFragment
import com.evmevex.ustudy.global.Router
import com.evmevex.ustudy.ui.home.adapter.WeeklyAdapter
import com.evmevex.ustudy.ui.home.entity.WeeklyItemEntity
import com.evmevex.ustudy.ui.home.presenter.WeeklyPresenter
import com.evmevex.ustudy.ui.home.view.WeeklyView

// 周报类型：英文(1)、中文(2)
const val TYPE_ENGLISH = 1
const val TYPE_CHINESE = 2

class WeeklyFragment(private val type: Int) : BaseFragment<WeeklyPresenter>(), WeeklyView {
    /**
     * Page number for the next request, counted from 1. Load-more raises it by one and refresh
     * sets it back to 1.
     */
    var page: Int = 1

    override fun bindContentView(): Int {
        return R.layout.fragment_weekly
    }

    private val presenter = WeeklyPresenter(this)
    override fun getPresenter(): WeeklyPresenter {
        return presenter
    }

    /**
     * Only the adapter matching type is assigned in initAdapter, so the other one must never be
     * read.
     */
    private lateinit var mEnglishAdapter: WeeklyAdapter
    private lateinit var mChineseAdapter: WeeklyAdapter

    override fun initView(view: View) {
        val rvView = this.view!!.findViewById<RecyclerView>(R.id.rvWeekly)
        rvView.layoutManager = LinearLayoutManager(mActivity)
        initAdapter()
        // Requested after initAdapter because the show callbacks write into the adapter.
        mPresenter?.getWeeklyList(type, page)
        this.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    refresh()
                }

            })
    }

    private fun initAdapter() {
        when (type) {
            TYPE_ENGLISH -> {
                mEnglishAdapter = WeeklyAdapter()
                val rvView = view!!.findViewById<RecyclerView>(R.id.rvWeekly)
                rvView.adapter = mEnglishAdapter
                mEnglishAdapter.setOnItemClickListener(object : OnItemClickListener {
                    override fun onItemClick(
                        adapter: BaseQuickAdapter<*, *>,
                        view: View,
                        position: Int
                    ) {
                        // The position indexes the adapter's own data list, so the clicked row's
                        // link and name go to Router.gotoWeb.
                        Router.gotoWeb(
                            mActivity,
                            mEnglishAdapter.data[position].link,
                            mEnglishAdapter.data[position].name
                        )
                    }

                })
                mEnglishAdapter.loadMoreModule?.setOnLoadMoreListener(object : OnLoadMoreListener {
                    override fun onLoadMore() {
                        // The page is raised before the request, so the first scroll to the end
                        // fetches page 2 after the initial page 1.
                        this@WeeklyFragment.page++
                        mPresenter?.getWeeklyList(type, page)
                    }

                })
                // Auto load-more fires when the last row is reached. The next line also lets it
                // fire when the first page is too short to fill the screen.
                mEnglishAdapter.loadMoreModule!!.isAutoLoadMore = true
                mEnglishAdapter.loadMoreModule!!.isEnableLoadMoreIfNotFullPage = true
            }
            TYPE_CHINESE -> {
                mChineseAdapter = WeeklyAdapter()
                val rvView = view!!.findViewById<RecyclerView>(R.id.rvWeekly)
                rvView.adapter = mChineseAdapter
                mChineseAdapter.setOnItemClickListener(object : OnItemClickListener {
                    override fun onItemClick(
                        adapter: BaseQuickAdapter<*, *>,
                        view: View,
                        position: Int
                    ) {
                        Router.gotoWeb(
                            mActivity,
                            mChineseAdapter.data[position].link,
                            mChineseAdapter.data[position].name
                        )
                    }

                })
                mChineseAdapter.loadMoreModule?.setOnLoadMoreListener(object : OnLoadMoreListener {
                    override fun onLoadMore() {
                        this@WeeklyFragment.page++
                        mPresenter?.getWeeklyList(type, page)
                    }

                })
                mChineseAdapter.loadMoreModule!!.isAutoLoadMore = true
                mChineseAdapter.loadMoreModule!!.isEnableLoadMoreIfNotFullPage = true
            }
        }
    }

    private fun refresh() {
        // Reset first so that the request below fetches the first page again.
        page = 1
        when (type) {
            // The list is cleared before page 1 is fetched again because the show methods append
            // with addData. Without this, the first page would be listed twice. setList also tells
            // the RecyclerView that the rows are gone.
            TYPE_ENGLISH -> mEnglishAdapter.setList(null)
            TYPE_CHINESE -> mChineseAdapter.setList(null)
        }
        mPresenter?.getWeeklyList(type, page)
    }

    override fun showEnglish(data: MutableList<WeeklyItemEntity>) {
        mEnglishAdapter.addData(data)
        // Ten rows are treated as a full page. For example, a page of 10 keeps load-more open,
        // while a page of 7 calls loadMoreEnd and no further pages are requested until a refresh.
        if (data.size < 10) {
            mEnglishAdapter.loadMoreModule?.loadMoreEnd()
        } else {
            mEnglishAdapter.loadMoreModule?.loadMoreComplete()
        }
        // Hides the swipe indicator after every page arrives, so it also runs for the initial load
        // and for load-more pages.
        stopRefreshing(view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh))
    }

    override fun showChinese(data: MutableList<WeeklyItemEntity>) {
        mChineseAdapter.addData(data)
        if (data.size < 10) {
            mChineseAdapter.loadMoreModule?.loadMoreEnd()
        } else {
            mChineseAdapter.loadMoreModule?.loadMoreComplete()
        }
        stopRefreshing(view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh))
    }


}
