/*
 * Runs the whole app as one long JUnit test that a person or a script drives through standard
 * input. run installs the SMS and call-log providers and a proximity sensor, then opens the launch
 * activity. Each input line is trimmed, skipped if blank or starting with #, echoed, and split
 * into at most three words for act. After each line, settle handles queued activities and
 * services, and screen prints the resulting state. The runner keeps its own activity back stack
 * and a map of running services, since Robolectric only records what the app starts.
 */
package com.raltenex;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.CallLog;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.AppSettings;
import unnamed.RegistrationOption;

/**
 * Plays the phone for the start command (README): boots the app through its manifest, opens the
 * launcher, prints the screen as text and reads actions from standard input until it ends.
 * Actions: click ID, click ID[ROW], type ID TEXT, back, menu ID-OR-TITLE, wait MS,
 * set SETTING VALUE, network on|off, dial NUMBER, gsm idle|ringing|offhook, music play,
 * proximity near|far, tap-notification ID, mic FILE.wav, speaker FILE.wav, widget,
 * contact NAME NUMBER, screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneRunner {
    /**
     * Back stack with the front screen first: peek() is the current screen, open pushes, and
     * settle pops finished screens.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * One controller per service class, so a second start reaches the already created instance; an
     * entry goes once its service stops itself.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Counts starts across all services, so each startCommand gets a new, rising start id: 1, 2, 3
     * and so on.
     */
    private int serviceStarts;
    /**
     * Built on the first send and kept, so the registered binder stays the same object.
     */
    private ServiceController<com.raltenex.messaging.MessageSenderService> messageSender;
    /**
     * Toasts already printed, so screen reports each new toast only once.
     */
    private int toasts;
    /** The proximity sensor's reading: 0 near, its maximum range far. */
    private float proximity = PROXIMITY_RANGE;
    /**
     * Sensor listeners seen at the last settle, used to notice a newly registered one.
     */
    private List<SensorEventListener> sensing = new ArrayList<>();
    /** Where what the app plays goes (speaker FILE.wav), or null. */
    private String speakerFile;
    /** The app's widget on the home screen (widget), or 0. */
    private int widget;
    /**
     * Maximum range given to the proximity sensor; a reading equal to it means far.
     */
    private static final float PROXIMITY_RANGE = 5f;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(PhoneRunner.class);
        // Each failure's stack trace is printed with the same ! prefix that action errors use; the
        // exit code is 0 only when the run succeeded.
        for (Failure failure : result.getFailures()) {
            System.out.println("! " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        stubs.PhoneSms.install();
        stubs.CallLogProvider.install();
        // The sensor gets its maximum range before launch, so a far reading equals the range the
        // app can read from it.
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        Shadows.shadowOf(sensor).setMaximumRange(PROXIMITY_RANGE);
        Shadows.shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        // The launch intent resolved from the manifest names the launcher activity, which open
        // loads by class name.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        settle();
        screen();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Splitting into at most three words keeps spaces in the last one: type ID TEXT keeps
            // the whole text, and menu and contact join words 2 and 3 again.
            String[] words = line.split(" ", 3);
            // Only runtime exceptions are printed and skipped; a checked one ends run and fails
            // the test, which main reports.
            try {
                act(words);
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            settle();
            screen();
        }
        // Writes the played audio once more at end of input, so a capture started by the last
        // action still reaches its file.
        saveSpeaker();
    }

    private void act(String[] w) throws Exception {
        // An action missing a word it needs throws ArrayIndexOutOfBoundsException, which run
        // prints before reading the next line.
        switch (w[0]) {
        case "click":
            click(w[1]);
            break;
        case "type":
            ((TextView) find(w[1])).setText(w.length > 2 ? w[2] : "");
            break;
        case "back":
            current().onBackPressed();
            break;
        case "menu":
            menu(w[1] + (w.length > 2 ? " " + w[2] : ""));
            break;
        case "wait":
            waitFor(Long.parseLong(w[1]));
            break;
        case "set":
            set(w[1], w.length > 2 ? w[2] : "");
            break;
        case "network":
            network("on".equals(w[1]));
            break;
        case "dial":
            dial(w[1]);
            break;
        case "gsm":
            gsm(w[1]);
            break;
        case "music":
            stubs.MusicPlayer.service().play();
            break;
        case "proximity":
            // near is 0 and far is the range; the new reading goes to the listeners at once.
            proximity = "near".equals(w[1]) ? 0f : PROXIMITY_RANGE;
            sense();
            break;
        case "tap-notification":
            tapNotification(Integer.parseInt(w[1]));
            break;
        case "mic":
            // A missing or unreadable file is reported and the run goes on.
            try {
                stubs.SoundDevices.mic(w[1]);
            } catch (IOException e) {
                System.out.println("! " + e);
            }
            break;
        case "speaker":
            // Capture starts now; saveSpeaker writes what was played to the named file at each
            // screen print.
            stubs.SoundDevices.capture();
            speakerFile = w[1];
            break;
        case "widget":
            // Places the widget through Robolectric's AppWidgetManager shadow; the returned id
            // lets find and screen look into the widget's views.
            widget = Shadows.shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                    .createWidget(com.raltenex.ui.RaltenexWidget.class, R.layout.onoff_widget_layout);
            System.out.println("widget placed on the home screen");
            break;
        case "contact":
            contact(w[1] + (w.length > 2 ? " " + w[2] : ""));
            break;
        case "send":
            // send needs both a number and a text; without the text, w[2] throws and run reports
            // it.
            send(w[1], w[2]);
            break;
        // Does nothing itself, since the loop prints the screen after every action anyway.
        case "screen":
            break;
        default:
            System.out.println("! unknown action " + w[0]);
        }
    }

    /**
     * The phone's messaging app sends a text through the app's message sender (ImvMessageSender,
     * bound to the app's service), off the main thread as it blocks; then prints the SMS store.
     */
    private void send(String number, String text) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(com.raltenex.messaging.IMessageSender.class.getName()).setPackage(app.getPackageName());
        // The service and its binder are set up once; later sends reuse them.
        if (messageSender == null) {
            messageSender = Robolectric.buildService(com.raltenex.messaging.MessageSenderService.class, bind).create();
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new android.content.ComponentName(app, com.raltenex.messaging.MessageSenderService.class),
                    messageSender.get().onBind(bind));
        }
        Exception[] failure = new Exception[1];
        Thread sender = new Thread(() -> {
            try {
                new com.raltenex.messaging.transaction.ImvMessageSender(app, new String[]{number}, text, 0).sendMessage(0);
            } catch (Exception e) {
                failure[0] = e;
            }
        }, "messaging-app");
        sender.start();
        // Up to 500 rounds of idling and joining 20 ms, about 10 s of real time; a sender still
        // alive after that is reported as still sending.
        for (int i = 0; i < 500 && sender.isAlive(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            sender.join(20);
        }
        // Robolectric lists a bound service among the started ones: only the app's others start.
        for (Intent started; (started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            // filterEquals compares action, data, type, class and categories but not extras, so
            // the bind intent is recognised whatever extras it carries.
            if (!started.filterEquals(bind) && started.getComponent().getClassName().startsWith(app.getPackageName())) {
                startService(started);
            }
        }
        System.out.println("send " + number + ": " + (sender.isAlive() ? "still sending" : failure[0] != null ? "failed: " + failure[0] : "done"));
        // Indexed by the type column: 1 inbox, 2 sent, 3 draft, 4 outbox, 5 failed, 6 queued; 0
        // has no folder.
        String[] folders = {"", "inbox", "sent", "draft", "outbox", "failed", "queued"};
        try (Cursor rows = app.getContentResolver().query(android.net.Uri.parse("content://sms"),
                new String[]{"_id", "type", "address", "body"}, null, null, null)) {
            while (rows != null && rows.moveToNext()) {
                // Newlines in the body print as " / " so that each row stays on one line.
                System.out.println("sms " + rows.getLong(0) + " " + folders[rows.getInt(1)] + " " + rows.getString(2)
                        + ": " + rows.getString(3).replace("\n", " / "));
            }
        }
    }

    private Activity current() {
        // peek() gives null on an empty stack, so callers need a screen open or get a
        // NullPointerException.
        return stack.peek().get();
    }

    private void open(Intent intent) throws Exception {
        // The intent must name a component, and that class must be an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Only when the same class is on top and its manifest launch mode is singleTop; otherwise
        // a new instance is stacked, even of the same class.
        if (!stack.isEmpty() && current().getClass() == type && RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(intent.getComponent(), 0).launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP) {
            // A singleTop screen already on top takes the intent itself.
            stack.peek().newIntent(intent);
            return;
        }
        if (!stack.isEmpty()) {
            // The old top is paused before the new screen is built, and it is stopped only after
            // the new one is set up and not finishing.
            stack.peek().pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.push(controller);
        // setup() runs create, start, resume and makes the screen visible.
        controller.setup();
        // A screen that finishes during its own setup leaves the one beneath it unstopped.
        if (stack.size() > 1 && !stack.peek().get().isFinishing()) {
            // The screen below is covered now.
            ActivityController<? extends Activity> top = stack.pop();
            stack.peek().stop();
            stack.push(top);
        }
    }

    /** Runs what the last action queued: started activities, finished ones, the main looper. */
    private void settle() throws Exception {
        // At most 20 rounds; each round handles one kind of pending work and starts over, and the
        // method returns at the first round that finds nothing to do.
        for (int round = 0; round < 20; round++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // Robolectric hands the started activities back newest first; they open in start order.
            Deque<Intent> starts = new ArrayDeque<>();
            for (Intent started; (started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                starts.push(started);
            }
            for (Intent started : starts) {
                // An intent without a component is printed by its action with its type or data;
                // only intents for classes in the app's package are opened, and ACTION_CALL goes
                // to dial.
                String target = started.getComponent() == null ? null : started.getComponent().getClassName();
                System.out.println("started: " + (target != null ? target
                        : started.getAction() + " " + (started.getType() != null ? started.getType() : started.getDataString())));
                if (target != null && target.startsWith(RuntimeEnvironment.getApplication().getPackageName())) {
                    open(started);
                } else if (Intent.ACTION_CALL.equals(started.getAction())) {
                    // The phone places the call: its dialer tells the apps first.
                    dial(started.getData().getSchemeSpecificPart());
                }
            }
            // New screens may queue more work, so the round starts over before services are looked
            // at.
            if (!starts.isEmpty()) {
                continue;
            }
            // One service start per round, so activities it starts are opened before the next
            // service runs.
            Intent service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                // Another app's service, such as a bound music player, runs on its own.
                if (service.getComponent().getClassName().startsWith(RuntimeEnvironment.getApplication().getPackageName())) {
                    startService(service);
                }
                continue;
            }
            // Services that stopped themselves are destroyed and dropped, so their next start
            // creates a new instance.
            for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
                ServiceController<? extends Service> running = it.next();
                if (Shadows.shadowOf(running.get()).isStoppedBySelf()) {
                    running.destroy();
                    it.remove();
                }
            }
            List<SensorEventListener> listeners = Shadows.shadowOf(
                    (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).getListeners();
            // Any listener not seen last round gets the current proximity reading; sense sends it
            // to all the listeners.
            if (!sensing.containsAll(listeners)) {
                // A sensor gives a new listener its current reading.
                sense();
            }
            sensing = new ArrayList<>(listeners);
            if (!stack.isEmpty() && current().isFinishing()) {
                System.out.println("finished: " + current().getClass().getName());
                // A finishing front screen goes through pause, stop and destroy, and the one
                // beneath it is restarted and resumed; the loop goes around again since that may
                // queue work.
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.peek().restart().resume();
                }
                continue;
            }
            // A covered screen that finishes goes away beneath the top one.
            ActivityController<? extends Activity> below = null;
            // The deque iterates from the front, so the last match is the lowest finishing screen;
            // one is removed per round.
            for (ActivityController<? extends Activity> screen : stack) {
                if (screen != stack.peek() && screen.get().isFinishing()) {
                    below = screen;
                }
            }
            if (below != null) {
                System.out.println("finished: " + below.get().getClass().getName());
                stack.remove(below);
                below.destroy();
                continue;
            }
            return;
        }
    }

    /** Starts a service as Android does: created once, then each start hands it the intent. */
    private void startService(Intent intent) throws Exception {
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        ServiceController<? extends Service> running = services.get(type);
        if (running == null) {
            running = Robolectric.buildService(type, intent).create();
            services.put(type, running);
        }
        // withIntent makes onStartCommand see this start's intent, with flags 0 and the next
        // shared start id.
        running.withIntent(intent).startCommand(0, ++serviceStarts);
    }

    /** The dialer's ordered broadcast: an app may take the call; else the GSM call goes on. */
    private void dial(final String number) {
        // The ordered broadcast begins with the number as its result data; a receiver that clears
        // it takes the call, and the final receiver prints the outcome, for example "the app took
        // the call" when the data ends null.
        Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent result) {
                String data = getResultData();
                System.out.println("dial " + number + ": " + (data == null ? "the app took the call" : "GSM call to " + data));
            }
        }, null, Activity.RESULT_OK, number, null);
        // Idling delivers the broadcast to every receiver and then to the final one before dial
        // returns.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private void gsm(String state) {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Any word other than offhook or ringing means idle.
        int value = "offhook".equals(state) ? TelephonyManager.CALL_STATE_OFFHOOK
                : "ringing".equals(state) ? TelephonyManager.CALL_STATE_RINGING : TelephonyManager.CALL_STATE_IDLE;
        Shadows.shadowOf(telephony).setCallState(value, "+447700900999");
        System.out.println("gsm call: " + state);
    }

    private void sense() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // One event carrying the single value proximity goes to every registered listener.
        Shadows.shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {proximity}).build());
    }

    /** Opens what a posted notification points at; an auto-cancel one goes away. */
    private void tapNotification(int id) throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = Shadows.shadowOf(nm).getNotification(id);
        if (n == null) {
            System.out.println("! no notification " + id);
            return;
        }
        // Sends the content intent; whatever it starts is picked up by the next settle.
        n.contentIntent.send();
        // The notification is removed only when its flags ask for auto-cancel.
        if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            nm.cancel(id);
        }
    }

    private void click(String name) {
        int row = -1;
        // A name like list[3] picks row 3: the number between the brackets is parsed and the name
        // is cut at '['; a bad index throws NumberFormatException, which run reports.
        if (name.endsWith("]")) {
            row = Integer.parseInt(name.substring(name.indexOf('[') + 1, name.length() - 1));
            name = name.substring(0, name.indexOf('['));
        }
        View view = find(name);
        if (row >= 0) {
            AdapterView<?> list = (AdapterView<?>) view;
            // A disabled row is refused and nothing is clicked.
            if (!((ListAdapter) list.getAdapter()).isEnabled(row)) {
                System.out.println("! " + name + "[" + row + "] is disabled");
                return;
            }
            if (list instanceof AbsSpinner) {
                // A spinner's row is picked from its drop-down.
                list.setSelection(row);
                return;
            }
            // The row's child is found by its offset from the first visible position; it may be
            // null when the row is not laid out.
            list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
        } else if (!view.performClick() && !(view instanceof Checkable)) {
            System.out.println("! " + name + " did nothing");
        }
    }

    private void menu(String key) {
        // The menu is built fresh for the current screen; an item matches by its shown title or by
        // its id's resource name, and the first match wins.
        RoboMenu menu = new RoboMenu(current());
        current().onCreateOptionsMenu(menu);
        current().onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (key.equals(String.valueOf(item.getTitle())) || key.equals(idName(item.getItemId()))) {
                current().onOptionsItemSelected(item);
                return;
            }
        }
        System.out.println("! no menu item " + key);
    }

    /**
     * Runs the main looper for the given time, letting background threads work alongside. While
     * the microphone records, the time passes for real, as sound does.
     */
    private void waitFor(long ms) throws Exception {
        // A step is a hundredth of the wait but never under 50 ms: wait 10000 moves 100 steps of
        // 100 ms, wait 200 moves 4 steps of 50 ms.
        long step = Math.max(50, ms / 100);
        long heard = stubs.SoundDevices.recordedCount();
        for (long done = 0; done < ms; done += step) {
            // 20 ms of real sleep per step lets background threads work.
            Thread.sleep(20);
            // A changed recorded count means the microphone is live, so the rest of the step is
            // slept for real: with 100 ms steps, 20 then 80 ms.
            if (stubs.SoundDevices.recordedCount() != heard) {
                Thread.sleep(Math.max(0, Math.min(step, ms - done) - 20));
                heard = stubs.SoundDevices.recordedCount();
            }
            // The last step is cut short so that the looper moves exactly ms in all: wait 120
            // moves 50, 50 and 20.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(step, ms - done)));
        }
    }

    private void set(String key, String value) {
        AppSettings settings = AppSettings.getInstance();
        // Only known settings can be set, and the entry's type picks the setter.
        RegistrationOption entry = settings.getEntry(key);
        if (entry == null) {
            System.out.println("! no setting " + key);
            return;
        }
        Object before = settings.get(key);
        Class<?> type = entry.getType().getType();
        if (type == Boolean.class) {
            settings.setBoolean(key, Boolean.parseBoolean(value));
        } else if (type == Integer.class && entry.getOptions() == null) {
            settings.setInt(key, Integer.parseInt(value));
        } else {
            settings.setString(key, value);
        }
        // Old and new values are both read back, so a value that did not take shows unchanged.
        System.out.println("setting " + key + ": " + before + " -> " + settings.get(key));
    }

    /** Switches the phone's network: the app sees it through ConnectivityManager. */
    private void network(boolean on) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // On is a connected Wi-Fi network, off clears the active network to null; the broadcast
        // then tells receivers that connectivity changed.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        System.out.println("network " + (on ? "on" : "off"));
    }

    private View find(String name) {
        // Looks in a showing dialog first, then the current screen, then the placed widget; the
        // first view found wins.
        Dialog dialog = ShadowDialog.getLatestDialog();
        int id = idOf(name);
        View view = null;
        if (dialog != null && dialog.isShowing()) {
            view = dialog.getWindow().getDecorView().findViewById(id);
        }
        if (view == null) {
            view = current().getWindow().getDecorView().findViewById(id);
        }
        if (view == null && widget != 0) {
            view = widgetView().findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + " on the screen");
        }
        return view;
    }

    private View widgetView() {
        return Shadows.shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(widget);
    }

    /** Saves a contact in the phone's contacts, as its contacts app would: contact NAME NUMBER, the name quoted if it has spaces. */
    private static void contact(String args) throws Exception {
        // A quoted name runs to its closing quote, so "A B" 123 gives the name A B and the number
        // 123; unquoted, the name is the first word.
        int split = args.startsWith("\"") ? args.indexOf('"', 1) + 1 : args.indexOf(' ');
        String name = args.substring(0, split).replace("\"", "");
        String number = args.substring(split).trim();
        System.out.println("contact " + stubs.PhoneContacts.addContact(name, number) + " saved: " + name + " " + number);
    }

    private static int idOf(String name) {
        Context app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        // App ids are tried first and platform ids second, so names such as list or text1 also
        // resolve.
        if (id == 0) {
            id = app.getResources().getIdentifier(name, "id", "android");
        }
        if (id == 0) {
            throw new IllegalArgumentException("no id " + name);
        }
        return id;
    }

    private static String idName(int id) {
        // NO_ID and 0 have no name; an id without an entry throws a RuntimeException, which also
        // gives null.
        if (id == View.NO_ID || id == 0) {
            return null;
        }
        try {
            return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void screen() {
        System.out.println("==== screen ====");
        if (stack.isEmpty()) {
            System.out.println("(no activity)");
        } else {
            Activity activity = current();
            System.out.println("activity: " + activity.getClass().getName() + "  title: " + activity.getTitle());
            print(activity.getWindow().getDecorView(), "  ");
            RoboMenu menu = new RoboMenu(activity);
            // The menu line prints only when the screen creates a non-empty menu, and hidden items
            // are left out.
            if (activity.onCreateOptionsMenu(menu) && menu.size() > 0) {
                activity.onPrepareOptionsMenu(menu);
                StringBuilder items = new StringBuilder("menu:");
                for (int i = 0; i < menu.size(); i++) {
                    if (menu.getItem(i).isVisible()) {
                        items.append(" [").append(menu.getItem(i).getTitle()).append(']');
                    }
                }
                System.out.println(items);
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        if (widget != 0) {
            // The icon is printed as the resource name of the drawable it was created from.
            ImageView icon = (ImageView) widgetView().findViewById(R.id.icon);
            System.out.println("widget: onoff_widget, icon " + RuntimeEnvironment.getApplication().getResources()
                    .getResourceEntryName(Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId()));
        }
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification s : nm.getActiveNotifications()) {
            Notification n = s.getNotification();
            System.out.println("notification " + s.getId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        try (Cursor calls = RuntimeEnvironment.getApplication().getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[] {CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DURATION}, null, null, null)) {
            while (calls.moveToNext()) {
                int type = calls.getInt(1);
                // Any type other than incoming or outgoing prints as missed.
                System.out.println("call log: " + calls.getString(0) + " " + (type == CallLog.Calls.INCOMING_TYPE ? "incoming"
                        : type == CallLog.Calls.OUTGOING_TYPE ? "outgoing" : "missed") + " " + calls.getLong(2) + " s");
            }
        }
        // Only a toast shown since the last print is reported.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (stubs.MusicPlayer.service().isPlaying()) {
            System.out.println("music: playing");
        }
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Speaker wins over earpiece; earpiece means the audio mode is in call or in
        // communication.
        boolean call = audio.getMode() == AudioManager.MODE_IN_COMMUNICATION || audio.getMode() == AudioManager.MODE_IN_CALL;
        System.out.println("route: " + (audio.isSpeakerphoneOn() ? "speaker" : call ? "earpiece" : "normal"));
        long recorded = stubs.SoundDevices.recordedCount();
        long played = stubs.SoundDevices.playedCount();
        if (recorded + played > 0) {
            System.out.println("audio: " + recorded + " samples recorded, " + played + " played");
        }
        // The speaker file is rewritten at each print, so it is up to date after every action.
        saveSpeaker();
        System.out.println("================");
    }

    /** Writes what the app played since `speaker FILE.wav` to that file. */
    private void saveSpeaker() {
        if (speakerFile != null) {
            try {
                stubs.SoundDevices.writeWav(speakerFile, stubs.SoundDevices.played());
            } catch (IOException e) {
                System.out.println("! " + e);
            }
        }
    }

    /** A list's row: its item if that is text, else the texts its row view shows. */
    private static String rowText(AdapterView<?> list, int row) {
        Object item = list.getAdapter().getItem(row);
        // Text items are used as they are; otherwise the row view is built and its visible,
        // non-empty texts are joined with " | ".
        if (item instanceof CharSequence) {
            return item.toString();
        }
        List<String> texts = new ArrayList<>();
        collectTexts(list.getAdapter().getView(row, null, list), texts);
        return String.join(" | ", texts);
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden or empty TextView is passed over, and only ViewGroups are searched deeper.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void print(View view, String indent) {
        // A hidden view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view.getId());
        // Platform ids are dropped except on buttons and lists, whose names click needs.
        if (id != null && !(view instanceof Button) && !(view instanceof AdapterView)
                && "android".equals(view.getResources().getResourcePackageName(view.getId()))) {
            id = null;
        }
        StringBuilder line = new StringBuilder();
        if (id != null) {
            line.append(id).append(' ');
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append('"').append(((TextView) view).getText()).append("\" ");
        }
        if (view instanceof Checkable) {
            line.append(((Checkable) view).isChecked() ? "(checked) " : "(unchecked) ");
        }
        if (!view.isEnabled()) {
            line.append("(disabled) ");
        }
        // A list prints one line per adapter row as name[i] with its text and its selected and
        // disabled marks, and its child views are not walked.
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                line.append("\n").append(indent).append("  ").append(id).append('[').append(i).append("] ")
                        .append(rowText(list, i))
                        .append(list instanceof AbsSpinner && list.getSelectedItemPosition() == i ? " (selected)" : "")
                        .append(((ListAdapter) list.getAdapter()).isEnabled(i) ? "" : " (disabled)");
            }
            System.out.println(indent + line);
            return;
        }
        if (line.length() > 0) {
            System.out.println(indent + line);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children go one level deeper only under a view that printed something, so bare
                // layout groups add no indent.
                print(group.getChildAt(i), id != null || line.length() > 0 ? indent + "  " : indent);
            }
        }
    }
}
