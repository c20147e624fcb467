/*
 * Runs the scanning screen, which has two inputs: a camera view that decodes codes continuously
 * and a text field for typed values. Menu items switch between them by toggling isKeyMode. Camera
 * decodes go to the presenter's barcodeResult and typed text goes to barcodeManualResult. The
 * presenter decides whether to save each value, then calls back through the ScanContract.View
 * methods here to update the count, the status text, the list and the feedback. The list shows the
 * presenter's recent items through ScanActivityAdapter. The camera follows the lifecycle: onResume
 * restarts it unless keyboard mode is on, and it is paused in onPause, on back and when keyboard
 * mode starts.
 */
package com.ss9205.barcodechecker.ScanActivity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.ss9205.barcodechecker.Lib.Category;
import com.ss9205.barcodechecker.Lib.DBHandler;
import com.ss9205.barcodechecker.Lib.DataManager;
import com.ss9205.barcodechecker.Lib.PreferenceHandler;
import com.ss9205.barcodechecker.R;

import java.util.Arrays;
import java.util.List;

public class ScanActivity extends AppCompatActivity implements ScanContract.View {
    @BindView(R.id.edit_text_manual)
    TextInputEditText editText;
    @BindView(R.id.edit_text_layout)
    TextInputLayout textInputLayout;
    @BindView(R.id.barcode_scanner)
    DecoratedBarcodeView barcodeView;
    @BindView(R.id.list_count)
    TextView textViewInfo;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.app_bar)
    AppBarLayout appbar;
    /**
     * Result code returned to the caller when the category has reached the presenter's size limit.
     */
    public static final int RESULT_OVERFLOW = 300;
    public static final int RCODE_SCANACTIVITY = 301;
    /**
     * Length of the single vibration for a new value, in milliseconds.
     */
    private static final int VIBRATE_SUCCESS = 200;
    /**
     * Pattern for Vibrator.vibrate(long[], int): wait 0 ms, buzz 100 ms, pause 50 ms, buzz 100 ms.
     * The result is a double pulse, and the -1 repeat index at the call plays it once.
     */
    private static final long[] VIBRATE_DUPLICATED = {0, 100, 50, 100};





    private ScanActivityAdapter adapter;
    private ScanContract.Presenter presenter;
    /**
     * Milliseconds of pause in typing before a typed value is saved. A value of 0 turns autosave
     * off, so only Done saves.
     */
    private int autosaveDelay;
    /**
     * True while the text field replaces the camera. It controls which menu items show, whether
     * onResume restarts the camera and where feedback appears.
     */
    private boolean isKeyMode;
    /**
     * Tracks the torch state so the menu can show the matching icon.
     */
    private boolean flashon;
    private Vibrator vibrator;
    // Kept across callbacks so that the next keystroke, or Done, can cancel the pending autosave.
    // With autosaveDelay 1000, the value is saved 1 s after the last keystroke.
    private Handler handler;

    /**
     * Passes every decode straight to the presenter, which applies the format filter, the time gap
     * and the duplicate check.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            presenter.barcodeResult(result);
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        // Must run before any of the bound view fields below are read.
        ButterKnife.bind(this);


        // The category the caller chose, passed as a Serializable extra. The presenter reads and
        // writes barcodes under it.
        Category category = (Category) getIntent().getSerializableExtra("category");
        DataManager dataManager = new DataManager(
                DBHandler.getDBhandler(this),
                PreferenceHandler.getPreferenceHandler(this)
        );

        autosaveDelay = dataManager.getPreferences().getPref_autosaveDelay();

        presenter = new ScanPresenterImpl(
                dataManager,
                category
        );
        // The view must be set before presenter.onCreate, which calls setBarcodeCount right away
        // and may call finishWithOverflow or setDisplayon.
        presenter.setView(this);

        // If the category is already full, this calls finish, but the rest of onCreate still runs.
        presenter.onCreate();
        setEditTextEventListener();



        // Only these two formats are decoded, so the presenter's type filter only ever receives
        // QR_CODE or CODE_39 results.
        List<BarcodeFormat> formats = Arrays.asList(
                BarcodeFormat.QR_CODE,
                BarcodeFormat.CODE_39
        );

        barcodeView.getBarcodeView()
                .setDecoderFactory(new DefaultDecoderFactory(formats));

        barcodeView.initializeFromIntent(getIntent());
        // Keeps decoding after each hit instead of stopping after the first. The presenter's delay
        // is what spaces out repeated scans of the same code.
        barcodeView.decodeContinuous(callback);

        BeepPlayer.initBeepPlayer(this); //Sound pool initialize.

        //setup recyclerView.
        adapter = new ScanActivityAdapter(presenter, this);
        // The adapter reads the presenter's list directly, so the presenter must be built first.
        recyclerView.setAdapter(adapter);


        toolbar.setTitle(presenter.getCategoryName());
        setSupportActionBar(toolbar);

        // The up arrow enabled here leads to onSupportNavigateUp.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        this.isKeyMode = false;
        this.flashon = false;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // setView keeps the first view it receives, so this call only takes effect after the
        // presenter's view has been released.
        presenter.setView(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        presenter.setView(this);

        // Restarts the camera that onPause stopped, unless keyboard mode hides it.
        if (!isKeyMode) barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets each key first. The default handling runs only when the barcode
        // view does not consume the key.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);

    }

    @Override
    public void onBackPressed() {
        // Stops the camera before finishing so it does not keep running while the activity closes.
        barcodeView.pause();
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow acts the same as back.
        onBackPressed();
        return true;
    }

    @Override
    public void finishWithOverflow() {
        setResult(RESULT_OVERFLOW);
        finish();
    }

    @Override
    public void setBarcodeCount(int newCnt) {
        // Shows the number of values saved in this session, not the category total, formatted
        // through str_savedcount.
        textViewInfo.setText(getResources().getString(R.string.str_savedcount, newCnt));
    }

    @Override
    public void successResponse(String result) {
        // In keyboard mode, clearing the field gets it ready for the next value. Through
        // onTextChanged it also cancels any pending autosave. In camera mode the saved value
        // appears as status text.
        if (isKeyMode) {
            editText.setText("");
        } else {
            barcodeView.setStatusText(result);
        }
    }

    @Override
    public void duplicatedResponse() {
        //show duplicated message

        vibrate(true);

        // Duplicate feedback always vibrates with the double-pulse pattern. The message goes to
        // the field's error line in keyboard mode and to the camera status line otherwise.
        if (isKeyMode) {
            textInputLayout.setError(getResources().getString(R.string.str_add_barcode_already));
        } else {
            barcodeView.setStatusText(getResources().getString(R.string.str_add_barcode_already));
        }
    }

    @Override
    public void notifyUpdate() { //요청이 들어오면 RecyclerView 의 모든 데이터를 새로고침
        // Rebinds every row, which also gives each delete button its current position.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setDisplayon() { //화면 계속 켜있게
        // Keeps the screen from sleeping while this window is shown. The presenter calls this only
        // when the display preference is on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void vibrate(boolean duplicated) { //진동

        if (duplicated) {
            vibrator.vibrate(VIBRATE_DUPLICATED, -1);
        } else {
            vibrator.vibrate(VIBRATE_SUCCESS);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scan, menu);

        // Shows only the camera or keyboard item for the mode that is not active. The flashlight
        // item appears only in camera mode, and only on devices that report a flash.
        menu.findItem(R.id.action_camera).setVisible(isKeyMode);
        menu.findItem(R.id.action_keyboard).setVisible(!isKeyMode);
        menu.findItem(R.id.action_flashlight).setVisible(!isKeyMode && hasFlash());

        // The icon shows what a tap would do, so flash_off appears while the torch is on.
        if (flashon) {
            menu.findItem(R.id.action_flashlight).setIcon(R.drawable.ic_baseline_flash_off_24);
        } else {
            menu.findItem(R.id.action_flashlight).setIcon(R.drawable.ic_baseline_flash_on_24);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Leaving keyboard mode hides the soft keyboard, swaps the views and restarts the camera.
        // invalidateOptionsMenu then runs onCreateOptionsMenu again to rebuild the menu.
        if (id == R.id.action_camera) {
            if (isKeyMode) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                isKeyMode = false;
                barcodeView.setVisibility(View.VISIBLE);
                textInputLayout.setVisibility(View.GONE);
                barcodeView.resume();
                invalidateOptionsMenu();
            }
        }

        if (id == R.id.action_flashlight) {
            if (!isKeyMode) { //키보드 모드가 아닌 경우에만 작동
                if (!flashon) {
                    barcodeView.setTorchOn();
                } else {
                    barcodeView.setTorchOff();
                }
                // The flag is toggled after the torch call, so it matches the state just
                // requested.
                flashon = !flashon;
                invalidateOptionsMenu();
            }
        } else if (id == R.id.action_keyboard) {
            if (!isKeyMode) {
                isKeyMode = true;
                // The camera is paused before it is hidden so it stops decoding in keyboard mode.
                barcodeView.pause();
                barcodeView.setVisibility(View.GONE);
                textInputLayout.setVisibility(View.VISIBLE);
                invalidateOptionsMenu();
            }
        }


        return super.onOptionsItemSelected(item);
    }

    private void setEditTextEventListener() {

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs before afterTextChanged, so the earlier save is cancelled before a new one
                // is posted. handler stays null until the first post.
                if(handler != null)
                    handler.removeCallbacksAndMessages(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text, as left by successResponse, posts nothing and leaves any error
                // showing.
                if(editText.getText().length() > 0){
                    textInputLayout.setError(null);
                    if(autosaveDelay != 0){

                        // The runnable reads the field when it fires, not when it is posted, so it
                        // saves the text as it stands after the delay.
                        handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                presenter.barcodeManualResult(editText.getText().toString());
                            }
                        }, autosaveDelay);

                    }
                }
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Other actions return false and are left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    if (editText.getText() != null) {
                        if (editText.getText().toString().isEmpty()) {
                            textInputLayout.setError(getResources().getString(R.string.str_manual_info));
                        } else {
                            // Cancels the pending autosave first so the same text is not saved
                            // twice.
                            if (handler != null) handler.removeCallbacksAndMessages(null);
                            presenter.barcodeManualResult(editText.getText().toString());
                        }

                    }
                    // Returning true marks Done as handled, so its default behavior does not run.
                    return true;
                }
                return false;
            }
        });


    }

    /**
     * Checked each time the menu is built to decide whether the flashlight item is shown.
     */
    private boolean hasFlash() {
        return getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    @Override
    public Context getContext() {
        // Lets the presenter reach a Context through the view interface. The presenter uses it for
        // database deletes.
        return this;
    }
}
