/*
 * Sets up the laboratory screen: an action bar whose title comes from an inflated custom view, and
 * a tab bar with two tabs tied to the create and saved-deck views, opening on the first. The
 * static instance is set at the start of onCreate so other code can reach the live activity.
 */
package eu.ralnerel.ultimateclashroyaledecks.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import eu.ralnerel.ultimateclashroyaledecks.R;

/**
 * The Laboratory: tab 0 builds a deck (CreateDeckFragment), tab 1 lists the saved decks
 * (MyDecksFragment). Both fragments are created with the activity.
 */
public class LaboratoryActivity extends AppCompatActivity {
    public static LaboratoryActivity instance;
    public TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView, so views and fragments created while the layout inflates
        // already find this activity through instance.
        instance = this;
        setContentView(R.layout.activity_laboratory);

        // The built-in title is switched off and the home button shown as up, so the only title on
        // screen is the custom view set below.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        View customView = LayoutInflater.from(this).inflate(R.layout.titleview, null);
        TextView titleTextView = (TextView) customView.findViewById(R.id.title);
        titleTextView.setText(getTitle());
        getSupportActionBar().setCustomView(customView);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(getString(R.string.tab_create), findViewById(R.id.fragment_create));
        tabLayout.addTab(getString(R.string.tab_my_decks), findViewById(R.id.fragment_my_decks));
        // Selecting tab 0 explicitly makes the create tab the one shown on start.
        tabLayout.getTabAt(0).select();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the laboratory.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
