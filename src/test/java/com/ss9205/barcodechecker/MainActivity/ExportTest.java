/*
 * Exercises MainActivity's export flows under Robolectric against the documents provider
 * registered in setUp. Each test seeds categories through DBHandler, starts the activity with the
 * MainActivityTest helpers, triggers an export from the options menu or a row menu, and answers
 * the folder picker with the registered tree. The export finishes asynchronously, so the tests
 * poll with waitFor for its toast or notification before checking anything. Output is read back
 * from the provider's files under ROOT/barcodeList. The cases cover zip output, single txt output,
 * an empty database, an unwritable target folder and a cancelled export.
 */
package com.ss9205.barcodechecker.MainActivity;

import static com.ss9205.barcodechecker.MainActivity.MainActivityTest.addCategory;
import static com.ss9205.barcodechecker.MainActivity.MainActivityTest.openRowMenu;
import static com.ss9205.barcodechecker.MainActivity.MainActivityTest.start;
import static com.ss9205.barcodechecker.TestSupport.idle;
import static com.ss9205.barcodechecker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import com.ss9205.barcodechecker.Lib.DBHandler;
import com.ss9205.barcodechecker.Lib.FileHandler;
import com.ss9205.barcodechecker.Lib.FileNotificationManager;
import com.ss9205.barcodechecker.R;
import com.ss9205.barcodechecker.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import documents.FileDocumentsProvider;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    private Context context;
    private DBHandler db;
    /**
     * Tree URI returned by FileDocumentsProvider.register; pickFolder hands it back to the
     * activity as the chosen folder.
     */
    private Uri tree;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        context = RuntimeEnvironment.getApplication();
        db = DBHandler.getDBhandler(context);
        tree = FileDocumentsProvider.register();
    }

    /**
     * Answers the folder picker that the export opened with the stand-in provider's tree.
     */
    private void pickFolder(Activity activity) {
        // Must run after the export action: it consumes the activity-for-result the action
        // started, and if none was started this returns null and the next line throws.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        assertEquals(FileHandler.WRITE_REQUEST_CODE, picker.requestCode);
        // Delivers RESULT_OK with the tree URI to the activity's result handling, after which the
        // tests wait for the export to report.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));
    }

    private String notificationText() {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // getNotification returns null when nothing was posted under NOTIID, so callers either
        // wait for the text or expect an export to have reported already.
        Notification notification = shadowOf(manager).getNotification(FileNotificationManager.NOTIID);
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private File exported(String name) {
        // Resolves a name inside the barcodeList folder under the provider root, e.g.
        // exported("B") is the file ROOT/barcodeList/B.
        return FileDocumentsProvider.file(context, FileDocumentsProvider.ROOT + "/barcodeList/" + name);
    }

    @Test
    public void exportAllAsZip() throws Exception {
        // addCategory stores A-0 then A-1, so each category holds two values with distinct dates.
        addCategory(db, "A", 2);
        addCategory(db, "B", 2);
        MainActivity activity = start();

        shadowOf(activity).clickMenuItem(R.id.action_export_all);
        pickFolder(activity);
        String success = context.getString(R.string.str_export_success);
        // The toast is polled because the export reports asynchronously, not within one idle.
        waitFor(() -> success.equals(ShadowToast.getTextOfLatestToast()));

        Map<String, String> entries = new TreeMap<>();
        // With no export type preference set, a single barcodeList.zip is written with one .txt
        // entry per category.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(exported("barcodeList.zip")))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // transferTo stops at the end of the current entry, since ZipInputStream reads
                // return -1 there until getNextEntry is called.
                zip.transferTo(out);
                entries.put(entry.getName(), out.toString(StandardCharsets.UTF_8));
            }
        }
        Map<String, String> expected = new TreeMap<>();
        // Values come out newest first: A-1 was added after A-0, so it is the first line.
        expected.put("A.txt", "A-1\nA-0\n");
        expected.put("B.txt", "B-1\nB-0\n");
        assertEquals(expected, entries);
        assertEquals(success, notificationText());
        // The progress dialog must be dismissed once the export has reported.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void exportOneCategoryAsTxt() throws Exception {
        // commit writes synchronously, so the preference is in place before the activity is
        // started below.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.pref_exporttype), "txt").commit();
        addCategory(db, "A", 1);
        addCategory(db, "B", 2);
        MainActivity activity = start();

        // Rows are in name order, so row 1 is B; popup item 1 exports just that category.
        openRowMenu(activity, 1, 1);
        pickFolder(activity);
        String success = context.getString(R.string.str_export_success);
        waitFor(() -> success.equals(ShadowToast.getTextOfLatestToast()));

        // A txt export of one category writes a file named after it, with no extension, holding
        // its values newest first.
        assertEquals("B-1\nB-0\n", new String(Files.readAllBytes(exported("B").toPath()), StandardCharsets.UTF_8));
        // Only the chosen category is written.
        assertFalse(exported("A").exists());
    }

    @Test
    public void exportOfNothingEndsWithItsReport() throws Exception {
        // With an empty database the export has nothing to write and reports str_export_nothing
        // through the notification.
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_export_all);
        pickFolder(activity);
        // Captured before waiting so the check below targets the progress dialog of this export.
        Dialog progress = ShadowDialog.getLatestDialog();

        String nothing = context.getString(R.string.str_export_nothing);
        waitFor(() -> nothing.equals(notificationText()));
        assertFalse(progress.isShowing());
    }

    @Test
    public void exportIntoUnwritableFolderFails() throws Exception {
        addCategory(db, "A", 1);
        File root = FileDocumentsProvider.file(context, FileDocumentsProvider.ROOT);
        // Replacing the root folder with a plain file of the same name makes creating the export
        // folder inside it fail; the assert ensures both steps succeeded.
        assertTrue(root.delete() && root.createNewFile());
        MainActivity activity = start();

        shadowOf(activity).clickMenuItem(R.id.action_export_all);
        pickFolder(activity);
        String fail = context.getString(R.string.str_export_fail);
        waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
        // A failure is both toasted and posted as the notification text.
        assertEquals(fail, notificationText());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cancelledExportReportsCancelAlone() throws Exception {
        addCategory(db, "A", 1);
        MainActivity activity = start();

        // Holding a transaction keeps the export waiting on the database until it is cancelled.
        SQLiteDatabase database = db.getWritableDatabase();
        database.beginTransaction();
        shadowOf(activity).clickMenuItem(R.id.action_export_all);
        pickFolder(activity);
        // Gives the background export time to reach the locked database before the dialog is
        // cancelled.
        Thread.sleep(200);
        // Cancelling the progress dialog is what cancels the export.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        // Releasing the transaction lets the blocked export continue, so any report it still posts
        // can show up before the checks below.
        database.endTransaction();

        String cancelled = context.getString(R.string.str_export_cancelled);
        waitFor(() -> ShadowToast.showedToast(cancelled));
        // Extra time and an idle let a late success or failure toast appear; the count of one
        // proves only the cancel was toasted.
        Thread.sleep(300);
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(cancelled, notificationText());
    }
}
