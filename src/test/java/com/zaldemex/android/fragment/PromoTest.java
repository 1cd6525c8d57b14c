package com.zaldemex.android.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.zaldemex.android.AppTestBase;
import com.zaldemex.android.Controller;
import com.zaldemex.android.R;
import com.zaldemex.android.model.ModelPromoDetail;
import com.zaldemex.android.page.ActivityBackCustomToolbar;
import com.zaldemex.android.page.ActivityMain;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The promo list and Promo Detail with its claim. */
public class PromoTest extends AppTestBase {

    static RecyclerView promoList(ActivityMain main) {
        RecyclerView list = fragment(main, FragmentPromo.class).getView().findViewById(R.id.list);
        waitFor("promos", () -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return list;
    }

    /** Taps the promo on the home list and opens the Promo Detail page that the tap starts. */
    static ActivityBackCustomToolbar openPromo(ActivityMain main, String title) {
        main.findViewById(R.id.btn_1).performClick();
        tapRow(promoList(main), R.id.txt_title, title);
        return openPage(main, Controller.FRAGMENT_PROMO_DETAIL);
    }

    static JsonArray claims() {
        return API.state().getAsJsonArray("claims");
    }

    /** Picks "Input Merchant Code" in the open options of a pending claim and sends the code. */
    static void sendMerchantCode(String code) {
        click(latestDialog(), R.id.btn_input);
        answer((MaterialDialog) latestDialog(), code);
    }

    @Test
    public void listPagesRefreshesAndOpensDetail() {
        ActivityMain main = startMain();
        RecyclerView list = promoList(main);
        FragmentPromo promo = fragment(main, FragmentPromo.class);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Kopi Susu Diskon 50%", rows(list, R.id.txt_title).get(0));

        scrollToEnd(list, 7);
        assertEquals("Paket Sarapan Hemat", text(row(list, 2), R.id.txt_title));
        assertEquals("Kelas Yoga Gratis", text(row(list, 6), R.id.txt_title));

        // onRefresh is what the swipe layout calls on a pull
        pullWhileTheNextPageLoads(list, promo, promo.onScrollListener, 5, 7);

        list.scrollToPosition(0);
        settle();
        tapRow(list, R.id.txt_title, "Gratis Roti Bakar");
        Intent detail = waitForPage(main, Controller.FRAGMENT_PROMO_DETAIL);
        ModelPromoDetail shown = new Gson().fromJson(detail.getStringExtra("extras"), ModelPromoDetail.class);
        assertEquals(2, shown.id);
        assertEquals("https://promo.example/2", shown.url);
    }

    @Test
    public void memberClaimsThenConfirmsWithTheMerchantCode() {
        ActivityMain main = loginAs("budi", "budi123");
        ActivityBackCustomToolbar page = openPromo(main, "Kopi Susu Diskon 50%");
        assertEquals("https://api.vouchers.example:3000/browse?url=https%3A%2F%2Fpromo.example%2F1",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        View take = page.findViewById(R.id.btn_take);
        assertEquals("Get This", text(page.findViewById(R.id.container), R.id.btn_take));

        take.performClick();
        click(latestDialog(), R.id.btn_yes);
        Dialog ok = waitForDialog(null, R.id.txt_desc);
        assertEquals("Promo claim request success. Please wait information from merchant", text(ok, R.id.txt_desc));
        click(ok, R.id.btn_ok);
        assertEquals("Approve", text(page.findViewById(R.id.container), R.id.btn_take));
        long claim = claims().get(claims().size() - 1).getAsJsonObject().get("id").getAsLong();
        assertEquals(0, claims().get(claims().size() - 1).getAsJsonObject().get("status").getAsInt());

        // QR of the pending claim
        take.performClick();
        click(latestDialog(), R.id.btn_barcode);
        Dialog qr = waitForDialog(null, R.id.img_barcode);
        assertNotNull(((ImageView) qr.findViewById(R.id.img_barcode)).getDrawable());
        click(qr, R.id.btn_ok);

        // a wrong merchant code shows the server's error; the right one confirms
        take.performClick();
        sendMerchantCode("9999");
        Dialog error = waitForDialog(null, R.id.txt_desc);
        assertEquals("Wrong merchant code (42)", text(error, R.id.txt_desc));
        click(error, R.id.btn_ok);
        take.performClick();
        sendMerchantCode("1234");
        Dialog done = waitForDialog(error, R.id.txt_desc);
        assertEquals("Product claim request success.", text(done, R.id.txt_desc));
        click(done, R.id.btn_ok);
        assertTrue(page.isFinishing());
        assertEquals(1, claims().get((int) claim - 1).getAsJsonObject().get("status").getAsInt());
    }

    @Test
    public void memberCancelsAPendingClaim() {
        ActivityMain main = loginAs("budi", "budi123");
        ActivityBackCustomToolbar page = openPromo(main, "Gratis Roti Bakar");
        int before = claims().size();
        page.findViewById(R.id.btn_take).performClick();
        click(latestDialog(), R.id.btn_yes);
        click(waitForDialog(null, R.id.btn_ok), R.id.btn_ok);
        assertEquals(before + 1, claims().size());

        page.findViewById(R.id.btn_take).performClick();
        click(latestDialog(), R.id.btn_cancel);
        Dialog ok = waitForDialog(null, R.id.txt_desc);
        assertEquals("Promo Claim Cancelled", text(ok, R.id.txt_desc));
        assertEquals("Get This", text(page.findViewById(R.id.container), R.id.btn_take));
        assertEquals(before, claims().size());
    }

    @Test
    public void onlyALoggedInMemberMayClaim() {
        ActivityMain main = startMain();
        ActivityBackCustomToolbar page = openPromo(main, "Gratis Roti Bakar");
        page.findViewById(R.id.btn_take).performClick();
        assertEquals("Please login", text(latestDialog(), R.id.txt_desc));

        main = loginAs("kopisore", "kopi123");
        page = openPromo(main, "Gratis Roti Bakar");
        assertEquals(View.GONE, page.findViewById(R.id.container_claim).getVisibility());
        page.findViewById(R.id.btn_take).performClick();
        assertEquals("Promo hanya bisa diambil oleh member", text(latestDialog(), R.id.txt_desc));
        settle();
        assertEquals(5, claims().size());
    }
}
