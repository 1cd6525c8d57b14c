/*
 * Checks helpers the screens rest on, using the shared Robolectric base that reloads the API data
 * before each test. It covers dot grouping of amounts, the x-timezone header on GET and POST
 * requests built by APIReq, and how a failing API call is reported both to the listener and on
 * screen.
 */
package com.zaldemex.android;

import android.app.Dialog;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.Volley;

import com.zaldemex.android.model.ModelAPICard;
import com.zaldemex.android.page.ActivityMain;

import org.junit.Test;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/** The rules the screens rest on: amounts as the history shows them, and API errors. */
public class HelperTest extends AppTestBase {

    @Test
    public void amountsAreGroupedWithDots() {
        // Values under 1000 get no separator; each further group of three digits gets a dot, so
        // 1167000 becomes 1.167.000.
        assertEquals("0", Helper.longToNumber(0));
        assertEquals("999", Helper.longToNumber(999));
        assertEquals("1.167.000", Helper.longToNumber(1167000));
    }

    @Test
    public void theTimezoneHeaderCarriesTheOffsetOfAZoneWithANamedAbbreviation() throws AuthFailureError {
        ActivityMain main = startMain();
        // The default zone is shared by the whole JVM, so it is saved here and restored in finally
        // to keep later tests unaffected.
        TimeZone before = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"));
        try {
            // Asia/Jakarta has no daylight saving and sits seven hours ahead of UTC, so both
            // request kinds carry +07:00; getHeaders is read directly, without sending the
            // request.
            assertEquals("+07:00", APIReq.builder(main, "/promo", null, ModelAPICard.class, null).getHeaders().get("x-timezone"));
            assertEquals("+07:00", APIReq.builderPOST(main, "/login", null, ModelAPICard.class, null).getHeaders().get("x-timezone"));
        } finally {
            TimeZone.setDefault(before);
        }
    }

    @Test
    public void anApiErrorIsShownAndFailsTheRequest() {
        ActivityMain main = startMain();
        final String[] failed = new String[1];
        // The request runs on a new Volley queue of its own; the three empty or recording
        // callbacks only let the test see which way it ended.
        Volley.newRequestQueue(main).add(APIReq.builder(main, "/member/card", null, ModelAPICard.class, new APIReq.Listener<ModelAPICard>() {
            @Override
            public void onSuccess(ModelAPICard response) {
            }

            @Override
            public void onFail(String message) {
                // Prefixing "" turns even a null message into a non-null string, so the wait below
                // ends on any failure.
                failed[0] = "" + message;
            }

            @Override
            public void onSuccessText(String text) {
            }
        }));
        waitFor("the failure", () -> failed[0] != null);
        // Besides calling onFail, the failure shows an error dialog, read here as the latest
        // dialog.
        Dialog error = latestDialog();
        assertEquals("Error", text(error, R.id.txt_title));
        assertEquals("Please login (40)", text(error, R.id.txt_desc));
    }
}
