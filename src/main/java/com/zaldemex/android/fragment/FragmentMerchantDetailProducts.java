/*
 * Lists one merchant's products in pages and lets a signed-in member claim a product, then
 * confirm, show or withdraw that claim. setMerchantDetail must run before the view is inflated,
 * because inflated shows the merchant name and getData sends the merchant id. getData fetches
 * pages keyed by the server's reference token. It replaces the list for the first page and appends
 * later pages when the scroll listener sees the last row. A row tap goes through onClick: a
 * product with id_pending 0 goes to confirmTake, which stores the pending id the server returns,
 * and any other value opens opsiKonfirmasi, whose buttons lead to inputMerchantCode, getBarcode or
 * cancelRequest, each keyed by id_pending.
 */
package com.zaldemex.android.fragment;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.zxing.WriterException;
import com.zaldemex.android.APIReq;
import com.zaldemex.android.Helper;
import com.zaldemex.android.R;
import com.zaldemex.android.Savings;
import com.zaldemex.android.custom.AdapterRecyclerViewSimple;
import com.zaldemex.android.model.ModelAPIBarcode;
import com.zaldemex.android.model.ModelAPIProductList;
import com.zaldemex.android.model.ModelAPIPromoTakeTap;
import com.zaldemex.android.model.ModelAPIResponse;
import com.zaldemex.android.model.ModelMerchantDetail;
import com.zaldemex.android.model.ModelProductList;
import com.zaldemex.android.model.ModelUser;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentMerchantDetailProducts extends FragmentBase implements View.OnClickListener{
    /**
     * Set by setMerchantDetail; inflated and getData read it with no null check, so it must be set
     * before the view is created.
     */
    ModelMerchantDetail modelMerchantDetail;
    RecyclerView list;
    /**
     * Created again on every inflated call; the request callbacks call updateSet, addSet and
     * notifyDataSetChanged on whichever instance is current when they run.
     */
    AdapterRecyclerViewSimple<ModelProductList> adapterRecyclerViewSimple;
    /**
     * Paging token sent with each page request. Empty asks for the first page, each success
     * replaces it with the server's next value, and a null value stops the scroll listener from
     * loading more.
     */
    String reference = "";

    public void setMerchantDetail(ModelMerchantDetail modelMerchantDetail) {
        this.modelMerchantDetail = modelMerchantDetail;
    }


    /**
     * Sends the claim for one product. Only a member gets past the first check;
     * anyone else sees an error and nothing is sent. Savings.getUser() is non-null here because
     * onClick checks it on the only path that leads here.
     */
    private void confirmTake(final ModelProductList modelProductList) {
        if(Savings.getUser().member_type != ModelUser.TYPE_MEMBER){
            Helper.showStandardOK(getAppCompatActivity(), "Error", "Only Member can claim this Product", "OK", new Helper.ListenerOK() {
                @Override
                public void onOK() {

                }
            });
            return;
        }

        // A true result from showLoading ends the method before anything is queued; every request
        // method in this class opens with the same guard.
        if(showLoading(getAppCompatActivity(),true)) return;
        HashMap<String,String> params = new HashMap<>();
        // Sends the product id, not a pending id, because the pending id only exists once this
        // call succeeds.
        params.put("id_product",""+modelProductList.id);
        addQueue(APIReq.builderPOST(getAppCompatActivity(),
                "/product/take/tap",
                params,
                ModelAPIPromoTakeTap.class,
                new APIReq.Listener<ModelAPIPromoTakeTap>() {
                    @Override
                    public void onSuccess(ModelAPIPromoTakeTap response) {
                        showLoading(getAppCompatActivity(),false);
                        // Storing the returned pending id changes what the next tap on this row
                        // does: it opens the options dialog instead of the claim prompt.
                        // notifyDataSetChanged then rebinds the rows.
                        modelProductList.id_pending = response.id_pending;
                        adapterRecyclerViewSimple.notifyDataSetChanged();
                        Helper.showStandardOK(getAppCompatActivity(), "Success", "Product claim request success. Please wait information from merchant", "OK", null);
                    }

                    // A plain-text reply or a failure only hides the loading state; id_pending
                    // stays 0 and no message is shown.
                    @Override
                    public void onSuccessText(String response) {
                        showLoading(getAppCompatActivity(),false);
                    }

                    @Override
                    public void onFail(String message) {
                        showLoading(getAppCompatActivity(),false);
                    }
                }
        ));
    }

    /**
     * Every row's container shares this listener, and the tapped item comes back from the tag set
     * in onBindViewHolder. With no user, a login error is shown. A merchant returns
     * here without any dialog.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.container){
            if(Savings.getUser() == null){
                Helper.showStandardOK(getAppCompatActivity(), "Error", "Please login", "OK", new Helper.ListenerOK() {
                    @Override
                    public void onOK() {

                    }
                });
                return;
            }

            if(Savings.getUser().member_type == ModelUser.TYPE_MERCHANT){
                return;
            }

            final ModelProductList modelProductList = (ModelProductList) Helper.getTagFromParent(v);
            // An id_pending of 0 means no claim is open for this product, so the user is asked to
            // start one. Any other value means a claim is waiting, so the options for that claim
            // open instead.
            if(modelProductList.id_pending == 0){
                Helper.showStandardYESNO(getAppCompatActivity(), "Confirmation", "Are You sure want to claim this product?", new Helper.ListenerStandardYESNO() {
                    @Override
                    public void onYes() {
                        // Only Yes sends the claim; Cancel and No leave the product untouched.
                        confirmTake(modelProductList);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onNo() {

                    }
                });
            }else {
                opsiKonfirmasi(modelProductList);
            }
        }
    }

    /**
     * Shows a custom dialog with three choices for a pending claim. Each button dismisses this
     * dialog before starting its own step, so only one dialog stays on screen.
     */
    private void opsiKonfirmasi(final ModelProductList modelProductList) {
        View viewDialogPromo = LayoutInflater.from(getAppCompatActivity()).inflate(R.layout.dialog_promodetail,null);
        final MaterialDialog dialog = new MaterialDialog.Builder(getAppCompatActivity())
                .customView(viewDialogPromo,false).show();
        viewDialogPromo.findViewById(R.id.btn_input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // The code dialog is built only after the options dialog closes. Its InputCallback
                // does nothing; the code is read from the edit text when the positive button is
                // pressed.
                MaterialDialog dialogKirim = new MaterialDialog.Builder(getAppCompatActivity())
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
                                // The typed text is sent as-is together with the pending id; no
                                // format check happens here.
                                inputMerchantCode(modelProductList, merchantCode);
                            }
                        })
                        .positiveColorRes(R.color.colorPrimary)
                        .theme(Theme.LIGHT)
                        .show();
                // Switches the field to a digit keypad with masked entry, like a numeric password.
                dialogKirim.getInputEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            }
        });


        viewDialogPromo.findViewById(R.id.btn_barcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getBarcode(modelProductList);
            }
        });

        viewDialogPromo.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Dismissing only closes the dialog; the server call in cancelRequest is what
                // withdraws the claim.
                cancelRequest(modelProductList);


            }
        });

    }

    /**
     * Withdraws the pending claim by sending id_pending under the key id.
     */
    private void cancelRequest(ModelProductList modelProductList) {
        if(showLoading(getAppCompatActivity(),true)) return;
        HashMap<String,String> params = new HashMap<>();
        params.put("id",""+modelProductList.id_pending);
        addQueue(APIReq.builderPOST(getAppCompatActivity(),
                "/product/unconfirm/member",
                params,
                ModelAPIPromoTakeTap.class,
                new APIReq.Listener<ModelAPIPromoTakeTap>() {
                    @Override
                    public void onSuccess(ModelAPIPromoTakeTap response) {
                        showLoading(getAppCompatActivity(),false);
                        // Resetting to 0 returns the row to its unclaimed state, so the next tap
                        // offers a new claim.
                        modelProductList.id_pending = 0;
                        adapterRecyclerViewSimple.notifyDataSetChanged();
                        Helper.showStandardOK(getAppCompatActivity(), "Success", "Promo Claim Cancelled", "OK", null);
                    }

                    @Override
                    public void onSuccessText(String response) {
                        showLoading(getAppCompatActivity(),false);
                    }

                    @Override
                    public void onFail(String message) {
                        showLoading(getAppCompatActivity(),false);
                    }
                }
        ));


    }

    /**
     * Asks the server for a code tied to the pending claim and shows it as a QR image in a dialog.
     */
    private void getBarcode(ModelProductList modelProductList) {
        if(showLoading(getAppCompatActivity(),true)) return;
        HashMap<String,String> params = new HashMap<>();
        params.put("id_pending",""+modelProductList.id_pending);
        addQueue(APIReq.builderPOST(getAppCompatActivity(),
                "/barcode/generator/pending/product",
                params,
                ModelAPIBarcode.class,
                new APIReq.Listener<ModelAPIBarcode>() {
                    @Override
                    public void onSuccess(ModelAPIBarcode response) {
                        showLoading(getAppCompatActivity(),false);
                        View view = LayoutInflater.from(getAppCompatActivity()).inflate(R.layout.dialog_barcode,null);
                        ImageView imageBarcode = (ImageView) view.findViewById(R.id.img_barcode);
                        try{
                            // If QR generation throws WriterException, the stack trace is printed
                            // and the dialog still opens with the image left unset.
                            imageBarcode.setImageBitmap(Helper.generateQRBitmap(getAppCompatActivity(), response.barcode));
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                        final MaterialDialog materialDialog = new MaterialDialog.Builder(getAppCompatActivity())
                                .customView(view,false)
                                .cancelable(false).canceledOnTouchOutside(false).show();
                        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                materialDialog.dismiss();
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
                }
        ));
    }

    /**
     * Confirms the pending claim by sending the typed code and id_pending together.
     */
    private void inputMerchantCode(ModelProductList modelProductList, String code) {
        if(showLoading(getAppCompatActivity(),true)) return;
        HashMap<String,String> params = new HashMap<>();
        params.put("code",code);
        params.put("id_pending",""+modelProductList.id_pending);
        addQueue(APIReq.builderPOST(getAppCompatActivity(),
                "/product/confirm/member",
                params,
                ModelAPIResponse.class,
                new APIReq.Listener<ModelAPIResponse>() {
                    @Override
                    public void onSuccess(ModelAPIResponse response) {
                        showLoading(getAppCompatActivity(),false);
                        Helper.showStandardOK(getAppCompatActivity(), "Success", "Product claim request success.", "OK", new Helper.ListenerOK() {
                            @Override
                            public void onOK() {
                                // After the user taps OK, the hosting activity closes instead of
                                // refreshing the list; id_pending is not changed locally.
                                getAppCompatActivity().finish();
                            }
                        });
                    }

                    @Override
                    public void onSuccessText(String response) {
                        showLoading(getAppCompatActivity(),false);
                    }

                    // On failure only the loading state is cleared; no message appears, and the
                    // user can try again through the options dialog.
                    @Override
                    public void onFail(String message) {
                        showLoading(getAppCompatActivity(),false);
                    }
                }
        ));
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_merchant_detail_products;
    }

    /**
     * Loads the next page when scrolling stops with the last row visible. For example, 20 rows
     * give lastItemPosition 19, so the load fires once findLastVisibleItemPosition returns 19.
     * With no rows both values are -1, which also matches.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE){
                LinearLayoutManager layoutManager = (LinearLayoutManager) list.getLayoutManager();
                int lastItemPosition = adapterRecyclerViewSimple.getItemCount() - 1;
                int position = layoutManager.findLastVisibleItemPosition();
                Log.d("NP", lastItemPosition + ":" + position);
                // The null check stops paging once a response has set reference to null; the
                // position match alone would keep firing at the end of the list.
                if(reference != null && position == lastItemPosition){
                    getData();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

    };

    /**
     * Builds the list each time the view is created: a vertical LinearLayoutManager, the paging
     * scroll listener, and a new adapter that starts empty before the first load.
     */
    @Override
    protected void inflated(View view) {
        ((TextView)view.findViewById(R.id.txt_merchant)).setText(modelMerchantDetail.name);
        list = (RecyclerView) view.findViewById(R.id.list);
        list.addOnScrollListener(onScrollListener);
        list.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getAppCompatActivity());
        list.setLayoutManager(linearLayoutManager);
        adapterRecyclerViewSimple = new AdapterRecyclerViewSimple<ModelProductList>(R.layout.item_products,new ArrayList<ModelProductList>()) {
            @Override
            protected ViewHolder createViewHolder(View view) {
                ViewHolderProducts viewholder = new ViewHolderProducts(view);
                // Set once per holder rather than on every bind; the product is looked up from the
                // tag at click time, so recycled holders stay correct.
                viewholder.container.setOnClickListener(FragmentMerchantDetailProducts.this);
                return viewholder;
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                ViewHolderProducts viewHolder = (ViewHolderProducts) holder;
                ModelProductList modelProductList = getData(position);
                // Stores the current product on the container at every bind, which is how onClick
                // finds the right product for a recycled row.
                Helper.setTagToParent(viewHolder.container,modelProductList);

                // Joins type and credit; for example, product_type Voucher and product_credit 50
                // show as "Voucher (50)".
                viewHolder.txtType.setText(modelProductList.product_type+" ("+modelProductList.product_credit+")");
                viewHolder.txtName.setText(modelProductList.product_name);
                viewHolder.txtTerm.setText(modelProductList.product_term);
                viewHolder.txtCredit.setText(modelProductList.product_credit);
                // For example, remaining 3 shows as "AVAILABLE : 3".
                viewHolder.txtAvailable.setText("AVAILABLE : "+modelProductList.remaining);
            }
        };
        list.setAdapter(adapterRecyclerViewSimple);
        // Reset, also for a view built again on the same fragment, so this first load replaces
        // the list instead of appending to it.
        reference = "";
        getData();
    }

    /**
     * Looks up each row view once per holder, so onBindViewHolder only sets text.
     */
    static class ViewHolderProducts extends AdapterRecyclerViewSimple.ViewHolder{
        public TextView txtType, txtName, txtTerm, txtCredit, txtAvailable;
        public View container;

        public ViewHolderProducts(View itemView) {
            super(itemView);
            txtType = (TextView) itemView.findViewById(R.id.txt_type);
            txtName = (TextView) itemView.findViewById(R.id.txt_name);
            txtTerm = (TextView) itemView.findViewById(R.id.txt_term);
            txtCredit = (TextView) itemView.findViewById(R.id.txt_credit);
            txtAvailable = (TextView) itemView.findViewById(R.id.txt_available);
            container = itemView.findViewById(R.id.container);
        }
    }


    /**
     * Requests one page of this merchant's products, sending the current reference token and the
     * merchant id.
     */
    private void getData() {
        if(showLoading(getAppCompatActivity(),true)) return;
        HashMap<String,String> params = new HashMap<>();
        params.put("reference",reference);
        params.put("id_merchant",""+modelMerchantDetail.id);

        addQueue(APIReq.builder(getAppCompatActivity(),
                "/merchant/products",
                params,
                ModelAPIProductList.class,
                new APIReq.Listener<ModelAPIProductList>() {
                    @Override
                    public void onSuccess(ModelAPIProductList response) {
                        // An empty reference means this response is the first page, so the list is
                        // replaced; any other value appends. The check reads reference before it
                        // is overwritten below.
                        if(reference.equals("")){
                            adapterRecyclerViewSimple.updateSet(response.data);
                        }else {
                            adapterRecyclerViewSimple.addSet(response.data);
                        }
                        // The next request sends this value. For example, after the first page is
                        // loaded with "", the returned token is stored, and the next scroll to the
                        // end sends it and appends the result.
                        reference = response.pagination.reference;
                        showLoading(getAppCompatActivity(),false);
                    }

                    @Override
                    public void onSuccessText(String response) {
                        showLoading(getAppCompatActivity(),false);
                    }

                    // reference keeps its old value on failure, so the next scroll to the end asks
                    // for the same page again.
                    @Override
                    public void onFail(String message) {
                        showLoading(getAppCompatActivity(),false);
                    }
                }
        ));

    }
}
