/*
 * API response that wraps a single ModelUser record in the shared envelope.
 */
package com.zaldemex.android.model;

public class ModelAPILogin extends ModelAPIResponse {
    public ModelUser data;
}
