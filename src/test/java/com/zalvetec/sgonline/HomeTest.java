/*
 * Drives the home screen's Time table and Check for update entries, and those screens opened
 * directly, against the local backend that Host starts for each test. A test changes backend.data
 * before the screen loads to alter the replies (no games, a higher version code), or points the
 * app at a dead base for the offline case. Replies come over real HTTP, so every check polls with
 * until rather than asserting right after setup.
 */
package com.zalvetec.sgonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends Host {

    /** Opens a screen from the home screen's button of that name. */
    private Activity openFromHome(String button) {
        // The screen is built fresh through its full lifecycle, so the button list reflects the
        // layout as it stands after start.
        DrawerActivity home = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            // Every child of the root layout is cast to TextView, so this assumes the home layout
            // holds only text entries. A label that matches nothing clicks nothing, and follow
            // then fails with "timed out".
            if (((TextView) root.getChildAt(i)).getText().toString().equals(button)) root.getChildAt(i).performClick();
        }
        return follow(home);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void timeTableListsGamesAndClosedOnes() {
        Activity table = openFromHome("Time table");
        LinearLayout list = table.findViewById(R.id.tt_list);
        // Rows are added only after the games reply arrives, so the count is polled. The test data
        // is expected to hold two games, the second shown as CLOSED in its open column.
        until(() -> list.getChildCount() == 2);
        assertEquals("Morning", ((TextView) list.getChildAt(0).findViewById(R.id.ttr_name)).getText().toString());
        assertEquals("11:00 AM", ((TextView) list.getChildAt(0).findViewById(R.id.ttr_close)).getText().toString());
        assertEquals("CLOSED", ((TextView) list.getChildAt(1).findViewById(R.id.ttr_open)).getText().toString());
    }

    @Test
    public void timeTableSaysWhenEmptyOrOffline() throws Exception {
        // An empty games array makes getKgGames answer [], which the screen reports with the
        // tt_none text instead of rows.
        backend.data.add("games", new JsonArray());
        TimeTableActivity empty = Robolectric.buildActivity(TimeTableActivity.class).setup().get();
        until(() -> text(empty, R.id.tt_status).equals(empty.getString(R.string.tt_none)));

        // A base with no listener refuses the connection, which the screen reports with the
        // tt_offline text.
        pointAt(deadBase());
        TimeTableActivity offline = Robolectric.buildActivity(TimeTableActivity.class).setup().get();
        until(() -> text(offline, R.id.tt_status).equals(offline.getString(R.string.tt_offline)));
    }

    @Test
    public void updateCheckOffersANewerBuild() {
        // getVer sends this code as its message; 14 has to be above the app's own build for the
        // update sheet to appear.
        backend.data.getAsJsonObject("version").addProperty("code", "14");
        Activity update = openFromHome("Check for update");
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog sheet = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button being shown means the sheet lets the user decline the update.
        assertTrue(sheet.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        sheet.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A one-element array carries the intent out of the lambda, which cannot assign a local
        // variable.
        Intent[] download = {null};
        until(() -> (download[0] = shadowOf(update).getNextStartedActivity()) != null);
        // The positive button is expected to start a view of the download address taken from the
        // test data.
        assertEquals("http://127.0.0.1/app.apk", download[0].getDataString());
    }

    @Test
    public void updateCheckOnLatestSaysSoAndCloses() {
        // With the unchanged test data the served version is not newer, so the screen shows
        // upd_latest as a toast and finishes itself.
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        until(update::isFinishing);
        assertEquals(update.getString(R.string.upd_latest), ShadowToast.getTextOfLatestToast());
    }
}
