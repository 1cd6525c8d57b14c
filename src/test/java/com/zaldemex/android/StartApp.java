package com.zaldemex.android;

import android.support.v7.widget.RecyclerView;

import com.zaldemex.android.custom.AdapterRecyclerViewSimple;
import com.zaldemex.android.fragment.FragmentPromo;
import com.zaldemex.android.model.ModelPromoList;
import com.zaldemex.android.page.ActivityMain;

import org.junit.Test;

/**
 * The README's start command (the default test run leaves it out): starts the API stand-in,
 * launches ActivityMain and prints the promo titles that the home page loads.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        System.out.println("API stand-in on " + System.getProperty("api.url"));
        ActivityMain main = startMain();
        RecyclerView list = fragment(main, FragmentPromo.class).getView().findViewById(R.id.list);
        waitFor("the promo list", () -> list.getAdapter().getItemCount() > 0);
        for (ModelPromoList promo : ((AdapterRecyclerViewSimple<ModelPromoList>) list.getAdapter()).getItems()) {
            System.out.println("Promo: " + promo.title);
        }
    }
}
