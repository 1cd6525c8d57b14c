package com.zaldemex.android.model;

public class ModelPromoDetail {


    /**
     * id : 6
     * title : Makan Siang Diskon 50%
     * category : Kuliner
     * description : Makanan Kesukaan Keluarga
     * biro : Bandung
     * timestring_expired : 14 April 2017
     */

    public int id;
    public String title;
    public String tag;
    public String category;
    public String description;
    public String biro;
    public String timestring_expired;
    public String photo;
    public String url;
    /**
     * Held as an int, not a boolean.
     */
    public int is_requested;
    public int id_pending;

}
