package eu.ralnerel.ultimateclashroyaledecks.activities;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import eu.ralnerel.ultimateclashroyaledecks.MainActivity;
import eu.ralnerel.ultimateclashroyaledecks.R;
import eu.ralnerel.ultimateclashroyaledecks.data.Prefs;

/**
 * Lists the languages the app has strings for. The chosen one is stored and the main screen
 * restarts in it.
 */
public class LanguageChangeActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.language_names)));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        Prefs.setLanguage(getResources().getStringArray(R.array.language_codes)[position]);
        finish();
        MainActivity.restart();
    }
}
