package com.ss9205.barcodechecker.ListActivity;

import static com.ss9205.barcodechecker.MainActivity.MainActivityTest.addCategory;
import static com.ss9205.barcodechecker.MainActivity.MainActivityTest.row;
import static com.ss9205.barcodechecker.MainActivity.MainActivityTest.rows;
import static com.ss9205.barcodechecker.TestSupport.idle;
import static com.ss9205.barcodechecker.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.ss9205.barcodechecker.Lib.Category;
import com.ss9205.barcodechecker.Lib.DBHandler;
import com.ss9205.barcodechecker.MainActivity.MainActivity;
import com.ss9205.barcodechecker.MainActivity.MainActivityTest;
import com.ss9205.barcodechecker.R;
import com.ss9205.barcodechecker.ScanActivity.ScanActivity;
import com.ss9205.barcodechecker.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
    private DBHandler db;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        db = DBHandler.getDBhandler(RuntimeEnvironment.getApplication());
        addCategory(db, "A", 3);
    }

    /**
     * Taps the main screen's first row and starts the screen that the tap asked for.
     */
    private ActivityController<ListActivity> openFromMain(MainActivity main) {
        row(main, 0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ListActivity> controller = Robolectric.buildActivity(ListActivity.class, intent).setup();
        idle();
        return controller;
    }

    private List<String> barcodes(ListActivity activity) {
        idle();
        RecyclerView list = activity.findViewById(R.id.barcodelist);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            values.add(((TextView) list.getChildAt(i).findViewById(R.id.Title)).getText().toString());
        }
        return values;
    }

    @Test
    public void tapOpensTheCategoryNewestFirst() {
        ListActivity activity = openFromMain(MainActivityTest.start()).get();
        assertEquals("A", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(Arrays.asList("A-2", "A-1", "A-0"), barcodes(activity));
    }

    @Test
    public void swipeDeletesABarcode() throws Exception {
        MainActivity main = MainActivityTest.start();
        ListActivity activity = openFromMain(main).get();
        RecyclerView list = activity.findViewById(R.id.barcodelist);
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
        ItemTouchHelper.Callback swipe = (ItemTouchHelper.Callback) TestSupport.field(helper, ItemTouchHelper.class, "mCallback");

        swipe.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        assertEquals(Arrays.asList("A-2", "A-0"), barcodes(activity));
        waitFor(() -> db.getBarcodeCount() == 2);
        assertEquals(Arrays.asList("A 2 saved"), rows(main));

        swipe.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.RIGHT);
        waitFor(() -> db.getBarcodeCount() == 1);
        assertEquals(Arrays.asList("A-0"), barcodes(activity));
    }

    @Test
    public void scanActionGoesOnScanningIntoTheCategory() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<ListActivity> controller = openFromMain(MainActivityTest.start());
        ListActivity activity = controller.get();

        shadowOf(activity).clickMenuItem(R.id.action_scan);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("A", ((Category) intent.getSerializableExtra("category")).getValue());
        controller.pause().stop();

        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        shadowOf(scan).clickMenuItem(R.id.action_keyboard);
        TextInputEditText field = scan.findViewById(R.id.edit_text_manual);
        field.setText("A-0");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TextInputLayout layout = scan.findViewById(R.id.edit_text_layout);
        assertEquals(scan.getString(R.string.str_add_barcode_already), layout.getError().toString());
        field.setText("NEW");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);

        controller.restart().resume();
        assertEquals(Arrays.asList("NEW", "A-2", "A-1", "A-0"), barcodes(activity));
    }
}
