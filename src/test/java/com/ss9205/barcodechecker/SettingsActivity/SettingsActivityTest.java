/*
 * Opens the settings screen through the main screen's menu under Robolectric and checks that what
 * the screen stores is what PreferenceHandler's getters return. The test follows the intent that
 * the settings menu item starts, builds SettingsActivity from it and finds its preference fragment
 * at R.id.settings. It then reads the defaults and changes three settings (a click, a popup choice
 * and a seek bar key press), reading each one back through the same PreferenceHandler.
 */
package com.ss9205.barcodechecker.SettingsActivity;

import static com.ss9205.barcodechecker.TestSupport.clickPopupItem;
import static com.ss9205.barcodechecker.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.SeekBar;

import androidx.preference.PreferenceFragmentCompat;

import com.ss9205.barcodechecker.Lib.ExportType;
import com.ss9205.barcodechecker.Lib.PreferenceHandler;
import com.ss9205.barcodechecker.MainActivity.MainActivity;
import com.ss9205.barcodechecker.MainActivity.MainActivityTest;
import com.ss9205.barcodechecker.R;
import com.ss9205.barcodechecker.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Before
    public void setUp() throws Exception {
        // Runs before the test so that static handlers and the event bus from an earlier test do
        // not carry values into this one.
        TestSupport.resetApp();
    }

    @Test
    public void settingsWriteWhatPreferenceHandlerReads() throws Exception {
        MainActivity main = MainActivityTest.start();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // Robolectric records the started intent but does not launch it, so the activity is built
        // from that intent below.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Lets the fragment transaction posted during setup finish before findFragmentById looks
        // it up.
        idle();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().findFragmentById(R.id.settings);

        // Opening the screen stores each default with the type that its getter reads.
        PreferenceHandler preferences = PreferenceHandler.getPreferenceHandler(activity);
        assertEquals(1000, preferences.getPref_delay());
        assertEquals(0, preferences.getPref_autosaveDelay());
        assertEquals(0, preferences.getPref_barcodeType());
        assertEquals(ExportType.ZIP, preferences.getPref_exportType());
        assertFalse(preferences.getPref_displayon());
        assertTrue(preferences.getPref_vibrateon());
        assertTrue(preferences.getPref_soundon());
        assertFalse(preferences.getPref_duplicatedon());

        // One click flips the stored value, which the assert above showed to be true.
        fragment.findPreference(activity.getString(R.string.pref_soundon)).performClick();
        assertFalse(preferences.getPref_soundon());

        fragment.findPreference(activity.getString(R.string.pref_exporttype)).performClick();
        // Picks row 1 of the list that the click opened; the test expects that row to store TXT.
        clickPopupItem(1);
        assertEquals(ExportType.TXT, preferences.getPref_exportType());

        // Scrolling to the top and idling lays out the rows, so child 0 is the row at adapter
        // position 0, which the test takes to hold the delay seek bar.
        fragment.getListView().scrollToPosition(0);
        idle();
        SeekBar delay = fragment.getListView().getChildAt(0).findViewById(R.id.seekbar);
        // One DPAD_RIGHT key step moves the bar by one increment, and the test expects the stored
        // delay to go from 1000 to 2000.
        delay.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(2000, preferences.getPref_delay());
    }
}
