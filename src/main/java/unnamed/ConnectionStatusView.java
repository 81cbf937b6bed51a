/*
 * Mirrors connection state from the connection manager in the window title and in a status bar
 * with a retry button. Each listener callback picks a status string, whether retry is allowed, and
 * a visibility. updateStatus posts the change to the Handler created in the constructor, so views
 * are changed on that Handler's thread even when callbacks arrive from other threads.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.raltenex.R;
import com.raltenex.connection.ConnectionManager;

public final class ConnectionStatusView implements View.OnClickListener, ConnectionManager.Listener {
    private ConnectionManager connectionManager;
    private Button retryButton;
    private Activity activity;
    private ViewGroup container;
    private Handler handler;
    private TextView statusText;

    /**
     * Must run on a thread with a Looper, because new Handler() binds to the current thread; the
     * retry button must exist inside container.
     */
    public ConnectionStatusView(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        this.handler = new Handler();
        this.connectionManager = AppComponents.getInstance().getConnectionManager();
        this.retryButton = (Button) container.findViewById(R.id.connection_status_forceretry_button);
        this.retryButton.setOnClickListener(this);
    }

    private ViewGroup getContainer() {
        return this.container;
    }

    @Override
    public final void onConnected() {
        // 8 is View.GONE, so the bar hides once connected; onNoInternet and onRetryScheduled pass
        // 0 (View.VISIBLE) to show it.
        updateStatus(this.activity.getString(R.string.title_connected), false, 8);
    }

    @Override
    public final void onRetryScheduled(long retryAtMillis) {
        // Only this state enables the retry button, and the title shows when the next attempt is
        // due.
        updateStatus(this.activity.getString(R.string.title_reconnecting_at, new Object[]{TimeFormatter.format(retryAtMillis)}), true, 0);
    }

    @Override
    public final void onNoInternet() {
        updateStatus(this.activity.getString(R.string.title_disconnected), false, 0);
    }

    @Override
    public final void onDisconnected() {
        updateStatus(this.activity.getString(R.string.title_disconnected), false, 8);
    }

    @Override
    public final void onLoginResult(boolean isAvailable) {
    }

    /**
     * The title is built with title_format from the application name and statusText; the button
     * text switches between retry-now and no-internet wording to match canRetry.
     */
    private void updateStatus(final String statusText, final boolean canRetry, final int visibility) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                ConnectionStatusView.this.activity.getWindow().setTitle(String.format(ConnectionStatusView.this.activity.getString(R.string.title_format), new Object[]{ConnectionStatusView.this.activity.getString(R.string.application_title), statusText}));
                ConnectionStatusView.this.retryButton.setEnabled(canRetry);
                if (canRetry) {
                    ConnectionStatusView.this.retryButton.setText(R.string.connection_status_retrynow);
                } else {
                    ConnectionStatusView.this.retryButton.setText(R.string.connection_status_no_internet);
                }

                ConnectionStatusView.this.container.setVisibility(visibility);
            }
        });
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.connection_status_forceretry_button) {
            this.connectionManager.forceRetry();
        }
    }
}
