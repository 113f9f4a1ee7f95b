/* Stand-in for the support library's ActionBarDrawerToggle (not the real library): DrawerLayout
 * calls onDrawerClosed when the drawer has closed; syncState() syncs the toggle with the drawer. */
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

public class ActionBarDrawerToggle {
    private final Activity activity;
    private final DrawerLayout drawer;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawer) {
        this.activity = activity;
        this.drawer = drawer;
    }

    /** The drawer has closed. */
    public void onDrawerClosed(View drawerView) {
    }

    /** Shows the up arrow while the drawer is open. */
    public void syncState() {
        if (activity.getActionBar() != null) {
            activity.getActionBar().setDisplayHomeAsUpEnabled(drawer.isDrawerOpen(Gravity.START));
        }
    }
}
