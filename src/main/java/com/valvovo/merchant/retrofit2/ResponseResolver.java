/*
 * Every call ends in onResponse or onFailure. Both first hide the dialog that the constructor
 * showed, then reduce the outcome to one of two paths: success with the body, or fireError with an
 * APIError built from the error body or from the network exception. fireError is public, so code
 * outside this class can send its own errors through the same session check.
 */
package com.valvovo.merchant.retrofit2;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.valvovo.merchant.Utility.Log;
import com.valvovo.merchant.appdata.AppManager;
import com.valvovo.merchant.appdata.Codes;
import com.valvovo.merchant.dialog.DottedProgressDialog;
import com.valvovo.merchant.loginSignup.LoginSignUpActivity;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base Retrofit callback of the app's calls: shows the progress dialog while the call runs, passes
 * a successful body to success() and anything else, as an APIError, to failure(). An error whose
 * status is Codes.StatusCode.INVALID_ACCESS_TOKEN ends the session through AppManager instead. In
 * Java so that callers may override success and failure with either nullable or non-null
 * parameters.
 */
public abstract class ResponseResolver<T> implements Callback<T> {

    public static final String UNEXPECTED_ERROR_OCCURRED = "Something went wrong. Please try again later";
    private static final String PARSING_ERROR = "Parsing error";
    private static final String NO_INTERNET_MESSAGE = "No internet connection. Please try again later.";
    private static final String REMOTE_SERVER_FAILED_MESSAGE = "Application server could not respond. Please try later.";

    /** Held weakly so a pending call does not keep a finished activity alive. */
    private final WeakReference<Activity> weakActivity;
    /**
     * hideLoading dismisses the dialog only when loading was asked for at construction.
     */
    private final boolean showLoading;
    private final boolean showError;

    public ResponseResolver(Activity activity, Boolean showLoading, Boolean showError) {
        weakActivity = new WeakReference<>(activity);
        // Boolean.TRUE.equals turns a null argument into false.
        this.showLoading = Boolean.TRUE.equals(showLoading);
        this.showError = Boolean.TRUE.equals(showError);
        // The dialog is shown at construction, before the caller enqueues the call. With a null
        // activity nothing is shown, yet hideLoading still dismisses later.
        if (this.showLoading && activity != null)
            DottedProgressDialog.Companion.show(activity);
    }

    public abstract void success(T t);

    public abstract void failure(APIError error);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        hideLoading();
        if (response.isSuccessful()) {
            // A successful response with no content has a null body, and success receives that
            // null as it is.
            success(response.body());
        } else {
            fireError(parseError(response));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
        hideLoading();
        // 900 is outside the HTTP range, so a network failure is never taken for a server status.
        fireError(new APIError(900, resolveNetworkError(throwable)));
    }

    private void hideLoading() {
        if (showLoading)
            DottedProgressDialog.Companion.dismiss();
    }

    /**
     * With showError on and the activity still there, an expired session goes to AppManager, which
     * clears it and returns to login; on the login screen, which AppManager leaves as it is, the
     * error then reaches failure() too, as every other error does.
     */
    public void fireError(APIError error) {
        Log.e("apiError", error.getMessage());
        // Null once the activity has been collected; the session check is then skipped and failure
        // runs.
        Activity activity = weakActivity.get();
        if (showError && activity != null
                && Codes.StatusCode.Companion.get(error.getStatusCode()) == Codes.StatusCode.INVALID_ACCESS_TOKEN) {
            AppManager.Companion.getInstance().invalidateSession(activity, true);
            if (!(activity instanceof LoginSignUpActivity))
                return;
        }
        failure(error);
    }

    /**
     * The server's error body as an APIError; where the body carries no status, the HTTP status is
     * used, and where it holds nothing, the HTTP status and reason.
     */
    private APIError parseError(Response<T> response) {
        APIError error = null;
        ResponseBody body = response.errorBody();
        if (body != null) {
            try {
                // Gson reads the error body as a stream. An empty body makes fromJson return null,
                // and text that is not JSON is logged and treated the same way.
                error = new Gson().fromJson(body.charStream(), APIError.class);
            } catch (JsonParseException e) {
                Log.e("parseError", e.toString());
            }
        }
        // For example, a 502 with no body becomes APIError(502, response.message()).
        if (error == null || error.isEmptyObject())
            return new APIError(response.code(), response.message());
        // A 900 here counts as no status, which keeps onFailure the only source of 900; a 400 body
        // with message "Bad" and no status becomes APIError(400, "Bad").
        if (error.getStatusCode() == 900)
            return new APIError(response.code(), error.getMessage());
        return error;
    }

    /** Matched by exception type; anything else gets the generic message. */
    private String resolveNetworkError(Throwable th) {
        Log.e("resolveNetworkError", th.toString());
        // An unknown host and a refused connection both mean the server could not be reached.
        if (th instanceof UnknownHostException || th instanceof ConnectException) {
            return NO_INTERNET_MESSAGE;
        } else if (th instanceof SocketTimeoutException) {
            return REMOTE_SERVER_FAILED_MESSAGE;
        } else if (th instanceof JsonSyntaxException) {
            // This comes from converting a successful body, because Retrofit reports converter
            // errors through onFailure.
            return PARSING_ERROR;
        }
        return UNEXPECTED_ERROR_OCCURRED;
    }
}
