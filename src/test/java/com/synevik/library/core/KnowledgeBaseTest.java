/*
 * Tests the knowledge base against CHAT, both hosted as a fragment in a plain AppCompatActivity
 * and as the article screen that SyneVik.openArticle starts. Categories, search results and
 * article lists are RecyclerViews, so rows forces a layout before counting items, and helpers find
 * views by id or by exact clickable text. The rating test also reads the SDK's Room database
 * through its Koin container to check the rating id it keeps. The activity field is set by
 * openKnowledgeBase or by the article test before textOf and clickText read it.
 */
package com.synevik.library.core;

import static com.solrivan.mobile.TestSolrivanApplication.CHAT;
import static com.synevik.library.core.ChatCoreTest.await;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.ui.kb.screens.KbContentFragment;
import com.google.gson.JsonObject;
import com.synevik.library.repository.storage.database.HcSdkDatabase;

import kotlin.jvm.JvmClassMappingKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The knowledge base against the chat backend stand-in: browse, search, open an article, rate it. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeBaseTest {

    /**
     * Set in each test before use; textOf and clickText read from it, so they fail if it has not
     * been built.
     */
    private AppCompatActivity activity;

    @Test
    public void browseSearchOpenAndRateAnArticle() {
        await(() -> SyneVik.getState() == SyneVik.State.READY);
        openKnowledgeBase();

        RecyclerView list = activity.findViewById(R.id.hc_rv_search_list);
        // Two category rows are expected, the second titled Playback.
        await(() -> rows(list) == 2);
        assertEquals("Playback", text(list, 1, R.id.hc_cardTextSubtitle));

        EditText search = descendant(activity.findViewById(R.id.hc_search_field), EditText.class);
        search.setText("download");
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // the field reports text after 500 ms
        // Once the search answers, there are again two rows, with Downloads at position 1.
        await(() -> rows(list) == 2 && "Downloads".equals(text(list, 1, R.id.hc_message_title)));
        // Clearing the search brings the category rows back, recognised by their subtitle view.
        search.setText("");
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        await(() -> list.findViewById(R.id.hc_cardTextSubtitle) != null);

        // The category at position 1 opens a list of its articles in hc_list_recycler, and that
        // list's second row opens the article.
        list.getLayoutManager().findViewByPosition(1).performClick();
        await(() -> activity.findViewById(R.id.hc_list_recycler) != null
                && rows(activity.findViewById(R.id.hc_list_recycler)) == 2);
        RecyclerView details = activity.findViewById(R.id.hc_list_recycler);
        details.getLayoutManager().findViewByPosition(1).performClick();

        await(() -> "Downloads".equals(textOf(R.id.hc_atv_title)));
        assertEquals("Watch offline", textOf(R.id.hc_atv_subtitle));
        // Answering Yes posts one rating, which must be for article 21.
        clickText("Yes");
        await(() -> CHAT.ratings.size() == 1);
        JsonObject rating = CHAT.ratings.values().iterator().next();
        assertEquals(21, rating.get("article").getAsInt());
        // The history in Room keeps the rating's id, so a second answer updates the same rating.
        await(() -> historyOf(21) == rating.get("id").getAsInt());
        clickText("No");
        // The test compares the rating objects by reference: CHAT stores a new object under the
        // same id when the update arrives, and the count of 1 shows no second rating was created.
        await(() -> rating != CHAT.ratings.get(rating.get("id").getAsInt()));
        assertEquals(1, CHAT.ratings.size());
        assertEquals(-1, CHAT.ratings.get(rating.get("id").getAsInt()).get("type").getAsInt());
    }

    @Test
    public void theCategoriesComeBackWhenTheHostReturnsToThem() {
        await(() -> SyneVik.getState() == SyneVik.State.READY);
        openKnowledgeBase();
        androidx.fragment.app.FragmentManager host = activity.getSupportFragmentManager();
        await(() -> rows(activity.findViewById(R.id.hc_rv_search_list)) == 2);

        // Replacing the content with an empty fragment on the back stack and then popping it
        // brings the knowledge base back, which must show its two rows again.
        host.beginTransaction().replace(android.R.id.content, new androidx.fragment.app.Fragment()).addToBackStack(null).commit();
        host.executePendingTransactions();
        host.popBackStackImmediate();
        await(() -> rows(activity.findViewById(R.id.hc_rv_search_list)) == 2);
    }

    @Test
    public void categoriesThatFailToLoadShowTheError() {
        await(() -> SyneVik.getState() == SyneVik.State.READY);
        // Category loading fails while this entry is in CHAT.failing; the finally removes it for
        // later tests.
        CHAT.failing.add("GET api/category");
        try {
            openKnowledgeBase();
            View placeholder = activity.findViewById(R.id.hc_placeholder_view);
            await(() -> placeholder.isShown() && ChatScreensTest.texts(placeholder).contains("Loading failed"));
        } finally {
            CHAT.failing.remove("GET api/category");
        }
    }

    @Test
    public void openArticleOpensItOnItsOwnScreen() {
        await(() -> SyneVik.getState() == SyneVik.State.READY);
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        SyneVik.openArticle(21);
        // openArticle starts its activity through the application, so the intent is taken from the
        // application's shadow and replayed into a built HcKbArticleActivity.
        android.content.Intent started = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        activity = Robolectric.buildActivity(com.synevik.library.ui.screens.knowledge_base.article.HcKbArticleActivity.class, started).setup().get();
        await(() -> "Downloads".equals(textOf(R.id.hc_atv_title)));
    }

    /** A host screen that shows the knowledge base, as the README's example does. */
    private void openKnowledgeBase() {
        // commitNow adds the fragment synchronously, so its views exist when this returns.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, KbContentFragment.Companion.newInstance()).commitNow();
    }

    private static int historyOf(int article) {
        // The database comes from the SDK's Koin container by its Kotlin class. The raw query
        // gives the stored rating id for the article, or -1 while there is no row yet.
        HcSdkDatabase db = SyneVik.getKoinApp().getKoin().get(JvmClassMappingKt.getKotlinClass(HcSdkDatabase.class), null, null);
        try (Cursor c = db.getOpenHelper().getReadableDatabase()
                .query("SELECT id FROM DRatingHistory WHERE article = ?", new Object[] {article})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /**
     * Lays the list out at 1080 by 1920 so it binds its rows; the count comes from the adapter and
     * is 0 before one is set.
     */
    private int rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Returns null when no row is laid out at that position or the row lacks the view, which lets
     * await keep polling.
     */
    private static String text(RecyclerView list, int position, int id) {
        View row = list.getLayoutManager().findViewByPosition(position);
        TextView view = row == null ? null : row.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    private String textOf(int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    private void clickText(String text) {
        View button = find(activity.getWindow().getDecorView(), text);
        button.performClick();
    }

    /**
     * Only clickable TextViews match, so plain labels with the same text are skipped.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isClickable() && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Returns the first view of the type in depth-first order, the starting view included, or
     * null.
     */
    private static <T extends View> T descendant(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = descendant(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
