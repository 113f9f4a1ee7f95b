/* Stand-in for the support library's drawer toggle (not the real library): DrawerLayout calls b()
 * when the drawer has closed; c() syncs the toggle with the drawer. */
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;

public class b {
    private final Activity activity;
    private final DrawerLayout drawer;

    public b(Activity activity, DrawerLayout drawer) {
        this.activity = activity;
        this.drawer = drawer;
    }

    /** The drawer has closed. */
    public void b() {
    }

    /** Shows the up arrow while the drawer is open. */
    public void c() {
        if (activity.getActionBar() != null) {
            activity.getActionBar().setDisplayHomeAsUpEnabled(drawer.b());
        }
    }
}
