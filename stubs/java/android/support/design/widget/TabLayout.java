/* Stand-in for the design library's TabLayout (not the real library): a row of tab labels;
 * getTabAt(int) gives a tab, and selecting it shows its page and hides the others. */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends HorizontalScrollView {
    private final LinearLayout strip;
    private final List<Tab> tabs = new ArrayList<>();

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        strip = new LinearLayout(context);
        addView(strip);
    }

    public final class Tab {
        final TextView label;
        final View page;

        Tab(TextView label, View page) {
            this.label = label;
            this.page = page;
        }

        /** Selects this tab. */
        public void select() {
            for (Tab tab : tabs) {
                tab.page.setVisibility(tab == this ? VISIBLE : GONE);
                tab.label.setBackgroundColor(tab == this ? 0xFF2E7D32 : 0xFF263238);
            }
        }
    }

    public void addTab(CharSequence text, View page) {
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setTextColor(0xFFFFFFFF);
        label.setPadding(40, 24, 40, 24);
        final Tab tab = new Tab(label, page);
        label.setOnClickListener(v -> tab.select());
        strip.addView(label);
        tabs.add(tab);
    }

    public Tab getTabAt(int index) {
        return tabs.get(index);
    }
}
