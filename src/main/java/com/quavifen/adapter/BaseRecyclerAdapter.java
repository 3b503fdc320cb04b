/*
 * Generic RecyclerView adapter for a list of items that all use one layout. onCreateViewHolder
 * builds every row through createHolder from layoutId, and onBindViewHolder passes the item at the
 * bound position to the subclass's convertItem. Subclasses supply only convertItem, and may
 * override createHolder or bindItem to change how holders are built or bound.
 */
package com.quavifen.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> items;
    protected int layoutId;


    /**
     * Keeps the caller's list itself, so later changes to it are what getItemCount and bindItem
     * see.
     */
    public BaseRecyclerAdapter(Context context, int layoutId, List<T> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public abstract void convertItem(CommonViewHolder holder, T item);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast needs every holder to come from createHolder; an override returning another
        // holder type fails here.
        CommonViewHolder commonViewHolder = (CommonViewHolder) holder;
        bindItem(commonViewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void bindItem(CommonViewHolder holder, int position) {
        convertItem(holder, items.get(position));
    }

    public CommonViewHolder createHolder(ViewGroup parent, int viewType) {
        return CommonViewHolder.create(context, parent, layoutId);
    }
}
