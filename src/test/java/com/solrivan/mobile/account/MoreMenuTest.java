/*
 * Signs a seed account in, swaps the More fragment into the main container, and checks that its
 * profile list shows two profile rows followed by the add entry. It then taps sign-out, which must
 * start the sign-in screen and finish the home screen.
 */
package com.solrivan.mobile.account;

import static com.solrivan.mobile.account.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrivan.mobile.R;
import com.solrivan.mobile.activities.MainActivity;
import com.solrivan.mobile.activities.SigninActivity;
import com.solrivan.mobile.fragments.MoreFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest {

    /**
     * Reads the title of the row at this position. The holder exists only once the list has been
     * measured and laid out; a missing holder makes this call throw.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void moreListsTheProfilesAndSignsOut() {
        MainActivity home = Backend.signIn("hal@mail.test", "halpass1");
        home.getSupportFragmentManager().beginTransaction().replace(R.id.container, new MoreFragment()).commitNow();
        RecyclerView profiles = home.findViewById(R.id.recycler_view);
        await(() -> profiles.getAdapter() != null && profiles.getAdapter().getItemCount() == 3);
        // Robolectric lays out no views on its own, so the list is measured and laid out by hand
        // before its first three holders are read.
        profiles.measure(0, 0);
        profiles.layout(0, 0, 1000, 300);
        assertEquals("Hal", title(profiles, 0));
        assertEquals("Kid", title(profiles, 1));
        assertEquals("add", title(profiles, 2));

        home.findViewById(R.id.sign_out).performClick();
        Backend.next(home, SigninActivity.class);
        assertTrue(home.isFinishing());
    }
}
