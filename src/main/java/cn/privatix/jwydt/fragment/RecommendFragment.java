/*
 * Shows the recommended news list by hosting one NewsFragment set to type 1 in the newsfragment
 * container. It looks up the tag "RecommendNewList" so that an instance already in the manager is
 * shown again instead of adding a second one.
 */
package cn.privatix.jwydt.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.privatix.jwydt.R;

public class RecommendFragment extends BaseFragment {

    private View mView;

    private LinearLayout newsfragment;

    private Context mContext;


    public static Fragment newInstance(Object object) {
        return new RecommendFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.recommend_fragment, container, false);
        initView();
        initData();
        return mView;
    }

    private void initView() {
        newsfragment = (LinearLayout) mView.findViewById(R.id.newsfragment);
    }

    private FragmentManager manager;

    /**
     * Each time the view is created, a NewsFragment is added only if none is registered under the
     * tag; otherwise the existing one is shown.
     */
    private void initData() {
        manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        NewsFragment frg;
        if (manager.findFragmentByTag("RecommendNewList") == null) {
            frg = new NewsFragment();
            frg.setType(1);
            transaction.add(R.id.newsfragment, frg, "RecommendNewList");
        } else {
            frg = (NewsFragment) manager.findFragmentByTag("RecommendNewList");
        }
        transaction.show(frg).commit();
    }

}
