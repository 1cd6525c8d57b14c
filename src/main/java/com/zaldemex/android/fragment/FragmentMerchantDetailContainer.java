/*
 * Hosts a merchant's detail behind three tabs, Detail, Products and Promo, each backed by a
 * fragment that PagerAdapter creates. setExtras parses the JSON extras into modelMerchantDetail
 * before inflated runs. inflated then wires the tabs and the pager to follow each other, and opens
 * on the Products page when the model's showProduct flag is set. Every page fragment gets the same
 * model object through its setMerchantDetail.
 */
package com.zaldemex.android.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.zaldemex.android.APIReq;
import com.zaldemex.android.R;
import com.zaldemex.android.custom.AdapterRecyclerViewSimple;
import com.zaldemex.android.model.ModelAPIPromoList;
import com.zaldemex.android.model.ModelMerchantDetail;
import com.zaldemex.android.model.ModelPromoList;

import java.util.HashMap;

public class FragmentMerchantDetailContainer extends FragmentBase {


    ModelMerchantDetail modelMerchantDetail;
    TabLayout tabLayout;
    ViewPager viewPager;
    PagerAdapter pagerAdapter;
    AdapterRecyclerViewSimple<ModelPromoList> adapterRecyclerViewSimple;
    String reference = "";
    RecyclerView list;


    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView source, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                LinearLayoutManager l = (LinearLayoutManager) list.getLayoutManager();
                int lastItemPosition = adapterRecyclerViewSimple.getItemCount() - 1;
                int lastvisibleposition = l.findLastVisibleItemPosition();
                Log.d("NP", lastItemPosition + ":" + lastvisibleposition);
                if ((reference != null) && (lastvisibleposition == lastItemPosition)) {
                    getData();
                }
            }
        }
    };

    private void getData() {
        if (showLoading(getAppCompatActivity(), true)) return;
        HashMap<String, String> param = new HashMap<>();
        param.put("reference", reference);
        param.put("id_merchant", "" + modelMerchantDetail.id);
        addQueue(APIReq.builder(getAppCompatActivity(), "/merchant/products", param, ModelAPIPromoList.class, new APIReq.Listener<ModelAPIPromoList>() {
            @Override
            public void onSuccess(ModelAPIPromoList response) {
                if (reference.equals("")) {
                    adapterRecyclerViewSimple.updateSet(response.data);
                } else {
                    adapterRecyclerViewSimple.addSet(response.data);
                }
                reference = response.pagination.reference;
                showLoading(getAppCompatActivity(), false);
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
    protected void inflated(View v) {
        tabLayout = (TabLayout) v.findViewById(R.id.tab);
        tabLayout.addTab(tabLayout.newTab().setText("Detail"));
        tabLayout.addTab(tabLayout.newTab().setText("Products"));
        tabLayout.addTab(tabLayout.newTab().setText("Promo"));
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        pagerAdapter = new PagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Pager swipes move the tab indicator, and the tab listener below moves the pager, so both
        // stay on the same index.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int selectedPage = tab.getPosition();
                viewPager.setCurrentItem(selectedPage);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        if (modelMerchantDetail.showProduct) {
            // Index 1 is the Products page, matching the second tab and case 1 in getItem.
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void setExtras(String extras) {
        // Must run before inflated and before any page is created, since both read this model.
        modelMerchantDetail = new Gson().fromJson(extras, ModelMerchantDetail.class);
    }


    @Override
    protected int getLayout() {
        return R.layout.fragment_merchantdetail_container;
    }

    /**
     * Pages are created on demand by position. FragmentStatePagerAdapter may drop them and build
     * them again later, so each page takes its data from setMerchantDetail when it is created.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f;
            switch (position) {
                default:
                    f = null;
                    break;
                case 0:
                    f = new FragmentMerchantDetail();
                    ((FragmentMerchantDetail) f).setMerchantDetail(modelMerchantDetail);
                    break;
                case 1:
                    f = new FragmentMerchantDetailProducts();
                    ((FragmentMerchantDetailProducts) f).setMerchantDetail(modelMerchantDetail);
                    break;
                case 2:
                    f = new FragmentMerchantDetailPromo();
                    ((FragmentMerchantDetailPromo) f).setMerchantDetail(modelMerchantDetail);
                    break;

            }
            return f;
        }

        /**
         * Must equal the three tabs added in inflated, so that every tab has a page.
         */
        private static final int size = 3;

        @Override
        public int getCount() {
            return size;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that no existing page keeps its place, so a
            // notifyDataSetChanged call rebuilds all of them.
            return POSITION_NONE;
        }
    }
}
