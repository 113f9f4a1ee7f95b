/* Stand-in for the support library's AppCompatActivity (not the real library): an Activity whose
 * support action bar is the framework action bar. */
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

public class AppCompatActivity extends Activity {

    public final ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
