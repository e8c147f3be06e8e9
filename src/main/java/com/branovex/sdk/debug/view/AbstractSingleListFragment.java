/*
 * Base for debug fragments that show one vertical list under an optional title, backed by the
 * shared mutable data list. onCreateView inflates the layout and builds an adapter that reads data
 * directly by position. Subclasses supply the row holders through createHolder. A null getTitle
 * hides the label. onStart registers the fragment as a listener on the hosting activity, and
 * onReload empties the list. Subclasses that change data must send the matching adapter
 * notification themselves so the RecyclerView stays in step with the list.
 */
package com.branovex.sdk.debug.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branovex.sdk.debug.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSingleListFragment<DataObject> extends Fragment implements ExtendedPlayerViewProvider.Listener {
    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter<DataViewHolder<DataObject>> recyclerViewAdapter;
    /**
     * Final so the adapter always reads this one list; every add or remove must be followed by the
     * matching notify call on recyclerViewAdapter.
     */
    protected final List<DataObject> data = new ArrayList<>();
    protected LinearLayoutManager layoutManager;
    /**
     * A public no-argument constructor lets the framework re-create subclasses.
     */
    public AbstractSingleListFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cl_single_list, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Binding and item count go straight to data, so the adapter holds no copy of its own.
        recyclerViewAdapter = new RecyclerView.Adapter<DataViewHolder<DataObject>>() {
            @NonNull
            @Override
            public DataViewHolder<DataObject> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(@NonNull DataViewHolder<DataObject> holder, int position) {
                holder.bind(data.get(position));
            }

            @Override
            public int getItemCount() {
                return data.size();
            }
        };
        recyclerView.setAdapter(recyclerViewAdapter);

        String title = getTitle();
        TextView viewById = view.findViewById(R.id.label);
        // GONE rather than empty text, so a list without a title takes no space for the label.
        if (title == null) {
            viewById.setVisibility(View.GONE);
        } else {
            viewById.setText(title);
        }

        return view;
    }

    @Nullable
    abstract String getTitle();

    @NonNull
    abstract DataViewHolder<DataObject> createHolder(ViewGroup parent, int viewType);


    @Override
    public void onStart() {
        super.onStart();
        FragmentActivity activity = getActivity();
        if (!(activity instanceof ExtendedPlayerViewProvider)) {
            throw new RuntimeException("Hosting activity must implement PlayerViewActivity!");
        }
        ((ExtendedPlayerViewProvider) activity).addPlayerViewActivityListener(this);
    }

    @Override
    public void onReload() {
        clearData();
    }

    protected void clearData() {
        // The size is taken before clearing because notifyItemRangeRemoved needs the old count;
        // with 5 rows it reports removal of positions 0 to 4.
        int size = data.size();
        data.clear();
        // An empty list sends no notification.
        if (size > 0) {
            recyclerViewAdapter.notifyItemRangeRemoved(0, size);

        }
    }

    /**
     * A holder is reused for many positions, so bind must set every view it shows on each call.
     */
    abstract static class DataViewHolder<DataObject> extends RecyclerView.ViewHolder {
        DataViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        abstract void bind(DataObject data);
    }
}
