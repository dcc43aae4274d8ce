/*
 * Checks that MainActivity shows one row per entry of activity_000_classes, that the first row
 * carries the Audio417921 screen's title, and that tapping that row starts Audio417921.
 */
package com.jalreza.surah.almulk.terbaik.terlengkap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsTheSectionsAndOpensTheAudioPlayer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        String[] classes = activity.getResources().getStringArray(R.array.activity_000_classes);
        // The adapter's count must equal the number of class names, one row each.
        assertEquals(classes.length, recycler.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.Audio417921_activity_title),
                ((TextView) recycler.getChildAt(0).findViewById(R.id.title)).getText().toString());

        recycler.getChildAt(0).performClick();
        // The click's started activity is read from the shadow, so no activity actually opens.
        assertEquals(Audio417921.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
