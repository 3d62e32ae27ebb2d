// Stand-in for the support library's AppCompatDelegate (obfuscated name o). The activity routes
// its content and menu calls here, so this class goes through the activity's Window and never
// calls those activity methods back.
package android.support.v7.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class o {

    private final Activity activity;

    private o(Activity activity) {
        this.activity = activity;
    }

    // The callback (AppCompatCallback) is not used by this stand-in.
    public static o a(Activity activity, Object callback) {
        return new o(activity);
    }

    // The support action bar, or null when the activity has no action bar.
    public a_2 d() {
        android.app.ActionBar bar = activity.getActionBar();
        return bar != null ? new a_2(bar) : null;
    }

    // addContentView
    public void a(View view, ViewGroup.LayoutParams params) {
        activity.getWindow().addContentView(view, params);
    }

    // getMenuInflater
    public MenuInflater c() {
        return new MenuInflater(activity);
    }

    // invalidateOptionsMenu
    public void f() {
        activity.getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
    }

    // onConfigurationChanged: the platform action bar follows the configuration by itself.
    public void a(Configuration newConfig) {
    }

    // installViewFactory: the platform inflater creates the views, nothing to install.
    public void e() {
    }

    // onCreate, onDestroy, onPostCreate, onPostResume, onStop: the platform window and action bar
    // do their own lifecycle work, this delegate keeps no state of its own.
    public void a(Bundle savedInstanceState) {
    }

    public void g() {
    }

    public void b(Bundle savedInstanceState) {
    }

    public void h() {
    }

    public void j() {
    }

    // onTitleChanged
    public void a(CharSequence title) {
        android.app.ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setTitle(title);
        }
    }

    // setContentView(int)
    public void c(int layoutResId) {
        activity.getWindow().setContentView(layoutResId);
    }

    // setContentView(View)
    public void a(View view) {
        activity.getWindow().setContentView(view);
    }

    // setContentView(View, LayoutParams)
    public void b(View view, ViewGroup.LayoutParams params) {
        activity.getWindow().setContentView(view, params);
    }
}
