package app.vpn.main.ui;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.obroria.vpn.view.main.MainActivity;

/**
 * Drawer toggle for the main screen that keeps the activity so it can hide that activity's
 * keyboard.
 */
public final class MainDrawerToggle extends k.b.c.b {
    public final MainActivity mainActivity;

    public MainDrawerToggle(MainActivity mainActivity, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int i, int i2) {
        super(activity, drawerLayout, toolbar, i, i2);
        this.mainActivity = mainActivity;
    }

    @Override
    public void d(View view) {
        e(0.0f);
        if (this.e) {
            int i = this.f;
            this.a.b(i);
        }
        // Runs after the base steps, so the keyboard is hidden each time this callback fires.
        MainActivity.hideKeyBoard(this.mainActivity);
    }
}
