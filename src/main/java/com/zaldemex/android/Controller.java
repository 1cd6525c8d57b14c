/*
 * Routes navigation by integer page ids. getFragment turns an id into a fresh fragment, and
 * intentBuilder packs the id and the extras, serialised by Gson, into an Intent for
 * ActivityBackCustomToolbar. showPage builds that Intent and starts it. The id travels as the
 * "main" extra, and in MODE_BACK from an Activity it is also the request code, so one number names
 * the page in both places.
 */
package com.zaldemex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.zaldemex.android.fragment.FragmentBase;
import com.zaldemex.android.fragment.FragmentBlank;
import com.zaldemex.android.fragment.FragmentFilterCategory;
import com.zaldemex.android.fragment.FragmentFilterGroup;
import com.zaldemex.android.fragment.FragmentFilterService;
import com.zaldemex.android.fragment.FragmentHistoryMember;
import com.zaldemex.android.fragment.FragmentHistoryMemberDetail;
import com.zaldemex.android.fragment.FragmentHistoryMemberDetail2;
import com.zaldemex.android.fragment.FragmentHistoryMerchant;
import com.zaldemex.android.fragment.FragmentHistoryMerchantDetail;
import com.zaldemex.android.fragment.FragmentHistoryMerchantDetail2;
import com.zaldemex.android.fragment.FragmentMemberCard;
import com.zaldemex.android.fragment.FragmentMemberProfile;
import com.zaldemex.android.fragment.FragmentMemberStatus;
import com.zaldemex.android.fragment.FragmentMemberStatusProduct;
import com.zaldemex.android.fragment.FragmentMemberStatusPromotion;
import com.zaldemex.android.fragment.FragmentMerchantDetail;
import com.zaldemex.android.fragment.FragmentMerchantDetailContainer;
import com.zaldemex.android.fragment.FragmentMerchantProductMy;
import com.zaldemex.android.fragment.FragmentMerchantProfile;
import com.zaldemex.android.fragment.FragmentMerchantPromo;
import com.zaldemex.android.fragment.FragmentMerchantPromoMy;
import com.zaldemex.android.fragment.FragmentNewsDetail;
import com.zaldemex.android.fragment.FragmentProductStatusMerchant;
import com.zaldemex.android.fragment.FragmentPromoDetail;
import com.zaldemex.android.fragment.FragmentPromoDetailAcceptReject;
import com.zaldemex.android.fragment.FragmentPromotionStatusMerchant;
import com.zaldemex.android.fragment.FragmentScanQR;
import com.zaldemex.android.fragment.FragmentStatusMember;
import com.zaldemex.android.fragment.FragmentStatusMerchant;
import com.zaldemex.android.fragment.FragmentStatusProductMerchant;
import com.zaldemex.android.page.ActivityBackCustomToolbar;

public class Controller {

    /**
     * Page ids given to getFragment and carried as the "main" extra. They run from 1 to 30 with no
     * 11, and ids that share a value would make the switch in getFragment fail to compile.
     */
    public static final int FRAGMENT_NEWS_DETAIL = 1;
    public static final int FRAGMENT_STATUS_MEMBER = 2;
    public static final int FRAGMENT_PROMOTION_STATUS_MERCHANT = 3;
    public static final int FRAGMENT_HISTORY_MERCHANT_DETAIL = 4;
    public static final int FRAGMENT_SCANQR = 5;
    public static final int FRAGMENT_MERCHANT_DETAIL = 6;
    public static final int FRAGMENT_PROMO_DETAIL = 7;
    public static final int FRAGMENT_MERCHANT_PROMO = 8;
    public static final int FRAGMENT_PROMO_DETAIL_ACCEPTREJECT = 9;
    public static final int FRAGMENT_HISTORY_MEMBER_DETAIL = 10;
    public static final int FRAGMENT_MERCHANT_DETAIL_CONTAINER = 12;
    public static final int FRAGMENT_FILTER_GROUP = 13;
    public static final int FRAGMENT_FILTER_CATEGORY = 14;
    public static final int FRAGMENT_FILTER_SERVICE = 15;
    public static final int FRAGMENT_HISTORY_MEMBER = 16;
    public static final int FRAGMENT_HISTORY_MERCHANT = 17;
    public static final int FRAGMENT_MEMBER_CARD = 18;
    public static final int FRAGMENT_PROFILE_MEMBER = 19;
    public static final int FRAGMENT_MERCHANT_MYPRODUCT = 20;
    public static final int FRAGMENT_MERCHANT_MYPROMO = 21;
    public static final int FRAGMENT_PROFILE_MERCHANT = 22;
    public static final int FRAGMENT_MEMBER_STATUS = 23;
    public static final int FRAGMENT_MEMBER_STATUS_PRODUCT = 24;
    public static final int FRAGMENT_MEMBER_STATUS_PROMOTION = 25;
    public static final int FRAGMENT_HISTORY_MEMBER_DETAIL2 = 26;
    public static final int FRAGMENT_PRODUCT_STATUS_MERCHANT = 27;
    public static final int FRAGMENT_STATUS_MERCHANT = 28;
    public static final int FRAGMENT_HISTORY_MERCHANT_DETAIL2 = 29;
    public static final int FRAGMENT_STATUS_PRODUCT_MERCHANT = 30;



    /**
     * Page mode for intentBuilder and showPage. Mode 0 is accepted alongside it, and no other
     * value is handled.
     */
    public static final int MODE_BACK = 1;

