package com.zaldemex.android.model;

public class ModelPromoList {


    /**
     * id : 7
     * title : Diskon untuk Pelajar
     * category : Student
     * description : Diskon Pelajar
     * biro : Medan
     * timestring_expired : 31 May 2017
     * photo :
     */

    public int id;
    public String title;
    public String tag;
    public String category;
    public String description;
    public String timestring_expired;
    public String biro;
    /**
     * May be empty; photo is blank in the sample above.
     */
    public String photo;

}
