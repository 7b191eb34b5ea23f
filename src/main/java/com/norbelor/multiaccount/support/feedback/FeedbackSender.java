/*
 * Collects the user's feedback together with device, app-version, memory and crash-log details,
 * and posts them as form parameters to a feedback server. The task shows a progress dialog in
 * onPreExecute and runs sendFeedback in doInBackground. It then dismisses the dialog in
 * onPostExecute and reports the outcome through FeedbackCallback. The callback's getters are read
 * while the request is built inside doInBackground, and its result methods are called only after
 * that. Any null or empty value is left out of the request rather than sent blank.
 */
package com.norbelor.multiaccount.support.feedback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.norbelor.multiaccount.R;
import com.norbelor.multiaccount.AppConstants;
import com.norbelor.multiaccount.system.memory.MemoryInfoReader;
import com.norbelor.multiaccount.support.user.UserIdentity;
import com.norbelor.multiaccount.util.BackgroundTask;
import com.norbelor.multiaccount.util.DeviceInfo;
import com.norbelor.multiaccount.util.ChannelConfig;
import com.norbelor.multiaccount.util.DeviceUtils;
import com.norbelor.multiaccount.util.DialogUtils;
import com.norbelor.multiaccount.util.FileUtils;
import com.norbelor.multiaccount.util.HttpClient;
import com.norbelor.multiaccount.util.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackSender extends BackgroundTask<Void, Integer, Boolean> {
    /**
     * Supplies the form input for one send and receives its result: the five getters are read
     * while parameters are assembled, and one of onSendSuccessful or onSendFailed follows unless
     * the activity is finishing.
     */
    public interface FeedbackCallback {
        String getSubModel();

        String getRating();

        String getContact();

        String getFeedbackContent();

        String getFeedbackImages(Context context);

        void onSendSuccessful();

        void onSendFailed();
    }

    private final Activity activity;
    private final FeedbackCallback callback;
    /**
     * Set by showSendingDialog and cleared in onPostExecute, so a later run starts from null and
     * creates a fresh dialog.
     */
    private ProgressDialog progressDialog = null;

    public FeedbackSender(Activity activity, FeedbackCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        // show dialog
        showSendingDialog();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Any exception thrown by sendFeedback, such as a missing package entry or a reply that is
        // not valid JSON, leaves this false, so the caller just sees a failure.
        boolean successful = false;
        try {
            successful = sendFeedback(activity, "https://api.feedback-server.example/feedbacks/send");
        } catch (Exception e) {
            // ignore
        }
        return successful;
    }

    @Override
    protected void onPostExecute(Boolean successful) {
        // dismiss dialog
        DialogUtils.dismissProgressDialog(progressDialog, activity);
        progressDialog = null;
        // When the activity is finishing, no callback is made; the dialog has already been
        // dismissed above.
        if (activity != null && activity.isFinishing()) {
            return;
        }
        if (successful) {
            callback.onSendSuccessful();
        } else {
            callback.onSendFailed();
        }
    }

    /**
     * Posts the parameters with a synchronous call and returns true only when the reply is
     * non-empty JSON whose success field is true; an empty reply or one without that field counts
     * as failure.
     */
    private Boolean sendFeedback(Context context, String url) throws PackageManager.NameNotFoundException, JSONException {
        JSONObject featureFlag = buildDeviceInfo(context);
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // With no package info, the version code falls back to 0, so verNum is still sent as "0".
        int newCode = packageInfo != null ? packageInfo.versionCode : 0;
        // Sync call
        HttpClient httpClient = new HttpClient(context);
        List<NameValuePair> params = new ArrayList<>();
        addParam(params, "userId", UserIdentity.getUserIdSync(context));
        addParam(params, "lang", DeviceInfo.getLocale(context));
        addParam(params, "content", callback.getFeedbackContent());
        addParam(params, "pid", ChannelConfig.getPidFromAssets(context));
        addParam(params, "channel", ChannelConfig.getLcFromAssets(context));
        addParam(params, "verNum", String.valueOf(newCode));
        addParam(params, "title", "feedback");
        addParam(params, "contact", callback.getContact());
        addParam(params, "rating", callback.getRating());
        // The underscore separator keeps this value non-empty, so it is never dropped; for
        // example, manufacturer X and model Y give "X_Y".
        addParam(params, "phoneModel", DeviceUtils.getManufacturer(context) + "_" + DeviceUtils.getModel(context));
        addParam(params, "osVersion", DeviceUtils.getAndroidVersion(context));
        // The nested device, version, sub-model and memory JSON travels as one string; even an
        // object left empty by a failure serialises to "{}" and is sent.
        addParam(params, "remarks", featureFlag.toString());
        addParam(params, "images", callback.getFeedbackImages(context));
        // The crash log is the file that the crash handler overwrites on each uncaught exception,
        // so it holds only the most recent crash.
        addParam(params, "crash", readCrashLog());
        String res = httpClient.post(url, params, true, null);
        if (!TextUtils.isEmpty(res)) {
            JSONObject jsonObject = new JSONObject(res);
            return jsonObject.optBoolean("success", false);
        }
        return false;
    }

    /**
     * Null and empty values are skipped, so optional fields the user left blank are absent from
     * the form instead of sent empty.
     */
    private void addParam(List<NameValuePair> params, String paramName, String paramValue) {
        if (!TextUtils.isEmpty(paramValue)) {
            params.add(new BasicNameValuePair(paramName, paramValue));
        }
    }

    /**
     * Returns null when the file is missing or cannot be read, and addParam then omits the crash
     * field.
     */
    private String readCrashLog() {
        String crash = null;
        File crashLogFile = new File(StoragePaths.getLauncherExternalStoreBase("crash.log"));
        try {
            if (crashLogFile.exists()) {
                crash = FileUtils.readFileToString(crashLogFile);
            }
        } catch (IOException ignore) {
        }
        return crash;
    }

    /**
     * Any exception stops filling at that point, and the partly built object is still returned, so
     * the request goes ahead with whatever was collected.
     */
    private JSONObject buildDeviceInfo(Context context) {
        Context appContext = context.getApplicationContext();

        JSONObject res = new JSONObject();
        try {
            JSONObject deviceJson = new JSONObject();
            putIfNotNull(deviceJson, "deviceId", DeviceUtils.getDeviceId(appContext));
            putIfNotNull(deviceJson, "androidVersion", DeviceUtils.getAndroidVersion(appContext));
            putIfNotNull(deviceJson, "model", DeviceUtils.getModel(appContext));
            putIfNotNull(deviceJson, "manufacturer", DeviceUtils.getManufacturer(appContext));
            putIfNotNull(deviceJson, "resolution", DeviceUtils.getResolution(appContext));

            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            String appVersionName = packageInfo != null ? String.valueOf(packageInfo.versionName) : null;
            putIfNotNull(res, "appVersionName", appVersionName);
            putIfNotNull(res, "androidVersionCode", String.valueOf(AppConstants.ANDROID_SDK_VERSION));
            putIfNotNull(res, "device", deviceJson);

            // subModel
            String subModel = callback.getSubModel();
            // subModel is wrapped in a one-element array and added only when non-empty.
            if(!TextUtils.isEmpty(subModel)) {
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(subModel);
                putIfNotNull(res, "subModel", jsonArray);
            }

            putIfNotNull(res, "performance", buildPerformanceInfo());
        } catch (Exception e) {
            DeviceInfo.handleException(e);
        }
        return res;
    }

    /**
     * Figures are in kilobytes: the device total is kept as returned by getDeviceTotalMemoryK,
     * while the other three are divided by 1024, so 2,097,152 becomes 2048.
     */
    private JSONObject buildPerformanceInfo() {
        MemoryInfoReader reader = new MemoryInfoReader();
        long devTotal = reader.getDeviceTotalMemoryK();
        long devFree = reader.getDeviceFreeMemory() / 1024;
        long prTotal = reader.getProcessMaxMemory() / 1024;
        long prFree = reader.getProcessBitmapAvailableMemory() / 1024;
        JSONObject res = new JSONObject();
        try {
            putIfNotNull(res, "devTotal", devTotal);
            putIfNotNull(res, "devFree", devFree);
            putIfNotNull(res, "prTotal", prTotal);
            putIfNotNull(res, "prFree", prFree);
        } catch (Exception e) {
            DeviceInfo.handleException(e);
        }
        return res;
    }

    /**
     * Boxed primitives such as the memory longs are never null, so they are always written.
     */
    private void putIfNotNull(JSONObject jsonObject, String key, Object value) throws JSONException {
        if (value != null) {
            jsonObject.put(key, value);
        }
    }

    private void showSendingDialog() {
        // Creates a dialog only when none exists or the previous one is no longer showing, which
        // avoids stacking two.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = DialogUtils.showProgressDialog(activity, activity.getResources().getString(R.string.feedback_sending), true, false);
        }
    }
}
