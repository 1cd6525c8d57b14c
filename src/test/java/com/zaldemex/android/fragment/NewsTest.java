package com.zaldemex.android.fragment;

import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.zaldemex.android.AppTestBase;
import com.zaldemex.android.Controller;
import com.zaldemex.android.R;
import com.zaldemex.android.page.ActivityBackCustomToolbar;
import com.zaldemex.android.page.ActivityMain;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The news list with paging, and News Detail. */
public class NewsTest extends AppTestBase {

    @Test
    public void listPagesAndOpensDetail() {
        ActivityMain main = startMain();
        main.findViewById(R.id.btn_3).performClick();
        RecyclerView list = fragment(main, FragmentNews.class).getView().findViewById(R.id.list);
        waitFor("news", () -> list.getChildCount() > 0);
        assertEquals(5, list.getAdapter().getItemCount());
        scrollToEnd(list, 7);
        FragmentNews news = fragment(main, FragmentNews.class);
        pullWhileTheNextPageLoads(list, news, news.onScrollListener, 5, 7);

        list.scrollToPosition(0);
        settle();
        tapRow(list, R.id.txt_title, "Pameran Batik Nusantara");
        ActivityBackCustomToolbar page = openPage(main, Controller.FRAGMENT_NEWS_DETAIL);
        WebView web = page.findViewById(R.id.webview);
        assertEquals("https://api.example:3000/browse?url=https%3A%2F%2Fnews.example%2F2", shadowOf(web).getLastLoadedUrl());
        assertEquals("News Detail", text(page.findViewById(R.id.toolbar_inside), R.id.txt_title));
    }
}
