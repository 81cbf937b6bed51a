/*
 * Runs the registration screen: each start clears its dialogs and has the registration manager
 * recheck preconditions. The manager's callbacks then pick one of three step views or a dialog, or
 * move on to the main screen. Buttons start registration through RegistrationService, either
 * without a number or with one built from the country code and phone fields. A connectivity
 * listener is added when the no-network view appears and removed by every manager callback and by
 * onStop, so regaining network rechecks the state. The spinner is preselected from the SIM once.
 */
package com.raltenex.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltenex.R;
import com.raltenex.connection.ConnectionManager;
import com.raltenex.platform.ILogger;
import com.raltenex.platform.IOptions;
import com.raltenex.ui.AboutActivity;
import com.raltenex.ui.FeedbackActivity;
import com.raltenex.ui.IndexActivity;

import java.util.List;

import unnamed.AppComponents;
import unnamed.AppSettings;
import unnamed.CallNotifier;
import unnamed.Country;
import unnamed.CountryList;
import unnamed.PlatformFactory;
import unnamed.RegistrationProgressDialog;
import unnamed.StringUtils;

public class RegistrationActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, RegistrationManager.Listener {
	private static final int MAX_STEPS = 10;
	private static final int STEP_PREPARING = 0;
	private static final int STEP_WAITING = 1;
	private static final int STEP_SENT = 2;
	private static final int STEP_DONE = 3;
	/**
	 * Bundle key under which countryCodeInitialized is saved and restored, so SIM preselection is
	 * not repeated after recreation.
	 */
	private static final String COUNTRY_CODE_INITIALIZED_KEY = "RegistrationActivity.countryCodeInitialized";
	private static final int DIALOG_RETRY = 0;
	private static final int DIALOG_PROGRESS = 1;
	
	private static final ILogger LOG = PlatformFactory.getLogger("RegistrationActivity");
	
	/**
	 * The step view now visible; showView hides it before showing the next, and it is null until
	 * the first call.
	 */
	private View currentStepView;
	private View registerButton;
	private View registrationProgressLayout;
	private View networkSettingsButton;
	private EditText phoneEdit;
	private EditText countryCodeEdit;
	private TextView acceptLicenseText;
	private TextView registrationNoticeText;
	private TextView progressStepText;
	private View selfInvitationButton;
	private Spinner countriesSpinner;

	private AppSettings settings;
	private RegistrationManager registrationManager;
	private CallNotifier notifier;
	private CountryList countryList;
	private ConnectionManager connectionManager;
	private ConnectivityChangeListener connectionListener;

	private boolean awaitingRegistration = false;
	/**
	 * Guards preselectCountry so the SIM country is applied once; afterwards the user's spinner
	 * choice is left alone.
	 */
	private boolean countryCodeInitialized = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registrationManager = AppComponents.getInstance().getRegistrationManager();
		notifier = AppComponents.getInstance().getNotifier();
		countryList = registrationManager.getCountryList();
		connectionManager = AppComponents.getInstance().getConnectionManager();
		connectionListener = new ConnectivityChangeListener();
		settings = AppSettings.getInstance();

		// requestWindowFeature has to come before setContentView, and the feature drawable can
		// only be set once the feature is requested.
		requestWindowFeature(Window.FEATURE_RIGHT_ICON);
		setContentView(R.layout.registration_screen);
		setFeatureDrawableResource(Window.FEATURE_RIGHT_ICON, R.drawable.ic_stat_logo_on);

		progressStepText = (TextView) findViewById(R.id.progress_step_text);
		selfInvitationButton = findViewById(R.id.self_invitation_button);
		countriesSpinner = (Spinner) findViewById(R.id.countries);
		// The spinner lists the manager's countries; choosing one calls onItemSelected, which
		// writes that country's dial code into countryCodeEdit.
		ArrayAdapter<Country> adapter = new ArrayAdapter<Country>(this,
				android.R.layout.simple_spinner_item, countryList.getCountries());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countriesSpinner.setAdapter(adapter);
		countriesSpinner.setOnItemSelectedListener(this);
		phoneEdit = (EditText) findViewById(R.id.self_phone_text);
		countryCodeEdit = (EditText) findViewById(R.id.country_code_edit);

		selfInvitationButton.setOnClickListener(this);

