/*
 * Settings screen under a toolbar titled Settings with an up arrow. start() opens it from any
 * Context.
 */
package renvezo.com.pslvideos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

/**
 * Hosts AppSettingsFragment, which its layout holds.
 */
public class AppSettingsActivity extends PSLVideosBaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, AppSettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);
        // The toolbar has to be installed as the support action bar first, otherwise
        // getSupportActionBar() returns null on the next lines.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("Settings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
