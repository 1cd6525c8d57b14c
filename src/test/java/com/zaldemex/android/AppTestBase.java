package com.zaldemex.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zaldemex.android.fragment.FragmentLogin;
import com.zaldemex.android.page.ActivityBackCustomToolbar;
import com.zaldemex.android.page.ActivityMain;
import com.zaldemex.stub.ApiStub;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the API stand-in, started once on a free port of
 * 127.0.0.1 and loaded afresh before every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final ApiStub API;

    static {
        try {
            API = new ApiStub(0, "stubs/data.json");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("api.url", "http://127.0.0.1:" + API.port());
    }

    public static final String DEVICE = "device-1";

    @Before
    public void resetApi() throws IOException {
        API.reset();
        // A device always has an id; Robolectric leaves it unset.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
    }

    /** Logs in through the account tab's own form; the tab then shows the user's menu. */
    public static ActivityMain loginAs(String username, String password) {
        ActivityMain main = startMain();
        main.findViewById(R.id.btn_4).performClick();
        settle();
        View form = fragment(main, FragmentLogin.class).getView();
        ((EditText) form.findViewById(R.id.input_username)).setText(username);
        ((EditText) form.findViewById(R.id.input_password)).setText(password);
        form.findViewById(R.id.btn_login).performClick();
        waitFor("login", () -> Savings.getUser() != null);
        settle();
        return main;
    }

    /** The fragment of that type the activity holds now, searched through child fragments. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        T found = find(activity.getSupportFragmentManager().getFragments(), type);
        assertNotNull(type.getSimpleName(), found);
        return found;
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (f == null || !f.isAdded()) continue;
            if (type.isInstance(f)) return type.cast(f);
            T child = find(f.getChildFragmentManager().getFragments(), type);
            if (child != null) return child;
        }
        return null;
    }

    /** Runs the main looper, as the device would, until the condition holds (5 s at most). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            tick(5);
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
        }
    }

    /** Lets the pending work settle: replies in flight arrive and the screen is laid out. */
    public static void settle() {
        for (int i = 0; i < 20; i++) tick(10);
    }

    /** Runs 20 ms of the main looper, then gives the network threads a moment. */
    private static void tick(long pauseMillis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(pauseMillis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ActivityMain startMain() {
        return Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    /** Opens the page as Controller.showPage does, with the extras its caller passes. */
    public static ActivityBackCustomToolbar startPage(int page, Object extras) {
        return open(Controller.intentBuilder(RuntimeEnvironment.getApplication(), Controller.MODE_BACK, page, extras, null));
    }

    public static ActivityBackCustomToolbar open(Intent intent) {
        return Robolectric.buildActivity(ActivityBackCustomToolbar.class, intent).setup().get();
    }

    /** Waits for the activity to start a page, and returns the intent it started. */
    public static Intent waitForPage(Activity from, int page) {
        final Intent[] started = new Intent[1];
        waitFor("page " + page, () -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getIntExtra("main", -1) == page) started[0] = next;
            return started[0] != null;
        });
        return started[0];
    }

    public static ActivityBackCustomToolbar openPage(Activity from, int page) {
        return open(waitForPage(from, page));
    }

    public static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", dialog);
        return dialog;
    }

    /** Waits for a dialog other than the one shown before that holds the view. */
    public static Dialog waitForDialog(Dialog before, int viewId) {
        waitFor("a dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != before && d.isShowing() && d.findViewById(viewId) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        settle();
    }

    /** Answers a MaterialDialog input (the merchant code) and presses its positive button. */
    public static void answer(MaterialDialog dialog, String input) {
        dialog.getInputEditText().setText(input);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** The texts of one view in each row the list shows. */
    public static List<String> rows(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i), id));
        }
        return texts;
    }

    /** Scrolls to the last row, where the list's own scroll listener asks for the next page. */
    public static void scrollToEnd(RecyclerView list, int count) {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor("the next page", () -> list.getAdapter().getItemCount() == count);
    }

    /**
     * Pulls to refresh; then has the list's own scroll listener ask for the next page, as a
     * scroll that stops on the last row does, and pulls again before that page arrives (replies
     * arrive only when the looper runs): the page still appends to the first.
     */
    public static void pullWhileTheNextPageLoads(RecyclerView list, SwipeRefreshLayout.OnRefreshListener page,
                                                 RecyclerView.OnScrollListener listener, int first, int both) {
        page.onRefresh();
        waitFor("the first page again", () -> list.getAdapter().getItemCount() == first);
        list.scrollToPosition(first - 1);
        settle();
        listener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        page.onRefresh();
        waitFor("both pages", () -> list.getAdapter().getItemCount() == both);
    }

    /** The row at that position, scrolled onto the screen. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row of the list whose view shows the text. */
    public static void tapRow(RecyclerView list, int id, String shown) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), id).equals(shown)) {
                list.getChildAt(i).findViewById(R.id.container).performClick();
                return;
            }
        }
        fail("no row shows " + shown + " in " + rows(list, id));
    }
}
