/*
 * Adapts a caller-supplied list to a RecyclerView in which every row inflates the same layout
 * resource. The adapter keeps and changes the list object itself. It caches the list's size in
 * count, which getItemCount returns, and each method that changes the size refreshes that cache
 * before notifying. Subclasses fill rows by overriding onBindViewHolder, and createViewHolder lets
 * them return their own holder type.
 */
package com.zaldemex.android.custom;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class AdapterRecyclerViewSimple<MODEL> extends RecyclerView.Adapter<AdapterRecyclerViewSimple.ViewHolder> {

    int layoutResource;
    ArrayList<MODEL> arrayList;
    /**
     * Cached item count. changeItem leaves it alone because set() keeps the size.
     */
    protected int count;

    public AdapterRecyclerViewSimple(int layout, ArrayList<MODEL> arrayList) {
        this.layoutResource = layout;
        this.arrayList = arrayList;
        count = arrayList.size();
    }

    public MODEL getData(int position) {
        return arrayList.get(position);
    }

    /**
     * Keeps the passed list itself, so later add and change calls modify the caller's list.
     */
    public void updateSet(ArrayList<MODEL> arrayList) {
        this.arrayList = arrayList;
        this.count = arrayList.size();
        this.notifyDataSetChanged();
    }

    public void changeItem(int pos, MODEL md) {
        this.arrayList.set(pos, md);
        this.notifyItemChanged(pos);
    }

    public void addFirst(MODEL md) {
        this.arrayList.add(0, md);
        count = arrayList.size();
        this.notifyItemInserted(0);
    }

    /**
     * Appends after the current count: with 3 items and a 2-item set, rows 3 and 4 are announced
     * as inserted. A null or empty set changes nothing and sends no notification.
     */
    public void addSet(ArrayList<MODEL> set) {
        if (set == null || set.size() == 0) return;
        int strt = this.getItemCount();
        arrayList.addAll(set);
        count = arrayList.size();
        this.notifyItemRangeInserted(strt, set.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutResource, parent, false);
        return createViewHolder(v);
    }

    protected ViewHolder createViewHolder(View v) {
        return new ViewHolder(v);
    }

    /**
     * Empty here, so rows show the layout unfilled unless a subclass binds data.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return count;
    }

    public ArrayList<MODEL> getItems() {
        return arrayList;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }
}
