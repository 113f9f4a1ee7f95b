/* Stand-in for the tooltip library (not the real library): shows the builder's text view in a popup
 * at the edge of its anchor view until it is tapped. */
package a.a.a.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class d {
    public boolean d_3;
    public final View b_3;
    public final View c_3;
    public final ViewTreeObserver.OnGlobalLayoutListener e_3;
    public final ViewTreeObserver.OnGlobalLayoutListener f;
    private final PopupWindow popup;

    public static final class a_2 {
        public Context a;
        public View h;
        public View e;
        public CharSequence g;
        public int w, x, y, j, C;
        public int i = 4;
        public boolean p, k;
        public boolean n = true;
        public float q = -1F, r = -1F, s = -1F, l = -1F, A, z;
        public long v;
        public Drawable o;

        public a_2(Context context) {
            this.a = context;
        }
    }

    public d(a_2 builder, byte unused) {
        b_3 = builder.h;
        c_3 = builder.h;
        ((TextView) builder.e).setText(builder.g);
        builder.e.setPadding(24, 16, 24, 16);
        popup = new PopupWindow(builder.e, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(builder.k);
        builder.e.setOnClickListener(v -> dismiss());
        e_3 = () -> {
            if (popup.isShowing()) {
                int[] at = position();
                popup.update(at[0], at[1], -1, -1);
            }
        };
        f = () -> {
            if (d_3) {
                b_3.getViewTreeObserver().removeOnGlobalLayoutListener(e_3);
            }
        };
    }

    /** Where the popup goes: at the anchor's edge, a third of the way down. */
    private int[] position() {
        int[] at = new int[2];
        b_3.getLocationInWindow(at);
        at[1] += b_3.getHeight() / 3;
        return at;
    }

    void show() {
        if (!d_3) {
            int[] at = position();
            popup.showAtLocation(b_3, Gravity.NO_GRAVITY, at[0], at[1]);
        }
    }

    public void dismiss() {
        d_3 = true;
        popup.dismiss();
    }

    public static int c() {
        return android.R.color.background_dark;
    }

    public static int d() {
        return android.R.color.black;
    }

    public static int e() {
        return android.R.style.TextAppearance_Medium;
    }

    public static int f() {
        return android.R.color.background_dark;
    }

    public static int g() {
        return android.R.dimen.app_icon_size;
    }

    public static int h() {
        return android.R.dimen.app_icon_size;
    }

    public static int i() {
        return android.R.dimen.app_icon_size;
    }

    public static int j() {
        return android.R.integer.config_shortAnimTime;
    }

    public static int k() {
        return android.R.dimen.app_icon_size;
    }

    public static int l() {
        return android.R.dimen.app_icon_size;
    }

    public static int m() {
        return android.R.dimen.app_icon_size;
    }
}
