/*
 * Uses every FragmentBase default: fragment_blank inside the base frame, no toolbar title and no
 * requests.
 */
package com.zaldemex.android.fragment;

public class FragmentBlank extends FragmentBase{
}
