/*
 * Drives the merchant-side pages under Robolectric after a merchant login. Each test opens a page
 * from the logged-in merchant menu, waits for its data to load, acts through views and dialogs,
 * then checks both the screen and the server's stored records through MemberTest helpers. The
 * static helpers chain: statusList opens a promo or product status list, openMembers taps a row
 * and waits for the pending tab to hold one member, answerPending answers that member through
 * dialogs, and waitForEmptyPending waits for the tabs to reload. post sends requests as a second
 * device, so a test can create server state that the app then reads.
 */
package com.zaldemex.android.fragment;

import android.Manifest;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zaldemex.android.AppTestBase;
import com.zaldemex.android.Controller;
import com.zaldemex.android.R;
import com.zaldemex.android.model.ModelUser;
import com.zaldemex.android.page.ActivityBackCustomToolbar;
import com.zaldemex.android.page.ActivityMain;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The merchant's menu pages, for a merchant logged in through the app's own login. */
public class MerchantAccountTest extends AppTestBase {

    /**
     * Clicks the menu button on the logged-in merchant fragment, then returns the page activity
     * that the click started, found through openPage by its page constant.
     */
    static ActivityBackCustomToolbar menu(ActivityMain main, int button, int page) {
        fragment(main, FragmentLoggedInMerchant.class).getView().findViewById(button).performClick();
        return openPage(main, page);
    }

