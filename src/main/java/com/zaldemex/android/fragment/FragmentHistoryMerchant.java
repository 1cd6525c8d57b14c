/*
 * Shows the signed-in merchant's transaction history as a paged list with a sum. inflated builds
 * the list and loads the first page. getData sends the cursor held in reference to
 * /transaction/merchant. It replaces the rows when the cursor is empty, appends them otherwise,
 * and then stores the next cursor. Scrolling to the last row loads more, pull-to-refresh clears
 * the cursor and reloads, and tapping a row fetches its detail and opens the detail page.
 */
package com.zaldemex.android.fragment;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zaldemex.android.APIReq;
import com.zaldemex.android.Controller;
import com.zaldemex.android.Helper;
import com.zaldemex.android.R;
import com.zaldemex.android.custom.AdapterRecyclerViewSimple;
import com.zaldemex.android.model.ModelAPITransaction;
import com.zaldemex.android.model.ModelAPITransactionDetail;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentHistoryMerchant extends FragmentBase implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	AdapterRecyclerViewSimple<ModelAPITransaction.Data> adapterRecyclerViewSimple;
	RecyclerView list;
	TextView txtSum;
	SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Paging cursor sent with each request. Empty asks for the first page, a value from the server
	 * asks for the next one, and a null taken from a response stops further scroll loading.
	 */
	String reference = "";

	/**
	 * Hiding the loader also stops the pull-to-refresh spinner, so the spinner ends whether the
	 * request succeeded, returned text or failed.
	 */
	@Override
	protected boolean showLoading(final Activity activity, final boolean show) {
		if (!show) {
			swipeRefreshLayout.setRefreshing(show);
		}
		return super.showLoading(activity, show);
	}

	RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			// Checks only when scrolling settles. With 20 rows, a last visible position of 19
			// equals 20-1, so the next page is requested. With no rows,
			// findLastVisibleItemPosition gives -1, which also equals 0-1.
			if(newState == RecyclerView.SCROLL_STATE_IDLE) {
				LinearLayoutManager layoutManager = (LinearLayoutManager) list.getLayoutManager();
				int totalItemCount = adapterRecyclerViewSimple.getItemCount();
				int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
				Log.d("NP",totalItemCount+":"+lastVisibleItemPosition);
				// a null reference means there are no more pages to load
				if(reference != null) {
					if (lastVisibleItemPosition == ((totalItemCount-1))) {
						getData();
					}
				}
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
		}
	};

	/**
	 * Requests one page for the current cursor. When showLoading(..., true) yields true, the
	 * method returns early and the cursor is left unchanged.
	 */
	protected void getData() {
		if (showLoading(getAppCompatActivity(), true))
			return;
		HashMap hashMap = new HashMap();
		hashMap.put("reference",reference);
		addQueue(APIReq.builder(getAppCompatActivity(), "/transaction/merchant", hashMap, ModelAPITransaction.class, new APIReq.Listener<ModelAPITransaction>() {
			@Override
			public void onSuccess(ModelAPITransaction data) {
				// An empty cursor marks a first page, so its rows replace the list instead of
				// being appended.
				if(reference.equals(""))
				{
					adapterRecyclerViewSimple.updateSet(data.data);
				}
				else
				{
					adapterRecyclerViewSimple.addSet(data.data);
				}
				// Stored only after the rows are applied, so the first-page test above used the
				// cursor of the request that produced this page.
				reference = data.pagination.reference;
				// The sum is overwritten by each response rather than added up across pages.
				txtSum.setText("Rp. " + Helper.longToNumber(data.sum));
				showLoading(getAppCompatActivity(), false);
			}

			@Override
			public void onSuccessText(String data) {
				showLoading(getAppCompatActivity(), false);
			}

			@Override
			public void onFail(String message) {
				showLoading(getAppCompatActivity(), false);
			}
		}));
	}

	@Override
	protected void inflated(View rootView) {
		txtSum = (TextView) rootView.findViewById(R.id.txt_sum);

		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
		swipeRefreshLayout.setOnRefreshListener(this);

		// Reset so that a newly inflated view starts from the first page.
		reference = "";
		list = (RecyclerView) rootView.findViewById(R.id.list);
		list.addOnScrollListener(onScrollListener);
		list.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getAppCompatActivity());
		list.setLayoutManager(layoutManager);
		adapterRecyclerViewSimple = new AdapterRecyclerViewSimple<ModelAPITransaction.Data>(
				R.layout.item_transaction_merchant2,
				new ArrayList<ModelAPITransaction.Data>()) {
			@Override
			protected ViewHolder createViewHolder(View view) {
				ViewHolderHistory holder = new ViewHolderHistory(view);
				holder.container.setOnClickListener(FragmentHistoryMerchant.this);
				return holder;
			}

			@Override
			public void onBindViewHolder(ViewHolder _holder, int position) {
				ViewHolderHistory holder = (ViewHolderHistory)_holder;
				ModelAPITransaction.Data d = getData(position);

				// Attaches the row's item so that onClick can read it back with
				// Helper.getTagFromParent.
				Helper.setTagToParent(holder.container,d);
				holder.txtType.setText(d.type);
				holder.txtName.setText(d.product_name);
				holder.txtDateTime.setText(d.transaction_date);
				holder.txtMemberCredit.setText("Rp. "+Helper.longToNumber(d.product_credit));

				holder.txtCardNumber.setText("Card Number: "+d.card_number);
			}
		};
		list.setAdapter(adapterRecyclerViewSimple);
		// Runs after setAdapter because the success callback writes into the adapter.
		getData();
	}

	/**
	 * On success, opens the detail page with data.data. That is the type
	 * FragmentHistoryMerchantDetail2.setExtras parses.
	 */
	private void getDetail(int id) {
		if (showLoading(getAppCompatActivity(), true))
			return;
		HashMap hashMap = new HashMap();
		hashMap.put("id",""+id);
		addQueue(APIReq.builder(getAppCompatActivity(), "/transaction/merchant/detail", hashMap, ModelAPITransactionDetail.class, new APIReq.Listener<ModelAPITransactionDetail>() {
			@Override
			public void onSuccess(ModelAPITransactionDetail data) {
				showLoading(getAppCompatActivity(), false);

				Controller.showPage(getAppCompatActivity(), Controller.MODE_BACK, Controller.FRAGMENT_HISTORY_MERCHANT_DETAIL2, data.data, null);
			}

			@Override
			public void onSuccessText(String data) {
				showLoading(getAppCompatActivity(), false);
			}

			@Override
			public void onFail(String message) {
				showLoading(getAppCompatActivity(), false);
			}
		}));
	}

	@Override
	public void onClick(View view) {
		// Only row containers are handled; other ids fall through the switch.
		switch (view.getId()) {
			case R.id.container:
				ModelAPITransaction.Data d = (ModelAPITransaction.Data)Helper.getTagFromParent(view);
				getDetail(d.id);
				break;
		}
	}

	@Override
	public void onRefresh() {
		// A page still loading would take the cleared cursor for a first page.
		if (isLoading) return;
		reference = "";
		getData();
	}

	/**
	 * txtMemberCredit is bound to R.id.txt_point and shows the product credit.
	 */
	class ViewHolderHistory extends AdapterRecyclerViewSimple.ViewHolder {

		public View container;
		public TextView txtType;
		public TextView txtName;
		public TextView txtCardNumber;
		public TextView txtMemberCredit;
		public TextView txtDateTime;

		public ViewHolderHistory(View view) {
			super(view);
			container = view.findViewById(R.id.container);
			txtType = (TextView) view.findViewById(R.id.txt_type);
			txtName = (TextView) view.findViewById(R.id.txt_name);
			txtCardNumber = (TextView) view.findViewById(R.id.txt_cardnumber);
			txtMemberCredit = (TextView) view.findViewById(R.id.txt_point);
			txtDateTime = (TextView) view.findViewById(R.id.txt_datetime);
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_merchant_history;
	}

	@Override
	protected String getTitleToolbar() {
		return "History";
	}
}
