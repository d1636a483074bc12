/*
 * Robolectric test that shows a ConfirmDialog with content text and only button A set, then checks
 * the text, the click listener, the hidden second button and the window width.
 */
package com.bridetra.platform.single.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    @Test
    public void theDialogShowsItsTextAndOnlyTheButtonsThatWereSet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener record the click while the captured
        // variable stays final.
        final boolean[] clicked = new boolean[1];
        ConfirmDialog dialog = new ConfirmDialog(activity).setContent("Quit?")
                .setButtonA("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clicked[0] = true;
                    }
                });
        dialog.show();

        assertEquals("Quit?", ((TextView) dialog.findViewById(ResourceHelper.getId(activity, "txtContent"))).getText().toString());
        Button buttonA = (Button) dialog.findViewById(ResourceHelper.getId(activity, "btnA"));
        assertEquals("OK", buttonA.getText().toString());
        buttonA.performClick();
        assertTrue(clicked[0]);
        // Button B was never given text or a listener, so it is expected to be hidden.
        assertEquals(View.GONE, dialog.findViewById(ResourceHelper.getId(activity, "btnB")).getVisibility());
        // Eleven density-independent units per side, rounded to pixels; at density 2.0 each side
        // is 22 px, 44 px in all.
        int margins = 2 * Math.round(11 * activity.getResources().getDisplayMetrics().density);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels - margins, dialog.getWindow().getAttributes().width);
    }
}
