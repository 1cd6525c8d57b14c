/*
 * Shows one promo's page in a WebView and runs the member's claim flow for that promo. setExtras
 * parses the promo JSON into modelPromoDetail, and inflated then reads it without a null check, so
 * setExtras has to run first. The claim button's parent view carries a tag that marks a pending
 * claim: setAsRequested sets it, setAsUnclaim clears it, and onClick reads it to pick between
 * doTake and opsiKonfirmasi. Each server call is posted through addQueue with APIReq.builderPOST
 * after a showLoading(…, true) gate, and every listener callback clears the loading state again.
 * On success, the take and cancel handlers update is_requested and id_pending in place, so later
 * clicks use the current pending id.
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
import android.widget.EditText;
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
import com.zaldemex.android.Savings;
import com.zaldemex.android.model.ModelAPIBarcode;
import com.zaldemex.android.model.ModelAPIPromoTakeTap;
import com.zaldemex.android.model.ModelAPIResponse;
import com.zaldemex.android.model.ModelPromoDetail;
import com.zaldemex.android.model.ModelUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class FragmentPromoDetail extends FragmentBase implements View.OnClickListener {
    /**
     * Promo parsed by setExtras. The take and cancel handlers change its is_requested and
     * id_pending after a successful call, so the barcode, merchant-code and cancel calls always
     * send the latest pending id.
     */
    ModelPromoDetail modelPromoDetail;
    TextView txtTake;
    TextView txtHint;
    WebView webView;
    /**
     * Proxied address of the page this fragment asked for itself. The WebView client toggles the
     * loading state only for page events whose URL equals this value, so pages with other URLs
     * never show or hide it.
     */
    String loadedURL;

    @Override
    public void setExtras(String json) {
        Log.d("NP","setExtras:"+json);
        Gson gson = new Gson();
        // Runs before inflated, which reads modelPromoDetail straight away.
        modelPromoDetail = gson.fromJson(json,ModelPromoDetail.class);
    }

    /**
     * Puts the claim button into its pending state. The non-null tag on its parent is what makes
     * onClick open opsiKonfirmasi; the text and background change only the look.
     */
    private void setAsRequested() {
        txtTake.setText("Approve");
        txtHint.setText("PROMO BEING PROCESSED");
        txtTake.setBackgroundResource(R.drawable.rounded_primary);
        ((View)txtTake.getParent()).setTag(new Object());
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_promo_detail;
    }

    @Override
    protected String getTitleToolbar() {
        return "Promo Detail";
    }

    @Override
    protected void inflated(View view) {
        // Only merchants lose the claim container. A logged-out user still sees it, and doTake
        // then tells them to log in.
        if(Savings.getUser() != null&&Savings.getUser().member_type == ModelUser.TYPE_MERCHANT)
        {
            view.findViewById(R.id.container_claim).setVisibility(View.GONE);
        }

        txtTake = (TextView) view.findViewById(R.id.btn_take);
        txtHint = (TextView) view.findViewById(R.id.txt_hint);

        txtTake.setOnClickListener(this);
        // is_requested 1 means the server already holds a pending claim, so the button starts
        // pending. Any other value keeps the layout's default look and leaves the tag unset.
        if(modelPromoDetail.is_requested==1)
            setAsRequested();

        webView = (WebView) view.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);

        // The client sends every in-page navigation back through the browse proxy. It drives the
        // loading indicator only from pages that match loadedURL.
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
                // Every path returns true, so the WebView never loads the raw link itself. When
                // showLoading(…, true) returns true the click is dropped. Otherwise the link is
                // encoded into the proxy's url parameter, so characters like & and = stay inside
                // that one parameter. It is then loaded as the new loadedURL, so its own start and
                // finish events toggle the indicator.
                try {
                    if(showLoading(getAppCompatActivity(),true))
                        return true;
                    loadedURL = "https://api.vouchers.example:3000/browse?url="+ URLEncoder.encode(url, "UTF-8");
                    webView.loadUrl(loadedURL);
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset Java must always support, so this branch is not reached
                    // in practice.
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
            // First load of the promo's own url through the same proxy. Storing it in loadedURL
            // first lets onPageStarted show the loading state for it.
            loadedURL = "https://api.vouchers.example:3000/browse?url="+URLEncoder.encode(modelPromoDetail.url, "UTF-8");
            webView.loadUrl(loadedURL);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.btn_take)
        {
            // a tag on the parent marks a pending claim request
            if(((View)txtTake.getParent()).getTag()!=null)
            {
                // A claim is pending, so offer the code entry, barcode and cancel choices.
                opsiKonfirmasi();
            }else{
                // No pending claim, so start the login, member-type and confirmation checks for a
                // new one.
                doTake();
            }
        }
    }

    /**
     * Asks the server for a code tied to the pending claim and shows it as a QR image.
     */
    public void getBarcode()
    {
        if (showLoading(getAppCompatActivity(), true))
            return;
        HashMap<String, String> param = new HashMap<>();
        // id_pending is sent as decimal text. It comes either from the parsed promo or from the
        // last take response.
        param.put("id_pending", modelPromoDetail.id_pending+"");
        addQueue(APIReq.builderPOST(getAppCompatActivity(), "/barcode/generator/pending/promo", param, ModelAPIBarcode.class, new APIReq.Listener<ModelAPIBarcode>() {
            @Override
            public void onSuccess(ModelAPIBarcode response) {
                showLoading(getAppCompatActivity(),false);
                View view = LayoutInflater.from(getAppCompatActivity()).inflate(R.layout.dialog_barcode,null);
                ImageView imgBarcode = (ImageView) view.findViewById(R.id.img_barcode);
                try {
                    // If QR encoding throws WriterException, the dialog below still opens, just
                    // with no image.
                    imgBarcode.setImageBitmap(Helper.generateQRBitmap(getAppCompatActivity(),response.barcode));
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                // Back presses and outside touches cannot close this dialog, so btn_ok is the only
                // way out.
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getAppCompatActivity()).customView(view, false).cancelable(false).canceledOnTouchOutside(false);
                final MaterialDialog dialog = builder.show();
                view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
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
     * Sends the typed merchant code along with the pending id. On success the OK dialog finishes
     * the hosting activity instead of refreshing this screen.
     */
    private void inputMerchantCode(String code)
    {
        if (showLoading(getAppCompatActivity(), true))
            return;
        HashMap<String, String> param = new HashMap<>();
        param.put("code", code);
        param.put("id_pending", modelPromoDetail.id_pending+"");
        addQueue(APIReq.builderPOST(getAppCompatActivity(), "/promo/confirm/member", param, ModelAPIResponse.class, new APIReq.Listener<ModelAPIResponse>() {
            @Override
            public void onSuccess(ModelAPIResponse response) {
                showLoading(getAppCompatActivity(),false);
                Helper.showStandardOK(getAppCompatActivity(), "Success", "Product claim request success.", "OK", new Helper.ListenerOK() {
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
     * Menu shown for a pending claim. Each of its three buttons dismisses the menu before it acts,
     * so two dialogs are never stacked.
     */
    private void opsiKonfirmasi()
    {
        View v = LayoutInflater.from(getAppCompatActivity()).inflate(R.layout.dialog_promodetail,null);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getAppCompatActivity()).customView(v, false);
        final MaterialDialog dialog = builder.show();
        v.findViewById(R.id.btn_input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getAppCompatActivity())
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
                                // Reads the text straight from the input field, since the onInput
                                // callback above does nothing.
                                String input = dialog.getInputEditText().getText().toString();
                                inputMerchantCode(input);
                            }
                        })
                        .positiveColorRes(R.color.colorPrimary)
                        .theme(Theme.LIGHT);
                MaterialDialog dialog = builder.show();
                EditText input = dialog.getInputEditText();
                // Sets the input type after show(), once the field exists. The keyboard is limited
                // to digits and the typed code is masked.
                input.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            }
        });
        v.findViewById(R.id.btn_barcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Fetches and shows the QR code for the same pending claim.
                getBarcode();
            }
        });
        v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Withdraws the pending claim on the server.
                cancelRequest();
            }
        });
    }
    /**
     * Unlike the barcode and code calls, this one sends the pending id under the key id.
     */
    private void cancelRequest() {
        if (showLoading(getAppCompatActivity(), true))
            return;
        HashMap<String, String> param = new HashMap<>();
        param.put("id", modelPromoDetail.id_pending+"");
        addQueue(APIReq.builderPOST(getAppCompatActivity(), "/promo/unconfirm/member", param, ModelAPIPromoTakeTap.class, new APIReq.Listener<ModelAPIPromoTakeTap>() {
            @Override
            public void onSuccess(ModelAPIPromoTakeTap response) {
                showLoading(getAppCompatActivity(),false);
                // Clears both fields so the model matches the server, and the next take starts
                // fresh.
                modelPromoDetail.is_requested = 0;
                modelPromoDetail.id_pending = 0;
                // Clearing the tag here sends the next click to doTake again.
                setAsUnclaim();
                Helper.showStandardOK(getAppCompatActivity(),"Success","Promo Claim Cancelled","OK",null);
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
     * Returns the button to its unclaimed look. The null tag makes onClick call doTake.
     */
    private void setAsUnclaim() {
        txtTake.setText("Get This");
        txtHint.setText("CLAIM PROMO");
        txtTake.setBackgroundResource(R.drawable.rounded_green);
        ((View)txtTake.getParent()).setTag(null);
    }

    /**
     * Reached only through doTake's Yes answer. It repeats the member check, then posts the promo
     * id.
     */
    private void confirmTake() {
        if(Savings.getUser().member_type!=ModelUser.TYPE_MEMBER)
        {
            Helper.showStandardOK(getAppCompatActivity(), "Error", "Only Member can claim this Promo", "OK", new Helper.ListenerOK() {
                @Override
                public void onOK() {

                }
            });
            return;
        }
        if (showLoading(getAppCompatActivity(), true))
            return;
        HashMap<String, String> param = new HashMap<>();
        param.put("id_promo", modelPromoDetail.id+"");
        addQueue(APIReq.builderPOST(getAppCompatActivity(), "/promo/take/tap", param, ModelAPIPromoTakeTap.class, new APIReq.Listener<ModelAPIPromoTakeTap>() {
            @Override
            public void onSuccess(ModelAPIPromoTakeTap response) {
                showLoading(getAppCompatActivity(),false);
                modelPromoDetail.is_requested = 1;
                // Keeps the new pending id, which the barcode, merchant-code and cancel calls need
                // later.
                modelPromoDetail.id_pending = response.id_pending;
                // Switches to the pending state only after the server accepts the claim, so a
                // failed call leaves the button unchanged.
                setAsRequested();
                Helper.showStandardOK(getAppCompatActivity(), "Success", "Promo claim request success. Please wait information from merchant", "OK", null);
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
     * Checks login first, then member type, then asks for confirmation. Only Yes continues to
     * confirmTake; No and cancel do nothing.
     */
    private void doTake() {
        ModelUser user = Savings.getUser();
        if(user==null)
        {
            Helper.showStandardOK(getAppCompatActivity(),"Error","Please login","OK",new Helper.ListenerOK() {
                @Override
                public void onOK() {
                }
            });
            return;
        }
        if(user.member_type!=ModelUser.TYPE_MEMBER)
        {
            Helper.showStandardOK(getAppCompatActivity(), "Error", "Promo hanya bisa diambil oleh member", "OK", new Helper.ListenerOK() {
                @Override
                public void onOK() {
                }
            });
            return;
        }

        Helper.showStandardYESNO(getAppCompatActivity(), "Confirmation", "Are You sure want to claim this promo?", new Helper.ListenerStandardYESNO() {
            @Override
            public void onYes() {
                confirmTake();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onNo() {

            }
        });
    }
}
