/*
 * Main screen: a four-page pager for promo, merchant, news and account, driven by a bottom bar
 * whose buttons jump to a page and whose highlight follows the selected page. The account page is
 * chosen from the saved user each time the adapter builds it, and refreshPagerAdapter rebuilds
 * every page because getItemPosition answers POSITION_NONE. Filter results that reach the activity
 * are forwarded to the merchant page, which getItem and onAttachFragment both store in
 * fragmentMerchant. Back asks for confirmation before leaving, and onCreate sends the saved FCM
 * token through Helper.
 */
package com.zaldemex.android.page;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldemex.android.Controller;
import com.zaldemex.android.Helper;
import com.zaldemex.android.R;
import com.zaldemex.android.Savings;
import com.zaldemex.android.fragment.FragmentBlank;
import com.zaldemex.android.fragment.FragmentLoggedInMember;
import com.zaldemex.android.fragment.FragmentLoggedInMerchant;
import com.zaldemex.android.fragment.FragmentLogin;
import com.zaldemex.android.fragment.FragmentMerchant;
import com.zaldemex.android.fragment.FragmentNews;
import com.zaldemex.android.fragment.FragmentPromo;
import com.zaldemex.android.model.ModelUser;

public class ActivityMain extends ActivityBase implements View.OnClickListener {

