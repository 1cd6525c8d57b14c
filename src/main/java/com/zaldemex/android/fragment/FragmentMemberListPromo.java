/*
 * Lists the members who took one promotion for a single status tab (pending, success or fail) and
 * lets the merchant approve or reject pending requests. setType must be called before the view is
 * inflated, since inflated creates the adapter and immediately calls getData, which reads type and
 * id_promo; without it both stay 0. A tap on a pending row leads through an approve/reject dialog.
 * Approval requires a numeric merchant code and ends by notifying the owning
 * FragmentHistoryMerchantDetail's pager adapter. Rejection posts only the entry id and then
 * reloads this list.
 */
package com.zaldemex.android.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.zaldemex.android.APIReq;
import com.zaldemex.android.Helper;
import com.zaldemex.android.R;
import com.zaldemex.android.custom.AdapterRecyclerViewSimple;
import com.zaldemex.android.model.ModelAPIResponse;
import com.zaldemex.android.model.ModelAPIUserTakePromo;
import com.zaldemex.android.model.ModelUser;
import com.zaldemex.android.model.ModelUserTakePromo;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentMemberListPromo extends FragmentBase implements View.OnClickListener {
    RecyclerView recyclerView;
    /**
     * 0 = pending
     * 1 = success
     * 2 = fail
     */
    int type;
    /**
     * Passed as the id_promo parameter of every list request.
     */
    int id_promo;
    /**
     * Owner whose pagerAdapter is notified once an approval succeeds; it must be set before any
     * approval can finish.
     */
    FragmentHistoryMerchantDetail fragmentHistoryMerchantDetail;

    /**
     * Only records the values; the request happens later in getData, after inflated.
     */
    public void setType(FragmentHistoryMerchantDetail fragmentHistoryMerchantDetail, int type, int id_promo) {
        this.type = type;
        this.id_promo = id_promo;
        this.fragmentHistoryMerchantDetail = fragmentHistoryMerchantDetail;
    }

    /**
     * Queues a POST approving one entry, carrying the typed merchant code. If showLoading(...,
     * true) returns true, nothing is queued. For example, entry 15 with code "9876" is sent as
     * id="15" and merchant_id="9876". Each callback branch ends the loading state, but only
     * onSuccess shows a dialog.
     */
    private void confirmPromo(int id, String merchant_id) {
        if (showLoading(getAppCompatActivity(), true)) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("id",id+"");
        map.put("merchant_id",merchant_id);
        addQueue(APIReq.builderPOST(getAppCompatActivity(), "/promo/confirm/merchant", map, ModelAPIResponse.class, new APIReq.Listener<ModelAPIResponse>() {
            @Override
            public void onSuccess(ModelAPIResponse response) {
                showLoading(getAppCompatActivity(), false);
                Helper.showStandardOK(getAppCompatActivity(), "Status", "Promotion Approved", "OK", new Helper.ListenerOK() {
                    @Override
                    public void onOK() {
                        // The refresh is left to the parent's pager adapter instead of calling
                        // getData here.
                        fragmentHistoryMerchantDetail.pagerAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onSuccessText(String response) {
                showLoading(getAppCompatActivity(), false);
            }

            @Override
            public void onFail(String message) {
                showLoading(getAppCompatActivity(), false);

            }
        }));
    }

    /**
     * Same guard and request shape as confirmPromo, but only the entry id is posted.
     */
    private void rejectPromo(int id) {
        if (showLoading(getAppCompatActivity(), true)) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("id",id+"");
        addQueue(APIReq.builderPOST(getAppCompatActivity(), "/promo/unconfirm/merchant", map, ModelAPIResponse.class, new APIReq.Listener<ModelAPIResponse>() {
            @Override
            public void onSuccess(ModelAPIResponse response) {
                showLoading(getAppCompatActivity(), false);
                Helper.showStandardOK(getAppCompatActivity(), "Status", "Promo tidak disetujui", "OK", new Helper.ListenerOK() {
                    @Override
                    public void onOK() {
                        // After a rejection this tab refetches its own list rather than asking the
                        // parent.
                        getData();
                    }
                });
            }

            @Override
            public void onSuccessText(String response) {
                showLoading(getAppCompatActivity(), false);
            }

            @Override
            public void onFail(String message) {
                showLoading(getAppCompatActivity(), false);

            }
        }));
    }

    /**
     * Maps type to an endpoint: 0 pending, 1 success, 2 fail. For any other value url stays empty
     * and is still passed to APIReq.builder. id_promo is sent as a decimal string, so 3 becomes
     * "3".
     */
    protected void getData() {
        if (showLoading(getAppCompatActivity(), true)) return;
        String url = "";
        switch (type) {
            case 0: url="/promo/member/pending";
                break;
            case 1: url="/promo/member/success";
                break;
            case 2: url="/promo/member/fail";
                break;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("id_promo",id_promo+"");
        addQueue(APIReq.builder(getAppCompatActivity(), url, map, ModelAPIUserTakePromo.class, new APIReq.Listener<ModelAPIUserTakePromo>() {
            @Override
            public void onSuccess(ModelAPIUserTakePromo response) {
                // Replaces the rows with response.data; the other callbacks keep whatever was
                // shown before.
                adapterRecyclerViewSimple.updateSet(response.data);
                showLoading(getAppCompatActivity(), false);
            }

            @Override
            public void onSuccessText(String response) {
                showLoading(getAppCompatActivity(), false);
            }

            @Override
            public void onFail(String message) {
                showLoading(getAppCompatActivity(), false);

            }
        }));
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_history_merchant_detail;
    }

    /**
     * Assigned in inflated; getData's success callback uses it, so fetching before inflation is
     * not possible.
     */
    AdapterRecyclerViewSimple<ModelUserTakePromo> adapterRecyclerViewSimple;

    @Override
    protected void inflated(View inflated) {
        recyclerView = (RecyclerView) inflated.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager lm = new LinearLayoutManager(getAppCompatActivity());
        recyclerView.setLayoutManager(lm);
        // Begins with an empty list, so no rows appear until getData succeeds.
        adapterRecyclerViewSimple = new AdapterRecyclerViewSimple<ModelUserTakePromo>(R.layout.item_history_merchant_detail, new ArrayList<ModelUserTakePromo>()) {
            @Override
            protected ViewHolder createViewHolder(View v) {
                ViewHolderMember viewHolderMember = new ViewHolderMember(v);
                // Every row's container shares this fragment as its listener, and the row's data
                // is found from the tag set in onBindViewHolder.
                viewHolderMember.container.setOnClickListener(FragmentMemberListPromo.this);
                return viewHolderMember;
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                ViewHolderMember viewHolderMember = (ViewHolderMember) holder;
                ModelUserTakePromo model = getData(position);
                // Attaches the model so onClick can retrieve it through Helper.getTagFromParent; a
                // recycled row gets the tag of its new position.
                Helper.setTagToParent(viewHolderMember.container, model);
                // The + "" conversion shows a null field as "null" instead of throwing.
                viewHolderMember.txtUsername.setText(model.username + "");
                viewHolderMember.txtName.setText(model.name + "");
                viewHolderMember.txtTime.setText(model.time_update + "");
            }
        };
        recyclerView.setAdapter(adapterRecyclerViewSimple);

        getData();

    }

    /**
     * The entered text reaches confirmPromo only through onYes; onCancel and onNo drop it. Input
     * is limited to digits and masked like a password.
     */
    private void askMerchantCode(final int id) {
        Helper.showStandardInput(getAppCompatActivity(), "Authorization", "Input your Merchant Code as authorization code", "Merchant Code", "Confirm", "Cancel", new Helper.ListenerStandardInput() {
            @Override
            public void onYes(String text) {
                confirmPromo(id,text);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onNo() {

            }
        }).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    @Override
    public void onClick(View view) {
        // Clicks are handled only on the pending tab (type 0); the other tabs ignore them.
        if (view.getId() == R.id.container && type==0) {
            final ModelUserTakePromo modelUserTakePromo = (ModelUserTakePromo) Helper.getTagFromParent(view);
            // The second button reads Reject, so onNo starts the reject path through a further
            // confirmation.
            Helper.showStandardYESNO(getAppCompatActivity(), "Confirmation", "Are you sure to approve this request?", "Approve", "Reject", new Helper.ListenerStandardYESNO() {
                @Override
                public void onYes() {
                    askMerchantCode(modelUserTakePromo.id);

                }

                @Override
                public void onNo() {
                    // Rejecting needs this extra yes; answering No or cancelling leaves the entry
                    // untouched.
                    Helper.showStandardYESNO(getAppCompatActivity(), "Confirmation", "Are you sure to deny this request?", "Yes", "No", new Helper.ListenerStandardYESNO() {
                        @Override
                        public void onYes() {
                            rejectPromo(modelUserTakePromo.id);
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onNo() {

                        }
                    });
                }

                @Override
                public void onCancel() {

                }
            });
        }

    }

    /**
     * Caches the container and three text views for one row, found once when the holder is built.
     */
    class ViewHolderMember extends AdapterRecyclerViewSimple.ViewHolder {
        public View container;
        public TextView txtUsername;
        public TextView txtName;
        public TextView txtTime;

        public ViewHolderMember(View v) {
            super(v);
            this.container = v.findViewById(R.id.container);
            this.txtUsername = (TextView) v.findViewById(R.id.txt_username);
            this.txtName = (TextView) v.findViewById(R.id.txt_name);
            this.txtTime = (TextView) v.findViewById(R.id.txt_time);
        }
    }


    private ArrayList<ModelUser> test() {
        ArrayList<ModelUser> ar = new ArrayList<>();
        for (int i = 0; i < 100; i++) ar.add(new ModelUser());
        return ar;
    }
}
