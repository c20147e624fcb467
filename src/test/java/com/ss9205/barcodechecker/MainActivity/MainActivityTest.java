/*
 * Drives MainActivity with Robolectric against a real DBHandler and checks the category list, row
 * popup menus, selection mode, sort order, the prompt shown at start and the handling of a
 * ScanActivity result. The static helpers here are shared with ExportTest; each one idles the main
 * looper after acting so lists and dialogs are settled before the next check. Rows are read back
 * as "title count" strings, giving a compact view of order and counts. Several tests change the
 * database behind the activity and expect the list to follow without any user action, which shows
 * the activity observes database changes while started.
 */
package com.ss9205.barcodechecker.MainActivity;

import static com.ss9205.barcodechecker.TestSupport.clickPopupItem;
import static com.ss9205.barcodechecker.TestSupport.idle;
import static com.ss9205.barcodechecker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.ss9205.barcodechecker.Lib.Category;
import com.ss9205.barcodechecker.Lib.Constant;
import com.ss9205.barcodechecker.Lib.DBHandler;
import com.ss9205.barcodechecker.Lib.DataManager;
import com.ss9205.barcodechecker.Lib.PreferenceHandler;
import com.ss9205.barcodechecker.R;
import com.ss9205.barcodechecker.ScanActivity.ScanActivity;
import com.ss9205.barcodechecker.TestSupport;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private DBHandler db;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        db = DBHandler.getDBhandler(RuntimeEnvironment.getApplication());
    }

    /**
     * setup() takes the activity through create, start and resume; the idle then lets the initial
     * category load finish.
     */
    public static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Adds a category with count barcodes. Dates are in milliseconds, so each add waits a little.
     */
    public static Category addCategory(DBHandler db, String name, int count) throws InterruptedException {
        Thread.sleep(3);
        // addCategory returns the new row id, and reading it back yields a Category that carries
        // that id for addBarcode.
        Category category = db.getCategoryById(db.addCategory(name));
        for (int i = 0; i < count; i++) {
            Thread.sleep(2);
            // Values are name, dash, index, e.g. A-0 and A-1 for count 2; ExportTest expects them
            // back newest first.
            db.addBarcode(category, name + "-" + i);
        }
        return category;
    }

    /**
     * position is a child index of the RecyclerView, so it counts only rows currently laid out,
     * not adapter positions.
     */
    public static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.categorylist);
        return list.getChildAt(position);
    }

    public static List<String> rows(Activity activity) {
        // Idling first applies pending list updates before the rows are read.
        idle();
        RecyclerView list = activity.findViewById(R.id.categorylist);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Joins title and count text with a space, e.g. "Shelf 3 saved".
            rows.add(((TextView) row.findViewById(R.id.Title)).getText() + " "
                    + ((TextView) row.findViewById(R.id.count)).getText());
        }
        return rows;
    }

    static void answerNameDialog(String name) {
        // Expects the latest dialog to be the name prompt holding edit_text_file; any other dialog
        // fails the cast or the lookup.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextInputEditText) dialog.findViewById(R.id.edit_text_file)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void openRowMenu(Activity activity, int position, int item) throws Exception {
        row(activity, position).findViewById(R.id.buttonMenu).performClick();
        // item is a zero-based popup index; the tests use 0 to rename, 1 to export and 2 to
        // delete.
        clickPopupItem(item);
    }

    @Test
    public void startListsCategoriesAndFollowsTheirChanges() throws Exception {
        Category shelf = addCategory(db, "Shelf", 3);
        addCategory(db, "Box", 0);
        // The controller is kept so the activity can later be paused, stopped and started again.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        // Name order by default: Box comes before Shelf although it was added later.
        assertEquals(Arrays.asList("Box 0 saved", "Shelf 3 saved"), rows(activity));
        assertEquals("2 categories", ((TextView) activity.findViewById(R.id.listCount)).getText().toString());

        // Changes go straight to the database; rows() only idles, so the list must update from the
        // change alone.
        db.addBarcode(shelf, "new");
        db.addCategory("Attic");
        assertEquals(Arrays.asList("Attic 0 saved", "Box 0 saved", "Shelf 4 saved"), rows(activity));

        controller.pause().stop();
        assertFalse(EventBus.getDefault().isRegistered(activity));
        // This change happens while unregistered; the count of 5 (3 seeded, "new", and this one)
        // after start shows the list reloads on start.
        db.addBarcode(shelf, "while stopped");
        controller.start();
        assertEquals("Shelf 5 saved", rows(activity).get(2));
    }

    @Test
    public void addOpensScanForNewNameAfterCameraPermission() throws Exception {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.fab).performClick();
        answerNameDialog("Shelf");
        // Without the camera permission the activity requests it instead of opening ScanActivity;
        // Robolectric records that request as a started activity.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivityForResult().intent.getAction());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Constant.Permission.CAMERA_PERMISSION_REQUEST, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        // Grants the permission in the shadow and then replays the system callback by hand with a
        // granted result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        assertEquals(ScanActivity.RCODE_SCANACTIVITY, scan.requestCode);
        assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The category passed to ScanActivity carries the typed name; it is also stored, as the
        // single category counted below shows.
        assertEquals("Shelf", ((Category) scan.intent.getSerializableExtra("category")).getValue());

        activity.findViewById(R.id.fab).performClick();
        answerNameDialog("Shelf");
        // Asking again for the same name is refused with a toast, no scan is started and no second
        // category is stored.
        assertEquals(activity.getString(R.string.str_category_exists), ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivityForResult());
        assertEquals(1, db.getCategories().size());
    }

    @Test
    public void renameFromRowMenu() throws Exception {
        addCategory(db, "A", 0);
        addCategory(db, "B", 0);
        MainActivity activity = start();

        // Row 0 is A and item 0 renames it; after becoming C the list re-sorts to B, C.
        openRowMenu(activity, 0, 0);
        answerNameDialog("C");
        assertEquals(Arrays.asList("B 0 saved", "C 0 saved"), rows(activity));

        // Row 0 is now B; renaming it to the existing C is refused and the list is unchanged.
        openRowMenu(activity, 0, 0);
        answerNameDialog("C");
        assertEquals(activity.getString(R.string.str_category_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("B 0 saved", "C 0 saved"), rows(activity));
    }

    @Test
    public void deleteFromRowMenuTakesItsBarcodes() throws Exception {
        addCategory(db, "A", 2);
        addCategory(db, "B", 1);
        MainActivity activity = start();

        // Item 2 deletes row 0, which is A; the confirmation message must name it.
        openRowMenu(activity, 0, 2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("A"));
        confirm();

        String success = activity.getString(R.string.str_delete_success);
        waitFor(() -> success.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("B 1 saved"), rows(activity));
        assertNull(db.getCategoryByName("A"));
        // A's two barcodes are removed with it, leaving only B's one.
        assertEquals(1, db.getBarcodeCount());
        assertEquals("1 categories", ((TextView) activity.findViewById(R.id.listCount)).getText().toString());
    }

    @Test
    public void deleteReportsFailureAndCancel() throws Exception {
        Category gone = addCategory(db, "A", 0);
        addCategory(db, "B", 0);
        MainActivity activity = start();
        // Removes A from the table directly while the activity still lists it.
        db.getWritableDatabase().delete(Constant.SQLQuery.CATETABLE, "_id=?", new String[]{String.valueOf(gone.getId())});

        // A row that is no longer stored rolls the whole deletion back.
        row(activity, 0).performLongClick();
        CheckBox selectAll = activity.findViewById(R.id.checkbox);
        // Select-all checks both rows, including A which no longer exists in the table.
        selectAll.performClick();
        shadowOf(activity).clickMenuItem(R.id.action_delete_selected);
        confirm();
        String fail = activity.getString(R.string.str_delete_fail);
        waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
        // B survives because the deletion is rolled back as a whole.
        assertTrue(db.getCategoryByName("B") != null);

        // Deletes row 0 again and cancels the progress dialog that confirming opens; showedToast
        // accepts the cancel toast even if another toast followed.
        openRowMenu(activity, 0, 2);
        confirm();
        ShadowDialog.getLatestDialog().cancel();
        String cancelled = activity.getString(R.string.str_delete_cancel);
        waitFor(() -> ShadowToast.showedToast(cancelled));
    }

    @Test
    public void selectModeSelectsAllDeletesAndLeavesOnBack() throws Exception {
        addCategory(db, "A", 0);
        addCategory(db, "B", 0);
        addCategory(db, "C", 0);
        MainActivity activity = start();
        CheckBox selectAll = activity.findViewById(R.id.checkbox);

        // A long click enters selection mode, checks the clicked row and shows unchecked boxes on
        // the others.
        row(activity, 1).performLongClick();
        idle();
        assertEquals(View.VISIBLE, selectAll.getVisibility());
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.chk_selected).getVisibility());
        assertTrue(((CheckBox) row(activity, 1).findViewById(R.id.chk_selected)).isChecked());
        assertFalse(((CheckBox) row(activity, 0).findViewById(R.id.chk_selected)).isChecked());

        // Back leaves selection mode instead of finishing the activity.
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, selectAll.getVisibility());
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.chk_selected).getVisibility());
        assertFalse(activity.isFinishing());

        row(activity, 0).performLongClick();
        // Select-all also checks row 2, which was never long-clicked.
        selectAll.performClick();
        idle();
        assertTrue(((CheckBox) row(activity, 2).findViewById(R.id.chk_selected)).isChecked());
        shadowOf(activity).clickMenuItem(R.id.action_delete_selected);
        confirm();
        String success = activity.getString(R.string.str_delete_success);
        waitFor(() -> success.equals(ShadowToast.getTextOfLatestToast()));
        // Deleting every row empties the database and list and ends selection mode.
        assertEquals(0, db.getCategories().size());
        assertEquals(0, rows(activity).size());
        assertEquals(View.GONE, selectAll.getVisibility());
    }

    @Test
    public void sortOrderHoldsAfterReload() throws Exception {
        // Added in the order A, C, B, so name order differs from the order of adding.
        addCategory(db, "A", 0);
        Category c = addCategory(db, "C", 0);
        addCategory(db, "B", 0);
        MainActivity activity = start();
        assertEquals(Arrays.asList("A 0 saved", "B 0 saved", "C 0 saved"), rows(activity));

        shadowOf(activity).clickMenuItem(R.id.action_sort);
        clickPopupItem(1);
        // Popup item 1 gives B, C, A, the reverse of the order of adding.
        assertEquals(Arrays.asList("B 0 saved", "C 0 saved", "A 0 saved"), rows(activity));

        shadowOf(activity).clickMenuItem(R.id.action_sort);
        clickPopupItem(2);
        // Popup item 2 gives A, C, B, the order of adding.
        assertEquals(Arrays.asList("A 0 saved", "C 0 saved", "B 0 saved"), rows(activity));

        db.addBarcode(c, "1");
        // A barcode added to C changes its count but not its place, so the chosen order holds
        // through the reload the change triggers.
        assertEquals(Arrays.asList("A 0 saved", "C 1 saved", "B 0 saved"), rows(activity));
    }

    @Test
    public void reviewPromptOpensStoreAndStaysAwayAfterAnswer() throws Exception {
        // With 41 barcodes the prompt dialog is shown when the activity starts.
        addCategory(db, "A", 41);
        MainActivity activity = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive answer opens the store page for the app and records the time.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ss9205.barcodechecker", store.getData().toString());
        int now = (int) (System.currentTimeMillis() / 1000);
        PreferenceHandler preferences = PreferenceHandler.getPreferenceHandler(activity);
        // pref_lastOpened holds seconds, so it is compared with now in seconds within a 5 second
        // margin.
        assertTrue(Math.abs(now - preferences.getPref_lastOpened()) < 5);

        start();
        // The second start shows no new dialog; the latest dialog is still the one answered.
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // A presenter is built directly so the time rule can be checked with chosen timestamps.
        MainPresenterImpl presenter = new MainPresenterImpl(new DataManager(db, preferences));
        // A last time 29 days back allows the prompt; 27 days back does not.
        assertTrue(presenter.canShowReview(now - 29 * 24 * 3600));
        assertFalse(presenter.canShowReview(now - 27 * 24 * 3600));
        // Deleting one barcode runs asynchronously, hence the wait until the count reaches 40.
        db.deleteItems(activity, db.getBarcodes(db.getCategoryByName("A")).get(0), false, null);
        waitFor(() -> db.getBarcodeCount() == 40);
        // With 40 barcodes the check fails even for a timestamp of -1, far in the past, so the
        // count also gates the prompt.
        assertFalse(presenter.canShowReview(-1));
    }

    @Test
    public void overflowFromScanShowsCategoryFull() throws Exception {
        // Granting the camera permission first lets the add button lead straight to ScanActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = start();
        activity.findViewById(R.id.fab).performClick();
        answerNameDialog("Full");
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;

        // ScanActivity's RESULT_OVERFLOW is answered with the category full toast.
        shadowOf(activity).receiveResult(scan, ScanActivity.RESULT_OVERFLOW, null);
        assertEquals(activity.getString(R.string.str_category_full), ShadowToast.getTextOfLatestToast());
    }
}
