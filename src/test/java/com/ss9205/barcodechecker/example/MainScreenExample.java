/*
 * Resets the app's static state, starts the main activity and prints the toolbar title, the count
 * text and each laid-out category row's title and saved count. It asserts nothing, so it fails
 * only if a lookup or the setup throws.
 */
package com.ss9205.barcodechecker.example;

import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.ss9205.barcodechecker.MainActivity.MainActivity;
import com.ss9205.barcodechecker.R;
import com.ss9205.barcodechecker.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the real app's main screen under Robolectric, its host here, and prints what it shows.
 * Run it with: mvn -B -q test -Dtest=MainScreenExample
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenExample {
    @Test
    public void printMainScreen() throws Exception {
        TestSupport.resetApp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets work posted during setup reach the views before they are read.
        TestSupport.idle();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        TextView count = activity.findViewById(R.id.listCount);
        RecyclerView list = activity.findViewById(R.id.categorylist);
        System.out.println("Title: " + toolbar.getTitle());
        System.out.println("Count: " + count.getText());
        // getChildCount counts only the row views that the RecyclerView has laid out, so rows that
        // are off screen are not printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.Title);
            TextView saved = list.getChildAt(i).findViewById(R.id.count);
            System.out.println("Row: " + title.getText() + " | " + saved.getText());
        }
    }
}
