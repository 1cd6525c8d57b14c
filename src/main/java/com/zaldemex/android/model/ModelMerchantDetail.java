/*
 * Full merchant record with contact, location and media strings, the merchant's own user record
 * and an integer id.
 */
package com.zaldemex.android.model;

public class ModelMerchantDetail {

    public String title;
    public String name;
    public String category;
    public String address;
    public String biro;
    public String network;
    public String phone;
    public String open;
    public String registered;
    public String photo;
    public String url;
    public String map;

    /**
     * The only field here with an explicit initial value; it reads false until set.
     */
    public boolean showProduct = false;
    public ModelUser merchant;
    public int id;

}
