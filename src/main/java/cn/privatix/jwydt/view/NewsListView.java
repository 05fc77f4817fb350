/*
 * A ListView for the news list that adds nothing to the platform list beyond its XML constructor.
 */
package cn.privatix.jwydt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 新闻列表
 */
public class NewsListView extends ListView {

    public NewsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
