/*
 * Displays one slide of the picture header in NewsFragment. newInstance packs the image URL, title
 * and news id into the arguments. onCreateView reads them to load the image and show the title,
 * and a tap on the slide opens NewsDetailActivity with the same id and title.
 */
package cn.privatix.jwydt.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.privatix.jwydt.NewsDetailActivity;
import cn.privatix.jwydt.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * 1.获取布局文件
 * 2.初始化组件
 * 组件设置接口监听
 */
public class PicFragment extends BaseFragment {

    private Context mContext;
    private View view;
    private ImageView mImage;
    private TextView mTextView;
    private RelativeLayout pagernews;


    /**
     * Values go into the arguments bundle, which Android keeps when it recreates the fragment, so
     * they are read back from getArguments rather than from fields.
     */
    public static PicFragment newInstance(String url, String title, String newsid) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        args.putString("newsid", newsid);
        PicFragment fragment = new PicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // mContext has to be set before initViews, because setImage passes it to Glide.with;
        // initWidget needs the pagernews view found in initViews.
        mContext = getActivity();
        view = inflater.inflate(R.layout.picfragment, container, false);
        initViews();
        initWidget();

        return view;
    }

    private void initViews() {
        pagernews = (RelativeLayout) view.findViewById(R.id.pagernews);
        mImage = (ImageView) view.findViewById(R.id.loop_image);
        mTextView = (TextView) view.findViewById(R.id.textView);
        setImage(getArguments().getString("url"));
        mTextView.setText(getArguments().getString("title"));


    }

    private void initWidget() {
        pagernews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NewsDetailActivity.class);
                intent.putExtra("newsid", getArguments().getString("newsid"));
                intent.putExtra("title", getArguments().getString("title"));
                mContext.startActivity(intent);
            }
        });
    }

    public void setImage(String url) {
        loadImageSimpleTarget(url);
    }

    /**
     * Glide hands the decoded bitmap to this target, which places it on mImage once loading
     * finishes.
     */
    private SimpleTarget target = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
            mImage.setImageBitmap(bitmap);
        }
    };

    private void loadImageSimpleTarget(String url) {
        Glide.with(mContext)
                .load(url)
                .asBitmap()
                .into(target);
    }

}
