/*
 * Shows a paged, pull-to-refresh list of the member's product claims for one of three statuses,
 * chosen by setMode: pending, success or reject. getData fetches one page using the reference
 * cursor. An empty cursor makes the reply replace the rows and a non-empty one makes it append.
 * The server's new cursor is kept for the next call, and a null cursor ends scroll paging. Tapping
 * a row in pending mode opens a dialog that offers merchant-code confirmation, a QR barcode or
 * cancellation, each of which posts the claim's id_pending. Every request is gated by showLoading,
 * which also stops the swipe spinner when the request ends.
 */
package com.zaldemex.android.fragment;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.WriterException;
import com.zaldemex.android.APIReq;
import com.zaldemex.android.Controller;
import com.zaldemex.android.Helper;
import com.zaldemex.android.R;
import com.zaldemex.android.custom.AdapterRecyclerViewSimple;
import com.zaldemex.android.model.ModelAPIBarcode;
import com.zaldemex.android.model.ModelAPIProductList;
import com.zaldemex.android.model.ModelAPIPromoDetail;
import com.zaldemex.android.model.ModelAPIPromoTakeTap;
import com.zaldemex.android.model.ModelAPIResponse;
import com.zaldemex.android.model.ModelProductList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragmentMemberStatusProductDetail extends FragmentBase implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    @Override
    protected int getLayout() {
        return R.layout.fragment_list;
    }

    RecyclerView list;
    SwipeRefreshLayout swipeRefreshLayout;
    AdapterRecyclerViewSimple<ModelProductList> adapterRecyclerViewSimple;
    /**
     * Picks the endpoint in getData. It must be set before inflated runs, because inflated fetches
     * the first page at once. Left at 0, no case matches and the pending endpoint is used.
     */
    int mode;
    public static final int MODE_PENDING = 1;
    public static final int MODE_SUCCESS = 2;
    public static final int MODE_REJECT = 3;
    /**
     * Paging cursor sent as the reference parameter. Empty asks for the first page and makes the
     * reply replace the list. A non-empty value makes the reply append. Null, when the server
     * returns it, stops the scroll listener from fetching more.
     */
    String reference = "";
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Loads the next page once scrolling settles with the last row on screen. With 10
            // rows, lastItemPosition is 9, so getData runs only when findLastVisibleItemPosition
            // also reports 9.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                LinearLayoutManager layoutManager = ((LinearLayoutManager) list.getLayoutManager());
                int lastItemPosition = adapterRecyclerViewSimple.getItemCount() -1 ;
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                Log.d("NP",lastItemPosition+":"+lastVisible);
                // A null cursor means the server reported no further page, so nothing is fetched.
                if(reference == null){return;}
                if(lastVisible == lastItemPosition){
                    getData();
                }

            }
        }
    };


    /**
     * Holds the four text views of item_products_complete and the clickable container row.
     */
    class ViewHolderProduct extends AdapterRecyclerViewSimple.ViewHolder {
        public TextView txtMerchant;
        public TextView txtType;
        public TextView txtName;
        public TextView txtTerm;
        public View container;

        public ViewHolderProduct(View itemView) {
            super(itemView);
            txtMerchant = itemView.findViewById(R.id.txt_merchant);
            txtType = itemView.findViewById(R.id.txt_type);
            txtName = itemView.findViewById(R.id.txt_name);
            txtTerm = itemView.findViewById(R.id.txt_term);
            container = itemView.findViewById(R.id.container);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    protected void inflated(View view) {
        // Wires the swipe layout, the list and its adapter, then fetches the first page; the
        // adapter has to exist before getData's success callback fills it.
        swipeRefreshLayout = view.findViewById(R.id.swipe);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Resetting the cursor makes the first reply replace rows rather than append, also when
        // the view is inflated again.
        reference = "";
        list = view.findViewById(R.id.list);
        list.addOnScrollListener(onScrollListener);
        list.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getAppCompatActivity());
        list.setLayoutManager(manager);

        adapterRecyclerViewSimple = new AdapterRecyclerViewSimple<ModelProductList>(R.layout.item_products_complete, new ArrayList<ModelProductList>()) {
            @Override
            protected ViewHolder createViewHolder(View view) {
                ViewHolderProduct holder = new ViewHolderProduct(view);
                // Every row shares this fragment as its click listener; onClick finds the row's
                // model through the tag set at bind time.
                holder.container.setOnClickListener(FragmentMemberStatusProductDetail.this);
                return holder;
            }

            @Override
            public void onBindViewHolder(ViewHolder viewHolder, int position) {
                ViewHolderProduct holder = (ViewHolderProduct) viewHolder;
                ModelProductList modelProductList = getData(position);

                // Stores the bound model on the container so onClick can read it back with
                // Helper.getTagFromParent.
                Helper.setTagToParent(holder.container,modelProductList);

                holder.txtMerchant.setText(modelProductList.merchant_name);
                // Type and credit share one line, so a type Voucher with credit 5 shows as Voucher
                // (5).
                holder.txtType.setText(modelProductList.product_type+" ("+modelProductList.product_credit+")");
                holder.txtName.setText(modelProductList.product_name);
                holder.txtTerm.setText(modelProductList.product_term);
            }
        };

        list.setAdapter(adapterRecyclerViewSimple);

        getData();
    }

    /**
     * Fetches /product/detail for the given id_promo and, on success, opens the promo detail page
     * in back mode with data.data; text-only or failed replies only end loading.
     */
    private void getURL(long idPromo) {
        if (showLoading(getAppCompatActivity(), true)) return;
        Map<String,String> parameters = new HashMap<>();
        parameters.put("id_promo",""+idPromo);
        StringRequest req = APIReq.builder(getAppCompatActivity(), "/product/detail",parameters,ModelAPIPromoDetail.class,new APIReq.Listener<ModelAPIPromoDetail>() {
            @Override
            public void onSuccess(ModelAPIPromoDetail data) {
                showLoading(getAppCompatActivity(),false);
                Controller.showPage(getAppCompatActivity(), Controller.MODE_BACK,Controller.FRAGMENT_PROMO_DETAIL,data.data,null);
            }

            @Override
            public void onSuccessText(String json) {
                showLoading(getAppCompatActivity(),false);
            }

            @Override
            public void onFail(String error) {
                showLoading(getAppCompatActivity(),false);
            }
        });
        addQueue(req);
    }

    /**
     * Offers three actions for a pending claim. Each button dismisses this dialog before starting
     * its own step, so only one dialog is open at a time.
     */
    private void opsiKonfirmasi(final ModelProductList modelProductList) {
        final View v = LayoutInflater.from(getAppCompatActivity()).inflate(R.layout.dialog_promodetail, null);
        final MaterialDialog materialDialog = new MaterialDialog.Builder(getAppCompatActivity()).customView(v, false).show();
        v.findViewById(R.id.btn_input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                materialDialog.dismiss();
                // The false argument to input keeps the Kirim action disabled while the field is
                // empty. The code is read in onPositive, not in the empty input callback.
                MaterialDialog inputDialog = new MaterialDialog.Builder(getAppCompatActivity())
                        .title("Merchant Code")
                        .content("Input Merchant Code")
                        .input("Merchant Code", "", false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {

                            }
                        }).positiveText("Kirim")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                String merchantCode = dialog.getInputEditText().getText().toString();
                                inputMerchantCode(modelProductList,merchantCode);
                            }
                        })
                        .positiveColorRes(R.color.colorPrimary)
                        .theme(Theme.LIGHT)
                        .show();
                EditText editText = inputDialog.getInputEditText();
                // Number input with the password variation gives a numeric keypad and masks the
                // digits. It is set after show() because the EditText is taken from the shown
                // dialog.
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            }
        });
        v.findViewById(R.id.btn_barcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                materialDialog.dismiss();
                getBarcode(modelProductList);
            }
        });
        v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                materialDialog.dismiss();
                cancelRequest(modelProductList);
            }
        });
    }

    /**
     * Posts the claim's id_pending as id to /product/unconfirm/member. On success, the local
     * id_pending becomes 0 and the list reloads only after the user taps OK. A failure just ends
     * loading and leaves the row as it was.
     */
    private void cancelRequest(final ModelProductList modelProductList) {
        if(showLoading(getAppCompatActivity(),true))return;
        Map<String,String> parameters = new HashMap<>();
        parameters.put("id",""+modelProductList.id_pending);
        StringRequest req = APIReq.builderPOST(getAppCompatActivity(), "/product/unconfirm/member",parameters, ModelAPIPromoTakeTap.class, new APIReq.Listener<ModelAPIPromoTakeTap>() {
            @Override
            public void onSuccess(ModelAPIPromoTakeTap data) {
                showLoading(getAppCompatActivity(),false);
                modelProductList.id_pending = 0;
                Helper.showStandardOK(getAppCompatActivity(), "Success", "Promo Claim Cancelled", "OK", new Helper.ListenerOK() {
                    @Override
                    public void onOK() {
                        onRefresh();
                    }
                });
            }

            @Override
            public void onSuccessText(String json) {
                showLoading(getAppCompatActivity(),false);
            }

            @Override
            public void onFail(String error) {
                showLoading(getAppCompatActivity(),false);

            }
        });
        addQueue(req);
    }

    /**
     * Posts id_pending to get a barcode string and shows it as a QR image. The dialog can't be
     * closed by back or an outside tap, only by its OK button.
     */
    private void getBarcode(final ModelProductList modelProductList) {
        if(showLoading(getAppCompatActivity(),true))return;
        Map<String,String> parameters = new HashMap<>();
        parameters.put("id_pending",""+modelProductList.id_pending);
        StringRequest req = APIReq.builderPOST(getAppCompatActivity(), "/barcode/generator/pending/product",parameters, ModelAPIBarcode.class, new APIReq.Listener<ModelAPIBarcode>() {
            @Override
            public void onSuccess(ModelAPIBarcode data) {
                showLoading(getAppCompatActivity(),false);
                View view = LayoutInflater.from(getAppCompatActivity()).inflate(R.layout.dialog_barcode,null);
                ImageView imageView = (ImageView) view.findViewById(  R.id.img_barcode);
                try {
                    imageView.setImageBitmap(Helper.generateQRBitmap( getAppCompatActivity(), data.barcode));
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                final MaterialDialog materialDialog = new MaterialDialog.Builder(getAppCompatActivity()).customView(view,false).cancelable(false) .canceledOnTouchOutside(false).show();
                view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        materialDialog.dismiss();
                                    }
                                });
            }

            @Override
            public void onSuccessText(String json) {
                showLoading(getAppCompatActivity(),false);
            }

            @Override
            public void onFail(String error) {
                showLoading(getAppCompatActivity(),false);
            }
        });
        addQueue(req);
    }

    /**
     * Posts the typed merchant code with id_pending to /product/confirm/member. On success, the
     * list reloads from the first page once the user taps OK; on failure, only loading ends.
     */
    private void inputMerchantCode(ModelProductList modelProductList,String merchantCode) {
        if(showLoading(getAppCompatActivity(),true))return;
        Map<String,String> parameters = new HashMap<>();
        parameters.put("code",merchantCode);
        parameters.put("id_pending",""+modelProductList.id_pending);
        StringRequest req = APIReq.builderPOST(getAppCompatActivity(), "/product/confirm/member",parameters, ModelAPIResponse.class, new APIReq.Listener<ModelAPIResponse>() {
            @Override
            public void onSuccess(ModelAPIResponse data) {
                showLoading(getAppCompatActivity(),false);
                Helper.showStandardOK(getAppCompatActivity(),"Success","Product claim request success.","OK",new Helper.ListenerOK() {
                    @Override
                    public void onOK() {
                        onRefresh();
                    }
                });
            }

            @Override
            public void onSuccessText(String json) {
                showLoading(getAppCompatActivity(),false);
            }

            @Override
            public void onFail(String error) {
                showLoading(getAppCompatActivity(),false);

            }
        });
        addQueue(req);
    }


    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.container){
            // Only pending claims open the action dialog; in success or reject mode, a row tap
            // does nothing.
            if(mode  ==  MODE_PENDING){
                ModelProductList entity =  (ModelProductList) Helper.getTagFromParent(view);
                opsiKonfirmasi(entity);
            }
        }
    }

    @Override
    public void onRefresh() {
        // A page still loading would take the cleared cursor for a first page.
        if (isLoading) return;
        // Clearing the cursor makes the next reply replace the current rows through updateSet.
        reference = "";
        getData();
    }

    @Override
    protected boolean showLoading(Activity activity, boolean status) {
        // Only the false case touches the swipe spinner, so the end of any request here (page,
        // cancel, barcode or confirm) also stops a pull-to-refresh indicator. The true case leaves
        // the spinner unchanged.
        if (!status) {
            swipeRefreshLayout.setRefreshing(status);
        }
        // The returned boolean decides whether callers go on: every request method here returns at
        // once when it is true.
        return super.showLoading(activity, status);
    }

    protected void getData() {
        if (showLoading(getAppCompatActivity(), true)) return;
        Map<String, String> parameters = new HashMap<>();
        // Sends the current cursor; empty means first page.
        parameters.put("reference", reference);

        String url = "/member/myproduct/pending";
        switch (mode){
            case MODE_PENDING:url = "/member/myproduct/pending";break;
            case MODE_SUCCESS:url = "/member/myproduct/success";break;
            case MODE_REJECT:url = "/member/myproduct/reject";break;
        }

        StringRequest req = APIReq.builder(getAppCompatActivity(), url, parameters, ModelAPIProductList.class, new APIReq.Listener<ModelAPIProductList>() {
            @Override
            public void onSuccess(ModelAPIProductList data) {
                // The cursor still holds the value sent with this request, so an empty one marks a
                // first page. After onRefresh the rows are replaced, while a later page requested
                // with cursor abc is appended.
                if(reference.equals("")){
                    adapterRecyclerViewSimple.updateSet(data.data);
                }else{
                    adapterRecyclerViewSimple.addSet(data.data);
                }
                // Stored after the rows are placed, since the check above has to see the cursor
                // this page was requested with.
                reference = data.pagination.reference;
                showLoading(getAppCompatActivity(), false);
            }

            @Override
            public void onSuccessText(String json) {
                // Only loading ends here; the rows and the cursor stay unchanged.
                showLoading(getAppCompatActivity(), false);
            }

            @Override
            public void onFail(String error) {
                showLoading(getAppCompatActivity(), false);

            }
        });
        addQueue(req);
    }



}
