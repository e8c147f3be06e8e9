/*
 * Shows each item of a plain list as a text row. On a tap it calls an optional listener with the
 * row's view, the position, the item and the button given at construction. The owner creates the
 * adapter with its items and button, then sets the listener; taps before that are ignored.
 */
package com.solrivan.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrivan.mobile.R;

import java.util.List;

/**
 * The choices of a spinner popup; a tap reports the choice, its position and the button that
 * opened the popup.
 */
public class RecyclerSpinnerAdapter extends RecyclerView.Adapter<RecyclerSpinnerAdapter.ChoiceViewHolder> {

    public interface ItemClickListener {
        void onItemClick(View view, int position, Object value, Button btn);
    }

    private final LayoutInflater inflater;
    /**
     * Raw list of any objects; each row shows String.valueOf(item), so a null item reads "null".
     * The list must not be null, since getItemCount calls size on it.
     */
    private final List items;
    private final Button spinnerButton;
    private ItemClickListener clickListener;

    public RecyclerSpinnerAdapter(Context context, List items, Button spinnerButton) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.spinnerButton = spinnerButton;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public ChoiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChoiceViewHolder(inflater.inflate(R.layout.recycler_spinner_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChoiceViewHolder holder, int position) {
        Object value = items.get(position);
        holder.text.setText(String.valueOf(value));
        // position is the one bound here. The listener is read at tap time, so setting it after
        // binding still takes effect.
        holder.itemView.setOnClickListener(view -> {
            if (clickListener != null) clickListener.onItemClick(view, position, value, spinnerButton);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ChoiceViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ChoiceViewHolder(View view) {
            super(view);
            text = view.findViewById(R.id.spinner_item_text);
        }
    }
}
