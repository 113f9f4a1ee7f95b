/*
 * An EditText that reports keyboard visibility to one OnKeyboardListener: gaining focus counts as
 * shown, while losing focus or releasing Back before the input method handles it counts as hidden.
 */
package eu.ralnerel.ultimateclashroyaledecks;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class KeyboardEditText extends EditText {
    OnKeyboardListener listener;

    public KeyboardEditText(Context context) {
        this(context, null);
    }

    /**
     * Loads the font asset on every construction; the one-argument constructor passes through
     * here, but the three-argument one skips this and keeps the default typeface.
     */
    public KeyboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface tfOswald = Typeface.createFromAsset(context.getAssets(), "fonts/supercell.ttf");
        this.setTypeface(tfOswald);
    }

    public KeyboardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (listener != null) {
            listener.onKeyboardVisibilityChanged(focused);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up of Back reports hidden, so one press notifies once; the event still goes
        // to super afterwards.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)){
            if (listener != null)
                listener.onKeyboardVisibilityChanged(false);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnKeyboardListener(OnKeyboardListener listener) {
        this.listener = listener;
    }

    public interface OnKeyboardListener {
        void onKeyboardVisibilityChanged(boolean visible);
    }

}