    TextView txtMerchant, txtProfile, txtNews, txtPromo;
    ImageView imgMerchant, imgProfile, imgNews, imgPromo;
    ViewPager viewPager;
    PagerAdapter pagerAdapter;
    /**
     * Set by getItem and by onAttachFragment, and null until the merchant page is first created or
     * restored.
     */
    FragmentMerchant fragmentMerchant;

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);

    }

    /**
     * Only results with RESULT_OK are considered; any other result code, and any request code
     * outside the three filter codes, is dropped.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // request codes handled by the merchant page
                case Controller.FRAGMENT_FILTER_GROUP :
                case Controller.FRAGMENT_FILTER_CATEGORY :
                case Controller.FRAGMENT_FILTER_SERVICE :
                    // fragmentMerchant refers to the most recently attached merchant page.
                    fragmentMerchant.onActActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    /**
     * Pages restored with the activity are attached without getItem, so the merchant page is
     * kept from here too.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof FragmentMerchant) fragmentMerchant = (FragmentMerchant) fragment;
    }

    /**
     * Only onPageSelected acts, so the bottom bar updates on swipes as well as on button taps.
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            setupBottomButton(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * All four labels are reset to text88 and all icons to grey, then only the selected one is
     * coloured; a position outside 0 to 3 leaves every tab grey.
     */
    private void setupBottomButton(int position) {
        txtPromo.setTextColor(ContextCompat.getColor(this, R.color.text88));
        txtMerchant.setTextColor(ContextCompat.getColor(this, R.color.text88));
        txtNews.setTextColor(ContextCompat.getColor(this, R.color.text88));
        txtProfile.setTextColor(ContextCompat.getColor(this, R.color.text88));

        imgPromo.setImageResource(R.drawable.ic_promo_gray);
        imgNews.setImageResource(R.drawable.ic_news_gray);
        imgMerchant.setImageResource(R.drawable.ic_merchant_gray);
        imgProfile.setImageResource(R.drawable.ic_profile_gray);

        switch (position) {
            case 0 :
                txtPromo.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                imgPromo.setImageResource(R.drawable.ic_promo);
                break;
            case 1 :
                txtMerchant.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                imgMerchant.setImageResource(R.drawable.ic_merchant);
                break;
            case 2 :
                txtNews.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                imgNews.setImageResource(R.drawable.ic_news);
                break;
            case 3 :
                txtProfile.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                imgProfile.setImageResource(R.drawable.ic_profile);
                break;
        }

    }

    /**
     * The token is sent on every creation of this activity, including recreation after a
     * configuration change.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.sendFCMToken(this, Savings.getFCMToken());
        setContentView(R.layout.activity_main);

        txtMerchant = (TextView) findViewById(R.id.txt_merchant);
        txtProfile = (TextView) findViewById(R.id.txt_profile);
        txtNews = (TextView) findViewById(R.id.txt_news);
        txtPromo = (TextView) findViewById(R.id.txt_promo);
        imgMerchant = (ImageView) findViewById(R.id.img_merchant);
        imgNews = (ImageView) findViewById(R.id.img_news);
        imgProfile = (ImageView) findViewById(R.id.img_profile);
        imgPromo = (ImageView) findViewById(R.id.img_promo);

        // btn_1 to btn_4 map to pages 0 to 3 in onClick.
        findViewById(R.id.btn_1).setOnClickListener(this);
        findViewById(R.id.btn_2).setOnClickListener(this);
        findViewById(R.id.btn_3).setOnClickListener(this);
        findViewById(R.id.btn_4).setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter holds this activity so getItem can relabel txtProfile, which is why the
        // labels are looked up before the adapter is made.
        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), this);

        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(onPageChangeListener);

        // The listener was added after setAdapter, so the highlight for the first page is set
        // directly here.
        setupBottomButton(0);

    }

    /**
     * Pages are built on demand; a FragmentStatePagerAdapter may destroy off-screen pages and save
     * their state, so getItem can run more than once for the same position.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Set to 4 in the constructor, so only positions 0 to 3 are ever built.
         */
        int size = 0;
        ActivityMain activityMain;

        public PagerAdapter(FragmentManager fragmentManager, ActivityMain activityMain) {
            super(fragmentManager);

            size = 4;

            this.activityMain = activityMain;
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0: return new FragmentPromo();
                case 1: {
                    // Kept so that onActivityResult can forward merchant results; it is replaced
                    // on each rebuild, and onAttachFragment keeps a restored one.
                    fragmentMerchant = new FragmentMerchant();
                    return fragmentMerchant;
                }
                case 2: return new FragmentNews();
                case 3: {

                    // The user is read when the page is built, so a login or logout shows only
                    // after a rebuild such as refreshPagerAdapter triggers.
                    ModelUser user = Savings.getUser();

                    // With no saved user the login page is shown and the tab is labelled Account.
                    if (user == null) {
                        activityMain.txtProfile.setText("Account");
                        return new FragmentLogin();
                    }

                    // member_type 2 gives the member page and 3 the merchant page; any other value
                    // shows the login page but still labels the tab My Account.
                    switch (user.member_type) {
                        case ModelUser.TYPE_MEMBER: {
                            activityMain.txtProfile.setText("My Account");
                            return new FragmentLoggedInMember();
                        }
                        case ModelUser.TYPE_MERCHANT: {
                            activityMain.txtProfile.setText("My Account");
                            return new FragmentLoggedInMerchant();
                        }
                        default: {
                            activityMain.txtProfile.setText("My Account");
                            return new FragmentLogin();
                        }

                    }
                }
                // Not reached while the count is 4.
                default: return new FragmentBlank();
            }

        }

        @Override
        public int getCount() {
            return size;
        }

        /**
         * For example, after a login, refreshPagerAdapter calls notifyDataSetChanged, page 3 is
         * removed because of POSITION_NONE, and getItem(3) runs again and now returns the member
         * or merchant page.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_1 : {
                viewPager.setCurrentItem(0);
                break;
            }
            case R.id.btn_2 : {
                viewPager.setCurrentItem(1);
                break;
            }
            case R.id.btn_3 : {
                viewPager.setCurrentItem(2);
                break;
            }
            case R.id.btn_4 : {
                viewPager.setCurrentItem(3);
                break;
            }
        }
    }

    /**
     * Back on any page opens a yes/no dialog; only onYes goes on to the default back handling,
     * while No and cancel keep the activity open.
     */
    @Override
    public void onBackPressed() {
        Helper.showStandardYESNO(this, "Konfirmasi",
                "Apakah anda yakin untuk keluar dari aplikasi ini?", new Helper.ListenerStandardYESNO() {
            @Override
            public void onYes() {

                superOnBackPressed();
            }

            @Override
            public void onNo() {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Gives the anonymous dialog listener a named route to the superclass back handling.
     */
    private void superOnBackPressed() {
        super.onBackPressed();
    }

    /**
     * Call after the saved user changes; every page is rebuilt, not only the account page.
     */
    public void refreshPagerAdapter() {
        pagerAdapter.notifyDataSetChanged();
    }
}
