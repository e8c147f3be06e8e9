/*
 * Declares only a listener that receives the tapped row's view and its position.
 */
package com.solrivan.mobile.adapters;

import android.view.View;

/**
 * The notifications list's row-click contract.
 */
public class NotificationAdapter {

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
