/* Stand-in for the tooltip library's SimpleTooltipUtils (not the real library): resource helpers. */
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;

public final class SimpleTooltipUtils {
    public static int getColor(Context context, int colorResource) {
        return context.getColor(colorResource);
    }
}
