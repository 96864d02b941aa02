/*
 * Robolectric tests for SearchActivity. They cover a search started from a slide intent, the
 * history list kept as a JSON array under "search_history" (newest first) with tap and delete, and
 * the rule that a blank query does nothing.
 */
package com.md.stickerkade;

import static com.md.stickerkade.CategoryActivityTest.bottomSlide;
import static com.md.stickerkade.CategoryActivityTest.laidOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends AppTest {

    /**
     * The search result arrives asynchronously, so this waits until the result list shows before
     * counting its items.
     */
    private static int count(SearchActivity a) {
        RecyclerView results = a.findViewById(R.id.recycler_search);
        await(() -> results.getVisibility() == View.VISIBLE);
        return results.getAdapter().getItemCount();
    }

    @Test
    public void slideValueSearchesAtOnceAndIsKept() {
        // The slide's value starts a search right away and is saved as the only history entry.
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class, bottomSlide("1", "happy")).setup().get();
        assertEquals(2, count(a));
        assertEquals("[\"happy\"]", settings().getString("search_history", null));
    }

    @Test
    public void historyTapSearchesAgainAndDeleteRemovesIt() {
        settings().edit().putString("search_history", "[\"cat\",\"love\"]").commit();
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)).setup().get();
        // Rows follow the stored order, so position 1 is "love"; tapping it searches again and
        // moves it to the front, giving ["love","cat"].
        laidOut(a, R.id.recycler_search_history).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, count(a));
        assertEquals("[\"love\",\"cat\"]", settings().getString("search_history", null));

        ((EditText) a.findViewById(R.id.et_search)).setText("");
        assertEquals(View.GONE, a.findViewById(R.id.recycler_search).getVisibility());
        RecyclerView history = laidOut(a, R.id.recycler_search_history);
        // Position 1 is now "cat"; deleting it updates both the list and the saved array.
        history.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_delete_history).performClick();
        assertEquals(1, history.getAdapter().getItemCount());
        assertEquals("[\"love\"]", settings().getString("search_history", null));
    }

    @Test
    public void emptyQuerySearchesNothing() {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class)).setup().get();
        EditText box = a.findViewById(R.id.et_search);
        // Whitespace only: pressing search starts no load and saves no history.
        box.setText("  ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.GONE, a.findViewById(R.id.view_loading).getVisibility());
        assertNull(settings().getString("search_history", null));
    }
}
