/* Stand-in for the support library's DrawerLayout (not the real library): a FrameLayout whose last
 * child is the drawer. A rightward swipe opens it, closeDrawers() closes it and isDrawerOpen tells
 * whether it is open; the one drawer answers for any gravity. */
package android.support.v4.widget;

import android.content.Context;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    private View drawer;
    private ActionBarDrawerToggle toggle;
    private float downX, downY;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Takes the last child as the drawer whatever its layout_gravity, while the real layout
        // picks its drawers by that gravity.
        drawer = getChildAt(getChildCount() - 1);
        drawer.setVisibility(INVISIBLE);
    }

    public void addDrawerListener(ActionBarDrawerToggle toggle) {
        // Keeps only the latest toggle, while the real layout adds each listener to a list and
        // notifies them all.
        this.toggle = toggle;
    }

    public boolean isDrawerOpen(int gravity) {
        return drawer.getVisibility() == VISIBLE;
    }

    public void closeDrawers() {
        if (isDrawerOpen(Gravity.START)) {
            drawer.setVisibility(INVISIBLE);
            if (toggle != null) {
                toggle.syncState();
                toggle.onDrawerClosed(drawer);
            }
        }
    }

    private boolean swiped(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !isDrawerOpen(Gravity.START)) {
            float dx = event.getX() - downX;
            if (dx > 3 * ViewConfiguration.get(getContext()).getScaledTouchSlop() && dx > 2 * Math.abs(event.getY() - downY)) {
                drawer.setVisibility(VISIBLE);
                drawer.bringToFront();
                if (toggle != null) {
                    toggle.syncState();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swiped(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        swiped(event);
        return true;
    }
}
