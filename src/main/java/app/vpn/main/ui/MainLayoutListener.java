/*
 * Global layout listener that keeps MainActivity.keyboardVisible in step with whether the soft
 * keyboard seems open, judged by how much of the root view lies below the visible window frame.
 */
package app.vpn.main.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.obroria.vpn.R;
import com.obroria.vpn.view.main.MainActivity;

import app.logging.Logger;

public final class MainLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final MainActivity activity;

    @Override
    public final void onGlobalLayout() {
        try {
            Rect rect = new Rect();
            ((RelativeLayout) this.activity.getCachedView(R.id.mainRootView)).getWindowVisibleDisplayFrame(rect);
            RelativeLayout mainRootView = (RelativeLayout) this.activity.getCachedView(R.id.mainRootView);
            View rootView = mainRootView.getRootView();
            // Example: a root height of 2000 with a visible frame bottom of 1400 leaves 600
            // hidden, above the 300 threshold, so the flag is set; a bottom of 1800 leaves 200 and
            // clears it.
            int height = rootView.getHeight();
            // the soft keyboard counts as shown when it covers more than 15% of the root view
            if (((double) (height - rect.bottom)) > ((double) height) * 0.15d) {
                if (!this.activity.keyboardVisible) {
                    this.activity.keyboardVisible = true;
                }
            } else if (this.activity.keyboardVisible) {
                this.activity.keyboardVisible = false;
            }
        } catch (Exception e) {
            // Any exception while measuring is logged and the flag falls back to false.
            Logger.error("MainActivity", "Error in viewTreeObserver", e, null);
            this.activity.keyboardVisible = false;
        }
    }

    public MainLayoutListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
