/*
 * Builds the main menu from a list of string resource ids, whose order gives both the shown titles
 * and the meaning of each clicked position. It hears the state machine's connect and disconnect
 * events, which can arrive off the UI thread; it redraws the list so the test call entry opens or
 * closes, and shows the disconnect reason. The switch drives the connection manager, and a
 * downloaded update is offered in a managed dialog. Both listeners are added in onCreate and
 * removed in onDestroy, except when an unregistered phone leaves onCreate early.
 */
package com.raltenex.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.raltenex.R;
import com.raltenex.connection.ConnectionManager;
import com.raltenex.update.UpdateCheckActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppComponents;
import unnamed.BaseCallListener;
import unnamed.ConnectionStatusView;
import unnamed.UpdateNotifier;
import unnamed.WelcomeNavigator;

/**
 * The main screen: the connection switch and state, why the last connection ended, and a list of
 * the app's entries, each named by its title string. A phone not yet registered is handed to the
 * welcome and registration screens instead.
 */
public class IndexActivity extends Activity implements AdapterView.OnItemClickListener {
    private static final String HELP_URL = "http://help.example/";
    /** The number the call server answers and echoes, for a test call. */
    private static final String TEST_CALL_NUMBER = "EC_012103";
    private static final int DIALOG_CONFIRM_UPDATE = 1;

    /**
     * Each entry is a title's string resource id; a list position indexes this list, so isEnabled
     * and onItemClick both depend on titles being built in the same order.
     */
    private final List<Integer> entries = new ArrayList<Integer>();
    private ConnectionManager connectionManager;
    private ConnectionStatusView statusView;
    private TextView reasonText;
    private ArrayAdapter<String> adapter;

    /**
     * Shows why the connection ended: a server's code as its text, any other reason as it is.
     */
    private final BaseCallListener reasons = new BaseCallListener() {
        @Override
        public void eventConnected() {
            refreshEntries();
        }

        @Override
        public void eventDisconnected(final String reason) {
            refreshEntries();
            // Only a reason made wholly of digits counts as a server code and is looked up in the
            // error messages, so "403" is looked up while "timeout" or "403 busy" is shown as it
            // is.
            final String text = reason != null && reason.matches("\\d+")
                    ? AppComponents.getInstance().getErrorMessages().get(reason) : reason;
            // Events come from the state machine's thread, so the text is set on the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    reasonText.setText(text);
                }
            });
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An unregistered phone leaves before any field is set or listener added, which is why
        // onDestroy checks connectionManager for null.
        if (!AppComponents.getInstance().getRegistrationManager().isRegistered()) {
            WelcomeNavigator.launchNextScreen(this);
            finish();
            return;
        }
        setContentView(R.layout.index_screen);

        entries.add(R.string.index_about);
        entries.add(R.string.index_help);
        entries.add(R.string.index_feedback);
        entries.add(R.string.index_test_call);
        entries.add(R.string.index_development_settings);
        entries.add(R.string.preferences_debug_show_active_contacts);
        entries.add(R.string.index_check_update);

        final List<String> titles = new ArrayList<String>();
        for (int entry : entries) {
            titles.add(getString(entry));
        }
        final ListView list = (ListView) findViewById(R.id.item_list);
        // The test call is open only while connected.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles) {
            @Override
            public boolean areAllItemsEnabled() {
                // Returning false makes the ListView ask isEnabled for each position; otherwise
                // every row, the test call included, could be clicked.
                return false;
            }

            @Override
            public boolean isEnabled(final int position) {
                // Checked each time the list asks, so the test call row follows the live
                // connection; refreshEntries makes the list ask again on connect and disconnect.
                return entries.get(position) != R.string.index_test_call
                        || AppComponents.getInstance().getCallInterceptor().isConnected();
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        reasonText = (TextView) findViewById(R.id.reason_text);
        connectionManager = AppComponents.getInstance().getConnectionManager();
        statusView = new ConnectionStatusView(this, (ViewGroup) findViewById(R.id.connection_status_view));
        connectionManager.addListener(statusView);
        AppComponents.getInstance().getStateMachine().addListener(reasons);
        final CompoundButton switcher = (CompoundButton) findViewById(R.id.app_state_switcher);
        // The initial state is set before the change listener is attached, so showing the current
        // state does not itself call connect or disconnect.
        switcher.setChecked(!connectionManager.isStopped());
        switcher.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(final CompoundButton button, final boolean on) {
                        if (on) {
                            connectionManager.connect();
                        } else {
                            connectionManager.disconnect();
                        }
                    }
                });
        // A downloaded update is offered here; the offer replaces its notification.
        if (AppComponents.getInstance().getUpdateManager().isUpdatePresent()) {
            new UpdateNotifier(this).cancelUpdateNotification();
            // The first showDialog with this id calls onCreateDialog; later calls reuse the dialog
            // it built.
            showDialog(DIALOG_CONFIRM_UPDATE);
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        // Only the update dialog is built here; any other id goes to the superclass.
        if (id != DIALOG_CONFIRM_UPDATE) {
            return super.onCreateDialog(id);
        }
        final Dialog dialog = new Dialog(this);
        dialog.setTitle(R.string.confirm_update_title);
        dialog.setContentView(R.layout.confirm_update_dialog);
        ((TextView) dialog.findViewById(R.id.confirm_update_notice_text)).setText(R.string.new_update_available);
        dialog.findViewById(R.id.confirm_update_ok_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                dismissDialog(DIALOG_CONFIRM_UPDATE);
                // The package installer installs the downloaded package.
                final File update = new File(AppComponents.getInstance().getUpdateManager().getResult().getMessage());
                startActivity(new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(Uri.fromFile(update), "application/vnd.android.package-archive"));
            }
        });
        dialog.findViewById(R.id.confirm_update_cancel_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                dismissDialog(DIALOG_CONFIRM_UPDATE);
            }
        });
        return dialog;
    }

    /**
     * Can be called from listener threads; the adapter is notified on the UI thread, which redraws
     * the rows and asks isEnabled again.
     */
    private void refreshEntries() {
        runOnUiThread(new Runnable() {
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Null only when onCreate left early for an unregistered phone, in which case no listener
        // was added and none is removed.
        if (connectionManager == null) {
            super.onDestroy();
            return;
        }
        connectionManager.removeListener(statusView);
        AppComponents.getInstance().getStateMachine().removeListener(reasons);
        super.onDestroy();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Switches on the resource id at the clicked position; a disabled row sends no click, so
        // the test call case runs only while connected.
        switch (entries.get(position)) {
        case R.string.index_about:
            startActivity(new Intent(this, AboutActivity.class));
            break;
        case R.string.index_help:
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(HELP_URL)));
            break;
        case R.string.index_feedback:
            startActivity(new Intent(this, FeedbackActivity.class));
            break;
        case R.string.index_test_call:
            AppComponents.getInstance().getCallInterceptor().call(TEST_CALL_NUMBER);
            break;
        case R.string.index_development_settings:
            startActivity(new Intent(this, VoiceLoopbackActivity.class));
            break;
        case R.string.preferences_debug_show_active_contacts:
            startActivity(new Intent(this, PresenceActivity.class));
            break;
        case R.string.index_check_update:
            startActivity(new Intent(this, UpdateCheckActivity.class));
            break;
        }
    }
}
