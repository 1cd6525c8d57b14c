/*
 * Lets a merchant review one member's pending promo request and approve or reject it. setExtras
 * parses the JSON, and inflated then reads modelPromoDetail and its member without null checks, so
 * the order matters. inflated shows the member's username and name and loads the promo page
 * through the browse proxy, with the same loading and link-routing pattern as FragmentPromoDetail.
 * Both buttons post the model's id_pending under the key id, and on success an OK dialog finishes
 * the hosting activity.
 */
package com.zaldemex.android.fragment;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaldemex.android.APIReq;
import com.zaldemex.android.Helper;
import com.zaldemex.android.R;
import com.zaldemex.android.model.ModelAPIResponse;
import com.zaldemex.android.model.ModelPromoDetailAcceptReject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class FragmentPromoDetailAcceptReject extends FragmentBase implements View.OnClickListener {
    ModelPromoDetailAcceptReject modelPromoDetail;
    WebView webView;
    /**
     * Proxied address this fragment loaded itself. Only page events whose URL equals it toggle the
     * loading state.
     */
    String loadedURL;

    @Override
    protected String getTitleToolbar() {
        return "Promo Request Detail";
    }

    @Override
    public void setExtras(String json) {
        Log.d("NP","setExtras:"+json);
        Gson gson = new Gson();
        modelPromoDetail = gson.fromJson(json,ModelPromoDetailAcceptReject.class);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_promo_detail_acceptreject;
    }

    @Override
    protected void inflated(View view) {
        TextView txtUsername = (TextView) view.findViewById(R.id.txt_username);
        TextView txtName = (TextView) view.findViewById(R.id.txt_name);
        txtUsername.setText("Username : "+modelPromoDetail.member.username);
        txtName.setText("Nama : "+modelPromoDetail.member.name);
        view.findViewById(R.id.btn_take).setOnClickListener(this);
        view.findViewById(R.id.btn_reject).setOnClickListener(this);

        webView = (WebView) view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);

        // In-page links are rerouted through the proxy. Loading is shown and hidden only for the
        // page that matches loadedURL.
        WebViewClient webClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(url.equals(loadedURL))
                    showLoading(getAppCompatActivity(),false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if(url.equals(loadedURL))
                    showLoading(getAppCompatActivity(),true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("NP","shouldOverrideUrlLoading:"+url);
                try {
                    // When showLoading(…, true) returns true the link is dropped. Either way,
                    // returning true stops the WebView from loading the raw link.
                    if(showLoading(getAppCompatActivity(),true))
                        return true;
                    loadedURL = "https://api.vouchers.example:3000/browse?url="+ URLEncoder.encode(url, "UTF-8");
                    webView.loadUrl(loadedURL);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                Log.d("NP","onLoadResource:"+url);
            }
        };
        webView.setWebViewClient(webClient);
        try {
            // Initial load of the promo url. It is set in loadedURL first so that its page events
            // are matched.
            loadedURL = "https://api.vouchers.example:3000/browse?url="+URLEncoder.encode(modelPromoDetail.url, "UTF-8");
            webView.loadUrl(loadedURL);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Both actions act on the same pending request id, taken from the parsed model.
        switch (view.getId())
        {
            case R.id.btn_take:
                confirmPromo(modelPromoDetail.id_pending);
                break;
            case R.id.btn_reject:
                rejectPromo(modelPromoDetail.id_pending);
                break;
        }
    }

    /**
     * Approves the request. The OK dialog then leaves the screen, because the request is no longer
     * pending.
     */
    private void confirmPromo(int id_pending) {
        if (showLoading(getAppCompatActivity(), true))
            return;
        HashMap<String, String> param = new HashMap<>();
        param.put("id",id_pending+"");
        addQueue(APIReq.builderPOST(getAppCompatActivity(), "/promo/confirm/merchant", param, ModelAPIResponse.class, new APIReq.Listener<ModelAPIResponse>() {
            @Override
            public void onSuccess(ModelAPIResponse response) {
                showLoading(getAppCompatActivity(),false);
                Helper.showStandardOK(getAppCompatActivity(), "Status", "Promo disetujui", "OK", new Helper.ListenerOK() {
                    @Override
                    public void onOK() {
                        getAppCompatActivity().finish();
                    }
                });
            }

            @Override
            public void onSuccessText(String response) {
                showLoading(getAppCompatActivity(),false);
            }

            @Override
            public void onFail(String message) {
                showLoading(getAppCompatActivity(),false);
            }
        }));
    }

    /**
     * Rejects the request through the unconfirm endpoint. Like approval, it closes the screen once
     * the user taps OK.
     */
    private void rejectPromo(int id_pending) {
        if (showLoading(getAppCompatActivity(), true))
            return;
        HashMap<String, String> param = new HashMap<>();
        param.put("id",id_pending+"");
        addQueue(APIReq.builderPOST(getAppCompatActivity(), "/promo/unconfirm/merchant", param, ModelAPIResponse.class, new APIReq.Listener<ModelAPIResponse>() {
            @Override
            public void onSuccess(ModelAPIResponse response) {
                showLoading(getAppCompatActivity(),false);
                Helper.showStandardOK(getAppCompatActivity(), "Status", "Promo tidak disetujui", "OK", new Helper.ListenerOK() {
                    @Override
                    public void onOK() {
                        getAppCompatActivity().finish();
                    }
                });
            }

            @Override
            public void onSuccessText(String response) {
                showLoading(getAppCompatActivity(),false);
            }

            @Override
            public void onFail(String message) {
                showLoading(getAppCompatActivity(),false);
            }
        }));
    }

}
