/* Stand-in for the support library's LinearLayoutManager (not the real library): the list's
 * orientation and the position scrollToPosition asks it to start at. */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager {
    public static final int VERTICAL = 1;
    int orientation = VERTICAL;
    int position;

    public LinearLayoutManager(Context context) {
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void scrollToPosition(int position) {
        this.position = position;
    }
}
