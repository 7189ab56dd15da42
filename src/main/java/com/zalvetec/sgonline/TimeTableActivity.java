/*
 * Shows each game's open and close times in a list built by hand from the games feed. onCreate
 * wires the toolbar's back arrow to finish and calls load, which shows a loading text and requests
 * the games asynchronously. A failure leaves an offline message, and an unsuccessful, null or
 * empty reply leaves a "none" message. A non-empty reply goes to showGames, which hides the
 * status, clears the list and inflates one row per non-null game. Callbacks that arrive after the
 * activity has begun finishing are ignored.
 */
package com.zalvetec.sgonline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zalvetec.sgonline.api.files.UrlFile;
import com.zalvetec.sgonline.api.response.KgGames;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Market time table: each game's open and close time, loaded from the games feed.
 */
public class TimeTableActivity extends AppCompatActivity {

    private LinearLayout list;
    private TextView status;

    private void finishFromNav(View v) {
        finish();
    }

    @Override public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_time_table);
        ((Toolbar) findViewById(R.id.toolbar_tt)).setNavigationOnClickListener(this::finishFromNav);
        list = findViewById(R.id.tt_list);
        status = findViewById(R.id.tt_status);
        load();
    }

    private void load() {
        status.setVisibility(View.VISIBLE); status.setText(R.string.loading);
        final Call<List<KgGames>> call = UrlFile.getInstance1().getMyApi1().getKgGames();
        call.enqueue(new Callback<List<KgGames>>() {
            @Override public void onFailure(Call<List<KgGames>> c, Throwable t) {
                // On failure the status text stays visible with the offline message, and the list
                // is left as it was.
                if (isFinishing() || isDestroyed()) return;
                status.setText(R.string.tt_offline);
            }
            @Override public void onResponse(Call<List<KgGames>> c, Response<List<KgGames>> r) {
                if (isFinishing() || isDestroyed()) return; // late call after back-out — drop it
                List<KgGames> game_list = r.body();
                if (!r.isSuccessful() || game_list == null || game_list.isEmpty()) { status.setText(R.string.tt_none); return; }
                showGames(game_list);
            }
        });
    }

    private void showGames(List<KgGames> game_list) {
        status.setVisibility(View.GONE);
        // The list is cleared first, so rows are never duplicated if showGames runs again.
        list.removeAllViews();
        LayoutInflater layout_inflater = getLayoutInflater();
        // count grows only for rows actually added, so null entries do not break the striping: the
        // first, third and later odd-numbered rows are white, and the others are light grey.
        int count = 0;
        for (KgGames game : game_list) {
            if (game == null) continue;
            // Inflating with the list as parent but without attaching gives the row the list's
            // layout params; addView attaches it later.
            View vi = layout_inflater.inflate(R.layout.row_time_table, list, false);
            // Alternate row background.
            vi.setBackgroundColor(count % 2 == 0 ? 0xFFFFFFFF : 0xFFF6F8FB);
            ((TextView) vi.findViewById(R.id.ttr_name)).setText(game.getGmnm());
            TextView t_open  = vi.findViewById(R.id.ttr_open);
            TextView t_close = vi.findViewById(R.id.ttr_close);
            // Game switched off for today: show CLOSED instead of the times.
            if ("1".equals(game.offToday)) {
                t_open.setText("CLOSED");
                t_open.setTextColor(0xFFC0392B);
                t_close.setText("");
            } else {
                t_open.setText(game.getGotym());   // Open Time
                t_close.setText(game.getGctym());  // Close Time
            }
            list.addView(vi);
            count++;
        }
    }
}
