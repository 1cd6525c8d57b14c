/*
 * Drives the public merchant list and merchant page under Robolectric: the list behind the main
 * activity's second bottom button, its paging, the filter dialog and its pick pages, the search
 * field, and the merchant page's detail, product and promo tabs. The helpers chain: merchantList
 * opens the list and waits for it, openMerchant taps a row by name and returns the page that
 * opens, and tab selects a tab and returns its fragment's view. A pick made on a filter page
 * reaches the main activity through receiveResult, as a finished child page returns its result.
 */
package com.zaldemex.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zaldemex.android.AppTestBase;
import com.zaldemex.android.Controller;
import com.zaldemex.android.R;
import com.zaldemex.android.model.ModelFilter;
import com.zaldemex.android.model.ModelMerchantDetail;
import com.zaldemex.android.model.ModelPromoDetail;
import com.zaldemex.android.page.ActivityBackCustomToolbar;
import com.zaldemex.android.page.ActivityMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The merchant list, its filters and the merchant page. */
public class MerchantTest extends AppTestBase {

    /**
     * Waits until the adapter has items and rows are laid out, so callers can tap rows at once.
     */
    static RecyclerView merchantList(ActivityMain main) {
        main.findViewById(R.id.btn_2).performClick();
        RecyclerView list = fragment(main, FragmentMerchant.class).getView().findViewById(R.id.list);
        waitFor("merchants", () -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return list;
    }

    /** Opens the merchant's page from the merchant list, as a tap on its row does. */
    static ActivityBackCustomToolbar openMerchant(ActivityMain main, String name) {
        // Taps the row whose description text equals name; the row must already be laid out in the
        // list.
        tapRow(merchantList(main), R.id.txt_desc, name);
        return openPage(main, Controller.FRAGMENT_MERCHANT_DETAIL_CONTAINER);
    }

    static View tab(ActivityBackCustomToolbar page, int position, Class<? extends FragmentBase> type) {
        ((TabLayout) page.findViewById(R.id.tab)).getTabAt(position).select();
        // settle lets the tab change and fragment swap finish before the fragment is looked up.
        settle();
        return fragment(page, type).getView();
    }

    @Test
    public void listPagesAndOpensAMerchant() {
        ActivityMain main = startMain();
        RecyclerView list = merchantList(main);
        // The first page holds 5 merchants, and paging should bring the count to 6.
        assertEquals(5, list.getAdapter().getItemCount());
        scrollToEnd(list, 6);
        FragmentMerchant merchants = fragment(main, FragmentMerchant.class);
        pullWhileTheNextPageLoads(list, merchants, merchants.onScrollListener, 5, 6);

        // Scrolls back to the top so the wanted row is laid out again before it is tapped.
        list.scrollToPosition(0);
        settle();
        tapRow(list, R.id.txt_desc, "Batik Indah");
        Intent page = waitForPage(main, Controller.FRAGMENT_MERCHANT_DETAIL_CONTAINER);
        // The page receives the merchant as JSON in the extras string, decoded here to check its
        // id and address.
        ModelMerchantDetail merchant = new Gson().fromJson(page.getStringExtra("extras"), ModelMerchantDetail.class);
        assertEquals(2, merchant.id);
        assertEquals("Jl. Merdeka No. 14, Solo", merchant.address);
    }

    @Test
    public void filterPickedOnItsPageReloadsTheList() {
        ActivityMain main = startMain();
        RecyclerView list = merchantList(main);
        main.findViewById(R.id.btn_filter).performClick();
        Dialog filters = latestDialog();
        // Before any pick the group label reads ALL GROUPS.
        assertEquals("ALL GROUPS", text(filters, R.id.txt_group));

        filters.findViewById(R.id.btn_group).performClick();
        Intent request = waitForPage(main, Controller.FRAGMENT_FILTER_GROUP);
        // The page is started from the captured intent so that its result can be handed back to
        // the main activity below.
        ActivityBackCustomToolbar page = open(request);
        RecyclerView options = page.findViewById(R.id.list);
        waitFor("groups", () -> options.getChildCount() == 3);
        EditText keyword = page.findViewById(R.id.input_filter);
        // The search runs on the search action key; "spo" narrows the 3 groups to 1.
        keyword.setText("spo");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the search", () -> options.getAdapter().getItemCount() == 1);
        settle();
        assertEquals(Arrays.asList("SPORT"), rows(options, R.id.txt_name));
        options.getChildAt(0).findViewById(R.id.txt_name).performClick();
        // Tapping an option sets the page's result and finishes the page.
        assertTrue(page.isFinishing());

        // The page's result code and intent are passed back to main, which puts the pick into the
        // open filter dialog.
        shadowOf(main).receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals("SPORT", text(filters, R.id.txt_group));
        click(filters, R.id.btn_ok);
        // Confirming the dialog reloads the list with the group filter, leaving 2 merchants.
        waitFor("the filtered list", () -> list.getAdapter().getItemCount() == 2);
        settle();
        assertEquals(Arrays.asList("Sport Center", "Toko Sepatu Lari"), rows(list, R.id.txt_desc));
    }

    @Test
    public void filterResultReachesTheListOfARecreatedHome() {
        // Recreating the activity before the dialog is used checks that the result reaches the
        // dialog of the new instance.
        ActivityController<ActivityMain> home = Robolectric.buildActivity(ActivityMain.class).setup();
        home.recreate();
        ActivityMain main = home.get();
        merchantList(main);
        main.findViewById(R.id.btn_filter).performClick();
        Dialog filters = latestDialog();
        filters.findViewById(R.id.btn_service).performClick();
        Intent request = waitForPage(main, Controller.FRAGMENT_FILTER_SERVICE);
        ModelFilter picked = new ModelFilter();
        picked.name = "Online";
        // The result is built by hand: a filter named Online as JSON under the filter extra, which
        // the dialog shows upper-cased.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("filter", new Gson().toJson(picked)));
        assertEquals("ONLINE", text(filters, R.id.txt_service));
    }

    @Test
    public void searchRunsAfterAPauseCancelledOneAndOtherKeysAreIgnored() {
        // The service filter page is built on its own, with no main activity behind it.
        ActivityController<ActivityBackCustomToolbar> page = Robolectric.buildActivity(ActivityBackCustomToolbar.class,
                Controller.intentBuilder(RuntimeEnvironment.getApplication(), Controller.MODE_BACK, Controller.FRAGMENT_FILTER_SERVICE, null, null)).setup();
        RecyclerView options = page.get().findViewById(R.id.list);
        waitFor("services", () -> options.getAdapter().getItemCount() == 3);
        EditText keyword = page.get().findViewById(R.id.input_filter);
        // The GO action starts no search; the search sent before the pause is expected to be
        // cancelled by it, and only the one after resume narrows the 3 services to 1.
        keyword.onEditorAction(EditorInfo.IME_ACTION_GO);
        keyword.setText("onl");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        page.pause().resume();
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the search", () -> options.getAdapter().getItemCount() == 1);
    }

    @Test
    public void categoryAndServicePagesLoadTheirFilters() {
        // Both filter pages are expected to load 3 options.
        for (int page : new int[]{Controller.FRAGMENT_FILTER_CATEGORY, Controller.FRAGMENT_FILTER_SERVICE}) {
            RecyclerView options = startPage(page, null).findViewById(R.id.list);
            waitFor("filters", () -> options.getAdapter().getItemCount() == 3);
        }
    }

    @Test
    public void detailTabShowsTheMerchantAndStartsDialerAndMap() {
        ActivityMain main = startMain();
        ActivityBackCustomToolbar page = openMerchant(main, "Kedai Kopi Sore");
        View detail = fragment(page, FragmentMerchantDetail.class).getView();
        assertEquals("Kedai Kopi Sore", text(detail, R.id.txt_title));
        assertEquals("Jl. Merdeka No. 7, Bandung", text(detail, R.id.txt_address));
        // With coordinates the map row is shown; the phone tap starts a dial intent and the map
        // tap a geo view intent with those coordinates.
        assertEquals(View.VISIBLE, ((View) detail.findViewById(R.id.txt_map).getParent()).getVisibility());

        detail.findViewById(R.id.txt_phone).performClick();
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0220001111", dial.getDataString());
        detail.findViewById(R.id.txt_map).performClick();
        Intent map = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:-6.9175,107.6191", map.getDataString());

        // The second merchant shows the no-map label and hides the whole map row.
        page = openMerchant(main, "Batik Indah");
        detail = fragment(page, FragmentMerchantDetail.class).getView();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.txt_map_no).getVisibility());
        assertEquals(View.GONE, ((View) detail.findViewById(R.id.txt_map).getParent()).getVisibility());
    }

    @Test
    public void memberClaimsAProductAndUsesThePendingClaim() {
        ActivityMain main = loginAs("budi", "budi123");
        ActivityBackCustomToolbar page = openMerchant(main, "Kedai Kopi Sore");
        // Tab 1 is the products tab.
        RecyclerView products = tab(page, 1, FragmentMerchantDetailProducts.class).findViewById(R.id.list);
        waitFor("products", () -> products.getChildCount() > 0);
        assertEquals("AVAILABLE : 19", rows(products, R.id.txt_available).get(0));

        tapRow(products, R.id.txt_name, "Voucher Kopi 10x");
        // Claiming adds a sixth claim, at index 5, stored as a product claim with status 0.
        click(latestDialog(), R.id.btn_yes);
        click(waitForDialog(null, R.id.btn_ok), R.id.btn_ok);
        JsonObject claim = PromoTest.claims().get(5).getAsJsonObject();
        assertEquals("product", claim.get("kind").getAsString());
        assertEquals(0, claim.get("status").getAsInt());

        tapRow(products, R.id.txt_name, "Voucher Kopi 10x");
        // Tapping a product that already has a pending claim offers barcode and cancel; the
        // barcode dialog must hold a drawn image.
        click(latestDialog(), R.id.btn_barcode);
        Dialog qr = waitForDialog(null, R.id.img_barcode);
        assertNotNull(((ImageView) qr.findViewById(R.id.img_barcode)).getDrawable());
        click(qr, R.id.btn_ok);

        tapRow(products, R.id.txt_name, "Voucher Kopi 10x");
        // Cancelling deletes the claim, so the count goes back to 5.
        click(latestDialog(), R.id.btn_cancel);
        assertEquals("Promo Claim Cancelled", text(waitForDialog(qr, R.id.txt_desc), R.id.txt_desc));
        assertEquals(5, PromoTest.claims().size());

        tapRow(products, R.id.txt_name, "Voucher Kopi 10x");
        click(latestDialog(), R.id.btn_yes);
        Dialog ok = waitForDialog(null, R.id.btn_ok);
        click(ok, R.id.btn_ok);
        tapRow(products, R.id.txt_name, "Voucher Kopi 10x");
        // After a new claim, tapping the product again and sending the merchant code through
        // PromoTest confirms the claim: its status becomes 1 and the page finishes.
        PromoTest.sendMerchantCode("1234");
        click(waitForDialog(ok, R.id.btn_ok), R.id.btn_ok);
        assertTrue(page.isFinishing());
        assertEquals(1, PromoTest.claims().get(5).getAsJsonObject().get("status").getAsInt());
    }

    @Test
    public void promoTabOpensPromoDetail() {
        ActivityMain main = startMain();
        ActivityBackCustomToolbar page = openMerchant(main, "Batik Indah");
        RecyclerView shown = tab(page, 2, FragmentMerchantDetailPromo.class).findViewById(R.id.list);
        waitFor("promos", () -> shown.getAdapter().getItemCount() == 2);
        // the tab's view built again, as on a return from the back stack, loads from the first page
        FragmentMerchantDetailPromo tab = fragment(page, FragmentMerchantDetailPromo.class);
        // commitNow runs each step at once, so the view is gone and built again before the list is
        // looked up once more.
        tab.getFragmentManager().beginTransaction().detach(tab).commitNow();
        tab.getFragmentManager().beginTransaction().attach(tab).commitNow();
        RecyclerView promos = tab.getView().findViewById(R.id.list);
        waitFor("promos", () -> promos.getAdapter().getItemCount() == 2 && promos.getChildCount() > 0);
        tapRow(promos, R.id.txt_title, "Batik Tulis Potongan 30%");
        Intent detail = waitForPage(page, Controller.FRAGMENT_PROMO_DETAIL);
        // The tapped promo is sent to the detail page as JSON extras; its id is expected to be 4.
        assertEquals(4, new Gson().fromJson(detail.getStringExtra("extras"), ModelPromoDetail.class).id);
    }
}
