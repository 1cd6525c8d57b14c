/*
 * Logs in as members through the app's own form and walks the member menu pages: card, profile and
 * password, transaction history, product and promotion claim status, QR scanning and promo claims.
 * Robolectric only records the activities an activity starts, so helpers wait for the started
 * intent with the right page number and build that page from it. Most tests check both the screen
 * and the API data afterwards, read from API.state(). Static helpers here are shared with other
 * test classes of this package.
 */
package com.zaldemex.android.fragment;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zaldemex.android.AppTestBase;
import com.zaldemex.android.Controller;
import com.zaldemex.android.R;
import com.zaldemex.android.Savings;
import com.zaldemex.android.model.ModelMerchantDetail;
import com.zaldemex.android.model.ModelPromoDetail;
import com.zaldemex.android.page.ActivityBackCustomToolbar;
import com.zaldemex.android.page.ActivityMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The member's menu pages, for a member logged in through the app's own login. */
public class MemberTest extends AppTestBase {

    /** Taps a button of the member menu and opens the page it starts. */
    static ActivityBackCustomToolbar menu(ActivityMain main, int button, int page) {
        // The menu button starts a page; openPage then waits for that page number and builds its
        // activity.
        fragment(main, FragmentLoggedInMember.class).getView().findViewById(button).performClick();
        return openPage(main, page);
    }

