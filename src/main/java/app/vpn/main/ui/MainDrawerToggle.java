/*
 * Drawer toggle that links the drawer layout to the toolbar and hides the soft keyboard each time
 * the drawer finishes closing.
 */
package app.vpn.main.ui;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.obroria.vpn.view.main.MainActivity;

public final class MainDrawerToggle extends ActionBarDrawerToggle {
    public final MainActivity mainActivity;

    public MainDrawerToggle(MainActivity mainActivity, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.mainActivity = mainActivity;
    }

    @Override
    public void onDrawerClosed(View view) {
        // The superclass call runs first, so the toggle's own closed-state handling still happens
        // before the keyboard is hidden.
        super.onDrawerClosed(view);
        MainActivity.hideKeyBoard(this.mainActivity);
    }
}
