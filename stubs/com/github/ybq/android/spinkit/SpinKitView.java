// Stand-in for SpinKit's SpinKitView (com.github.ybq:Android-SpinKit, a loading-spinner view),
// which is not served here: a plain stand-in that is an ordinary indeterminate ProgressBar, not
// the library.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {
    public SpinKitView(Context context) {
        super(context);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinKitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
