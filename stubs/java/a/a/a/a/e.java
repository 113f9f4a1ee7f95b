/* Stand-in for the tooltip library (not the real library): resource helpers. */
package a.a.a.a;

import android.content.Context;

public final class e {
    public static int a(Context context, int colorResource) {
        return context.getColor(colorResource);
    }
}
