/*
 * Shows the member's transaction history as a paged list with pull-to-refresh, an optional date
 * filter and a points total, and opens a transaction's detail page when a row is tapped. The
 * reference field is the paging cursor that getData, the scroll listener and onRefresh share. An
 * empty reference asks for the first page and replaces the list, the response's
 * pagination.reference becomes the next cursor, and a null cursor stops further page loads from
 * scrolling. Each request first calls showLoading(true) and returns if it reports true, and every
 * callback path calls showLoading(false).
 */
package com.zaldemex.android.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldemex.android.APIReq;
import com.zaldemex.android.Controller;
import com.zaldemex.android.Helper;
import com.zaldemex.android.R;
import com.zaldemex.android.custom.AdapterRecyclerViewSimple;
import com.zaldemex.android.model.ModelAPITransaction;
import com.zaldemex.android.model.ModelAPITransactionDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class FragmentHistoryMember extends FragmentBase implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {
    String reference = "";
    SwipeRefreshLayout swipeRefreshLayout;
    AdapterRecyclerViewSimple<ModelAPITransaction.Data> adapterRecyclerViewSimple;
    RecyclerView list;

    EditText inputDate;
    TextView txtSum;

    /**
     * Only the false case touches the swipe spinner. Ending a request stops the pull-to-refresh
     * indicator, and starting one leaves it as it is.
     */
    @Override
    protected boolean showLoading(Activity activity, boolean showLoading) {
        if (!showLoading)
            swipeRefreshLayout.setRefreshing(showLoading);

        return super.showLoading(activity, showLoading);
    }

    /**
     * Loads the next page when scrolling stops with the last adapter item visible. With 20 items,
     * lastItemPosition is 19, so a settled scroll showing position 19 triggers getData if a cursor
     * remains.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                LinearLayoutManager ll = (LinearLayoutManager) list.getLayoutManager();

                int lastItemPosition = adapterRecyclerViewSimple.getItemCount() - 1;
                int last = ll.findLastVisibleItemPosition();
                Log.d("NP", lastItemPosition + ":" + last);

                // A null reference means the server returned no further page, so scrolling to the
                // bottom does nothing more.
                if (reference != null && last == lastItemPosition) //when scrolled to the bottom and more pages remain
                {
                    getData();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

    };

    @Override
    protected void inflated(View view) {
        inputDate = (EditText) view.findViewById(R.id.trx_date);
        inputDate.setOnClickListener(this);
        txtSum = (TextView) view.findViewById(R.id.txt_sum);


        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Clears the cursor so the first response replaces the adapter contents instead of
        // appending to them.
        reference = "";

        list = (RecyclerView) view.findViewById(R.id.list);
        list.addOnScrollListener(onScrollListener);

        list.setHasFixedSize(true);

        LinearLayoutManager ll = new LinearLayoutManager(getAppCompatActivity());
        list.setLayoutManager(ll);

        // Every row's container click goes to this fragment's onClick. The row's Data is stored on
        // the view with Helper.setTagToParent so that onClick can read it back with
        // getTagFromParent.
        adapterRecyclerViewSimple = new AdapterRecyclerViewSimple<ModelAPITransaction.Data>(R.layout.item_transaction, new ArrayList<ModelAPITransaction.Data>()) {
            @Override
            protected ViewHolder createViewHolder(View v) {
                ViewHolderHistory vh = new ViewHolderHistory(v);
                vh.container.setOnClickListener(FragmentHistoryMember.this);
                return vh;
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                ViewHolderHistory vh = (ViewHolderHistory) holder;

                ModelAPITransaction.Data data = getData(position);

                Helper.setTagToParent(vh.container, data);


                vh.txtType.setText(data.type);
                vh.txtName.setText(data.product_name);
                vh.txtDateTime.setText(data.transaction_date);
                vh.txtMemberCredit.setText(data.member_credit + " point(s)");

            }
        };

        list.setAdapter(adapterRecyclerViewSimple);

        // Loads the first page as soon as the views exist.
        getData();
    }


    /**
     * Sends the current cursor and, if set, the date filter. The response is then either a fresh
     * page or the next page, depending on whether reference was empty when it arrives.
     */
    protected void getData() {
        if (showLoading(getAppCompatActivity(), true))
            return;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("reference", reference);
        // The filter is sent only after a date was picked, so an empty field asks for the
        // unfiltered history.
        if (inputDate.getText().length() > 0)
            params.put("trx_date", inputDate.getText().toString());

        addQueue(APIReq.builder(getAppCompatActivity(), "/transaction/member", params, ModelAPITransaction.class, new APIReq.Listener<ModelAPITransaction>() {
            @Override
            public void onSuccess(ModelAPITransaction response) {
                // An empty cursor marks a first page (initial load or refresh), so the list is
                // replaced. Any other cursor appends the page.
                if (reference.equals("")) {
                    adapterRecyclerViewSimple.updateSet(response.data);
                } else {
                    adapterRecyclerViewSimple.addSet(response.data);
                }
                // Stores the server's next cursor; a null value disables further scroll paging.
                reference = response.pagination.reference;
                txtSum.setText(response.sum + " point(s)");

                showLoading(getAppCompatActivity(), false);


            }

            // Non-JSON and failed responses only clear the loading state, so the list and cursor
            // stay unchanged and the next request is not blocked.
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
     * Fetches one transaction by id and, on success, opens the detail page with the returned data.
     * It is skipped while another request is loading.
     */
    private void getDetail(int id) {
        if (showLoading(getAppCompatActivity(), true))
            return;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", id + "");

        addQueue(APIReq.builder(getAppCompatActivity(), "/transaction/member/detail", params, ModelAPITransactionDetail.class, new APIReq.Listener<ModelAPITransactionDetail>() {
            @Override
            public void onSuccess(ModelAPITransactionDetail response) {

                showLoading(getAppCompatActivity(), false);
                // MODE_BACK and the page key are passed through to Controller; response.data
                // becomes the new page's extras.
                Controller.showPage(getAppCompatActivity(), Controller.MODE_BACK, Controller.FRAGMENT_HISTORY_MEMBER_DETAIL2, response.data, null);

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
    public void onClick(View v) {

        // Dispatches on view id: a row container opens its detail, and the date field opens the
        // picker.
        switch (v.getId()) {
            case R.id.container:
                ModelAPITransaction.Data data = (ModelAPITransaction.Data) Helper.getTagFromParent(v);
                getDetail(data.id);
                break;
            case R.id.trx_date:
                final Calendar c = Calendar.getInstance();

                // The picker starts on today's date. Calendar.MONTH is zero-based, which matches
                // what DatePickerDialog expects.
                DatePickerDialog dp = new DatePickerDialog(getAppCompatActivity(), android.R.style.Theme_Material_Light_Dialog, onDateSetListener,
                        c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

                dp.show();

                break;
        }
    }

    /**
     * Turns the picked date into a yyyy-MM-dd filter and reloads from the first page. The picker's
     * zero-based month index 0 is formatted as "01".
     */
    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DATE, dayOfMonth);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            inputDate.setText(sdf.format(c.getTime()));
            // Goes through onRefresh so the cursor is cleared and the filtered result replaces the
            // list.
            onRefresh();

        }
    };

    /**
     * Holds the row views that onBindViewHolder fills with type, product name, date and member
     * credit.
     */
    class ViewHolderHistory extends AdapterRecyclerViewSimple.ViewHolder {
        public View container;
        public TextView txtType;
        public TextView txtName;
        public TextView txtMemberCredit;
        public TextView txtDateTime;


        public ViewHolderHistory(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.container);
            txtType = (TextView) itemView.findViewById(R.id.txt_type);
            txtName = (TextView) itemView.findViewById(R.id.txt_name);
            txtMemberCredit = (TextView) itemView.findViewById(R.id.txt_point);
            txtDateTime = (TextView) itemView.findViewById(R.id.txt_datetime);


        }


    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_member_history;
    }

    @Override
    protected String getTitleToolbar() {
        return "History";
    }


    @Override
    public void onRefresh() {
        // A page still loading would take the cleared cursor for a first page.
        if (isLoading) return;
        // With the cursor empty, the response to the next getData call replaces the list instead
        // of extending it.
        reference = "";
        getData();
    }
}
