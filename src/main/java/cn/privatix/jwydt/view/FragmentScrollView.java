/*
 * A ScrollView that only passes its context and XML attributes to the platform constructor.
 */
package cn.privatix.jwydt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class FragmentScrollView extends ScrollView {

    public FragmentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