    public static final int PERMISSION_CAMERA = 501;

    /**
     * Returns a new fragment on each call, so no instance is shared between pages.
     */
    public static FragmentBase getFragment(int i){
        switch (i){
            case FRAGMENT_NEWS_DETAIL: return new FragmentNewsDetail();
            case FRAGMENT_STATUS_MEMBER: return new FragmentStatusMember();
            case FRAGMENT_STATUS_MERCHANT: return new FragmentStatusMerchant();
            case FRAGMENT_PROMOTION_STATUS_MERCHANT: return new FragmentPromotionStatusMerchant();
            case FRAGMENT_HISTORY_MERCHANT_DETAIL: return new FragmentHistoryMerchantDetail();
            case FRAGMENT_SCANQR: return new FragmentScanQR();
            case FRAGMENT_MERCHANT_DETAIL: return new FragmentMerchantDetail();
            case FRAGMENT_PROMO_DETAIL: return new FragmentPromoDetail();
            case FRAGMENT_MERCHANT_PROMO: return new FragmentMerchantPromo();
            case FRAGMENT_PROMO_DETAIL_ACCEPTREJECT: return new FragmentPromoDetailAcceptReject();
            case FRAGMENT_HISTORY_MEMBER_DETAIL: return new FragmentHistoryMemberDetail();
            case FRAGMENT_MERCHANT_DETAIL_CONTAINER: return new FragmentMerchantDetailContainer();
            case FRAGMENT_FILTER_GROUP: return new FragmentFilterGroup();
            case FRAGMENT_FILTER_CATEGORY: return new FragmentFilterCategory();
            case FRAGMENT_FILTER_SERVICE: return new FragmentFilterService();
            case FRAGMENT_HISTORY_MEMBER: return new FragmentHistoryMember();
            case FRAGMENT_HISTORY_MERCHANT: return new FragmentHistoryMerchant();
            case FRAGMENT_MEMBER_CARD: return new FragmentMemberCard();
            case FRAGMENT_PROFILE_MEMBER: return new FragmentMemberProfile();
            case FRAGMENT_MERCHANT_MYPRODUCT: return new FragmentMerchantProductMy();
            case FRAGMENT_MERCHANT_MYPROMO: return new FragmentMerchantPromoMy();
            case FRAGMENT_PROFILE_MERCHANT: return new FragmentMerchantProfile();
            case FRAGMENT_MEMBER_STATUS: return new FragmentMemberStatus();
            case FRAGMENT_MEMBER_STATUS_PRODUCT: return new FragmentMemberStatusProduct();
            case FRAGMENT_MEMBER_STATUS_PROMOTION: return new FragmentMemberStatusPromotion();
            case FRAGMENT_HISTORY_MEMBER_DETAIL2: return new FragmentHistoryMemberDetail2();
            case FRAGMENT_PRODUCT_STATUS_MERCHANT: return new FragmentProductStatusMerchant();
            case FRAGMENT_HISTORY_MERCHANT_DETAIL2: return new FragmentHistoryMerchantDetail2();
            case FRAGMENT_STATUS_PRODUCT_MERCHANT: return new FragmentStatusProductMerchant();


            // Any id outside the constants above, such as 0 or 11, gets FragmentBlank rather than
            // null.
            default: return new FragmentBlank();
        }
    }
    /**
     * backOrNormal must be 0 or MODE_BACK. Any other value leaves intent null, and the putExtra
     * below then throws a NullPointerException. A non-null intentFlag replaces all of the Intent's
     * flags rather than adding to them.
     */
    public static Intent intentBuilder(Context context, int backOrNormal, int main, Object extras, Integer intentFlag) {


        Intent intent = null;

        switch (backOrNormal){
            // Mode 0 opens the same page host; showPage starts it without asking for a result.
            case 0:
            case MODE_BACK:
                intent = new Intent(context, ActivityBackCustomToolbar.class);
                break;



        }

        // The receiving activity reads this id to pick its page.
        intent.putExtra("main", main);
        if(intentFlag!=null)intent.setFlags(intentFlag);
        // Extras cross as a JSON string under "extras", so the receiver must deserialise them with
        // Gson into the matching type. A null extras leaves the key out entirely.
        if(extras!=null)intent.putExtra("extras", new Gson().toJson(extras));

        return intent;

    }


    /**
     * Convenience overload that routes through the fragment's hosting activity from getActivity().
     */
    public static void showPage(FragmentBase f, int backOrNormal, int main, Object extras, Integer intentFlag) {
        showPage(f.getActivity(), backOrNormal, main, extras, intentFlag);
    }

    /**
     * The mode decides how the Intent is started, while intentBuilder has already picked the
     * target.
     */
    public static void showPage(Context context, int backOrNormal, int main, Object extras, Integer intentFlag) {
        Intent i = intentBuilder(context, backOrNormal, main, extras, intentFlag);
        switch (backOrNormal){
            // Mode 0 starts the page without a result, so the caller gets no onActivityResult for
            // it.
            case 0:
                context.startActivity(i);
                return;
            case Controller.MODE_BACK:
                if(context instanceof Activity){
                    Activity a = (Activity)context;
                    // Uses the page id as the request code, so onActivityResult can tell which
                    // page returned. A context that is not an Activity cannot receive results and
                    // falls back to startActivity.
                    a.startActivityForResult(i, main);
                }else{
                    context.startActivity(i);
                }
                break;
        }

    }

}
