/*
 * Robolectric tests that pin the exact results of AppUtils helpers from the shared library: time
 * spans, the video length text, grid span counts, the store link fallback, the online check and
 * list spacing. Each test feeds fixed inputs and compares exact values, so a change in truncation,
 * qualifiers or intent resolution shows up as a failure.
 */
package renvezo.com.pslvideos;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.renvezo.android_video_apps_common.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.util.Date;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The common helpers the screens rest on: elapsed-time counts, the video length format, grid
 * columns, the store link and the list spacing.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonHelpersTest {

    /**
     * One hour in milliseconds; the L suffix makes every product with it a long.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    @Test
    public void elapsedTimeCountsWholeSpansAndMonthsByCalendar() {
        Date from = new Date(0);
        // 47 hours is one whole day; the partial second day is dropped.
        assertEquals(1, AppUtils.daysBetween(from, new Date(47 * HOUR)));
        // Reversed order gives a negative count: 25 hours back is -1 day.
        assertEquals(-1, AppUtils.daysBetween(new Date(25 * HOUR), from));
        // 47 h 59 min is still 47 hours, as the minutes are truncated.
        assertEquals(47, AppUtils.hoursBetween(from, new Date(47 * HOUR + 59 * 60 * 1000L)));
        // 150000 ms is 2.5 minutes, counted as 2.
        assertEquals(2, AppUtils.minutesBetween(from, new Date(150000)));
        // 13 days counts as one whole week.
        assertEquals(1, AppUtils.weeksBetween(from, new Date(13 * 24 * HOUR)));
        // GregorianCalendar months start at 0, so this is Jan 31 to Feb 1: one day apart, yet one
        // month because the calendar month changed.
        assertEquals(1, AppUtils.getMonthsBetweenDates(new GregorianCalendar(2017, 0, 31).getTime(),
                new GregorianCalendar(2017, 1, 1).getTime()));
        // Feb 1 to Feb 28 stays within one calendar month, so 0.
        assertEquals(0, AppUtils.getMonthsBetweenDates(new GregorianCalendar(2017, 1, 1).getTime(),
                new GregorianCalendar(2017, 1, 28).getTime()));
        // Dec 2016 to Jan 2018: 2 years times 12 plus (0 - 11) months gives 13, whatever the days.
        assertEquals(13, AppUtils.getMonthsBetweenDates(new GregorianCalendar(2016, 11, 5).getTime(),
                new GregorianCalendar(2018, 0, 1).getTime()));
    }

    @Test
    public void videoLengthDropsALeadingZeroHour() {
        // 3725 s is 1 h 2 min 5 s.
        assertEquals("01:02:05", AppUtils.convertFacebookVideoLength(3725.0));
        // 125 s is 2 min 5 s; a zero hour leaves only minutes and seconds.
        assertEquals("02:05", AppUtils.convertFacebookVideoLength(125.0));
        // 59.9 s gives 00:59, so the fraction is dropped, not rounded.
        assertEquals("00:59", AppUtils.convertFacebookVideoLength(59.9));
    }

    @Test
    public void phoneGridKeepsItsColumnsInEitherOrientation() {
        // On the default phone screen the span count equals the base: 1 without an argument, 2
        // with 2.
        assertEquals(1, AppUtils.getLayoutManagerBaseOnScreenSizeAndOrientation(RuntimeEnvironment.getApplication()).getSpanCount());
        assertEquals(2, AppUtils.getLayoutManagerBaseOnScreenSizeAndOrientation(RuntimeEnvironment.getApplication(), 2).getSpanCount());
        // "+land" adds landscape to the current qualifiers; the phone counts stay the same.
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(1, AppUtils.getLayoutManagerBaseOnScreenSizeAndOrientation(RuntimeEnvironment.getApplication()).getSpanCount());
        assertEquals(2, AppUtils.getLayoutManagerBaseOnScreenSizeAndOrientation(RuntimeEnvironment.getApplication(), 2).getSpanCount());
    }

    @Test
    @Config(qualifiers = "sw820dp-land")
    public void tabletGridGainsAColumnInLandscape() {
        // An sw820dp landscape screen adds one column to the base: 1 becomes 2 and 2 becomes 3.
        assertEquals(2, AppUtils.getLayoutManagerBaseOnScreenSizeAndOrientation(RuntimeEnvironment.getApplication()).getSpanCount());
        assertEquals(3, AppUtils.getLayoutManagerBaseOnScreenSizeAndOrientation(RuntimeEnvironment.getApplication(), 2).getSpanCount());
        // An sw600dp portrait screen adds no column.
        RuntimeEnvironment.setQualifiers("sw600dp-port");
        assertEquals(1, AppUtils.getLayoutManagerBaseOnScreenSizeAndOrientation(RuntimeEnvironment.getApplication()).getSpanCount());
        assertEquals(2, AppUtils.getLayoutManagerBaseOnScreenSizeAndOrientation(RuntimeEnvironment.getApplication(), 2).getSpanCount());
    }

    @Test
    public void storeLinkFallsBackToTheWebPage() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        // With checkActivities on, starting an intent that no activity resolves fails, so the
        // market link cannot open and the helper falls back.
        shadowApp.checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=a.b"));
        // Only the web listing URL is registered as resolvable, so the started intent must carry
        // that URL.
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());
        AppUtils.openAppInGooglePlay(app, "a.b");
        assertEquals(web.getData(), shadowApp.getNextStartedActivity().getData());
    }

    @Test
    public void onlineFollowsTheActiveNetwork() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric starts with a connected active network.
        assertTrue(AppUtils.isOnline(app));
        // Removing the active network is enough for isOnline to report false.
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(AppUtils.isOnline(app));
    }

    @Test
    public void spacingGivesOnlyTheFirstItemATopGap() {
        Application app = RuntimeEnvironment.getApplication();
        // A two-item list of empty FrameLayouts, laid out so both children exist for the
        // decoration.
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new FrameLayout(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        TestSupport.layout(list);
        // SpacesItemDecoration is an inner class, so it is created through an AppUtils instance.
        AppUtils.SpacesItemDecoration spacing = new AppUtils().new SpacesItemDecoration(8);
        Rect first = new Rect();
        Rect second = new Rect();
        spacing.getItemOffsets(first, list.getChildAt(0), list, null);
        spacing.getItemOffsets(second, list.getChildAt(1), list, null);
        // The first item gets 8 on every side and the second gets no top, so two neighbours are 8
        // apart, not 16.
        assertEquals(new Rect(8, 8, 8, 8), first);
        assertEquals(new Rect(8, 0, 8, 8), second);
    }
}
