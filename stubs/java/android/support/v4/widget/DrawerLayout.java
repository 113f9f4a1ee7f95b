/* Stand-in for the support library's DrawerLayout (not the real library): a FrameLayout whose last
 * child is the drawer. A rightward swipe opens it, a() closes it and b() tells whether it is open. */
package android.support.v4.widget;

import android.content.Context;
import android.support.v7.app.b;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    private View drawer;
    private b toggle;
    private float downX, downY;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        drawer = getChildAt(getChildCount() - 1);
        drawer.setVisibility(INVISIBLE);
    }

    public void a(b toggle) {
        this.toggle = toggle;
    }

    public boolean b() {
        return drawer.getVisibility() == VISIBLE;
    }

    public void a() {
        if (b()) {
            drawer.setVisibility(INVISIBLE);
            if (toggle != null) {
                toggle.c();
                toggle.b();
            }
        }
    }

    private boolean swiped(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !b()) {
            float dx = event.getX() - downX;
            if (dx > 3 * ViewConfiguration.get(getContext()).getScaledTouchSlop() && dx > 2 * Math.abs(event.getY() - downY)) {
                drawer.setVisibility(VISIBLE);
                drawer.bringToFront();
                if (toggle != null) {
                    toggle.c();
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
