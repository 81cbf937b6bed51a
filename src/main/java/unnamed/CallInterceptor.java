/*
 * Tracks the current call and its state from phone events, and while connected registers a
 * receiver for new outgoing call broadcasts that hangs up any non-idle call and redials the number
 * through the phone when the "intercept" setting is on. eventConnected registers that receiver and
 * eventDisconnected unregisters it, with connected recording which of the two happened last. A
 * hangup with code 404 or 408, or a drop during a call whose state reports 1, either redials
 * through the system dialer (misc.auto_gsm) or opens CallOverGsmActivity with a reason; other
 * hangups are written to the call log. suppressIntercept lets placeCall's own dial pass the
 * receiver once.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.CallLog;

import com.google.i18n.phonenumbers.NumberParseException;
import com.raltenex.IPhone;
import com.raltenex.PresenceManager;
import com.raltenex.R;
import com.raltenex.calls.CallOverGsmActivity;
import com.raltenex.net.UdpTestManager;
import com.raltenex.platform.ILogger;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Intercepts outgoing calls and routes them through the phone, falling back
 * to GSM when the call cannot be placed.
 */
public final class CallInterceptor 
		extends BaseCallListener 
		implements UdpTestManager.QualityChangeListener {

	/**
	 * A dialed or incoming number equal to this skips the contact lookup, and its hangup is reset
	 * without retry handling or a call-log entry.
	 */
	private static String TEST_NUMBER = "EC_012103";

	/**
	 * A hangup reason equal to either code is placed in RETRY_CODES and leads to a redial or GSM
	 * prompt instead of a call-log entry.
	 */
	private static final int NOT_FOUND_CODE = 404;
	private static final int REQUEST_TIMEOUT_CODE = 408;

	/**
	 * Dialed numbers shorter than this are not intercepted; for example "12345" has 5 characters
	 * and goes to the normal dialer.
	 */
	private static final int MIN_NUMBER_LENGTH = 6;

	private static final ILogger LOG = PlatformFactory.getLogger("CallInterceptor");
	private static final Set<Integer> RETRY_CODES;
	/**
	 * A dialed number starting with '*' or '#' is left to the normal dialer; both sets are filled
	 * in the static block.
	 */
	private static final Set<Character> SPECIAL_PREFIX_CHARS;

	/**
     * Returns true while connected to the system.
     */
    public final boolean isConnected() {
		return connected;
	}

	/**
	 * The receiver is built here but not registered; registration waits for eventConnected.
	 */
	public CallInterceptor(IPhone phone, Context context, 
			PresenceManager presenceManager) {
		super();
		this.phone = phone;
		this.context = context;
		this.outgoingReceiver = new OutgoingCallReceiver();
		this.presenceManager = presenceManager;
		this.prefs = AppSettings.getInstance();
		// quality is -1 until a quality-degraded report sets it.
		callState = CallState.IDLE;
		quality = -1;
	}

	public final Contact getCurrentCall() {
		return currentCall;
	}
	
	public final CallState getCallState() {
		return callState;
	}
	
	public final long getQuality() {
		return quality;
	}

	/**
	 * Registers the receiver before setting connected, since eventDisconnected only unregisters
	 * when connected is true.
	 */
	@Override
	public final void eventConnected() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
		context.registerReceiver(outgoingReceiver, filter);
		
        connected = true;
        suppressIntercept = false;
	}

	/**
	 * Android throws when unregistering a receiver that is not registered, so the connected check
	 * guards it. A drop during a call whose state reports 1 redials or offers the GSM fallback; in
	 * every case the call, state and quality are then reset.
	 */
	@Override
	public final void eventDisconnected(String reason) {
		suppressIntercept = false;
		if (connected) {
			context.unregisterReceiver(outgoingReceiver);
			connected = false;
			
			if (callState.getState() == 1) {
				if (prefs.getBoolean("misc.auto_gsm")) {
					placeCall(currentCall.phoneNumber);
				} else {
					showDisconnectedReason(currentCall.phoneNumber);
				}
			}
		}
		
		currentCall = null;
		callState = CallState.IDLE;
		quality = -1;
	}

	// Only maintains state.
	@Override
	public final void eventIncomingCall(String fromNumber) {	
		currentCall = resolveCall(fromNumber);
		callState = CallState.incoming();
		
    	suppressIntercept = false;
	}
	
	
	/**
	 * The test number gets a Contact built here with a localized display name instead of a contact
	 * lookup.
	 */
	@Override
	public final void eventOutgoingRequest(String number) {
		if (isTestNumber(number)) {
			currentCall = new Contact();
			currentCall.phoneNumber = number;
			currentCall.name = context.getString(R.string.test_call_display_name);
		} else {
			currentCall = resolveCall(number);
		}
		
		callState = CallState.outgoing();
		
		// Each connection and call event clears the flag, so a leftover value from placeCall
		// cannot let a later dial skip interception.
		suppressIntercept = false;
	}
	
	/**
	 * Looks the number up as given and, if not found, again in its national form built with the
	 * auth.uid setting; a parse failure is logged and the first, not-found result is returned.
	 */
	private Contact resolveCall(String number) {
		Contact contact = findCall(number);
		if (!contact.found) {
	    	try {	
	    		String nationalNumber = PhoneNumberNormalizer.formatNational(number, prefs.getString("auth.uid"));
	    		Contact nationalContact = findCall(nationalNumber);
	    		if (nationalContact.found) {
	    			contact = nationalContact;
	    		}
	    	} catch(NumberParseException ex) {
	        	LOG.warn("Parsing number exception");
	    	}
		}
		
		return contact;
	}
	
	private Contact findCall(String callerId) {
		return ContactQuery.getInstance().findContact(context, callerId);
	}
	
	
	/**
	 * Expects eventIncomingCall or eventOutgoingRequest to have set callState first, since begin()
	 * acts on that object.
	 */
	@Override
	public final void eventBeginConversation() {
		callState.begin();
		suppressIntercept = false;
	}

	/**
	 * hangup() runs before the state's type and duration are read for the log. For example reason
	 * 408 with misc.auto_gsm on redials the number via placeCall, while with it off the GSM prompt
	 * opens with the not-found reason.
	 */
	@Override
	public final void eventHangup(int reason) {
		if (currentCall == null) {
			return;
		}

		if (isTestCall()) {
			currentCall = null;
			callState = CallState.IDLE;
			return;
		}

		callState.hangup();
	
		if (RETRY_CODES.contains(reason)) {
			if (prefs.getBoolean("misc.auto_gsm")) {
				placeCall(currentCall.phoneNumber);
			} else {
				showNotFoundReason(currentCall.phoneNumber);
			}
		} else {
			addCallLog(reason);
		}
		
    	currentCall = null;
		callState = CallState.IDLE;
	}

	/**
	 * Hangs up any current call before dialing; when not connected the GSM fallback is offered
	 * with the disconnected reason instead.
	 */
	public final void call(String phoneNumber) {		
		if (connected) {
			phone.hangup();
			phone.call(phoneNumber);
		} else {			
			this.showDisconnectedReason(phoneNumber);
		}
	}
	
	private void showNotFoundReason(String number) {
		launchGsmFallback(number, R.string.notfound_reason);
	}

	private void showDisconnectedReason(String number) {
		launchGsmFallback(number, R.string.disconnected_reason);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Context that need
	 * not be an Activity; the reason goes as a string resource id.
	 */
	private void launchGsmFallback(String number, int reasonId) {
		Intent gsmIntent = new Intent(context, CallOverGsmActivity.class)
                        .putExtra("vxt_phone_number", number)
			.putExtra("vxt_reason_text", reasonId)
			.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		context.startActivity(gsmIntent);
	}
	
	/**
	 * A missed call with a positive reason also raises a notification before the log entry is
	 * written from currentCall and callState.
	 */
	private void addCallLog(int reason) {
		if (isTestCall()) {
			return;
		}
		notifyMissedCall(reason);
		insertCallLog(currentCall, context, callState);
	}
	
	private void notifyMissedCall(int reason) {
		if (callState.getType() == CallLog.Calls.MISSED_TYPE && reason > 0) {
			MissedCallNotifier.getInstance().showMissedCall(context, currentCall);
		}
	} 
	
	public final boolean isTestCall() {
		if (currentCall == null) {
			return false;
		}
		
		return isTestNumber(currentCall.phoneNumber);
	}
	
	private static boolean isTestNumber(String number) {
		return TEST_NUMBER.equals(number);
	}
	
	/**
	 * Sets suppressIntercept before firing ACTION_CALL, so the receiver lets this one broadcast
	 * reach the cellular dialer instead of routing it back into the phone.
	 */
	public final void placeCall(String number) {
		suppressIntercept = true;

		Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
	
	/**
	 * Ignored: quality keeps the last degraded value until eventDisconnected resets it to -1.
	 */
	@Override
	public final void onQualityImproved(int quality) {
	}
	
	@Override
	public final void onQualityDegraded(int quality) {
		this.quality = quality;
	}
	

	
	final class OutgoingCallReceiver extends BroadcastReceiver {
			
		private CallInterceptor owner;
		
		OutgoingCallReceiver() { 
			this.owner = CallInterceptor.this;
		}
		
		
		/**
		 * Reads the number from the ordered broadcast's result data; for example "#31#" returns
		 * early on its first character and "12345" on its length, as does any number containing
		 * the auth.uid setting.
		 */
		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null) {
				return;
			}
		    if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
		    	String number = getResultData();
				// No number (another receiver cancelled the call) or an empty one is left alone.
				if (number == null || number.length() == 0) {
					return;
				}
				if (SPECIAL_PREFIX_CHARS.contains(number.charAt(0))) {
					return; // service codes such as '*22'
				} if (number.length() < MIN_NUMBER_LENGTH) {
					return; 
				}
				if (number.contains(owner.prefs.getString("auth.uid"))) {
					return; // the number contains the user's own id
				}
				
		    	// A dial started by placeCall is consumed here: the flag is cleared and the
		    	// cellular call goes ahead unchanged.
		    	if (owner.suppressIntercept) {
		    		owner.suppressIntercept = false;
		    	} else {
                    // Ends any call the phone still holds before starting the intercepted one.
                    if (!CallState.isIdle(callState)) {
				        owner.phone.hangup();
					}

					if (owner.phone != null) {
						// The number is converted to E.164 when it parses and dialed raw
						// otherwise; clearing the result data then cancels the cellular call.
						if (AppSettings.getInstance().getBoolean("intercept")) {
							String sipNumber = number;
							try {
								sipNumber = PhoneNumberNormalizer.formatE164(number, owner.prefs.getString("auth.uid"));
							} catch (NumberParseException e) { 
								LOG.debug("Dialed number parse failed", e); 
							}

							LOG.info("Intercepted call to " + number + " (" + sipNumber + ")");
							owner.phone.call(sipNumber);

							// don't pass this to ordinary callers
							setResultData(null);
						}
					}
				}
		    } 
		}
	}

	
	
	/**
	 * Writes one row, marked new, from the contact and the call's type, start time and duration,
	 * and marks a known contact (positive contactId) as contacted.
	 */
	private static Uri insertCallLog(Contact contact, Context context, CallState calls) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		
		int type = calls.getType();
		long startTime = calls.getStartTime();
		
		values.put(CallLog.Calls.NUMBER, contact.phoneNumber);
		values.put(CallLog.Calls.TYPE, type);
		values.put(CallLog.Calls.DATE, startTime);
		values.put(CallLog.Calls.DURATION, calls.getDuration());
		values.put(CallLog.Calls.NEW, 1);
		values.put(CallLog.Calls.CACHED_NAME, contact.name);
		values.put(CallLog.Calls.CACHED_NUMBER_TYPE, contact.numberType);
		values.put(CallLog.Calls.CACHED_NUMBER_LABEL, contact.numberLabel);
      		     
		if (contact.contactId > 0) {
			ContactQuery.getInstance().markAsContacted(resolver, contact.contactId);
		}

		// delete missed calls logged since shortly before this call started
		if (type == CallLog.Calls.INCOMING_TYPE
				|| type == CallLog.Calls.MISSED_TYPE) {
			// TYPE 3 is CallLog.Calls.MISSED_TYPE; with startTime 100000 the clause removes missed
			// entries dated after 70000, so entries up to 30 seconds before the call are cleared.
			String where = CallLog.Calls.TYPE + "=3 AND " 
					+ CallLog.Calls.DATE 
					+ ">" + (startTime - 30000L);
			resolver.delete(CallLog.Calls.CONTENT_URI, where, null);
		}
		
		return resolver.insert(CallLog.Calls.CONTENT_URI, values);
	}
	
	static {
        // Both sets are made unmodifiable once filled, so the shared statics cannot change
        // afterwards.
        Set<Integer> codes = new HashSet<Integer>();
        codes.add(NOT_FOUND_CODE);
        codes.add(REQUEST_TIMEOUT_CODE);
        RETRY_CODES = Collections.unmodifiableSet(codes);
        SPECIAL_PREFIX_CHARS = Collections.unmodifiableSet(
                new HashSet<Character>(Arrays.asList(new Character[] {'*', '#'})));
	}
	
	
    /**
     * volatile so a read of isConnected() on another thread sees the latest value.
     */
    private volatile boolean connected=false;
    /**
     * One-shot flag: set by placeCall, consumed by the receiver's next broadcast.
     */
    private boolean suppressIntercept;
    
	private AppSettings prefs;
	private CallState callState;	
	
	private Contact currentCall;
	/**
	 * Last degraded-quality value, -1 when none has been reported since construction or the last
	 * disconnect.
	 */
	private long quality;

	private final IPhone phone;
	private final Context context;

	private final OutgoingCallReceiver outgoingReceiver;
	private final PresenceManager presenceManager;
}
