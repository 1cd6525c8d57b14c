/*
 * Feeds hand-built messages to MyFirebaseMessagingService and reads what it posts through
 * Robolectric's shadow of the notification manager. A type 1 message carries a promo request whose
 * notification opens the accept/reject page; the test answers it there and then reads the claim
 * status from the API data. A type 2 message opens the promo detail page, and type 3 posts
 * nothing. The token test checks that a new token reaches the API under the device id, and that a
 * token left stored is sent on the next start and then cleared.
 */
package com.zaldemex.android.fcm;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.zaldemex.android.AppTestBase;
import com.zaldemex.android.Controller;
import com.zaldemex.android.R;
import com.zaldemex.android.Savings;
import com.zaldemex.android.model.ModelPromoDetail;
import com.zaldemex.android.model.ModelPromoDetailAcceptReject;
import com.zaldemex.android.model.ModelUser;
import com.zaldemex.android.page.ActivityBackCustomToolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages post notifications that open claims; push tokens are registered. */
public class PushTest extends AppTestBase {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own created service.
     */
    private final MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

    /**
     * Remote message data values are strings, so the type is turned into text and the model into
     * JSON, with fixed title, description and time texts.
     */
    private void receive(int type, Object data) {
        Bundle bundle = new Bundle();
        bundle.putString("type", "" + type);
        bundle.putString("data", new Gson().toJson(data));
        bundle.putString("title", "Promo request");
        bundle.putString("desc", "A member asks for a promo");
        bundle.putString("time", "17 Dec 2026 10:00");
        service.onMessageReceived(new RemoteMessage(bundle));
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static Intent opens(Notification notification) {
        // Robolectric keeps the intent a PendingIntent was made from, so the page a notification
        // opens can be read without tapping it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static ModelPromoDetailAcceptReject request(int claim, String username, String name) {
        ModelPromoDetailAcceptReject request = new ModelPromoDetailAcceptReject();
        request.id = 1;
        request.url = "https://promo.example/1";
        request.id_pending = claim;
        request.member = new ModelUser();
        request.member.username = username;
        request.member.name = name;
        return request;
    }

    /** Receives the request, opens its notification and answers it on page 9. */
    private void answer(ModelPromoDetailAcceptReject request, int button, String shown) {
        receive(1, request);
        // The notification just posted by receive is taken as the last one in the list.
        Notification posted = notifications().get(notifications().size() - 1);
        ActivityBackCustomToolbar page = open(opens(posted));
        View view = page.findViewById(R.id.container);
        // The page's web view loads the promo url through the API's browse path, URL-encoded as a
        // query parameter.
        assertEquals("https://api.vouchers.example:3000/browse?url=https%3A%2F%2Fpromo.example%2F1",
                shadowOf((WebView) view.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("Username : " + request.member.username, text(view, R.id.txt_username));
        assertEquals("Nama : " + request.member.name, text(view, R.id.txt_name));
        view.findViewById(button).performClick();
        // Passing null lets any showing dialog with a txt_desc count, since no dialog was shown on
        // this page before.
        Dialog ok = waitForDialog(null, R.id.txt_desc);
        assertEquals(shown, text(ok, R.id.txt_desc));
        click(ok, R.id.btn_ok);
        // Pressing OK in the result dialog finishes the accept/reject page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void promoRequestNotificationOpensApproveAndReject() {
        loginAs("kopisore", "kopi123");
        // Both requests arrive before either is answered, so the count of 2 shows the second
        // notification did not replace the first.
        receive(1, request(3, "sari", "Sari Wulandari"));
        receive(1, request(5, "budi", "Budi Santoso"));
        List<Notification> posted = notifications();
        assertEquals(2, posted.size());
        Intent first = opens(posted.get(0));
        assertEquals(Controller.FRAGMENT_PROMO_DETAIL_ACCEPTREJECT, first.getIntExtra("main", 0));
        // The extras are the request as JSON; id_pending 3 shows the first notification belongs to
        // the first request.
        assertEquals(3, new Gson().fromJson(first.getStringExtra("extras"), ModelPromoDetailAcceptReject.class).id_pending);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // contentView is a RemoteViews; applying it to a throwaway parent inflates the custom
        // layout so its texts can be read.
        View content = posted.get(0).contentView.apply(RuntimeEnvironment.getApplication(), parent);
        assertEquals("Promo request", text(content, R.id.txt_title));
        assertEquals("A member asks for a promo", text(content, R.id.txt_desc));
        assertEquals("17 Dec 2026 10:00", text(content, R.id.txt_timestamp));

        answer(request(3, "sari", "Sari Wulandari"), R.id.btn_take, "Promo disetujui");
        // Claim 3 is element 2 of the zero-based claims array, and approving sets its status to 1;
        // rejecting claim 5 (element 4) sets status 2.
        assertEquals(1, API.state().getAsJsonArray("claims").get(2).getAsJsonObject().get("status").getAsInt());
        answer(request(5, "budi", "Budi Santoso"), R.id.btn_reject, "Promo tidak disetujui");
        assertEquals(2, API.state().getAsJsonArray("claims").get(4).getAsJsonObject().get("status").getAsInt());
    }

    @Test
    public void promoMessageOpensPromoDetailAndOtherTypesPostNothing() {
        ModelPromoDetail promo = new ModelPromoDetail();
        promo.id = 6;
        promo.url = "https://promo.example/6";
        receive(2, promo);
        assertEquals(1, notifications().size());
        Intent intent = opens(notifications().get(0));
        assertEquals(Controller.FRAGMENT_PROMO_DETAIL, intent.getIntExtra("main", 0));
        assertEquals(6, new Gson().fromJson(intent.getStringExtra("extras"), ModelPromoDetail.class).id);
        // Opening the intent checks that the promo detail page can be built from these extras.
        open(intent);

        receive(3, promo);
        // The count stays at 1, so the type 3 message posted no notification.
        assertEquals(1, notifications().size());
    }

    @Test
    public void newTokenIsRegisteredAndAStoredOneIsSentAgainOnStart() {
        service.onNewToken("token-1");
        // The API records the token under DEVICE, the id resetApi put into Settings.Secure.
        waitFor("the token to register", () -> "token-1".equals(API.deviceTokens.get(DEVICE)));
        // Once registering succeeds, the stored token is cleared.
        waitFor("the stored token to clear", () -> Savings.getFCMToken() == null);

        // a token whose register call failed stays stored until the next start
        Savings.saveFCMToken("token-2");
        // Starting the main activity sends the token still stored in Savings.
        startMain();
        waitFor("the stored token", () -> "token-2".equals(API.deviceTokens.get(DEVICE)));
        waitFor("the stored token to clear", () -> Savings.getFCMToken() == null);
        // The entry for the device was replaced, not kept beside the old token.
        assertNotEquals("token-1", API.deviceTokens.get(DEVICE));
        assertNull(Savings.getFCMToken());
    }
}