    /** A form post to the stand-in, as another device would send it. */
    static JsonObject post(String path, String form, String token) throws IOException {
        // The base URL comes from the api.url system property and path is appended as is, so path
        // must start with a slash, as /login does.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api.url") + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The token header is sent only when a token is given; the login call passes null because
        // it is what yields the token.
        if (token != null) c.setRequestProperty("token", token);
        // The form body is written and its stream closed before the response is read, because
        // HttpURLConnection cannot open the output stream once the input stream has been
        // requested.
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next() return the whole stream as one token, so the full body
            // is parsed as one JSON object; a body that is not an object throws here.
            return new JsonParser().parse(s.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    /** Approves or rejects the first member of the open pending tab through its dialogs. */
    static void answerPending(RecyclerView pending, boolean approve, String code) {
        // Only row 0 is answered, so callers first wait until the pending tab holds exactly one
        // member.
        row(pending, 0).findViewById(R.id.container).performClick();
        Dialog ask = latestDialog();
        // Both answers start from the same confirmation text; which answer is given is decided by
        // the buttons pressed next.
        assertEquals("Are you sure to approve this request?", text(ask, R.id.txt_content));
        // Approving opens a second dialog that asks for the merchant code, which is typed in and
        // confirmed; a wrong code shows an error dialog instead of the approval.
        if (approve) {
            click(ask, R.id.btn_yes);
            Dialog input = latestDialog();
            ((EditText) input.findViewById(R.id.input)).setText(code);
            click(input, R.id.btn_yes);
        } else {
            // Rejecting is "no" on the first dialog, then "yes" on the dialog that follows it.
            click(ask, R.id.btn_no);
            click(latestDialog(), R.id.btn_yes);
        }
    }

    /** The list of the merchant's promos or products that the button of the status page opens. */
    static RecyclerView statusList(int button, int page, int count) {
        // Each call logs in as the merchant again, so the list is always reached from a new main
        // activity.
        ActivityBackCustomToolbar status = menu(loginAs("kopisore", "kopi123"), R.id.btn_status, Controller.FRAGMENT_STATUS_MERCHANT);
        status.findViewById(button).performClick();
        RecyclerView list = openPage(status, page).findViewById(R.id.list);
        // count is the exact number of items expected; a list that never reaches it fails the
        // wait.
        waitFor("the list", () -> list.getAdapter().getItemCount() == count);
        return list;
    }

    /** Taps the row and opens the members' tabs, once the pending tab shows its one member. */
    static ActivityBackCustomToolbar openMembers(RecyclerView list, int position, int page) {
        row(list, position).findViewById(R.id.container).performClick();
        // The members page is looked up on the list's own activity, the status list page, because
        // the row click starts it from there.
        ActivityBackCustomToolbar members = openPage((android.app.Activity) list.getContext(), page);
        // The null check is needed because the tab fragment may not have built its view yet, in
        // which case pendingTab returns null.
        waitFor("the pending member", () -> pendingTab(members) != null && pendingTab(members).getChildCount() == 1);
        return members;
    }

    /** After an answer: the tabs reload and the pending one is empty. */
    static void waitForEmptyPending(ActivityBackCustomToolbar members) {
        // An item count of 0 in the pending tab shows that the answered member has left it after
        // the reload.
        waitFor("the tabs to reload", () -> pendingTab(members) != null && pendingTab(members).getAdapter().getItemCount() == 0);
    }

    /**
     * Walks the child fragments of the tabs fragment and keeps the list of the one whose type is
     * 0, the pending tab; it returns null while that fragment has no view.
     */
    static RecyclerView pendingTab(ActivityBackCustomToolbar page) {
        RecyclerView pending = null;
        for (android.support.v4.app.Fragment f : fragment(page, FragmentTabs.class).getChildFragmentManager().getFragments()) {
            // Every child is cast to a promo or product member list; a child of any other type
            // would fail the cast.
            int type = f instanceof FragmentMemberListPromo ? ((FragmentMemberListPromo) f).type : ((FragmentMemberListProduct) f).type;
            // If more than one type-0 fragment had a view, the last one found would be returned.
            if (type == 0 && f.getView() != null) pending = f.getView().findViewById(R.id.list);
        }
        return pending;
    }

    @Test
    public void scanOfAMembersClaimApprovesIt() throws IOException {
        // Logs in as a member with a different device id and fetches the barcode of pending claim
        // 3, the value that member's phone would show for the merchant to scan.
        String token = post("/login", "username=sari&password=sari123&deviceid=other", null).getAsJsonObject("data").get("token").getAsString();
        String barcode = post("/barcode/generator/pending/promo", "id_pending=3", token).get("barcode").getAsString();

        loginAs("kopisore", "kopi123");
        // The camera permission is granted before the scan page is started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityBackCustomToolbar scan = startPage(Controller.FRAGMENT_SCANQR, null);
        // handleResult is given a scan result built by hand that carries the fetched barcode, in
        // place of a camera frame.
        fragment(scan, FragmentScanQR.class).handleResult(new Result(barcode, null, null, BarcodeFormat.QR_CODE));
        Dialog info = waitForDialog(null, R.id.txt_desc);
        assertEquals("Member scan success", text(info, R.id.txt_desc));
        // Status 1 on claim 3 shows that the scan approved the claim on the server.
        assertEquals(1, MemberTest.claim(3).get("status").getAsInt());
        click(info, R.id.btn_ok);
        // Confirming the success dialog finishes the scan page.
        assertTrue(scan.isFinishing());
    }

    @Test
    public void profileLoadsPicksSavesAndChangesPassword() {
        ActivityBackCustomToolbar profile = menu(loginAs("kopisore", "kopi123"), R.id.btn_profile, Controller.FRAGMENT_PROFILE_MERCHANT);
        View form = profile.findViewById(R.id.container);
        // The name field stays empty until the profile request returns, so a non-empty name marks
        // the load as done.
        waitFor("the profile", () -> text(form, R.id.input_name).length() > 0);
        assertEquals("Kedai Kopi Sore", text(form, R.id.input_name));
        assertEquals("Islam", text(form, R.id.input_religion));

        // The first try has a confirmation that does not match, so the stored password must not
        // change; the second try matches and is saved once its success dialog is confirmed.
        MemberTest.changePassword(form, "kopi123", "baru1", "baru2");
        assertEquals("kopi123", MemberTest.user(1).get("password").getAsString());
        MemberTest.changePassword(form, "kopi123", "baru1", "baru1");
        click(waitForDialog(null, R.id.btn_ok), R.id.btn_ok);
        assertEquals("baru1", MemberTest.user(1).get("password").getAsString());

        form.findViewById(R.id.input_religion).performClick();
        MemberTest.pickOption("Kristen");
        form.findViewById(R.id.input_birthdate).performClick();
        // The month argument counts from zero: month 2 is saved as 03, giving 1981-03-03.
        MemberTest.pickDate(1981, 2, 3);
        form.findViewById(R.id.btn_save).performClick();
        Dialog ok = waitForDialog(null, R.id.txt_desc);
        assertEquals("Update Profile Success", text(ok, R.id.txt_desc));
        JsonObject saved = MemberTest.user(1);
        // The picked religion is stored by its id, "2", not by its name.
        assertEquals("2", saved.get("religionid").getAsString());
        assertEquals("1981-03-03", saved.get("birthdate").getAsString());
    }

    @Test
    public void historyPagesAndOpensDetail() {
        ActivityBackCustomToolbar history = menu(loginAs("kopisore", "kopi123"), R.id.btn_history, Controller.FRAGMENT_HISTORY_MERCHANT);
        RecyclerView list = history.findViewById(R.id.list);
        waitFor("transactions", () -> list.getChildCount() > 0);
        // The first page holds 5 transactions.
        assertEquals(5, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("Rp. 60.000", text(first, R.id.txt_point));
        assertEquals("Card Number: 6011 0000 0010", text(first, R.id.txt_cardnumber));
        assertEquals("Rp. 265.000", text(history.findViewById(R.id.container), R.id.txt_sum));
        // Scrolling to the end, then the pull, loads the next page; the item count is expected to
        // go from 5 to 6.
        scrollToEnd(list, 6);
        FragmentHistoryMerchant fragment = fragment(history, FragmentHistoryMerchant.class);
        pullWhileTheNextPageLoads(list, fragment, fragment.onScrollListener, 5, 6);

        // Row 0 opens the detail of the same transaction that the first row showed before paging,
        // with the same amount and card number.
        row(list, 0).findViewById(R.id.container).performClick();
        View detail = openPage(history, Controller.FRAGMENT_HISTORY_MERCHANT_DETAIL2).findViewById(R.id.container);
        assertEquals("TRX000006", text(detail, R.id.input_transactionid));
        assertEquals("Card Number: 6011 0000 0010", text(detail, R.id.input_member));
        assertEquals("Product: Paket Kopi Bubuk", text(detail, R.id.input_service));
        assertEquals("Rp. 60.000", text(detail, R.id.input_productcredit));
    }

    @Test
    public void promotionStatusApprovesAndRejectsMembers() {
        // The status list is expected to hold 3 promos.
        RecyclerView list = statusList(R.id.btn_promotion, Controller.FRAGMENT_PROMOTION_STATUS_MERCHANT, 3);
        View first = row(list, 0);
        assertEquals("Kopi Susu Diskon 50%", text(first, R.id.txt_title));
        assertEquals("1 participants", text(first, R.id.txt_participant));

        ActivityBackCustomToolbar members = openMembers(list, 0, Controller.FRAGMENT_HISTORY_MERCHANT_DETAIL);
        assertEquals(Arrays.asList("sari"), rows(pendingTab(members), R.id.txt_username));

        // A wrong code comes first: the error dialog appears and the member stays pending, so the
        // same row can be answered again with the right code.
        answerPending(pendingTab(members), true, "0000");
        Dialog error = waitForDialog(null, R.id.txt_desc);
        assertEquals("Wrong merchant code (42)", text(error, R.id.txt_desc));
        click(error, R.id.btn_ok);
        answerPending(pendingTab(members), true, "1234");
        // The earlier dialog is passed in so the wait is for a newer dialog, not the error dialog
        // already shown.
        Dialog ok = waitForDialog(error, R.id.txt_desc);
        assertEquals("Promotion Approved", text(ok, R.id.txt_desc));
        click(ok, R.id.btn_ok);
        waitForEmptyPending(members);
        // Approval sets claim 3 to status 1 on the server.
        assertEquals(1, MemberTest.claim(3).get("status").getAsInt());

        // The third promo has its own pending member; rejecting it sets claim 5 to status 2.
        ActivityBackCustomToolbar third = openMembers(list, 2, Controller.FRAGMENT_HISTORY_MERCHANT_DETAIL);
        answerPending(pendingTab(third), false, null);
        Dialog rejected = waitForDialog(ok, R.id.txt_desc);
        assertEquals("Promo tidak disetujui", text(rejected, R.id.txt_desc));
        click(rejected, R.id.btn_ok);
        waitForEmptyPending(third);
        assertEquals(2, MemberTest.claim(5).get("status").getAsInt());
    }

    @Test
    public void productStatusApprovesAMember() {
        RecyclerView list = statusList(R.id.btn_product, Controller.FRAGMENT_PRODUCT_STATUS_MERCHANT, 3);
        // Product rows word the count as participant(s), unlike the promo rows.
        assertEquals("1 participant(s)", text(row(list, 0), R.id.txt_participant));

        ActivityBackCustomToolbar members = openMembers(list, 0, Controller.FRAGMENT_STATUS_PRODUCT_MERCHANT);
        // Same flow as for promos, but on the product members page; approval sets claim 4 to
        // status 1.
        answerPending(pendingTab(members), true, "1234");
        Dialog ok = waitForDialog(null, R.id.txt_desc);
        assertEquals("Product Claim Approved", text(ok, R.id.txt_desc));
        click(ok, R.id.btn_ok);
        waitForEmptyPending(members);
        assertEquals(1, MemberTest.claim(4).get("status").getAsInt());
    }

    @Test
    public void ownPageAndMyPages() {
        ActivityMain main = loginAs("kopisore", "kopi123");
        // The merchant's own page is checked by its name, and the My Product and My Promo pages
        // only by their toolbar titles.
        ActivityBackCustomToolbar own = menu(main, R.id.btn_merchantdetail, Controller.FRAGMENT_MERCHANT_DETAIL_CONTAINER);
        assertEquals("Kedai Kopi Sore", text(fragment(own, FragmentMerchantDetail.class).getView(), R.id.txt_title));
        assertEquals("My Product", text(menu(main, R.id.btn_myproduct, Controller.FRAGMENT_MERCHANT_MYPRODUCT).findViewById(R.id.toolbar_inside), R.id.txt_title));
        assertEquals("My Promo", text(menu(main, R.id.btn_mypromo, Controller.FRAGMENT_MERCHANT_MYPROMO).findViewById(R.id.toolbar_inside), R.id.txt_title));
    }

    @Test
    public void merchantPromoListsThePromosOfTheGivenMerchant() {
        // Only the id is set; the promo page loads the promos of merchant 2 from that alone, with
        // no login.
        ModelUser merchant = new ModelUser();
        merchant.id = 2;
        RecyclerView list = startPage(Controller.FRAGMENT_MERCHANT_PROMO, merchant).findViewById(R.id.list);
        waitFor("the promos", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("Batik Tulis Potongan 30%", text(row(list, 0), R.id.txt_title));
        assertEquals("Beli 2 Gratis 1 Kemeja", text(row(list, 1), R.id.txt_title));
    }
}
