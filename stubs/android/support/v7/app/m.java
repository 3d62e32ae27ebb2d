// Stand-in for the support library's AppCompatActivity (obfuscated name m): a platform Activity
// that hands out its platform action bar as the support action bar type.
package android.support.v7.app;

import android.app.Activity;

public class m extends Activity {

    // Never null: when the activity has no action bar, the wrapper answers a height of 0.
    public a_2 i() {
        return new a_2(getActionBar());
    }
}
