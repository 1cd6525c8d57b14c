/*
 * Shows a member's promo: a status-dependent action button, a barcode button, and the promo page
 * in a WebView. setExtras must run before inflated, because inflated reads the parsed status and
 * url. A pending promo lets the member type a merchant code, which is posted to the confirm
 * endpoint; the activity closes after the success dialog. The barcode button fetches a code and
 * shows it as a QR image. Every page the WebView opens, including clicked links, goes through a
 * browse proxy URL, and only that exact URL drives the loading indicator.
 */
package com.zaldemex.android.fragment;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.gson.Gson;
import com.google.zxing.WriterException;
import com.zaldemex.android.APIReq;
import com.zaldemex.android.Helper;
import com.zaldemex.android.R;
import com.zaldemex.android.model.ModelAPIBarcode;
import com.zaldemex.android.model.ModelAPIResponse;
import com.zaldemex.android.model.ModelPromoDetailStatus;
import com.zaldemex.android.model.ModelPromoHistoryMemberList;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class FragmentHistoryMemberDetail extends FragmentBase implements View.OnClickListener {


    /**
     * Parsed from JSON in setExtras; inflated and every click path read it, so it is null until
     * setExtras has run.
     */
    ModelPromoDetailStatus modelPromoDetail;

    TextView txtTake;
    TextView txtBarcode;
    View viewSeparator;

    WebView webView;
    /**
     * Holds the proxied URL last requested. Page start and finish events for any other URL (for
     * example subresources or intermediate pages) do not change the loading state.
     */
    String loadedURL;

    @Override
    protected void inflated(View view) {

        txtTake = (TextView) view.findViewById(R.id.btn_take);
        txtBarcode = (TextView) view.findViewById(R.id.btn_barcode);
        viewSeparator = view.findViewById(R.id.view_separator);

        txtTake.setOnClickListener(this);
        txtBarcode.setOnClickListener(this);

        // Only the three known statuses change the button; any other value keeps the layout's
        // default text, colour and barcode visibility.
        switch (modelPromoDetail.status) {
            case ModelPromoHistoryMemberList.STATUS_PENDING: //waiting for merchant code
                txtTake.setText("Input Merchant Code");
                txtTake.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                break;
            case ModelPromoHistoryMemberList.STATUS_ACCEPT: //taken
                txtTake.setText("Promo Telah Diambil");
                txtTake.setBackgroundColor(getResources().getColor(R.color.gplus_color_1));
                txtBarcode.setVisibility(View.GONE);
                viewSeparator.setVisibility(View.GONE);

                break;
            case ModelPromoHistoryMemberList.STATUS_REJECT: //reject
                txtTake.setText("Promo Ditolak Merchant");
                txtTake.setBackgroundColor(getResources().getColor(R.color.gplus_color_4));
                txtBarcode.setVisibility(View.GONE);
                viewSeparator.setVisibility(View.GONE);
                break;
        }


        webView = (WebView) view.findViewById(R.id.webview);
        // JavaScript is enabled for the proxied promo page.
        webView.getSettings().setJavaScriptEnabled(true);


        //keep clicked links inside the WebView, loaded through the browse proxy
        WebViewClient mWebViewClient = new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (url.equals(loadedURL))
                    showLoading(getAppCompatActivity(), false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                if (url.equals(loadedURL))
                    showLoading(getAppCompatActivity(), true);

            }

            // Every link the page navigates to is wrapped into the proxy URL and loaded by hand.
            // Returning true stops the WebView from following the original link. While a load is
            // already in progress, the click is dropped.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("NP", "shouldOverrideUrlLoading:" + url);

                try {
                    if (showLoading(getAppCompatActivity(), true))
                        return true;

                    // URLEncoder form-encodes the target so it survives as one query value; for
                    // example, "a b&c" becomes "a+b%26c".
                    loadedURL = "https://api.promo-portal.example:3000/browse?url=" + URLEncoder.encode(url, "UTF-8");

                    webView.loadUrl(loadedURL);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                return true;

            }

            @Override
            public void onLoadResource(WebView view, String url) {
                Log.d("NP", "onLoadResource:" + url);

            }

        };
        webView.setWebViewClient(mWebViewClient);


        try {
            // The first load uses the same proxy wrapping as clicked links, so onPageStarted and
            // onPageFinished recognise it through loadedURL.
            loadedURL = "https://api.promo-portal.example:3000/browse?url=" + URLEncoder.encode(modelPromoDetail.url, "UTF-8");
            webView.loadUrl(loadedURL);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


    }


    /**
     * Must be called before inflated. A JSON string that fails to parse throws from Gson, and a
     * null or empty string leaves modelPromoDetail null.
     */
    @Override
    public void setExtras(String extras) {
        Log.d("NP", "setExtras:" + extras);

        modelPromoDetail = new Gson().fromJson(extras, ModelPromoDetailStatus.class);
    }


    /**
     * The take button acts only for pending promos; for accepted or rejected ones the inner switch
     * matches nothing and the click is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take:

                switch (modelPromoDetail.status) {
                    case ModelPromoHistoryMemberList.STATUS_PENDING: //belum ada konfirmasi kode merchant
                        // The false argument to input disallows submitting an empty code. The
                        // onInput callback is empty, and the code is read from the input field
                        // when the positive button is pressed.
                        new MaterialDialog.Builder(getAppCompatActivity())
                                .title("Merchant Code")
                                .content("Input Merchant Code")
                                .input("Merchant Code", "", false, new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                    }
                                })
                                .positiveText("Kirim")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        String merchantCode = dialog.getInputEditText().getText().toString();

                                        inputMerchantCode(merchantCode);
                                    }
                                })
                                .positiveColorRes(R.color.colorPrimary)
                                .theme(Theme.LIGHT)
                                .show().getInputEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                        break;




                }


                break;
            case R.id.btn_barcode:
                getBarcode();
                break;

        }

    }

    /**
     * Posts the code together with id_process as id_pending. On success, the OK button closes the
     * whole hosting activity, not just this fragment.
     */
    private void inputMerchantCode(String merchantCode) {
        if (showLoading(getAppCompatActivity(), true))
            return;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("code", merchantCode);
        params.put("id_pending", modelPromoDetail.id_process+"");

        addQueue(APIReq.builderPOST(getAppCompatActivity(), "/promo/confirm/member", params, ModelAPIResponse.class, new APIReq.Listener<ModelAPIResponse>() {
            @Override
            public void onSuccess(ModelAPIResponse response) {

                showLoading(getAppCompatActivity(), false);

                Helper.showStandardOK(getAppCompatActivity(), "Success", "Promo request success", "OK", new Helper.ListenerOK() {
                    @Override
                    public void onOK() {
                        getAppCompatActivity().finish();
                    }
                });


            }

            @Override
            public void onSuccessText(String response) {
                showLoading(getAppCompatActivity(), false);
            }

            @Override
            public void onFail(String error) {
                showLoading(getAppCompatActivity(), false);
            }


        }));
    }


    /**
     * Requests a barcode value for this pending promo and renders it as a QR image in a dialog.
     */
    public void getBarcode() {
        if (showLoading(getAppCompatActivity(), true))
            return;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id_pending", modelPromoDetail.id_process+"");


        addQueue(APIReq.builderPOST(getAppCompatActivity(), "/barcode/generator/pending/promo", params, ModelAPIBarcode.class, new APIReq.Listener<ModelAPIBarcode>() {
            @Override
            public void onSuccess(ModelAPIBarcode response) {
                showLoading(getAppCompatActivity(), false);

                View v = LayoutInflater.from(getAppCompatActivity()).inflate(R.layout.dialog_barcode, null, false);
                ImageView imageBarcode = (ImageView)v.findViewById(R.id.img_barcode);

                try {
                    // If QR encoding throws WriterException, the image stays empty but the dialog
                    // is still shown.
                    imageBarcode.setImageBitmap(Helper.generateQRBitmap(getAppCompatActivity(), response.barcode));
                } catch (WriterException e) {
                    e.printStackTrace();
                }

                // The dialog cannot be cancelled by back or outside touch, so its OK button is the
                // only way to close it.
                final MaterialDialog materialDialog = new MaterialDialog.Builder(getAppCompatActivity()).customView(v, false).cancelable(false).canceledOnTouchOutside(false).show();
                v.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        materialDialog.dismiss();
                    }
                });

            }

            @Override
            public void onSuccessText(String response) {
                showLoading(getAppCompatActivity(), false);
            }

            @Override
            public void onFail(String error) {
                showLoading(getAppCompatActivity(), false);
            }


        }));
    }


    @Override
    protected int getLayout() {
        return R.layout.fragment_promo_detail_member;
    }

    @Override
    protected String getTitleToolbar() {
        return "Promo Detail";
    }
}
