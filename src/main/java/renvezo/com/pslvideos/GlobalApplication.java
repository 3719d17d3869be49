package renvezo.com.pslvideos;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.liulishuo.filedownloader.FileDownloader;

import io.realm.Realm;

/**
 * Sets up, before any screen runs, what the libraries need: the local store, the Facebook SDK,
 * the file downloader and the Firebase app.
 */
public class GlobalApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        FacebookSdk.sdkInitialize(this);
        FileDownloader.init(this);
        FirebaseApp.initializeApp(this);
    }

    /**
     * The default Realm, the same store that Realm.getDefaultInstance() opens.
     */
    public static Realm getRealmInstance(Context context) {
        return Realm.getDefaultInstance();
    }
}
