/* Stand-in for the support library's AppCompatActivity (not the real library): an Activity whose
 * c().a() hands out the title bar over the framework action bar. */
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.view.View;

public class AppCompatActivity extends Activity {

    public final Delegate c() {
        return new Delegate(getActionBar());
    }

    public static final class Delegate {
        private final ActionBar bar;

        Delegate(ActionBar bar) {
            this.bar = bar;
        }

        public TitleBar a() {
            return new TitleBar(bar);
        }
    }

    public static final class TitleBar {
        private final ActionBar bar;

        TitleBar(ActionBar bar) {
            this.bar = bar;
        }

        /** Hides the default title, so the custom view stands alone. */
        public void c() {
            bar.setDisplayShowTitleEnabled(false);
        }

        /** Hides the app icon. */
        public void a() {
            bar.setDisplayShowHomeEnabled(false);
        }

        public void a(boolean homeAsUp) {
            bar.setDisplayHomeAsUpEnabled(homeAsUp);
        }

        public void b(boolean showCustom) {
            bar.setDisplayShowCustomEnabled(showCustom);
        }

        public void a(View customView) {
            bar.setCustomView(customView);
        }
    }
}
