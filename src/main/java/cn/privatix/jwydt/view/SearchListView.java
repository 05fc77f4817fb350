/*
 * Asks its listener for another page when scrolling stops with the last row in view. onScroll
 * records the last visible position and the item count, and onScrollStateChanged checks them once
 * the list is idle. The loading flag blocks further calls until the owner clears it with
 * setLoading(false).
 */
package cn.privatix.jwydt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.privatix.jwydt.R;

/**
 * 搜索结果列表: 滑到最后一行时显示加载中并加载下一页
 */
public class SearchListView extends ListView implements AbsListView.OnScrollListener {

    public interface ILoadMore {
        void loadmore();
    }

    private ILoadMore mILoadMore;
    private View footer;
    private boolean loading = false;
    private int lastVisiableItem;
    private int totalItemCount;

    public SearchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = LayoutInflater.from(context).inflate(R.layout.list_view_footer, null);
        footer.setVisibility(View.GONE);
        addFooterView(footer);
        setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The count includes the footer. For example, 10 rows plus the footer give 11, and with
        // rows 5 to 10 in view, 5 plus 6 visible is 11, so a page is asked. A list holding only
        // the footer has a count equal to the footer count and asks for nothing.
        if (totalItemCount == lastVisiableItem && totalItemCount > getFooterViewsCount()
                && scrollState == SCROLL_STATE_IDLE && !loading) {
            footer.setVisibility(View.VISIBLE);
            loading = true;
            mILoadMore.loadmore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalCount) {
        // This is one past the last visible position, so it equals the count exactly when the last
        // row, the footer, is in view.
        lastVisiableItem = firstVisibleItem + visibleItemCount;
        totalItemCount = totalCount;
    }

    public void setmILoadMore(ILoadMore mILoadMore) {
        this.mILoadMore = mILoadMore;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public View getFooter() {
        return footer;
    }
}
