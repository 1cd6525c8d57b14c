package com.zaldemex.android.model;

public class ModelNewsList {

    /**
     * id : 1
     * title : <p>UNPAD Gelar Seremonial Wisuda ke-37</p>
     <p>VIDEO :  UNPAD Gelar Seremonial Wisuda ke-37</p>
     * biro : Bandung
     * timestring : 15 April 2017 21:25
     */

    public int id;
    /**
     * May contain HTML paragraph tags, as the sample above shows.
     */
    public String title;
    public String image;
    public String biro;
    public String timestring;

}
