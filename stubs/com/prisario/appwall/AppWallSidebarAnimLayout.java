/* Stand-in for the app wall (cross-promotion, an outside service the app cannot use here): it lists no apps and shows nothing. */
package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The side-menu entry's animated icon: an empty layout that never animates. */
public class AppWallSidebarAnimLayout extends FrameLayout {

    public AppWallSidebarAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playAnimation() {
    }
}
