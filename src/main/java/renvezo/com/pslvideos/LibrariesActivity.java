/*
 * Shows the open-source libraries screen: the AboutLibraries support fragment is added to the
 * container, given the app's string resource fields, and a toolbar titled "Libraries Used" with an
 * up arrow is set.
 */
package renvezo.com.pslvideos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mikepenz.aboutlibraries.LibsBuilder;

public class LibrariesActivity extends PSLVideosBaseActivity {

    private Toolbar toolbar;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_libraries);
        // The fragment is added only on a fresh start, because the fragment manager restores it
        // after recreation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new LibsBuilder()
                    .withFields(R.string.class.getFields())
                    .supportFragment())
                    .commit();
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setTitle("Libraries Used");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Nested fragment that only inflates fragment_libraries; onCreate here does not add it.
     */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_libraries, container, false);
            return rootView;
        }
    }
}
