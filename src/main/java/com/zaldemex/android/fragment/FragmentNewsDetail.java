/*
 * Shows a news item in a WebView by loading its address through a browse endpoint, with the
 * original URL percent-encoded as the url query parameter. setExtras must run before inflated,
 * because inflated reads the url of the model parsed from the JSON extras. Links the user follows
 * are rewritten the same way. loadedURL holds the last address sent, so the page callbacks can
 * tell that load apart from other URLs.
 */
package com.zaldemex.android.fragment;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.zaldemex.android.R;
import com.zaldemex.android.model.ModelNewsDetail;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FragmentNewsDetail extends FragmentBase {

    ModelNewsDetail modelNewsDetail;

    @Override
    public void setExtras(String extras) {
        Log.d("NP", "setExtras:" + extras);
        // Gson fills ModelNewsDetail from the JSON fields by name, and inflated later reads its
        // url field.
        modelNewsDetail = new Gson().fromJson(extras, ModelNewsDetail.class);
    }

    WebView webView;
    String loadedURL;

    @Override
    protected void inflated(View view) {

        webView = (WebView) view.findViewById(R.id.webview);

        webView.getSettings().setJavaScriptEnabled(true);

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only the address this fragment requested hides the indicator, so pages with any
                // other URL leave it as it is.
                if(url.equals(loadedURL))
                {
                    showLoading(getAppCompatActivity(), false);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if(url.equals(loadedURL)){
                    showLoading(getAppCompatActivity(), true);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("NP", "shouldOverrideUrlLoading:"+url);
                try {
                    // When showLoading returns true, the method stops here and returns true, so
                    // the WebView stays on its page and the link is dropped.
                    if(showLoading(getAppCompatActivity(), true)) {
                        return true;
                    }
                    loadedURL = "https://api.example:3000/browse?url="+ URLEncoder.encode(url, "UTF-8");
                    webView.loadUrl(loadedURL);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                Log.d("NP", "onLoadResource:" +url);
            }
        };

        webView.setWebViewClient(webViewClient);

        try {
           loadedURL = "https://api.example:3000/browse?url="+ URLEncoder.encode(modelNewsDetail.url, "UTF-8");
           webView.loadUrl(loadedURL);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_news_detail;
    }

    @Override
    protected String getTitleToolbar() {
        return "News Detail";
    }
}
