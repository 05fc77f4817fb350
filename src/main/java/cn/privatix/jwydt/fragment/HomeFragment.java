/*
 * Builds a screen with a horizontally scrolling row of category tabs above a ViewPager with one
 * NewsFragment page per category. onCreateView inflates the layout, binds the views, then asks for
 * categories: when NetworkUtils reports a connection, a new thread runs a CategoryRunnable given
 * the fragment's handler; otherwise the no-data panel is shown. The handler reads a list of
 * CategoryBean from msg.obj and rebuilds every tab and page from it. Tabs and pages share the
 * index i, used as the tab's view id and the page position, and tab clicks and page swipes keep
 * the selection in step.
 */
package cn.privatix.jwydt.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.privatix.jwydt.R;
import cn.privatix.jwydt.bean.CategoryBean;
import cn.privatix.jwydt.handler.runnable.CategoryRunnable;

import com.shoudu.utils.BaseTools;
import com.shoudu.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {

    public static HomeFragment newInstance(CharSequence label) {
        return new HomeFragment();
    }

    boolean gotoMain = true;
    private View mView;
    private Context mContext;
    /*tab分类分栏标签数据*/
    private LinearLayout categoryLinearLayout;
    private ViewPager viewPager;
    private HorizontalScrollView categoryScrollView;
    /**
     * Width of each tab in pixels, computed in initView as one sixth of the screen width.
     */
    private int mItemWidth = 0;
    /**
     * Kept for selectTab, which uses half of it to centre the chosen tab.
     */
    private int mScreenWidth = 0;
    private LinearLayout nodata;
    private TextView nodataTextView;
    private Button refresh;
    private ProgressBar loadingBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initData, because the offline branch of getCategoryDatas
        // changes loadingBar and nodata.
        mView = inflater.inflate(R.layout.home_fragment, container, false);
        initView();
        initData();
        return mView;
    }

    /**
     * 初始化UI视图
     */
    private void initView() {
        nodata = (LinearLayout) mView.findViewById(R.id.nodata);
        refresh = (Button) mView.findViewById(R.id.refresh);
        mScreenWidth = BaseTools.getWindowsWidth(getActivity());// 获取分辨宽度
        // Integer division: a 1080-pixel-wide screen gives tabs 180 pixels wide.
        mItemWidth = mScreenWidth / 6;// 一个Item宽度为屏幕宽度的1/6
        categoryScrollView = (HorizontalScrollView) mView.findViewById(R.id.categoryHorizontalScrollView);
        categoryLinearLayout = (LinearLayout) mView.findViewById(R.id.categoryLinearLayout);
        viewPager = (ViewPager) mView.findViewById(R.id.newsViewPager);
        loadingBar = (ProgressBar) mView.findViewById(R.id.category_loading_progressbar);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress bar is shown again and the panel hidden before the new request, so
                // only one of them is visible while loading.
                loadingBar.setVisibility(View.VISIBLE);
                nodata.setVisibility(View.GONE);
                getCategoryDatas();
            }
        });
    }

    /**
     * 获取各种初始化的数据
     */
    private void initData() {
        // mContext must be set before getCategoryDatas, which passes it to the network check and
        // the runnable.
        mContext = getActivity();
        getCategoryDatas();
    }

    private void getCategoryDatas() {
        if (NetworkUtils.isNetworkConnected(mContext)) {
            // Each call starts a new thread, so each refresh tap can deliver its own result to
            // handleMessage.
            new Thread(new CategoryRunnable(handler, mContext)).start();
        } else {
            loadingBar.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A result that arrives after the fragment has left its activity is dropped.
            if (!isAdded()) {
                return;
            }
            @SuppressWarnings("unchecked")
            List<CategoryBean> result = (List<CategoryBean>) msg.obj;
            // An empty or missing result shows the no-data panel, whose refresh button fetches again.
            if (result == null || result.size() == 0) {
                loadingBar.setVisibility(View.GONE);
                nodata.setVisibility(View.VISIBLE);
            } else {
                loadingBar.setVisibility(View.GONE);
                List<Fragment> frgs = new ArrayList<>();
                // Tabs from an earlier result are cleared, so a second result replaces the row
                // instead of appending to it.
                categoryLinearLayout.removeAllViews();

                for (int i = 0; i < result.size(); i++) {
                    final CategoryBean bean = result.get(i);
                    // LayoutParams takes pixels: the height is 55 pixels and the width is
                    // mItemWidth, plus one pixel of margin on each side.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, 55);
                    params.leftMargin = 1;    //左右各1像素间隔
                    params.rightMargin = 1;
                    TextView columnTextView = new TextView(mContext);
                    columnTextView.setTextAppearance(mContext, R.style.top_category_scroll_view_item_text);
                    columnTextView.setGravity(Gravity.CENTER);
                    // The view id equals the page index, which the click listener passes to
                    // setCurrentItem.
                    columnTextView.setId(i);
                    columnTextView.setText(bean.getCatname());
                    columnTextView.setTextColor(mContext.getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
                    // Only the first tab starts selected, matching page 0, the ViewPager's first
                    // page.
                    if (i == 0) {
                        columnTextView.setSelected(true);
                    }
                    columnTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Exactly one tab, the clicked view, ends up selected; every other
                            // child is cleared.
                            for (int i = 0; i < categoryLinearLayout.getChildCount(); i++) {
                                View localView = categoryLinearLayout.getChildAt(i);
                                if (localView != v)
                                    localView.setSelected(false);
                                else {
                                    localView.setSelected(true);
                                }
                            }
                            // When the page actually changes, this also triggers
                            // pageListener.onPageSelected, which scrolls the tab row.
                            viewPager.setCurrentItem(v.getId());
                        }
                    });
                    categoryLinearLayout.addView(columnTextView, i, params);
                    //初始化填充新闻数据到fragment中
                    NewsFragment frg = new NewsFragment();
                    frg.setCatid(bean.getCatid());
                    frg.setTitle(bean.getCatname());
                    frg.setType(0);
                    frgs.add(frg);
                }
                final FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {

                    @Override
                    public int getCount() {      //页数
                        return frgs.size();
                    }

                    @Override
                    public Fragment getItem(int position) {
                        // The prebuilt instance is returned, with its position stored as a string
                        // under "id", so page 3 gets "3".
                        Fragment fragment = frgs.get(position);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", "" + position);
                        fragment.setArguments(bundle);
                        return fragment;
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        // super either adds the fragment or reattaches the one the child manager
                        // already holds; it is then shown in case destroyItem hid it.
                        Fragment fragment = (Fragment) super.instantiateItem(container, position);
                        getChildFragmentManager().beginTransaction().show(fragment).commit();
                        return fragment;
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {
                        // super is not called, so the fragment is not detached as
                        // FragmentPagerAdapter would do; it is only hidden and stays in the child
                        // manager until instantiateItem shows it again.
                        Fragment fragment = frgs.get(position);
                        getChildFragmentManager().beginTransaction().hide(fragment).commit();
                    }
                };
                viewPager.setAdapter(adapter);
                // Registered after the adapter so swipes keep the tab row in step with the page.
                viewPager.setOnPageChangeListener(pageListener);
            }
        }
    };

    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            viewPager.setCurrentItem(position);
            // Keeps the tab highlight and scroll position in step with swipes, which do not go
            // through the tab click listener.
            selectTab(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * 选择的Column里面的Tab
     */
    public void selectTab(int tab_postion) {
        for (int i = 0; i < categoryLinearLayout.getChildCount(); i++) {
            // The view read is always the tab at tab_postion, not the one at i.
            View checkView = categoryLinearLayout.getChildAt(tab_postion);
            int width = checkView.getMeasuredWidth();
            int left = checkView.getLeft();
            // The tab's centre minus half the screen width puts the tab mid-screen. With 180-pixel
            // tabs and one-pixel margins, tab 4 has left 729, so on a 1080-pixel screen this gives
            // 729 + 90 - 540 = 279.
            int newScrollX = left + width / 2 - mScreenWidth / 2;
            categoryScrollView.smoothScrollTo(newScrollX, 0);
        }
        // Only the tab at tab_postion is set selected, and all the others are cleared, as in the
        // click listener.
        for (int j = 0; j < categoryLinearLayout.getChildCount(); j++) {
            View checkView = categoryLinearLayout.getChildAt(j);
            boolean ischeck;
            if (j == tab_postion) {
                ischeck = true;
            } else {
                ischeck = false;
            }
            checkView.setSelected(ischeck);
        }
    }
}
