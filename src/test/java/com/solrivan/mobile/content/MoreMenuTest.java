/*
 * Opens the More tab of a paid account's home screen and follows its profile list and two links.
 * Each link is checked through the screen its tap starts.
 */
package com.solrivan.mobile.content;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrivan.mobile.R;
import com.solrivan.mobile.account.Backend;
import com.solrivan.mobile.activities.Account;
import com.solrivan.mobile.activities.MainActivity;
import com.solrivan.mobile.activities.MyList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest {

    @Test
    public void theMoreTabOpensTheMainProfilesAccountAndMyList() {
        MainActivity home = Home.open("ada@mail.test", "secret123", true);
        home.findViewById(R.id.nav_more).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView faces = home.findViewById(R.id.recycler_view);
        // The profile list fills only when the server's answer arrives, so the test waits for more
        // than one row before reading the first title.
        Backend.await(() -> faces.getAdapter() != null && faces.getAdapter().getItemCount() > 1);
        assertEquals("Ada", ((TextView) Home.row(faces, 0).findViewById(R.id.title)).getText().toString());

        home.findViewById(R.id.account).performClick();
        assertEquals("Ada", ((TextView) Backend.next(home, Account.class).findViewById(R.id.profile_name)).getText().toString());
        // My List is tapped on the home screen again, because the account screen taken above is a
        // separate activity.
        home.findViewById(R.id.mylist).performClick();
        Backend.next(home, MyList.class);
    }
}
