/* Stand-in for the tooltip library's ArrowDrawable (not the real library): the arrow, a plain block
 * of the arrow colour. */
package io.github.douglasjunior.androidSimpleTooltip;

import android.graphics.drawable.ColorDrawable;

public final class ArrowDrawable extends ColorDrawable {
    public ArrowDrawable(int color, int direction) {
        super(color);
    }
}
