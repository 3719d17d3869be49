/*
 * Shows the login layout and, on creation, asks GetLatestVideosService for the latest total
 * videos, passing two empty strings, the installed version code and 20. The version code is read
 * from the package manager; if the package is not found, the trace is printed and 0 is sent
 * instead.
 */
package renvezo.com.pslvideos;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import renvezo.com.pslvideos.services.GetLatestVideosService;

public class PSLLoginActivity extends PSLVideosBaseActivity {

    public static void start(Context context) {
        Intent starter = new Intent(context, PSLLoginActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psllogin);

        int versionCode = 0;
        try {
            versionCode = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        GetLatestVideosService
                .getLatestTotalVideos(this,
                        "",
                        "",
                        versionCode,
                        20);
    }
}
