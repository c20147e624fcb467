/*
 * Shared helpers for the Robolectric tests. resetApp clears static singletons through setStatic.
 * field reads private fields by reflection. idle and waitFor run work queued on the main looper.
 * clickPopupItem finds the newest attached window, searches it for a ListView and clicks one of
 * its rows, idling first so the popup is attached and afterwards so the click's result is
 * delivered.
 */
package com.ss9205.barcodechecker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ss9205.barcodechecker.Lib.DBHandler;
import com.ss9205.barcodechecker.Lib.PreferenceHandler;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app keeps its database, preferences and event bus in static fields, which outlive
 * Robolectric's per-test application: each test starts them anew.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Nulling each field leaves its class to build a new object for the current application;
     * EventBus.getDefault creates a new default instance when the field is null.
     */
    public static void resetApp() throws Exception {
        setStatic(DBHandler.class, "instance", null);
        setStatic(DBHandler.class, "db", null);
        setStatic(PreferenceHandler.class, "instance", null);
        setStatic(EventBus.class, "defaultInstance", null);
    }

    /**
     * getDeclaredField sees only fields declared on that exact class and throws
     * NoSuchFieldException otherwise; the null owner passed to set means the field must be static.
     */
    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Runs the main looper until the work that background threads post back has landed.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Allows up to 200 rounds of a 10 ms sleep plus idle, about two seconds; a condition that
        // is already true skips the loop.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // The check is repeated so that success on the last round is not reported as a timeout.
        if (!condition.getAsBoolean()) throw new AssertionError("condition not reached");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks an entry of the popup list shown last (a row menu or a single-choice dialog's list).
     */
    @SuppressWarnings("unchecked")
    public static void clickPopupItem(int position) throws Exception {
        idle();
        // WindowManagerGlobal is a hidden class, reached by reflection; the last entry of its
        // mViews list is the root view of the most recently added window.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        List<View> views = (List<View>) field(global, global.getClass(), "mViews");
        ListView list = findList(views.get(views.size() - 1));
        // position serves as both child index and adapter position, which match only while the
        // list is not scrolled; a missing list or row throws.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    private static ListView findList(View view) {
        // Depth-first search in child order, checking the view itself first, so the first ListView
        // found wins.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
