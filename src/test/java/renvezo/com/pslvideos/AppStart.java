/*
 * Walks the first launch of a signed-out user: MainActivity shows a toast and starts the login
 * screen, "Later" starts MainActivity again, and the test waits for the schedule to load before it
 * prints the toolbar title, the tabs and the rows. Robolectric records started activities instead
 * of launching them, so each screen is built from the intent the previous one recorded. The test
 * prints instead of asserting; a missing view or intent surfaces as an exception.
 */
package renvezo.com.pslvideos;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: launches the app as a new user does, against the backend
 * replacement, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The backend is started before the first activity is built, so every request the screens
        // make reaches it.
        System.out.println("Backend replacement at " + TestSupport.startBackend());

        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work queued on the main looper, so the toast and the started activity are
        // recorded before they are read.
        TestSupport.idle();
        System.out.println("MainActivity: toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        Intent next = Shadows.shadowOf(first).getNextStartedActivity();
        System.out.println("  then opens " + next.getComponent().getShortClassName());

        PSLLoginActivity login = Robolectric.buildActivity(PSLLoginActivity.class, next).setup().get();
        System.out.println("Login screen:");
        print(login.getWindow().getDecorView(), "  ");
        login.findViewById(R.id.later).performClick();
        next = Shadows.shadowOf(login).getNextStartedActivity();
        System.out.println("\"Later\" opens " + next.getComponent().getShortClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.events_recyclerview);
        // The schedule loads asynchronously; reading the list before the adapter has items would
        // print an empty schedule.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        System.out.println("Main screen \"" + toolbar.getTitle() + "\"");
        AHBottomNavigation tabs = (AHBottomNavigation) main.findViewById(R.id.bottom_navigation);
        for (int i = 0; i < tabs.getItemsCount(); i++) {
            System.out.println("  tab " + i + ": " + tabs.getItem(i).getTitle(main));
        }
        System.out.println("  schedule:");
        // Forces measure and layout so the RecyclerView creates child views; getChildCount then
        // counts only the rows laid out on screen, not every adapter item.
        TestSupport.layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("    " + String.join(" | ", TestSupport.texts(list.getChildAt(i))));
        }
        TextView empty = (TextView) main.findViewById(R.id.empty_view);
        // The empty view's text is printed only when the screen shows it.
        if (empty.getVisibility() == View.VISIBLE) {
            System.out.println("    " + empty.getText());
        }
    }

    /**
     * Depth-first walk that skips an invisible view together with its whole subtree and prints
     * each non-empty TextView, buttons included since they extend TextView, all at the same
     * indent.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
