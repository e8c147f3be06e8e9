package com.solrivan.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrivan.mobile.R;

import java.util.List;

/**
 * The rows of the Popups spinner: each item's text; a tap reports the item and the button the
 * spinner opened from.
 */
public class RecyclerSpinnerAdapter extends RecyclerView.Adapter<RecyclerSpinnerAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, int position, Object value, Button btn);
    }

    private final LayoutInflater inflater;
    private final List<?> items;
    private final Button button;
    private ItemClickListener clickListener;

    public RecyclerSpinnerAdapter(Context context, List<?> items, Button button) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.button = button;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.spinner_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Object value = items.get(position);
        holder.text.setText(String.valueOf(value));
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) clickListener.onItemClick(v, holder.getAdapterPosition(), value, button);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.spinner_item_text);
        }
    }
}
