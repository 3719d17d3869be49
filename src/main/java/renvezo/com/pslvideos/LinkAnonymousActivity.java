/*
 * Shows the link_anonymous layout under a toolbar set as the action bar, with the up arrow
 * enabled.
 */
package renvezo.com.pslvideos;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

public class LinkAnonymousActivity extends PSLVideosBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_anonymous);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
