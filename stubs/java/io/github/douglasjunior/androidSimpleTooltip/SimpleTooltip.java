/* Stand-in for the tooltip library's SimpleTooltip (not the real library): shows the builder's text
 * view in a popup at the edge of its anchor view until it is tapped. The default resources are
 * framework ones. */
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Shows the text in a plain popup using only the anchor, content view, text and outside-touch flag
 * from the builder. Gravity, margin, padding, arrow and animation settings are ignored, so the
 * popup sits at the anchor's left edge, where the library would place it beside the anchor by
 * gravity with an arrow.
 */
public final class SimpleTooltip {
    public boolean dismissed;
    public final View anchorView;
    public final View rootView;
    public final ViewTreeObserver.OnGlobalLayoutListener locationLayoutListener;
    public final ViewTreeObserver.OnGlobalLayoutListener autoDismissLayoutListener;
    private final PopupWindow popup;

    public static final class Builder {
        public Context context;
        public View anchorView;
        public View contentView;
        public CharSequence text;
        public int backgroundColor, textColor, arrowColor, gravity, highlightShape;
        public int arrowDirection = 4;
        public boolean animated, dismissOnOutsideTouch;
        public boolean showArrow = true;
        public float margin = -1F, padding = -1F, animationPadding = -1F, overlayOffset = -1F, arrowWidth, arrowHeight;
        public long animationDuration;
        public Drawable arrowDrawable;

        public Builder(Context context) {
            this.context = context;
        }
    }

    /** Shows the tooltip once its anchor is laid out. */
    public static final class ShowTask implements Runnable {
        private final SimpleTooltip tooltip;

        public ShowTask(SimpleTooltip tooltip) {
            this.tooltip = tooltip;
        }

        @Override
        public void run() {
            tooltip.show();
        }
    }

    public SimpleTooltip(Builder builder) {
        anchorView = builder.anchorView;
        rootView = builder.anchorView.getRootView();
        ((TextView) builder.contentView).setText(builder.text);
        builder.contentView.setPadding(24, 16, 24, 16);
        popup = new PopupWindow(builder.contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(builder.dismissOnOutsideTouch);
        builder.contentView.setOnClickListener(v -> dismiss());
        locationLayoutListener = () -> {
            if (popup.isShowing()) {
                int[] at = position();
                popup.update(at[0], at[1], -1, -1);
            }
        };
        autoDismissLayoutListener = () -> {
            if (dismissed) {
                anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(locationLayoutListener);
            }
        };
    }

    /** Where the popup goes: at the anchor's edge, a third of the way down. */
    private int[] position() {
        int[] at = new int[2];
        anchorView.getLocationInWindow(at);
        at[1] += anchorView.getHeight() / 3;
        return at;
    }

    void show() {
        if (!dismissed) {
            int[] at = position();
            popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, at[0], at[1]);
        }
    }

    public void dismiss() {
        dismissed = true;
        popup.dismiss();
    }

    public static int backgroundColorRes() {
        return android.R.color.background_dark;
    }

    public static int textColorRes() {
        return android.R.color.black;
    }

    public static int textAppearanceRes() {
        return android.R.style.TextAppearance_Medium;
    }

    public static int arrowColorRes() {
        return android.R.color.background_dark;
    }

    public static int marginRes() {
        return android.R.dimen.app_icon_size;
    }

    public static int paddingRes() {
        return android.R.dimen.app_icon_size;
    }

    public static int animationPaddingRes() {
        return android.R.dimen.app_icon_size;
    }

    public static int animationDurationRes() {
        return android.R.integer.config_shortAnimTime;
    }

    public static int arrowWidthRes() {
        return android.R.dimen.app_icon_size;
    }

    public static int arrowHeightRes() {
        return android.R.dimen.app_icon_size;
    }

    public static int overlayOffsetRes() {
        return android.R.dimen.app_icon_size;
    }
}
