/*
 * Builds a two-track playlist whose second track is current, then checks that PlaylistAdapter rows
 * show each title and tick only the row at the current index. It then moves the current index and
 * passes the ticked row back in as convertView. This checks that the tick is worked out again from
 * the playlist rather than kept from the reused row.
 */
package com.solneria.toquesparawhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckedTextView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlaylistAdapterTest {
    @Test
    public void rowsShowTitlesAndCheckOnlyTheCurrentTrack() {
        Playlist playlist = new PlaylistBuilder("id", "name").setTracks(Arrays.asList(
                new AudioItem("One", "one.mp3", "", null, null, null, "asset"),
                new AudioItem("Two", "two.mp3", "", null, null, null, "asset"))).build();
        // Index 1 makes the second track current, so only the second row should come back checked.
        playlist.setCurrentIndex(1);
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        // The adapter keeps this playlist, so the later setCurrentIndex call takes effect without
        // building a new adapter.
        PlaylistAdapter adapter = new PlaylistAdapter(list.getContext(), playlist, R.layout.audio_list_row_audio45611);

        // A null convertView makes the adapter inflate a fresh row from the layout it was given.
        CheckedTextView first = (CheckedTextView) adapter.getView(0, null, list);
        CheckedTextView second = (CheckedTextView) adapter.getView(1, null, list);
        assertEquals("One", first.getText().toString());
        assertFalse(first.isChecked());
        assertEquals("Two", second.getText().toString());
        assertTrue(second.isChecked());

        // A recycled row follows the current track when it moves.
        playlist.setCurrentIndex(0);
        assertTrue(((CheckedTextView) adapter.getView(0, second, list)).isChecked());
    }
}
