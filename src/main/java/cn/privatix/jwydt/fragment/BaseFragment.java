package cn.privatix.jwydt.fragment;

import android.support.v4.app.Fragment;

/**
 * 各个页面 Fragment 的基类
 */
public class BaseFragment extends Fragment {
}