    /**
     * Searches the API's current users by id and fails the test when none matches.
     */
    static JsonObject user(int id) {
        for (com.google.gson.JsonElement u : API.state().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsInt() == id) return u.getAsJsonObject();
        }
        throw new AssertionError("no user " + id);
    }

    static JsonObject claim(int id) {
        // Claims are read by position, so claim id 1 is element 0; this holds only while claim ids
        // follow array order from 1.
        return PromoTest.claims().get(id - 1).getAsJsonObject();
    }

    /** Picks the option of that name from the list dialog that Helper.showList shows. */
    static void pickOption(String name) {
        // Waits until the latest dialog has option rows, each with a txt_left label, before
        // searching them.
        waitFor("the options", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_left) != null);
        ViewGroup options = ShadowDialog.getLatestDialog().findViewById(R.id.container);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (text(options.getChildAt(i), R.id.txt_left).equals(name)) {
                // Each option is clicked on its own container view, where its click listener sits.
                options.getChildAt(i).findViewById(R.id.container).performClick();
                return;
            }
        }
        throw new AssertionError("no option " + name);
    }

    static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        // The month is zero-based as in DatePickerDialog, so pickDate(1991, 0, 2) yields
        // 1991-01-02.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void cardShowsTheMemberInLandscape() {
        ActivityBackCustomToolbar card = menu(loginAs("budi", "budi123"), R.id.btn_card, Controller.FRAGMENT_MEMBER_CARD);
        View page = card.findViewById(R.id.container);
        assertEquals("Budi Santoso", text(page, R.id.txt_name));
        assertEquals("6011 0000 0010", text(page, R.id.txt_number));
        assertEquals("D 1234 AB", text(page, R.id.txt_nopol));
        // The card's end date is shown day first with slashes.
        assertEquals("31/12/2027", text(page, R.id.txt_validdate));
        // The card page asks the activity for landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, card.getRequestedOrientation());
    }

    @Test
    public void profileLoadsPicksAndSaves() {
        ActivityBackCustomToolbar profile = menu(loginAs("budi", "budi123"), R.id.btn_profile, Controller.FRAGMENT_PROFILE_MEMBER);
        View form = profile.findViewById(R.id.container);
        // The fields fill only after the profile reply, so the test waits for a non-empty name.
        waitFor("the profile", () -> text(form, R.id.input_name).length() > 0);
        assertEquals("Laki-laki", text(form, R.id.input_gender));
        assertEquals("31/12/2027", text(form, R.id.input_date));
        // The balance is shown as a plain number, without the dot grouping of Helper.longToNumber.
        assertEquals("150000", text(form, R.id.input_balance));

        form.findViewById(R.id.input_gender).performClick();
        // Choosing Perempuan is stored as genderid 2, checked after saving.
        pickOption("Perempuan");
        assertEquals("Perempuan", text(form, R.id.input_gender));
        form.findViewById(R.id.input_birthdate).performClick();
        pickDate(1991, 0, 2);
        assertEquals("1991-01-02", text(form, R.id.input_birthdate));
        ((EditText) form.findViewById(R.id.input_name)).setText("Budi S.");

        form.findViewById(R.id.btn_save).performClick();
        Dialog ok = waitForDialog(null, R.id.txt_desc);
        assertEquals("Update Profile Success", text(ok, R.id.txt_desc));
        click(ok, R.id.btn_ok);
        // Pressing OK on the success dialog finishes the profile page.
        assertTrue(profile.isFinishing());
        JsonObject saved = user(10);
        assertEquals("2", saved.get("genderid").getAsString());
        assertEquals("1991-01-02", saved.get("birthdate").getAsString());
        assertEquals("Budi S.", saved.get("name").getAsString());
        // The religion is not touched here, so the saved value is the one loaded with the profile.
        assertEquals("1", saved.get("religionid").getAsString());
    }

    static void changePassword(View form, String old, String password, String confirm) {
        form.findViewById(R.id.input_password).performClick();
        // Tapping the password field opens a dialog with old, new and confirm fields; btn_save
        // sends them.
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.input_password_old)).setText(old);
        ((EditText) dialog.findViewById(R.id.input_password_new)).setText(password);
        ((EditText) dialog.findViewById(R.id.input_password_new_confirm)).setText(confirm);
        click(dialog, R.id.btn_save);
    }

    @Test
    public void passwordChangesOnlyWithMatchingInput() {
        ActivityBackCustomToolbar profile = menu(loginAs("budi", "budi123"), R.id.btn_profile, Controller.FRAGMENT_PROFILE_MEMBER);
        View form = profile.findViewById(R.id.container);
        // Three attempts that must be refused: an empty new password, a confirm that differs, and
        // an empty old password; the stored password stays unchanged.
        changePassword(form, "budi123", "", "");
        changePassword(form, "budi123", "rahasia1", "rahasia2");
        changePassword(form, "", "rahasia1", "rahasia1");
        assertEquals("budi123", user(10).get("password").getAsString());

        changePassword(form, "budi123", "rahasia1", "rahasia1");
        // Only the fourth attempt, with all three fields matching, shows the success text.
        assertEquals("Update Password Success", text(waitForDialog(null, R.id.txt_desc), R.id.txt_desc));
        // Clearing the stored user lets loginAs go through the form again, and loginAs only
        // returns once a login with the new password succeeds.
        Savings.revokeUser();
        loginAs("budi", "rahasia1");
        assertEquals("rahasia1", user(10).get("password").getAsString());
    }

    @Test
    public void historyPagesOpensDetailAndPicksADate() {
        ActivityBackCustomToolbar history = menu(loginAs("budi", "budi123"), R.id.btn_history, Controller.FRAGMENT_HISTORY_MEMBER);
        RecyclerView list = history.findViewById(R.id.list);
        waitFor("transactions", () -> list.getChildCount() > 0);
        // The first page holds 5 transactions; scrollToEnd then waits for the sixth, loaded as the
        // next page.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Paket Kopi Bubuk", rows(list, R.id.txt_name).get(0));
        View page = history.findViewById(R.id.container);
        // The header shows the point sum of the transactions listed.
        assertEquals("20 point(s)", text(page, R.id.txt_sum));
        scrollToEnd(list, 6);

        page.findViewById(R.id.trx_date).performClick();
        // Month index 10 is shown as 11 in the date field, since pickDate passes a zero-based
        // month.
        pickDate(2026, 10, 13);
        assertEquals("2026-11-13", text(page, R.id.trx_date));
        // Picking a date reloads the list with only that day's transactions, here one.
        waitFor("that day's transactions", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("Kopi Susu Diskon 50%", rows(list, R.id.txt_name).get(0));
        assertEquals("10 point(s)", text(page, R.id.txt_sum));

        row(list, 0).findViewById(R.id.container).performClick();
        // Tapping a row starts the transaction detail page with that transaction as extras.
        View detail = openPage(history, Controller.FRAGMENT_HISTORY_MEMBER_DETAIL2).findViewById(R.id.container);
        assertEquals("TRX000003", text(detail, R.id.input_transactionid));
        // The merchant is shown with its id after MID in parentheses.
        assertEquals("Kedai Kopi Sore (MID: 1)", text(detail, R.id.input_merchant));
        assertEquals("Promo: Kopi Susu Diskon 50%", text(detail, R.id.input_service));
        assertEquals("10 point(s)", text(detail, R.id.input_membercredit));
    }

    /** Sari's status page of the button, opened from her member menu. */
    static ActivityBackCustomToolbar statusTabs(int button, int page) {
        // Logs in as the member who has one pending claim of each kind and opens the status page
        // from her menu.
        ActivityBackCustomToolbar status = menu(loginAs("sari", "sari123"), R.id.btn_status, Controller.FRAGMENT_MEMBER_STATUS);
        // The status page's buttons choose between the product and the promotion tabs.
        status.findViewById(button).performClick();
        return openPage(status, page);
    }

    /** The list of the first tab, Pending, once it shows Sari's one pending claim. */
    static RecyclerView pendingTab(ActivityBackCustomToolbar page, Class<? extends FragmentBase> type) {
        RecyclerView pending = fragment(page, type).getView().findViewById(R.id.list);
        // Waits until exactly one row is shown, since the reply arrives after the page opens.
        waitFor("the pending claim", () -> pending.getChildCount() == 1);
        return pending;
    }

    @Test
    public void productStatusTabsAndPendingClaimOptions() {
        ActivityBackCustomToolbar products = statusTabs(R.id.btn_product, Controller.FRAGMENT_MEMBER_STATUS_PRODUCT);
        RecyclerView pending = pendingTab(products, FragmentMemberStatusProductDetail.class);
        assertEquals("Kedai Kopi Sore", rows(pending, R.id.txt_merchant).get(0));

        row(pending, 0).findViewById(R.id.container).performClick();
        // Tapping a pending claim opens its options dialog; btn_barcode shows the claim's QR code.
        click(latestDialog(), R.id.btn_barcode);
        Dialog qr = waitForDialog(null, R.id.img_barcode);
        assertNotNull(((ImageView) qr.findViewById(R.id.img_barcode)).getDrawable());
        click(qr, R.id.btn_ok);

        row(pending, 0).findViewById(R.id.container).performClick();
        // Enters 1234 as the merchant code through PromoTest's helper, confirming the claim.
        PromoTest.sendMerchantCode("1234");
        // The closed QR dialog is passed as before so the wait only ends on the new result dialog.
        Dialog ok = waitForDialog(qr, R.id.txt_desc);
        assertEquals("Product claim request success.", text(ok, R.id.txt_desc));
        click(ok, R.id.btn_ok);
        // The confirmed claim leaves the pending list, and claim 4 now has status 1.
        waitFor("the pending tab to empty", () -> pending.getAdapter().getItemCount() == 0);
        assertEquals(1, claim(4).get("status").getAsInt());

        FragmentTabs tabs = fragment(products, FragmentMemberStatusProduct.class);
        // Selecting tab 1 makes the pager build the Success page.
        tabs.tabLayout.getTabAt(1).select();
        settle();
        // The Success page is found among the child fragments by its mode rather than by its place
        // in the list.
        FragmentMemberStatusProductDetail successTab = null;
        for (android.support.v4.app.Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (((FragmentMemberStatusProductDetail) f).mode == FragmentMemberStatusProductDetail.MODE_SUCCESS) successTab = (FragmentMemberStatusProductDetail) f;
        }
        // onRefresh is called directly so the tab loads its list now, after the claim changed
        // state.
        successTab.onRefresh();
        RecyclerView success = successTab.getView().findViewById(R.id.list);
        waitFor("the success tab", () -> success.getChildCount() == 1);
        assertEquals("Voucher Kopi 10x", rows(success, R.id.txt_name).get(0));
    }

    @Test
    public void pendingProductClaimIsCancelled() {
        RecyclerView pending = pendingTab(statusTabs(R.id.btn_product, Controller.FRAGMENT_MEMBER_STATUS_PRODUCT), FragmentMemberStatusProductDetail.class);
        row(pending, 0).findViewById(R.id.container).performClick();
        // btn_cancel asks for confirmation; OK on the next dialog cancels the claim.
        click(latestDialog(), R.id.btn_cancel);
        click(waitForDialog(null, R.id.btn_ok), R.id.btn_ok);
        waitFor("the pending tab to empty", () -> pending.getAdapter().getItemCount() == 0);
        // The claims array shrinks to 4, so cancelling removes the claim rather than giving it a
        // status.
        assertEquals(4, PromoTest.claims().size());
    }

    @Test
    public void promotionStatusOpensPromoDetail() {
        ActivityBackCustomToolbar promos = statusTabs(R.id.btn_promotion, Controller.FRAGMENT_MEMBER_STATUS_PROMOTION);
        row(pendingTab(promos, FragmentMemberStatusPromotionDetail.class), 0).findViewById(R.id.container).performClick();
        // A pending promotion claim opens the promo detail page with extras marking the promo as
        // requested, carrying the pending claim id 3.
        ModelPromoDetail promo = new Gson().fromJson(waitForPage(promos, Controller.FRAGMENT_PROMO_DETAIL).getStringExtra("extras"), ModelPromoDetail.class);
        assertEquals(1, promo.id);
        assertEquals(1, promo.is_requested);
        assertEquals(3, promo.id_pending);
    }

    @Test
    public void scanAsksForTheCameraTwiceThenCloses() {
        // Mode 1 is passed directly; the camera permission is not granted, so the page asks for
        // it.
        ActivityController<ActivityBackCustomToolbar> scan = Robolectric.buildActivity(ActivityBackCustomToolbar.class,
                Controller.intentBuilder(RuntimeEnvironment.getApplication(), 1, Controller.FRAGMENT_SCANQR, null, null)).setup();
        settle();
        // The first ask shows no dialog of the app's own.
        assertNull(ShadowDialog.getLatestDialog());
        String[] asked = shadowOf(scan.get()).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);

        // After a pause and resume with the permission still not granted, a notice dialog titled
        // Perhatian is shown; its OK button finishes the page.
        scan.pause().resume();
        Dialog notice = latestDialog();
        assertEquals("Perhatian", text(notice, R.id.txt_title));
        click(notice, R.id.btn_ok);
        assertTrue(scan.get().isFinishing());
    }

    @Test
    public void scannedTextsRouteOnTheRepliedMode() {
        loginAs("budi", "budi123");
        // With the camera permission granted, the scan page runs without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityBackCustomToolbar scan = startPage(Controller.FRAGMENT_SCANQR, null);
        FragmentScanQR scanner = fragment(scan, FragmentScanQR.class);

        // handleResult is fed decoded texts directly; the word before the colon picks the page and
        // the number after it is the id, so promo:6 opens promo detail for promo 6.
        scanner.handleResult(new Result("promo:6", null, null, BarcodeFormat.QR_CODE));
        assertEquals(6, new Gson().fromJson(waitForPage(scan, Controller.FRAGMENT_PROMO_DETAIL).getStringExtra("extras"), ModelPromoDetail.class).id);
        // products:3 opens merchant 3 with showProduct set, while merchant:2 below leaves it
        // false.
        scanner.handleResult(new Result("products:3", null, null, BarcodeFormat.QR_CODE));
        ModelMerchantDetail merchant = new Gson().fromJson(waitForPage(scan, Controller.FRAGMENT_MERCHANT_DETAIL_CONTAINER).getStringExtra("extras"), ModelMerchantDetail.class);
        assertEquals(3, merchant.id);
        assertTrue(merchant.showProduct);
        scanner.handleResult(new Result("merchant:2", null, null, BarcodeFormat.QR_CODE));
        Intent detail = waitForPage(scan, Controller.FRAGMENT_MERCHANT_DETAIL_CONTAINER);
        merchant = new Gson().fromJson(detail.getStringExtra("extras"), ModelMerchantDetail.class);
        assertEquals(2, merchant.id);
        assertEquals(false, merchant.showProduct);
        ActivityBackCustomToolbar page = open(detail);
        // A merchant opened without showProduct starts on the first tab, position 0.
        assertEquals(0, ((android.support.v4.view.ViewPager) page.findViewById(R.id.viewpager)).getCurrentItem());

        // take:7 asks for a promo claim of item 7 instead of opening a page.
        scanner.handleResult(new Result("take:7", null, null, BarcodeFormat.QR_CODE));
        Dialog info = waitForDialog(null, R.id.txt_desc);
        assertEquals("Promo claim request success. Please wait confirmation from Merchant", text(info, R.id.txt_desc));
        // The new claim is the sixth, made by the member with id 10 for item 7.
        JsonObject made = claim(6);
        assertEquals(7, made.get("id_item").getAsInt());
        assertEquals(10, made.get("id_member").getAsInt());
        click(info, R.id.btn_ok);
        // Pressing OK on the result dialog finishes the scan page.
        assertTrue(scan.isFinishing());
    }

    @Test
    public void promoStatusColoursAndClaimPage() {
        loginAs("budi", "budi123");
        // Opened directly with null extras; the page lists the logged-in member's 3 promo claims.
        ActivityBackCustomToolbar page = startPage(Controller.FRAGMENT_STATUS_MEMBER, null);
        RecyclerView list = page.findViewById(R.id.list);
        waitFor("the claims", () -> list.getAdapter().getItemCount() == 3);
        String[] labels = {"Status : Diterima", "Status : Ditolak", "Status : Pending"};
        // Rows are expected in order accepted, rejected, pending, each with its own label and
        // colour resource.
        int[] colours = {R.color.gplus_color_1, R.color.gplus_color_4, R.color.text33};
        for (int i = 0; i < 3; i++) {
            TextView status = row(list, i).findViewById(R.id.txt_participant);
            assertEquals(labels[i], status.getText().toString());
            // ContextCompat resolves the colour resource so it can be compared with the text's
            // actual colour.
            assertEquals(ContextCompat.getColor(page, colours[i]), status.getCurrentTextColor());
        }

        row(list, 2).findViewById(R.id.container).performClick();
        // Tapping the pending claim opens the claim page for it.
        ActivityBackCustomToolbar claimPage = openPage(page, Controller.FRAGMENT_HISTORY_MEMBER_DETAIL);
        View claimView = claimPage.findViewById(R.id.container);
        assertEquals("https://api.promo-portal.example:3000/browse?url=https%3A%2F%2Fpromo.example%2F3",
                shadowOf((WebView) claimView.findViewById(R.id.webview)).getLastLoadedUrl());
        // A pending claim's take button asks for the merchant code.
        assertEquals("Input Merchant Code", text(claimView, R.id.btn_take));
        claimView.findViewById(R.id.btn_barcode).performClick();
        Dialog qr = waitForDialog(null, R.id.img_barcode);
        assertNotNull(((ImageView) qr.findViewById(R.id.img_barcode)).getDrawable());
        click(qr, R.id.btn_ok);

        claimView.findViewById(R.id.btn_take).performClick();
        // btn_take opens a MaterialDialog input; answer types 1234 and presses the positive
        // button.
        answer((MaterialDialog) latestDialog(), "1234");
        Dialog ok = waitForDialog(qr, R.id.txt_desc);
        assertEquals("Promo request success", text(ok, R.id.txt_desc));
        click(ok, R.id.btn_ok);
        assertTrue(claimPage.isFinishing());
        // The accepted code sets claim 5 to status 1 and finishes the claim page.
        assertEquals(1, claim(5).get("status").getAsInt());
    }
}
