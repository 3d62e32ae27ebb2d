// Stand-in for the support library's AppCompatActivity: a platform Activity that hands out its
// platform action bar as the support action bar type.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    // Never null: when the activity has no action bar, the wrapper answers a height of 0.
    public ActionBar getSupportActionBar() {
        // AppCompat returns null here when the activity has no action bar.
        return new ActionBar(getActionBar());
    }
}
