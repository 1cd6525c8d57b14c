package com.zaldemex.android.page;

import android.app.Dialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.zaldemex.android.AppTestBase;
import com.zaldemex.android.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The four home tabs, by button and by swiping, and the question before leaving. */
public class HomeTest extends AppTestBase {

    private static final int[] LABELS = {R.id.txt_promo, R.id.txt_merchant, R.id.txt_news, R.id.txt_profile};

    private static void assertHighlighted(ActivityMain main, int tab) {
        assertEquals(tab, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        for (int i = 0; i < LABELS.length; i++) {
            int colour = ContextCompat.getColor(main, i == tab ? R.color.colorPrimary : R.color.text88);
            assertEquals("tab " + i, colour, ((TextView) main.findViewById(LABELS[i])).getCurrentTextColor());
        }
    }

    @Test
    public void buttonsAndSwipesSwitchTabs() {
        ActivityMain main = startMain();
        assertHighlighted(main, 0);
        int[] buttons = {R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4};
        for (int tab : new int[]{2, 3, 1, 0}) {
            main.findViewById(buttons[tab]).performClick();
            settle();
            assertHighlighted(main, tab);
        }
        ViewPager pager = main.findViewById(R.id.pager);
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.8f);
        pager.endFakeDrag();
        settle();
        assertHighlighted(main, 1);
    }

    @Test
    public void backLeavesOnlyOnYes() {
        ActivityMain main = startMain();
        main.onBackPressed();
        Dialog ask = latestDialog();
        assertEquals("Konfirmasi", text(ask, R.id.txt_title));
        click(ask, R.id.btn_no);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        click(latestDialog(), R.id.btn_yes);
        assertTrue(main.isFinishing());
    }
}
