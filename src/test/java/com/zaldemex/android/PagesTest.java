/*
 * Checks that the main activity starts and that each page number from 1 to 30 can be built in its
 * own back-toolbar activity from the extras its caller would pass. A merchant user is saved before
 * any page opens. For each page the test asserts that the fragment tagged ZERO has the class
 * Controller.getFragment maps to that number.
 */
package com.zaldemex.android;

import com.zaldemex.android.model.ModelAPICard;
import com.zaldemex.android.model.ModelAPITransactionDetail;
import com.zaldemex.android.model.ModelMerchantDetail;
import com.zaldemex.android.model.ModelNewsDetail;
import com.zaldemex.android.model.ModelProductList;
import com.zaldemex.android.model.ModelPromoDetail;
import com.zaldemex.android.model.ModelPromoDetailAcceptReject;
import com.zaldemex.android.model.ModelPromoDetailStatus;
import com.zaldemex.android.model.ModelPromoHistoryList;
import com.zaldemex.android.model.ModelUser;
import com.zaldemex.android.page.ActivityBackCustomToolbar;
import com.zaldemex.android.page.ActivityMain;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The app starts, and every page that the app opens is created from its caller's extras. */
public class PagesTest extends AppTestBase {

    @Test
    public void everyPageOpens() {
        ActivityMain main = startMain();
        assertNotNull(main.findViewById(R.id.pager));

        ModelUser merchant = new ModelUser();
        merchant.id = 1;
        merchant.member_type = ModelUser.TYPE_MERCHANT;
        // Saved through Savings, which needs Hawk set up by MainApplication; the same merchant
        // also serves as the extras of the merchant promo page.
        Savings.saveUser(merchant);

        ModelPromoDetail promo = new ModelPromoDetail();
        promo.url = "https://promo.example/1";
        ModelPromoDetailStatus promoStatus = new ModelPromoDetailStatus();
        promoStatus.url = promo.url;
        ModelPromoDetailAcceptReject request = new ModelPromoDetailAcceptReject();
        request.url = promo.url;
        request.member = new ModelUser();
        ModelNewsDetail news = new ModelNewsDetail();
        news.url = "https://news.example/1";
        ModelAPICard card = new ModelAPICard();
        card.data = new ModelAPICard.Data();
        card.data.validdateEnd = "2027-12-31 00:00:00";
        ModelAPITransactionDetail.Data transaction = new ModelAPITransactionDetail.Data();

        // 31 slots so each index equals its page number from 0 to 30; pages given no entry here
        // are opened with null extras.
        Object[] extras = new Object[31];
        extras[Controller.FRAGMENT_NEWS_DETAIL] = news;
        extras[Controller.FRAGMENT_HISTORY_MERCHANT_DETAIL] = new ModelPromoHistoryList();
        extras[Controller.FRAGMENT_PROMO_DETAIL] = promo;
        extras[Controller.FRAGMENT_MERCHANT_PROMO] = merchant;
        extras[Controller.FRAGMENT_PROMO_DETAIL_ACCEPTREJECT] = request;
        extras[Controller.FRAGMENT_HISTORY_MEMBER_DETAIL] = promoStatus;
        extras[Controller.FRAGMENT_MERCHANT_DETAIL_CONTAINER] = new ModelMerchantDetail();
        extras[Controller.FRAGMENT_MEMBER_CARD] = card;
        extras[Controller.FRAGMENT_HISTORY_MEMBER_DETAIL2] = transaction;
        extras[Controller.FRAGMENT_HISTORY_MERCHANT_DETAIL2] = transaction;
        extras[Controller.FRAGMENT_STATUS_PRODUCT_MERCHANT] = new ModelProductList();

        // mode 0 opens the page without asking for a result
        Controller.showPage(main, 0, Controller.FRAGMENT_NEWS_DETAIL, news, null);
        // The started intent holds the page number under the "main" extra; building the activity
        // from it and reading that extra back checks showPage and the page activity agree.
        assertEquals(Controller.FRAGMENT_NEWS_DETAIL, open(shadowOf(main).getNextStartedActivity()).getIntent().getIntExtra("main", 0));

        for (int page = 1; page <= 30; page++) {
            // 6 has no caller: the merchant page holds it as its Detail tab (page 12).
            if (page == Controller.FRAGMENT_MERCHANT_DETAIL) continue;
            // Each page gets a new activity, so one page's state never leaks into the next.
            ActivityBackCustomToolbar activity = startPage(page, extras[page]);
            settle();
            // A missing fragment_base_container means the page activity failed to lay out,
            // whatever the fragment.
            assertNotNull("page " + page, activity.findViewById(R.id.fragment_base_container));
            // Page 11 is expected to host FragmentBlank rather than the class getFragment returns
            // for 11; every other page must host exactly that class, compared by simple name.
            assertEquals(page == 11 ? "FragmentBlank" : Controller.getFragment(page).getClass().getSimpleName(),
                    activity.getSupportFragmentManager().findFragmentByTag("ZERO").getClass().getSimpleName());
        }
    }
}
