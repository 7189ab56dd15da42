/*
 * Handles the version reply for UpdateActivity. A network failure shows the error and finishes; a
 * missing body or a status other than "true" goes to UpdateActivity.onCheckFailed. Otherwise the
 * reply's version code is compared with the installed one: an equal or older code shows an
 * up-to-date toast and finishes, while a newer one opens the update sheet with a download URL
 * taken from the reply or from the fallback. In forced mode, dismissing the sheet also finishes
 * the activity.
 */
package com.zalvetec.sgonline;

import android.widget.Toast;

import com.zalvetec.sgonline.api.response.GetUPI;
import com.zalvetec.sgonline.update.UpdateSheet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Version-check callback for {@link UpdateActivity}: shows the {@link UpdateSheet}
 *  when the server reports a newer build than the installed one. */
class UpdateCallback implements Callback<GetUPI> {
        final UpdateActivity activity;
        /** Download URL used when the response has no api_limit. */
        final String legacyUrl;

    public UpdateCallback(UpdateActivity activity, String legacyUrl) {
        this.activity = activity;
        this.legacyUrl = legacyUrl;
    }

    @Override public void onFailure(Call<GetUPI> call, Throwable t) {
            if (activity.isFinishing() || activity.isDestroyed()) return;
                    ApiError.show(activity, t);
                    activity.finish();
            }

    @Override public void onResponse(Call<GetUPI> call, Response<GetUPI> response) {
            if (activity.isFinishing() || activity.isDestroyed()) return;
                    GetUPI model = response.body();
                    if (model == null || !"true".equals(model.getStatus())) {
                            UpdateActivity.onCheckFailed(activity);
                            return;
                    }
                    int remote = 0;
                    // A null or non-numeric message throws here, the exception is swallowed, and
                    // remote stays 0, which lands in the up-to-date branch.
                    try { remote = Integer.parseInt(model.getMessage().trim()); }
                        catch (Exception ignored) {}
                            int local = 0;
                    try {
                            local = activity.getPackageManager()
                                    .getPackageInfo(activity.getPackageName(), 0).versionCode;
                        } catch (Exception ignored) {}
                    if (remote <= local) {
                            Toast.makeText(activity, R.string.upd_latest, Toast.LENGTH_LONG).show();
                            activity.finish();
                            return;
                    }
                    String freshUrl = model.getApi_limit();
                    // The reply's URL wins when it has non-blank text. It is also used, even if
                    // blank or null, when no fallback exists. For example, freshUrl "  " with a
                    // fallback set picks the fallback.
                    String url = (freshUrl != null && !freshUrl.trim().isEmpty()) || legacyUrl == null
                            ? freshUrl : legacyUrl;
                    // In forced mode the sheet receives false for its fourth argument, and the
                    // onDismiss hook finishes the activity.
                    UpdateSheet.show(activity, remote, url,
                            model.getApi_sts(), !UpdateActivity.isForced(activity),
                        activity::finish)
                            .onDismiss(() -> { if (UpdateActivity.isForced(activity)) activity.finish(); });
            }
}