		acceptLicenseText = (TextView) findViewById(R.id.accept_license_notice_text);
		acceptLicenseText.setMovementMethod(LinkMovementMethod.getInstance());
		acceptLicenseText.setText(Html.fromHtml(getString(R.string.accept_by_joining)));

		registrationNoticeText = (TextView) findViewById(R.id.registration_notice_text);
		registrationNoticeText.setMovementMethod(LinkMovementMethod.getInstance());

		registrationProgressLayout = findViewById(R.id.registration_progress_layout);

		registerButton = findViewById(R.id.register_button);
		registerButton.setOnClickListener(this);

		networkSettingsButton = findViewById(R.id.network_settings_button);
		networkSettingsButton.setOnClickListener(this);

		// Both views hold buttons with the same help and feedback ids, so each is looked up inside
		// its own parent; an activity-wide lookup would find only one.
		findViewById(R.id.no_network_view).findViewById(R.id.help_button).setOnClickListener(this);
		findViewById(R.id.no_network_view).findViewById(R.id.feedback_button).setOnClickListener(this);
		findViewById(R.id.self_inviting_view).findViewById(R.id.help_button).setOnClickListener(this);
		findViewById(R.id.self_inviting_view).findViewById(R.id.feedback_button).setOnClickListener(this);
	}

	/**
	 * Removes all dialogs and forces registration manager to recheck the state.
	 */
	final void refreshState() {
		// Removing rather than dismissing drops the managed dialogs, so a later showDialog builds
		// them afresh through onCreateDialog.
		removeDialog(DIALOG_RETRY);
		removeDialog(DIALOG_PROGRESS);
		registrationManager.checkPreconditions(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshState();
		registrationManager.addListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		registrationManager.removeListener(this);
		connectionManager.removeConnectionListener(connectionListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, R.string.index_about);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			startActivity(new Intent(getApplicationContext(), AboutActivity.class));
			return true;
		default:
			return false;
		}
	}

	private void saveAuthTypeAndOpenIndex(String authType) {
		settings.setString(IOptions.AUTH_TYPE, authType);
		startActivity(new Intent(this, IndexActivity.class));
		finish();
	}


	@Override
	public final void onStarted() {
		// Registration is under way: any retry dialog is dropped and connectivity changes are no
		// longer watched.
		removeDialog(DIALOG_RETRY);
		awaitingRegistration = true;
		connectionManager.removeConnectionListener(connectionListener);
	}

	@Override
	public final void onPreconditionFail(RegistrationManager.PreconditionFail reason) {
		connectionManager.removeConnectionListener(connectionListener);
		// NO_NETWORK shows the no-network view, which re-adds the listener just removed; NO_INVITE
		// shows the self-inviting form without a warning; NOTHING shows the main view with its
		// register button.
		switch (reason) {
		case NO_NETWORK:
			showNoNetworkView();
			break;
		case NO_INVITE:
			showSelfInvitingView(0, false);
			break;
		case NOTHING:
			showMainRegistrationView(R.string.reg_ready_to_register, null);
			break;
		}
	}

	private void showView(int layoutId) {
		if (currentStepView != null) {
			currentStepView.setVisibility(View.GONE);
		}
		currentStepView = findViewById(layoutId);
		currentStepView.setVisibility(View.VISIBLE);
	}

	private void showNoNetworkView() {
		showView(R.id.no_network_view);
		TextView text = (TextView) currentStepView.findViewById(R.id.precondition_text);
		text.setMovementMethod(LinkMovementMethod.getInstance());
		text.setText(Html.fromHtml(getString(R.string.reg_precondition_no_internet)));
		// The settings button is hidden when no activity handles the wireless settings action;
		// onClick checks again before starting it.
		if (!isIntentResolvable(this, Settings.ACTION_WIRELESS_SETTINGS)) {
			networkSettingsButton.setVisibility(View.GONE);
		}
		// While this view is shown, any connectivity change triggers refreshState, so the screen
		// moves on once a network appears.
		connectionManager.addConnectionListener(connectionListener);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs on each showing of the progress dialog, even a reused one, so the manager's current
		// phone number is set again.
		if (id == DIALOG_PROGRESS) {
			((RegistrationProgressDialog) dialog).setPhoneNumber(registrationManager.getPhoneNumber());
		}
		super.onPrepareDialog(id, dialog);
	}

	private void showSelfInvitingView(int warnResId, boolean waitingForSms) {
		showView(R.id.self_inviting_view);
		// Fills the country spinner from the SIM the first time this form appears.
		preselectCountry();
		View warningSign = findViewById(R.id.sms_warning_sign);
		TextView warningSignText = (TextView) warningSign.findViewById(R.id.precondition_text);
		TextView phoneText = (TextView) findViewById(R.id.real_phone_number_text);
		// Waiting for an SMS: the button is disabled, the warning and licence notice are hidden,
		// and the entered number is shown.
		if (waitingForSms) {
			selfInvitationButton.setEnabled(false);
			warningSign.setVisibility(View.GONE);
			acceptLicenseText.setVisibility(View.INVISIBLE);
			phoneText.setText(getString(R.string.real_phone_number, registrationManager.getPhoneNumber()));
		} else {
			selfInvitationButton.setEnabled(true);
			// A warnResId of 0 means no warning, so the licence notice shows instead; INVISIBLE
			// rather than GONE keeps the notice's space in the layout.
			if (warnResId != 0) {
				warningSign.setVisibility(View.VISIBLE);
				warningSignText.setMovementMethod(LinkMovementMethod.getInstance());
				warningSignText.setText(Html.fromHtml(getString(warnResId)));
				acceptLicenseText.setVisibility(View.INVISIBLE);
			} else {
				acceptLicenseText.setVisibility(View.VISIBLE);
				warningSign.setVisibility(View.GONE);
			}

		}
	}

	private void showMainRegistrationView(int messageId, RegistrationManager.Stage progressStage) {
		showView(R.id.main_registration_view);

		registrationNoticeText.setText(Html.fromHtml(getString(messageId)));
		// A given stage means registration is running, so the register button gives way to a
		// progress line. Example: a stage with ordinal 2 formats reg_steps with 2, 3 and that
		// stage's label.
		if (progressStage != null) {
			registrationProgressLayout.setVisibility(View.VISIBLE);
			registerButton.setVisibility(View.GONE);
			String step = getString(R.string.reg_steps, progressStage.ordinal(), 3,
					getString(progressStage.getStringResId()));
			progressStepText.setText(step);
		} else {
			registrationProgressLayout.setVisibility(View.GONE);
			registerButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void onStage(RegistrationManager.Stage stage) {
		connectionManager.removeConnectionListener(connectionListener);
		// The two SMS stages show the progress dialog; any other stage shows the main view with
		// its progress line and removes that dialog.
		switch (stage) {
		case PREPARING_SMS:
			showDialog(DIALOG_PROGRESS);
			break;
		case WAITING_FOR_SMS:
			showDialog(DIALOG_PROGRESS);
			break;
		default:
			showMainRegistrationView(R.string.reg_started_notice, stage);
			removeDialog(DIALOG_PROGRESS);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		final RegistrationActivity activity = this;
		switch (id) {
		case DIALOG_PROGRESS:
			dialog = new RegistrationProgressDialog(this);
			break;
		case DIALOG_RETRY:
			LayoutInflater inflater = (LayoutInflater) this.getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.retry_sms_layout, null);
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_dialog_logo)
					.setTitle(R.string.reg_retry_dialog_title)
					.setView(layout)
					.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int which) {
							activity.startSmsRegistration();
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int which) {
							activity.cancelRetry();
						}
					})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							// Back dismisses the dialog and clears the result, returning true so
							// the key is not handled a second time.
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								activity.dismissDialog(DIALOG_RETRY);
								activity.cancelRetry();
								return true;
							}
							return false;
						}
					}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	private void startSmsRegistration() {
		// Numbers shorter than 11 characters, counting the plus sign, get a warning. Example: code
		// 7 and phone 123456789 give +7123456789, 11 characters, which passes; one digit fewer
		// gives 10 and the warning.
		String fullNumber = getFullPhoneNumber();
		if (fullNumber.length() < 11) {
			showSelfInvitingView(R.string.reg_warning_phone_invalid, false);
		} else {
			RegistrationService.startRegistrationViaWeb(this, fullNumber);
		}
	}

	private void cancelRetry() {
		// The stored result is cleared before rechecking, so the screen returns to what the
		// preconditions call for.
		registrationManager.clearResult();
		refreshState();
	}

	@Override
	public final void onResult(RegistrationManager.Result result) {
		// Registration is over whatever the outcome, so the flag, the progress dialog and the
		// connectivity listener are all cleared first.
		awaitingRegistration = false;
		removeDialog(DIALOG_PROGRESS);
		connectionManager.removeConnectionListener(connectionListener);
		switch (result) {
		case SUCCESS:
			startActivity(new Intent(getApplicationContext(), IndexActivity.class));
			// On top of the main screen: the first activation's invite, or skip to the main screen.
			startActivity(new Intent(getApplicationContext(), FirstActivationActivity.class));
			// Finishing removes the registration screen from beneath the two screens just started.
			finish();
			break;
		case ALREADY_REGISTERED:
			finish();
			break;
		// An SMS timeout offers retry or cancel through the retry dialog.
		case SMS_TIMEOUT:
			showDialog(DIALOG_RETRY);
			break;
		// These outcomes recheck preconditions, which redraws whichever view they call for.
		case CANCELLED:
		case NO_NETWORK:
		case INVITE_NOT_FOUND:
			refreshState();
			break;
		// Both failures return to the self-inviting form; only a self-invite error adds the retry
		// warning.
		case CERTIFICATE_REQUEST_FAILED:
			showSelfInvitingView(0, false);
			break;
		case SELF_INVITE_ERROR:
			showSelfInvitingView(R.string.reg_failed_please_retry, false);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// The self-invitation button registers with the typed phone number; the register button
		// starts registration without one.
		case R.id.self_invitation_button:
			startSelfInvitation();
			break;
		case R.id.register_button:
			RegistrationService.startRegistration(this);
			break;
		case R.id.network_settings_button:
			// Checked again because startActivity throws when nothing resolves the action.
			if (isIntentResolvable(this, Settings.ACTION_WIRELESS_SETTINGS)) {
				startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			}
			break;
		case R.id.help_button:
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://help.example/"));
			startActivity(intent);
			break;
		case R.id.feedback_button:
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		}
	}

	private void startSelfInvitation() {
		// Same length rule as startSmsRegistration, but it starts registration for the given phone
		// rather than via the web.
		String fullNumber = getFullPhoneNumber();
		if (fullNumber.length() < 11) {
			showSelfInvitingView(R.string.reg_warning_phone_invalid, false);
		} else {
			RegistrationService.startRegistrationForPhone(this, fullNumber);
		}
	}

    private String getFullPhoneNumber() {
        // Joins a plus sign, the digitsOnly form of the country code and the phone digits passed
        // through stripPrefix with "0"; the 11-character checks measure this result.
        String phoneNumber = phoneEdit.getText().toString();
        String countryCode = countryCodeEdit.getText().toString();
        return "+" + StringUtils.digitsOnly(countryCode)
                + StringUtils.stripPrefix("0", StringUtils.digitsOnly(phoneNumber));
    }

	private void preselectCountry() {
		// The SIM country code is compared with each spinner entry's country code, and the first
		// match is selected.
		if (!countryCodeInitialized) {
			String countryCode = RegistrationManager.getSimCountry(this);
			if (StringUtils.isNotEmpty(countryCode)) {
				for (int i = 0; i < countriesSpinner.getCount(); i++) {
					Country country = (Country) countriesSpinner.getItemAtPosition(i);
					if (country.getCountryCode().equals(countryCode)) {
						countriesSpinner.setSelection(i);
						break;
					}
				}
			}
			// Set even when the SIM gives nothing or no entry matches, so the lookup is not
			// repeated and a later manual choice is kept.
			countryCodeInitialized = true;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		Country country = (Country) parent.getItemAtPosition(position);
		// A country code typed by hand is overwritten whenever a country is chosen.
		countryCodeEdit.setText(country.getDialCode());
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(COUNTRY_CODE_INITIALIZED_KEY, countryCodeInitialized);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		countryCodeInitialized = savedInstanceState.getBoolean(COUNTRY_CODE_INITIALIZED_KEY, false);
	}

	/**
	 * True when at least one activity can handle the action under default-category matching.
	 */
	private static boolean isIntentResolvable(Context context, String action) {
		Intent intent = new Intent(action);
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * Any connectivity change, connecting or disconnecting, makes the activity recheck its state;
	 * it is added only by showNoNetworkView.
	 */
	final class ConnectivityChangeListener extends ConnectionManager.ConnectionEventListener {

		private RegistrationActivity registrationActivity;

		ConnectivityChangeListener() {
			registrationActivity = RegistrationActivity.this;
		}

		@Override
		public final void onConnectionStateChanged(boolean connected) {
			registrationActivity.refreshState();
		}
	}
}
