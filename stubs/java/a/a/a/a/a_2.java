/* Stand-in for the tooltip library (not the real library): the arrow, a plain block of the arrow colour. */
package a.a.a.a;

import android.graphics.drawable.ColorDrawable;

public final class a_2 extends ColorDrawable {
    public a_2(int color, int direction) {
        super(color);
    }
}
