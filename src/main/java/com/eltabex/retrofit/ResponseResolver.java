/*
 * Base Retrofit callback that hides the loading box on every outcome and sends a successful body
 * to success() and any error to failure(). HTTP errors and network failures both become an
 * APIError that goes through fireError. When errors are to be shown and the activity is still
 * alive, a 402 or 403 logs the user out and clears data instead of calling failure(). The activity
 * is held weakly, so a pending call does not keep it from being collected.
 */
package com.eltabex.retrofit;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.gson.JsonSyntaxException;
import com.eltabex.HippoApplication;
import com.eltabex.HippoConfig;
import com.eltabex.utils.Log;
import com.eltabex.utils.loadingBox.LoadingBox;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ResponseResolver<T> implements Callback<T> {

    public static final String UNEXPECTED_ERROR_OCCURRED = "Something went wrong. Please try again later";
    private static final String PARSING_ERROR = "Parsing error";
    /**
     * Stays null with the no-argument constructor; fireError dereferences it only when showError
     * is true, which only the three-argument constructor can set.
     */
    private WeakReference<Activity> weakActivity = null;
    private Boolean showLoading = false;
    private Boolean showError = false;

    private final String NO_INTERNET_MESSAGE = "No internet connection. Please try again later.";
    private final String REMOTE_SERVER_FAILED_MESSAGE = "Application server could not respond. Please try later.";

    private AlertDialog alertDialog;
    private AlertDialog.Builder alertDialogBuilder;

    public ResponseResolver() {
    }

    public ResponseResolver(Activity activity) {
        weakActivity = new WeakReference<>(activity);
    }

    /**
     * The loading box appears as soon as the resolver is built; onResponse and onFailure hide it
     * whether or not showLoading was set.
     */
    public ResponseResolver(Activity activity, Boolean showLoading) {
        weakActivity = new WeakReference<>(activity);
        this.showLoading = showLoading;
        if (showLoading)
            LoadingBox.showOn(activity);
    }

    public ResponseResolver(Activity activity, Boolean showLoading, Boolean showError) {
        weakActivity = new WeakReference<>(activity);
        this.showLoading = showLoading;
        this.showError = showError;
        if (showLoading)
            LoadingBox.showOn(activity);
    }

    public abstract void success(T result);

    public abstract void failure(APIError error);

    private void printLogger(Response<T> response) {
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {

        printLogger(response);

        LoadingBox.hide();
        // Any 2xx counts as success, and the body is passed on as Retrofit gives it, which can be
        // null for an empty response.
        if (response.isSuccessful()) {
            success(response.body());
        } else {
            // Non-2xx responses take the same fireError path as network failures, so the
            // authorization check applies to both.
            APIError apiError = ErrorUtils.parseError(response);
            fireError(apiError);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
        LoadingBox.hide();
        // Network failures carry status 900, which is never 402 or 403, so they never trigger a
        // logout.
        fireError(new APIError(900, resolveNetworkError(throwable)));
    }

    public void fireError(APIError error) {
        // Defaults to true so failure() runs whenever the authorization check is skipped.
        Boolean status = true;
        // With errors shown, an authorization error logs the user out and does not reach failure()
        if (showError && (weakActivity.get() != null)) {
            status = checkAuthorizationError(error);
        }
        if (status)
            failure(error);
    }


    /**
     * Returns false only for 402 and 403, after logging out with the weakly held activity and
     * clearing data; both branches log the message when logging is enabled.
     */
    public Boolean checkAuthorizationError(APIError error) {
        if (error.getStatusCode() == 403 || error.getStatusCode() == 402) {
            if (HippoConfig.getInstance().getAttributes().isShowLog())
                Log.e("apiError", error.getMessage());
            HippoApplication.getInstance().logout(weakActivity.get());
            HippoApplication.getInstance().clearData();
            return false;
        } else {
            if (HippoConfig.getInstance().getAttributes().isShowLog())
                Log.e("apiError", error.getMessage());
        }
        return true;
    }

    /**
     * Maps the exception class to a user message: an UnknownHostException or ConnectException
     * gives the no-internet text, a timeout the server text, a JsonSyntaxException the parsing
     * text, and anything else, such as an SSL error, the generic one.
     */
    private String resolveNetworkError(Throwable th) {
        th.printStackTrace();

        Log.e("resolveNetworkError =", String.valueOf(th.toString()));

        if (th instanceof UnknownHostException) {
            return NO_INTERNET_MESSAGE;
        } else if (th instanceof SocketTimeoutException) {
            return REMOTE_SERVER_FAILED_MESSAGE;
        } else if (th instanceof ConnectException) {
            return NO_INTERNET_MESSAGE;
        } else if (th instanceof JsonSyntaxException) {
            return PARSING_ERROR;
        }

        return UNEXPECTED_ERROR_OCCURRED;
    }
}
