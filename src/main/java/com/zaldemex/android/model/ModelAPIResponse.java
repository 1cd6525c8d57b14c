/*
 * Shared base that each ModelAPI class here extends, holding an error with code and message and
 * pagination with reference and filter strings.
 */
package com.zaldemex.android.model;

public class ModelAPIResponse {

    /**
     * error : {"err_code":"00","err_msg":"Success"}
     * pagination : {"reference":"news","filter":""}
     */

    public Error error;
    public Pagination pagination;

    public static class Error {
        public String err_code;
        public String err_msg;
    }

    public static class Pagination {
        public String reference;
        public String filter;
    }
}
