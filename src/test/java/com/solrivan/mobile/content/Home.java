/*
 * Helpers the content tests go through. They set an account's subscription on the server before
 * sign-in, then reach rows of RecyclerViews and popup windows. Robolectric gives no access to
 * these until a layout pass is forced or the looper is idled.
 */
package com.solrivan.mobile.content;

import static com.solrivan.mobile.account.Backend.SERVER;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.solrivan.mobile.R;
import com.solrivan.mobile.account.Backend;
import com.solrivan.mobile.activities.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The home screen of a signed-in member, and the taps the content tests make on it. */
final class Home {

    /** Signs a seed user in (paid or not) and waits until the home screen shows the stand-in's lists. */
    static MainActivity open(String login, String password, boolean paid) {
        // Every account is first marked paid on the basic plan and then ended when unpaid, so the
        // server state is set explicitly either way.
        SERVER.markPaid(login, "basic-ngn");
        if (!paid) SERVER.endSubscription(login);
        MainActivity home = Backend.signIn(login, password);
        Backend.await(() -> row(home.findViewById(R.id.trending), 0) != null);
        return home;
    }

    /** The row at this position, bound and laid out, or null. */
    static View row(RecyclerView list, int position) {
        if (list == null) return null;
        // An exact width of 1080 and a height of at most 4000, followed by a layout of that size,
        // binds the rows that fit. Rows beyond that have no holder and come back as null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The content of the popup last shown. */
    static View popup() {
        // Idles the main looper first, so a popup posted by the last tap has been shown. With no
        // popup at all the lookup gives null and getContentView throws.
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    /** Taps the choice at this position in the spinner popup last shown. */
    static void choose(int position) {
        row(popup().findViewById(R.id.spinner_rec), position).performClick();
    }
}
