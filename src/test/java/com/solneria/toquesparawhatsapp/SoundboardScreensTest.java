/*
 * Parameterized over five screen names, each paired with its launcher row. Each test opens its
 * screen through LauncherActivity and then calls host, which idles the main looper and handles
 * each started service until the queue is empty. One SoundboardService, built in setUp and
 * registered for binding, serves every screen, so tests assert on its state directly. Expected
 * rows come from the screen's own title and file arrays, looked up by name. The tests cover
 * expanding and then reloading the playlist, playback buttons, repeat mode, context and options
 * menus, two screens sharing the player, and recreation.
 */
package com.solneria.toquesparawhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.ListActivity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The five soundboard screens, each opened from the launcher as a user would. The test plays the
 * host's part only: it runs the services that Robolectric records as started, and hands the
 * screens the playback service's binder.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SoundboardScreensTest {
    /**
     * name {0} puts the screen name in each test's label, and the row is that screen's position in
     * the launcher list.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][] {
                {"Audio45611", 0}, {"Audio45612", 1}, {"Audio45614", 2}, {"Audio45616", 3}, {"Audio45622", 4}});
    }

    private final String screen;
    private final int row;
    private Application app;
    private SoundboardService player;
    private String[] titles;
    private String[] files;
    private ActivityController<? extends Activity> controller;

    public SoundboardScreensTest(String screen, int row) {
        this.screen = screen;
        this.row = row;
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every media source reports a 1000 ms duration and no preparation delay, so playback can
        // start as soon as the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        player = Robolectric.buildService(SoundboardService.class).create().get();
        // Binding to SoundboardService returns this player's binder, so the screens control the
        // same instance the tests read.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SoundboardService.class), player.onBind(null));
        // Resolved by name, for example Audio45611_track_titles for the first screen.
        titles = array("_track_titles");
        files = array("_track_files");
    }

    @Test
    public void launcherOpensTheScreenWhichExpandsThenReloadsItsPlaylist() throws Exception {
        List<String> first = new ArrayList<>();
        ListActivity activity = open(row, first);
        // The first started service is the playlist LOAD, an EXPAND must follow on the first
        // opening, and the playlist file exists afterwards.
        assertTrue(first.toString(), first.get(0).endsWith(".PlaylistManager.action.LOAD"));
        assertTrue(first.toString(), first.contains("com.solneria.toquesparawhatsapp." + screen + ".PlaylistManager.action.EXPAND"));
        assertRows(activity);
        assertTrue(app.getFileStreamPath(screen + "_playlist.json").exists());

        // Finishing the screen and opening it again must fill the same rows without any EXPAND
        // being started.
        activity.finish();
        List<String> second = new ArrayList<>();
        assertRows(open(row, second));
        assertFalse(second.toString(), second.contains("com.solneria.toquesparawhatsapp." + screen + ".PlaylistManager.action.EXPAND"));
    }

    @Test
    public void tappingARowPlaysItAndTheButtonsDriveTheService() throws Exception {
        ListActivity activity = open(row, null);
        // Tapping row 1 plays the second title once host has run the services the tap started.
        shadowOf(activity.getListView()).performItemClick(1);
        host(null);
        assertTrue(player.isPlaying());
        assertEquals(titles[1], player.getCurrentItem().getTitle());
        // contains rather than equals, so other text may surround the title.
        assertTrue(text(activity, R.id.track_title).contains(titles[1]));

        click(activity, R.id.pause);
        assertTrue(player.isPaused());
        // From the second track, prev goes to titles[0] and next returns to titles[1].
        click(activity, R.id.prev);
        assertEquals(titles[0], player.getCurrentItem().getTitle());
        click(activity, R.id.next);
        assertEquals(titles[1], player.getCurrentItem().getTitle());
        click(activity, R.id.stop);
        assertTrue(player.isStopped());
    }

    @Test
    public void repeatBoxAndSubmenuCycleTheStoredMode() throws Exception {
        ListActivity activity = open(row, null);
        // Starting from the default mode, the first click gives ONE_TRACK and the second
        // ALL_TRACKS.
        click(activity, R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ONE_TRACK, player.getRepeatMode());
        click(activity, R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ALL_TRACKS, player.getRepeatMode());
        // The mode is stored by its enum name under REPEAT_MODE in the preferences file named
        // here.
        assertEquals("ALL_TRACKS", app.getSharedPreferences("com.solneria.toquesparawhatsapp.SoundBoardActivity", Context.MODE_PRIVATE)
                .getString("REPEAT_MODE", null));
        // The menu is rebuilt on each call, so the check mark shows the mode stored at that
        // moment.
        assertTrue(optionsMenu(activity).findItem(R.id.repeat_mode_all).isChecked());

        select(activity, R.id.repeat_mode_off);
        assertEquals(RepeatMode.OFF, player.getRepeatMode());
        assertTrue(optionsMenu(activity).findItem(R.id.repeat_mode_off).isChecked());
    }

    @Test
    public void longPressSetsEachSoundTypeAndShares() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // Robolectric's default is MEDIA_REMOVED
        ListActivity activity = open(row, null);
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        // Context menu groups 1 to 3 map to types[group - 1], that is ringtone, notification and
        // alarm; group 4 shares.
        for (int group = 1; group <= 3; group++) {
            assertTrue(activity.onContextItemSelected(contextItem(activity, group)));
            host(null);
            assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, types[group - 1]));
        }

        // The share text is listening_to filled with the title of row 0, the row the context menu
        // targets.
        activity.onContextItemSelected(contextItem(activity, 4));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.listening_to, titles[0]), share.getStringExtra(Intent.EXTRA_TEXT));

        // With storage removed, setting a ringtone is refused with a toast that names the sound
        // type.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        activity.onContextItemSelected(contextItem(activity, 1));
        assertEquals(app.getString(R.string.unable_to_set_no_external_storage, app.getString(R.string.ringtone)),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void optionsMenuSharesRefreshesStopsFindsTheTrackAndShowsAbout() throws Exception {
        ListActivity activity = open(row, null);
        select(activity, R.id.share);
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());

        Menu menu = optionsMenu(activity);
        // Selected on the same menu object that is read afterwards, so the action view set by
        // refresh is visible until host has run the EXPAND.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.refresh));
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        List<String> refresh = new ArrayList<>();
        host(refresh);
        assertTrue(refresh.toString(), refresh.contains("com.solneria.toquesparawhatsapp." + screen + ".PlaylistManager.action.EXPAND"));
        assertNull(menu.findItem(R.id.refresh).getActionView());
        assertRows(activity);

        shadowOf(activity.getListView()).performItemClick(0);
        host(null);
        // Stop in the options menu must stop the track started by tapping row 0.
        select(activity, R.id.stop);
        assertTrue(player.isStopped());

        // With playback stopped, goto_current_track is expected to show only the no_current_track
        // toast.
        select(activity, R.id.goto_current_track);
        assertEquals(app.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());

        select(activity, R.id.about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        assertTrue(shadowOf(about).getTitle().toString().contains(app.getString(R.string.app_name)));
        assertTrue(((TextView) about.findViewById(R.id.app_version)).getText().toString().contains("1.0"));
    }

    @Test
    public void aScreenKeepsItsOwnTracksWhileTheServiceHoldsAnotherScreens() throws Exception {
        // (row + 1) % 5 is the next screen, wrapping Audio45622 at row 4 around to row 0.
        ListActivity other = open((row + 1) % 5, null);
        shadowOf(other.getListView()).performItemClick(0);
        host(null);
        Playlist playing = player.getPlaylist();

        ListActivity activity = open(row, null);
        // Stopping and restarting makes this screen load its own playlist while the player still
        // holds the other screen's; the rows must be this screen's and the player's playlist the
        // same object as before.
        controller.stop().restart();
        host(null);
        assertRows(activity);
        assertSame(playing, player.getPlaylist());
    }

    @Test
    public void trackInfoOfAnAssetIsRestoredWhileThePlaylistStillLoads() throws Exception {
        ListActivity activity = open(row, null);
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the track info is still being read
        // Group 6 selects track info; the item is built by hand, so it carries no menu info.
        activity.onContextItemSelected(new ContextMenuBuilder(activity).add(6, 0, 0, "info"));
        // Recreation builds a new activity, so the steps below use controller.get() rather than
        // the old instance.
        controller.recreate();
        // Robolectric restores no managed dialog: this is Android preparing the saved progress
        // dialog again, before the manager has delivered the playlist.
        controller.get().showDialog(3);
        host(null);
        // The rows must still fill once host delivers the playlist, even though the dialog was
        // prepared before it arrived.
        assertRows((ListActivity) controller.get());
    }

    @Test
    public void playAfterTheScreenReloadsItsPlaylistResumesThePausedTrack() throws Exception {
        ListActivity activity = open(row, null);
        shadowOf(activity.getListView()).performItemClick(1);
        host(null);
        click(activity, R.id.pause);
        controller.stop().restart(); // Home and back: the playlist is loaded again from its file
        host(null);

        // Play must resume the paused second track even though the playlist was loaded again from
        // its file.
        click(activity, R.id.play);
        assertTrue(player.isPlaying());
        assertEquals(titles[1], player.getCurrentItem().getTitle());
    }

    private String[] array(String suffix) {
        // getIdentifier gives 0 for an unknown name, and getStringArray(0) then throws, so a
        // missing array fails in setUp.
        return app.getResources().getStringArray(
                app.getResources().getIdentifier(screen + suffix, "array", app.getPackageName()));
    }

    /** Opens the screen of the launcher's row and runs what its start sets off. */
    private ListActivity open(int launcherRow, List<String> actions) throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(launcher.getListView()).performItemClick(launcherRow);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.solneria.toquesparawhatsapp." + app.getResources().getStringArray(R.array.launcher_activities)[launcherRow],
                intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the screen to resumed and visible; the controller is kept so tests can stop,
        // restart or recreate this screen.
        controller = Robolectric.buildActivity(type, intent).setup();
        host(actions);
        return (ListActivity) controller.get();
    }

    /** Runs the services started so far, as the system would, until none is left. */
    @SuppressWarnings("unchecked")
    private void host(List<String> actions) throws Exception {
        // Capped at 50 rounds so that services which keep starting each other cannot loop forever;
        // anything still queued after that is left unrun.
        for (int n = 0; n < 50; n++) {
            // Idling first lets work posted by the previous service run, and that work may start
            // more services.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            if (actions != null) {
                actions.add(intent.getAction());
            }
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // The shared player gets the intent directly, so there is still one instance, and n
            // serves as the start id.
            if (type == SoundboardService.class) {
                player.onStartCommand(intent, 0, n);
            } else if (IntentService.class.isAssignableFrom(type)) {
                Service service = Robolectric.buildService(type, intent).create().get();
                Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            } else {
                // Any other service goes through a normal create and onStartCommand.
                Robolectric.buildService(type, intent).create().startCommand(0, n);
            }
        }
    }

    private void assertRows(ListActivity activity) {
        ListView list = activity.getListView();
        assertEquals(titles.length, list.getCount());
        for (int i = 0; i < titles.length; i++) {
            // Each list item is the AudioItem itself, and its title and file must match the arrays
            // at the same index.
            assertEquals(titles[i], ((AudioItem) list.getItemAtPosition(i)).getTitle());
            assertEquals(files[i], ((AudioItem) list.getItemAtPosition(i)).getUri());
        }
    }

    private void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        host(null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The options menu as the window builds it: created, then prepared. */
    private static Menu optionsMenu(Activity activity) {
        // Creating and then preparing the menu, as the window does, means check marks and
        // visibility set during prepare are in place.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    private void select(Activity activity, int id) throws Exception {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, optionsMenu(activity).findItem(id));
        host(null);
    }

    /** The long-press menu of the first row, and its item of the given group. */
    private static MenuItem contextItem(ListActivity activity, int group) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // Menu info at position 0 with a null view makes the items act on the first row.
        activity.onCreateContextMenu(menu, activity.getListView(), new AdapterView.AdapterContextMenuInfo(null, 0, 0));
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        // Fails the test when the screen's context menu has no item in that group.
        throw new AssertionError("no context item in group " + group);
    }
}
