/*
 * Runs an explicit update check each time the screen becomes visible. onStart creates and executes
 * a fresh UpdateCheckTask, which shows a cancelable progress dialog and asks the shared
 * UpdateManager to check on a background thread. Back on the UI thread it hides the dialog, acts
 * on the result and finishes the screen. Stopping the screen or cancelling the dialog cancels the
 * task, which then hides the dialog and cancels the manager's check.
 */
package com.raltenex.update;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.raltenex.R;
import com.raltenex.analytics.GoogleAnalyticsActivity;
import com.raltenex.ui.IndexActivity;

import unnamed.AnalyticsTracker;
import unnamed.AppComponents;
import unnamed.UpdateManager;

/**
 * A screen that is launched when a user requests an explicit update check.
 */
public class UpdateCheckActivity extends GoogleAnalyticsActivity implements DialogInterface.OnCancelListener {

    /**
     * Null whenever no dialog is showing, so showProgress never creates a second one and
     * hideProgress never dismisses twice.
     */
    private ProgressDialog progressDialog;
    
    /**
     * The update task is created and executed during the {@link #onStart()} method. 
     */
    private UpdateCheckTask updateTask;

    /** {@inheritDoc} */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** {@inheritDoc} */
    @Override
    protected void onStart() {
        super.onStart();
        
        // An AsyncTask can execute only once, so each start needs a new instance; onStop and
        // onCancel cancel whichever one this field holds.
        updateTask = new UpdateCheckTask();
        updateTask.execute();
        
        AnalyticsTracker.trackView("/update_check");
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /** {@inheritDoc} */
    @Override
    protected void onStop() {
        // Once cancelled, AsyncTask calls onCancelled instead of onPostExecute, so no result is
        // handled after the screen stops.
        updateTask.cancel(true);
        super.onStop();
    }
    
    /**
     * Shows the progress dialog.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.update_check_text));
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(this);
            progressDialog.show();
        }
    }
    
    /**
     * Hides the progress dialog.
     */
    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onCancel(final DialogInterface dialog) {
        updateTask.cancel(true);
        // The dialog is already closing itself, so only the reference is cleared and hideProgress
        // finds nothing to dismiss.
        progressDialog = null;
        finish();
    }

    /**
     * Background task that checks for an update.
     */
    private final class UpdateCheckTask extends AsyncTask<Void, Void, UpdateResult> {
        private final UpdateCheckActivity activity = UpdateCheckActivity.this;

        /** {@inheritDoc} */
        @Override
        protected UpdateResult doInBackground(final Void... params) {
            // Runs on the AsyncTask worker thread; the returned result is handed to onPostExecute
            // on the UI thread.
            return checkForUpdate(params);
        }

        /** {@inheritDoc} */
        @Override
        protected void onPostExecute(final UpdateResult result) {
            handleResult(result);
        }

        /** {@inheritDoc} */
        @Override
        protected void onPreExecute() {
            activity.showProgress();
            super.onPreExecute();
        }

        /**
         * Checks for an update.
         *
         * @param params The parameters.
         * @return The result.
         */
        private UpdateResult checkForUpdate(final Void... params) {
            final UpdateManager updateManager = AppComponents.getInstance().getUpdateManager();
            // The outcome is read back from the manager through getResult after checkForUpdate
            // returns.
            updateManager.checkForUpdate();
            return updateManager.getResult();
        }
        
        /**
         * Handles the result.
         *
         * @param result The result to handle.
         */
        private void handleResult(final UpdateResult result) {
            activity.hideProgress();
            // Only UpdatePresent and NoUpdate lead to a visible action; UpdateFailed falls to the
            // default branch and the screen closes without a message.
            switch (result.getStatus()) {
                case UpdatePresent:
                    final Intent applyUpdateIntent = new Intent(activity, IndexActivity.class);
                    activity.startActivity(applyUpdateIntent);
                    break;

                case NoUpdate:
                    Toast.makeText(activity, activity.getString(R.string.no_updates_available), Toast.LENGTH_LONG).show();
                    break;

                default:
                    // Ignore
            }
            // Finishing in every case, after any screen is launched or toast shown, means this
            // screen never stays open once a result arrives.
            activity.finish();
            super.onPostExecute(result);
        }
        
        /** {@inheritDoc} */
        @Override
        protected void onCancelled() {
            activity.hideProgress();
            // Cancelling the task only affects its thread, so the manager's own check is cancelled
            // as well.
            AppComponents.getInstance().getUpdateManager().cancel();
            super.onCancelled();
        }
    }
}
