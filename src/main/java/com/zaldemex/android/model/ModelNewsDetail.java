/*
 * Full news article record with title, photo and caption, url, biro, remark, time string and
 * content.
 */
package com.zaldemex.android.model;

public class ModelNewsDetail {

    public int id;
    public String title;
    public String photo;
    public String url;
    public String biro;
    public String photo_caption;
    public String news_remark;
    public String timestring;
    public String content;

}
