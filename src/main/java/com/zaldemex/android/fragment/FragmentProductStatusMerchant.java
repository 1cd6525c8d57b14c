/*
 * Lists the current merchant's products page by page and opens a status page for a tapped row.
 * getData posts the reference cursor and the user's id to the merchant products endpoint. The
 * reply replaces the rows when the cursor was empty and is appended otherwise, and the reply's
 * pagination cursor becomes the next one. The scroll listener calls getData again when scrolling
 * stops with the last row visible. Each listener path clears the loading indicator, which getData
 * also uses as its guard.
 */
package com.zaldemex.android.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zaldemex.android.APIReq;
import com.zaldemex.android.Controller;
import com.zaldemex.android.Helper;
import com.zaldemex.android.R;
import com.zaldemex.android.Savings;
import com.zaldemex.android.custom.AdapterRecyclerViewSimple;
import com.zaldemex.android.model.ModelAPIProductList;
import com.zaldemex.android.model.ModelProductList;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentProductStatusMerchant extends FragmentBase implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.container){
            // onBindViewHolder stored the row's model on the container, so the tapped product is
            // passed on as the data for the status page.
            ModelProductList modelProductList = (ModelProductList) Helper.getTagFromParent(v);
            Controller.showPage(getAppCompatActivity(), Controller.MODE_BACK, Controller.FRAGMENT_STATUS_PRODUCT_MERCHANT, modelProductList, null);
        }
    }

    @Override
    protected void inflated(View view) {
        list = (RecyclerView) view.findViewById(R.id.list);
        list.addOnScrollListener(onScrollListener);
        list.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getAppCompatActivity());
        list.setLayoutManager(llm);
        adapterRecyclerViewSimple = new AdapterRecyclerViewSimple<ModelProductList>(R.layout.item_products_participant, new ArrayList<ModelProductList>()) {
            @Override
            protected ViewHolder createViewHolder(View view) {
                ViewHolderProducts viewHolder = new ViewHolderProducts(view);
                // Every holder shares the fragment as its click listener, and onClick tells rows
                // apart by the stored tag, not by the holder.
                viewHolder.container.setOnClickListener(FragmentProductStatusMerchant.this);
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                final ViewHolderProducts viewHolder = (ViewHolderProducts) holder;
                ModelProductList modelProductList = getData(position);

                Helper.setTagToParent(viewHolder.container, modelProductList);
                // Type and credit share one line; for example, values A and 5 show as "A (5)".
                viewHolder.txtType.setText(modelProductList.product_type + " (" + modelProductList.product_credit + ")");
                viewHolder.txtName.setText(modelProductList.product_name);
                viewHolder.txtTerm.setText(modelProductList.product_term);
                viewHolder.txtParticipant.setText(Helper.longToNumber(modelProductList.participant) + " participant(s)");
            }
        };
        list.setAdapter(adapterRecyclerViewSimple);
        // A view built again on the same fragment starts from the first page.
        reference = "";
        getData();

    }

    RecyclerView list;
    String reference = "";
    private void getData()
    {
        // A true result from showLoading skips the request, so scroll events arriving while it
        // reports true do not queue another page.
        if (showLoading(getAppCompatActivity(), true)) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("reference", reference);
        // The id is turned into a string by concatenation because the params map holds only
        // strings.
        params.put("id_merchant", Savings.getUser().id + "");

        addQueue(APIReq.builder(getAppCompatActivity(), "/merchant/products", params, ModelAPIProductList.class, new APIReq.Listener<ModelAPIProductList>() {
            @Override
            public void onSuccess(ModelAPIProductList models) {
                // The cursor sent with this request picks the mode: an empty cursor means the
                // first page and replaces the rows, while any other cursor appends.
                if (reference.equals("")) {
                    adapterRecyclerViewSimple.updateSet(models.data);
                } else {
                    adapterRecyclerViewSimple.addSet(models.data);
                }
                // The server's cursor is kept for the next call. Once it is null, the scroll
                // listener stops asking for more.
                reference = models.pagination.reference;
                showLoading(getAppCompatActivity(), false);
            }

            @Override
            public void onSuccessText(String raw) {
                // Raw-text replies and failures only clear the indicator and leave the cursor
                // unchanged, so the next scroll to the end asks for the same page again.
                showLoading(getAppCompatActivity(), false);
            }

            @Override
            public void onFail(String message) {
                showLoading(getAppCompatActivity(), false);
            }
        }));
    }

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE)
            {
                LinearLayoutManager lm = (LinearLayoutManager) list.getLayoutManager();
                int itemCount =adapterRecyclerViewSimple.getItemCount();
                int lastVisibleItemPosition = lm.findLastVisibleItemPosition();
                Log.d("NP", (itemCount - 1) + ":" + lastVisibleItemPosition);
                // Example: with 20 rows the last index is 19, so a page loads only when row 19 is
                // the last visible one. An empty list gives -1 on both sides and also triggers a
                // load.
                if(reference != null && lastVisibleItemPosition == itemCount - 1)
                {
                    getData();
                }
            }
        }
    };

    AdapterRecyclerViewSimple<ModelProductList> adapterRecyclerViewSimple;
    /**
     * Looks up each row's views once per holder, so binding only sets text.
     */
    static class ViewHolderProducts extends AdapterRecyclerViewSimple.ViewHolder {
        public TextView txtType;
        public TextView txtName;
        public TextView txtTerm;
        public TextView txtParticipant;
        public View container;

        public ViewHolderProducts(View view) {
            super(view);
            txtType = (TextView) view.findViewById(R.id.txt_type);
            txtName = (TextView) view.findViewById(R.id.txt_name);
            txtTerm = (TextView) view.findViewById(R.id.txt_term);
            txtParticipant = (TextView) view.findViewById(R.id.txt_participant);
            container = view.findViewById(R.id.container);
        }
    }
    @Override
    protected int getLayout() {
        return R.layout.fragment_product_status_merchant;
    }

    @Override
    protected String getTitleToolbar() {
        return "Product Status";
    }
}
