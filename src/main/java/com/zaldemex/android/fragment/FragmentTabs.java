package com.zaldemex.android.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zaldemex.android.R;

/**
 * Tab holder of the status pages, held the way FragmentMerchantDetailContainer holds its tabs:
 * the subclass names the tabs and builds the page of each.
 */
public abstract class FragmentTabs extends FragmentBase {
    TabLayout tabLayout;
    ViewPager viewPager;
    PagerAdapter pagerAdapter;

    protected abstract String[] getTabs();

    protected abstract Fragment getTabItem(int position);

    @Override
    protected void inflated(View v) {
        tabLayout = (TabLayout) v.findViewById(R.id.tab);
        for (String tab : getTabs()) {
            tabLayout.addTab(tabLayout.newTab().setText(tab));
        }
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        pagerAdapter = new PagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Tabs and pages follow each other both ways.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_merchantdetail_container;
    }

    class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getTabItem(position);
        }

        @Override
        public int getCount() {
            return getTabs().length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged.
            return POSITION_NONE;
        }
    }
}
