/*
 * Robolectric tests that drive ScanActivity through camera scans, keyboard entry, row deletion and
 * toolbar actions, then check the stored rows through DBHandler and the visible list, counter and
 * status texts. Each test starts from TestSupport.resetApp, gets a fresh handler and a new "Shelf"
 * category, and opens the activity with that category as its "category" extra. Preferences are
 * written before start(), so the activity is created with them already in place. A camera scan is
 * simulated by encoding text with zxing, decoding it back, and passing the result to the scanner
 * view's private result callback.
 */
package com.ss9205.barcodechecker.ScanActivity;

import static com.ss9205.barcodechecker.TestSupport.idle;
import static com.ss9205.barcodechecker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.ss9205.barcodechecker.Lib.Barcode;
import com.ss9205.barcodechecker.Lib.Category;
import com.ss9205.barcodechecker.Lib.Constant;
import com.ss9205.barcodechecker.Lib.DBHandler;
import com.ss9205.barcodechecker.R;
import com.ss9205.barcodechecker.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    private Context context;
    private DBHandler db;
    /**
     * The category handed to every started activity and read back by stored();
     * failedSaveIsNotCounted replaces it before start().
     */
    private Category category;

    @Before
    public void setUp() throws Exception {
        // The second duplicates test calls resetApp again and then fetches the handler anew, so db
        // is always obtained after a reset.
        TestSupport.resetApp();
        context = RuntimeEnvironment.getApplication();
        db = DBHandler.getDBhandler(context);
        // addCategory returns the new row id, which getCategoryById turns into the Category object
        // that is passed in the intent.
        category = db.getCategoryById(db.addCategory("Shelf"));
    }

    /**
     * The value's runtime type picks the editor call, and the key is the string resource named by
     * the id. Any value that is not a String or Boolean is cast to Integer, so a Long would throw
     * ClassCastException. commit() writes synchronously, so the value is stored before the next
     * start() builds the activity.
     */
    private void setPreference(int key, Object value) {
        if (value instanceof String) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(key), (String) value).commit();
        } else if (value instanceof Boolean) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(key), (Boolean) value).commit();
        } else {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(context.getString(key), (Integer) value).commit();
        }
    }

    private ScanActivity start() {
        Intent intent = new Intent(context, ScanActivity.class).putExtra("category", category);
        // setup() runs the activity through its creation lifecycle; idle() then runs before any
        // state is read, as it does after every action in these tests.
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Encodes text, decodes the picture with zxing, and hands the result to the scanner view as
     * its decoder thread does.
     */
    private void scan(ScanActivity activity, BarcodeFormat format, String text) throws Exception {
        // A QR code is square (300x300); linear formats like CODE_39 get a 300x80 strip, because
        // their height only stretches the bars.
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, 300, format == BarcodeFormat.QR_CODE ? 300 : 80);
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Row-major index y * width + x; set modules become opaque black, all others
                // opaque white, giving the reader full contrast.
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(matrix.getWidth(), matrix.getHeight(), pixels)));
        // Decoding the picture rather than building a Result by hand gives the text and format
        // exactly as the reader reports them; the source image is null.
        BarcodeResult result = new BarcodeResult(new MultiFormatReader().decode(bitmap), null);

        BarcodeView view = ((DecoratedBarcodeView) activity.findViewById(R.id.barcode_scanner)).getBarcodeView();
        // The private callback is read by reflection, and a zxing_decode_succeeded message
        // carrying the result is handled on the test thread, as the decoder thread would deliver
        // it.
        Handler.Callback decoded = (Handler.Callback) TestSupport.field(view, BarcodeView.class, "resultCallback");
        decoded.handleMessage(Message.obtain(null, com.google.zxing.client.android.R.id.zxing_decode_succeeded, result));
        idle();
    }

    private List<String> stored() {
        List<String> values = new ArrayList<>();
        // Values keep the order getBarcodes returns, which the list comparisons below depend on,
        // e.g. ["OLD", "OLD"].
        for (Barcode barcode : db.getBarcodes(category)) values.add(barcode.getValue());
        return values;
    }

    private TextView recentRow(ScanActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Position is a child index of the laid-out RecyclerView; the assertions show index 0
        // holding the newest scan.
        return list.getChildAt(position).findViewById(R.id.Title);
    }

    private String count(ScanActivity activity) {
        return ((TextView) activity.findViewById(R.id.list_count)).getText().toString();
    }

    private String status(ScanActivity activity) {
        return ((DecoratedBarcodeView) activity.findViewById(R.id.barcode_scanner)).getStatusView().getText().toString();
    }

    private Menu menu(ScanActivity activity) {
        // The idle runs first so earlier clicks have taken effect before the menu is read.
        idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void cameraScanSavesAndHoldsTheRules() throws Exception {
        // With this setting the QR scan below is not stored while the CODE_39 scans are.
        setPreference(R.string.pref_barcodetype, "1");
        ScanActivity activity = start();

        scan(activity, BarcodeFormat.QR_CODE, "QR-1");
        assertEquals(0, stored().size());

        scan(activity, BarcodeFormat.CODE_39, "ABC-123");
        assertEquals(List.of("ABC-123"), stored());
        assertEquals("1 saved", count(activity));
        assertEquals("ABC-123", recentRow(activity, 0).getText().toString());
        // The newest row is shown in the accent colour; once a later scan is added, the older row
        // turns to colorText.
        assertEquals(context.getColor(R.color.colorAccent), recentRow(activity, 0).getCurrentTextColor());

        // A different code scanned right after a save is not stored under the default delay.
        scan(activity, BarcodeFormat.CODE_39, "XYZ");
        assertEquals(1, stored().size());

        // The delay is measured with the wall clock.
        Thread.sleep(1100);
        // Once the delay has passed, the same value is refused as a duplicate and the scanner
        // status says so.
        scan(activity, BarcodeFormat.CODE_39, "ABC-123");
        assertEquals(1, stored().size());
        assertEquals(context.getString(R.string.str_add_barcode_already), status(activity));

        Thread.sleep(1100);
        scan(activity, BarcodeFormat.CODE_39, "XYZ");
        assertEquals("2 saved", count(activity));
        assertEquals("XYZ", recentRow(activity, 0).getText().toString());
        assertEquals(context.getColor(R.color.colorText), recentRow(activity, 1).getCurrentTextColor());
    }

    @Test
    public void duplicatesAreSavedWhenAllowedAndSeededFromStoredRows() throws Exception {
        // The row exists before the activity starts, so the duplicate check must take it from the
        // stored rows.
        db.addBarcode(category, "OLD");
        ScanActivity activity = start();
        scan(activity, BarcodeFormat.QR_CODE, "OLD");
        assertEquals(context.getString(R.string.str_add_barcode_already), status(activity));
        assertEquals(1, stored().size());

        // The preference is set, the app reset and the handler re-fetched before a new activity
        // starts, and the duplicate is then saved.
        setPreference(R.string.pref_duplicatedon, true);
        TestSupport.resetApp();
        db = DBHandler.getDBhandler(context);
        activity = start();
        scan(activity, BarcodeFormat.QR_CODE, "OLD");
        assertEquals(List.of("OLD", "OLD"), stored());
    }

    @Test
    public void keyboardEntrySavesOnDoneAndReportsEmptyAndDuplicate() throws Exception {
        ScanActivity activity = start();
        // Keyboard mode hides the scanner view and shows the input layout, as the next two
        // assertions check.
        shadowOf(activity).clickMenuItem(R.id.action_keyboard);
        TextInputEditText field = activity.findViewById(R.id.edit_text_manual);
        TextInputLayout layout = activity.findViewById(R.id.edit_text_layout);
        assertEquals(View.GONE, activity.findViewById(R.id.barcode_scanner).getVisibility());
        assertEquals(View.VISIBLE, layout.getVisibility());

        // An empty entry sets the layout error instead of saving.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(context.getString(R.string.str_manual_info), layout.getError().toString());

        field.setText("K-1");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(List.of("K-1"), stored());
        // A successful save clears the field for the next entry.
        assertEquals("", field.getText().toString());
        assertEquals("K-1", recentRow(activity, 0).getText().toString());

        field.setText("K-1");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A repeated manual value is reported on the layout and adds no row.
        assertEquals(context.getString(R.string.str_add_barcode_already), layout.getError().toString());
        assertEquals(1, stored().size());
    }

    @Test
    public void failedSaveIsNotCounted() throws Exception {
        db.addBarcode(category, "OLD");
        // A category deleted since: its barcodes break the foreign key, so the insert fails.
        category = new Category("Gone", 0, category.getId() + 1, 0L);
        ScanActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_keyboard);
        TextInputEditText field = activity.findViewById(R.id.edit_text_manual);
        field.setText("NEW");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        // The counter stays at zero and the typed text is kept when the insert fails.
        assertEquals("0 saved", count(activity));
        assertEquals("NEW", field.getText().toString());
    }

    @Test
    public void keyboardEntryAutosavesAfterTheDelay() throws Exception {
        // With this setting, nothing is saved 400 ms after typing, but the value is saved once the
        // shadow clock reaches 1000 ms.
        setPreference(R.string.pref_manual_autosave, 2);
        ScanActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_keyboard);
        TextInputEditText field = activity.findViewById(R.id.edit_text_manual);

        field.setText("AUTO");
        // ShadowSystemClock moves the looper clock, so the delayed save runs on idle() without a
        // real wait.
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        idle();
        assertEquals(0, stored().size());
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        idle();
        assertEquals(List.of("AUTO"), stored());
    }

    @Test
    public void deleteButtonRemovesARecentScan() throws Exception {
        // With no delay, two scans in a row are both saved, unlike the back-to-back scans in the
        // first test.
        setPreference(R.string.pref_delay, 0);
        ScanActivity activity = start();
        scan(activity, BarcodeFormat.QR_CODE, "ONE");
        scan(activity, BarcodeFormat.QR_CODE, "TWO");

        ((View) recentRow(activity, 0).getParent()).findViewById(R.id.buttonDelete).performClick();
        // The test waits until only "ONE" is stored before asserting, then lets the UI catch up
        // with idle().
        waitFor(() -> stored().equals(List.of("ONE")));
        idle();
        assertEquals("1 saved", count(activity));
        assertEquals("ONE", recentRow(activity, 0).getText().toString());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recyclerview)).getChildCount());
    }

    @Test
    public void flashlightShowsWithAFlashAndTogglesModes() throws Exception {
        ScanActivity withoutFlash = start();
        // The shadow package manager reports no flash by default, so the item stays hidden.
        assertFalse(menu(withoutFlash).findItem(R.id.action_flashlight).isVisible());

        // The feature is set before a second activity starts, so that activity sees a flash and
        // shows the item.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ScanActivity activity = start();
        Menu menu = menu(activity);
        assertTrue(menu.findItem(R.id.action_flashlight).isVisible());
        assertEquals(R.drawable.ic_baseline_flash_on_24,
                shadowOf(menu.findItem(R.id.action_flashlight).getIcon()).getCreatedFromResId());

        // Clicking the item swaps its icon from flash_on to flash_off.
        shadowOf(activity).clickMenuItem(R.id.action_flashlight);
        menu = menu(activity);
        assertEquals(R.drawable.ic_baseline_flash_off_24,
                shadowOf(menu.findItem(R.id.action_flashlight).getIcon()).getCreatedFromResId());

        // Keyboard mode hides the flashlight item and shows the camera item; choosing the camera
        // restores the scanner and the keyboard item.
        shadowOf(activity).clickMenuItem(R.id.action_keyboard);
        menu = menu(activity);
        assertFalse(menu.findItem(R.id.action_flashlight).isVisible());
        assertTrue(menu.findItem(R.id.action_camera).isVisible());

        shadowOf(activity).clickMenuItem(R.id.action_camera);
        menu = menu(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.barcode_scanner).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.edit_text_layout).getVisibility());
        assertTrue(menu.findItem(R.id.action_keyboard).isVisible());
    }

    @Test
    public void fullCategoryClosesWithOverflow() throws Exception {
        SQLiteDatabase database = db.getWritableDatabase();
        database.beginTransaction();
        // 10000 rows go straight into the table inside one transaction, which bypasses
        // DBHandler.addBarcode and is much faster than single inserts.
        for (int i = 0; i < 10000; i++) {
            ContentValues values = new ContentValues();
            values.put("category", category.getId());
            values.put("barcode", "B" + i);
            database.insert(Constant.SQLQuery.BCTABLE, null, values);
        }
        database.setTransactionSuccessful();
        database.endTransaction();

        ScanActivity activity = start();
        // With this many stored rows, the activity finishes during startup and reports
        // RESULT_OVERFLOW as its result code.
        assertTrue(activity.isFinishing());
        assertEquals(ScanActivity.RESULT_OVERFLOW, shadowOf(activity).getResultCode());
    }
}
