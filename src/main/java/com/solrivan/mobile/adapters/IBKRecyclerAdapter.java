/*
 * Generic RecyclerView adapter that inflates a layout chosen by the caller for every row and hands
 * all binding to a Callback. The callback receives only the holder and the position. Each row
 * plays scale_in when it gains focus and scale_out when it loses focus. Row count comes from a raw
 * list set through swapItems. Rows are only inflated and bound through the layout and callback set
 * by the first constructor.
 */
package com.solrivan.mobile.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrivan.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class IBKRecyclerAdapter extends RecyclerView.Adapter<IBKRecyclerAdapter.ItemViewHolder> {
    /**
     * Starts as an empty list, so getItemCount needs no null check before the first swapItems
     * call.
     */
    private List list = new ArrayList();

    private Callback callback;
    Context mcontext;
    int layout;

    public IBKRecyclerAdapter(@LayoutRes int layout, @NonNull Callback callback) {
        this.layout = layout;
        this.callback = callback;
    }

    /**
     * This constructor sets only mcontext. layout stays 0 and callback stays null.
     */
    public IBKRecyclerAdapter(Activity mcontext) {
        this.mcontext = mcontext;
    }

    @Override
    public IBKRecyclerAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The layout constructor leaves mcontext unset, so fall back to the view's context
                Context context = mcontext != null ? mcontext : view.getContext();
                // setFillAfter keeps the scaled size after the animation ends, so a focused row
                // stays enlarged until scale_out runs on focus loss.
                if (hasFocus){

                    Animation scale = AnimationUtils.loadAnimation(context,R.anim.scale_in);
                    view.startAnimation(scale);
                    scale.setFillAfter(true);

                }
                else {
                    Animation scale = AnimationUtils.loadAnimation(context, R.anim.scale_out);
                    view.startAnimation(scale);
                    scale.setFillAfter(true);

                }

            }
        });
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(IBKRecyclerAdapter.ItemViewHolder holder, int position) {
        // Only the position is passed, so the callback must read its own data source. The list
        // held here is used only for the count.
        callback.bindView(holder, position);
    }

    /**
     * Null is ignored, and the list is held by reference, not copied.
     */
    public void swapItems(List list) {

        if (list == null)
            return;

        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Holds no view references of its own, so the callback reaches child views through itemView.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View view) {
            super(view);
        }
    }

    public  interface Callback {

        void bindView(ItemViewHolder holder, int position);
    }
}
