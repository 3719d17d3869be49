package renvezo.com.pslvideos.utils;

import java.text.SimpleDateFormat;

/**
 * The app's own constants. BASE_URL starts at the app's default server, the remote config default
 * base_url, and is replaced at run time from remote config or the database.
 */
public class Consts {

    public static String BASE_URL = "http://localhost:8080/";

    /**
     * 24-hour time such as "18:30". Shared, so use it from one thread at a time.
     */
    public static final SimpleDateFormat HOUR_MINUTE_FORMATTER = new SimpleDateFormat("HH:mm");
}
