/*
 * Holds the application's options as typed entries with defaults, registered in a fixed order by
 * init and backed by one SharedPreferences file. load must run first: it opens the preferences,
 * registers the defaults, then lets each entry read its stored value. Until then prefs is null, so
 * any getter, setter or listener call that reaches it throws. String and boolean reads prefer the
 * stored preference over the entry unless the key is local-only, and setters update the entry and
 * commit the preference together. Integers are kept as strings in the preferences and parsed on
 * read.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.raltenex.audio.PreferredCodec;
import com.raltenex.options.IOptionType;
import com.raltenex.platform.IOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppSettings implements IOptions {
  /**
   * Default for connect.host, which is local-only, so reads of it never consult the preferences
   * file.
   */
  private static final String DEFAULT_HOST = "connect.voicehub.example";
   
  /**
   * Name of the single preferences file that openPreferences opens and every setter commits to.
   */
  private static String PREFS_NAME = "system_options"; 
  private static String ROOT_CERT_KEY = "auth.root_cert";
  private static String REPEAT_FRAME_DEBUG_KEY = "sound.repeat_frame_debug";
  private static String PREFERRED_CODEC_KEY = "audio.preferred_codec";
  private static String AUDIO_SYNCHRONOUS_KEY = "audio.synchronous";
  private static String AEC_ENABLED_KEY = "audio.aec.enabled";
  private static String AEC_TAIL_SIZE_KEY = "audio.aec.tailsize";
  private static String AEC_ECHO_DELAY_KEY = "audio.aec.echodelay";
  private static String AEC_RECORD_DELAY_KEY = "audio.aec.recorddelay";
  private static String AEC_PLAY_DELAY_KEY = "audio.aec.playdelay";
  private static String MIC_GAIN_KEY = "audio.mic_gain";
  private static String JITTER_BUFFER_ENABLED_KEY = "audio.jitter_buffer_enabled";
  private static String JITTER_BUFFER_SIZE_KEY = "audio.jitter_buffer_size";
  
  private static String MMS_DEBUG_KEY = "mms_debug";
  private static String UPDATE_HOST_KEY = "update.host";
  private static String AUTO_GSM_KEY = "misc.auto_gsm";
  private static String LOGGING_UPLOAD_ENABLED_KEY = "logging.upload_enabled";
  private static String QUALITY_IMP_INITIATIVE_KEY = "logging.quality_imp_initiative";
  private static String LOGGING_HOST_KEY = "logging.host";
  private static String PS_HOST_KEY = "ps.host";
  private static String PRESENCE_ENABLED_KEY = "misc.presence_enabled";
  
  private static String PREDEFINED_HOST_KEY = "connect.predefined_host";
  private static String MEASURE_DELAYS_KEY = "misc.measure_delays";
  private static String NTP_SERVER_KEY = "misc.ntp_server";
  private static String REGISTERED_USERS_SERVER_KEY = "misc.registered_users_server";
  private static String FAKE_REGISTRATION_SMS_KEY = "misc.fake_registration_sms";
  private static String DISABLE_SELF_SMS_KEY = "misc.disable_self_sms";

  /**
   * Looks entries up by key. register fills this map and optionList together, so a key registered
   * twice replaces its map entry while the list keeps both.
   */
  private final Map<String, RegistrationOption> optionsByKey = new HashMap<String, RegistrationOption>();
  private SharedPreferences prefs;
  /**
   * Keeps registration order, which is the order init declares options; getEntries exposes it
   * directly.
   */
  private final List<RegistrationOption> optionList = new ArrayList<RegistrationOption>();
  /**
   * Created eagerly, but it stays unusable for reads until load supplies a Context.
   */
  private static final AppSettings INSTANCE = new AppSettings();
  private static String CUSTOM_HOST_LABEL = "<custom host>";
  /**
   * The predefined-host choice offers only this label, and it is also the default.
   */
  private static final String[] CUSTOM_HOST_VALUES = new String[]{ CUSTOM_HOST_LABEL };
  /**
   * Keys for which getString and getBoolean return the in-memory entry value and ignore
   * SharedPreferences.
   */
  private static final Set<String> LOCAL_ONLY_KEYS;
  
  static {
    HashSet<String> set = new HashSet<String>();
    set.add( "connect.host" );
    set.add( "connect.port" );
    set.add( FAKE_REGISTRATION_SMS_KEY );
    set.add( DISABLE_SELF_SMS_KEY );
    // The set is filled first and then wrapped, so the shared static cannot be modified
    // afterwards.
    LOCAL_ONLY_KEYS = Collections.unmodifiableSet( set );
  }

  private AppSettings() {
  }

  /**
   * Throws whatever init throws, for example when listing the certificate assets fails.
   */
  public final void load(Context context) throws Exception {
    // The preferences are opened before entries are registered and loaded, because each entry
    // reads its stored value from them in the loop below.
    prefs = openPreferences(context);
    init(context);  // initialize options
    // HashMap values come back in no fixed order, so the entries must not depend on each other
    // while loading.
    for (RegistrationOption opt: optionsByKey.values()) {
      opt.loadFromPreferences( prefs );
    }
  }
  
  private void init(Context context) throws Exception {
    addStringOption("connect.host", DEFAULT_HOST);
    addChoiceOption(PREDEFINED_HOST_KEY, CUSTOM_HOST_VALUES[0], String.class, CUSTOM_HOST_VALUES);
    addIntOption("connect.port", 7555 );
    addIntOption("connect.pingtout", 360);
    addBooleanOption("connect.multidomain_enabled", false);
    addIntOption("connect.user_hash", 0);
    addStringOption("connect.domain_part", "");
    addBooleanOption("sound.log", false);
    addStringOption("auth.uid", "1");
    addStringOption("auth.login", "");
    // The passphrase entry is registered but switched off through setEnabled(false).
    addStringOption("auth.passphrase", "").setEnabled(false);
    addChoiceOption("auth.type", "certificate", String.class, new String[]{"certificate", "debug", "passphrase"});
    addBooleanOption("notify.offline", false);
    addBooleanOption("notify.online", false);
    addBooleanOption("autoboot", true);
    addBooleanOption("intercept", false);
    addBooleanOption(REPEAT_FRAME_DEBUG_KEY, true);
    addBooleanOption(MMS_DEBUG_KEY, false);
    
    
    addBooleanOption("connect.ping", true);
    addChoiceOption("connect.ping_timeout", 5, Integer.class, new Integer[]{3, 5, 7, 10});
    addChoiceOption("connect.ping_interval", 5, Integer.class, new Integer[]{5, 10, 15});
    // File names in the "cert" asset folder become the choices, and the first one is the default.
    // An empty listing makes certs[0] throw ArrayIndexOutOfBoundsException out of load.
    String[] certs = context.getAssets().list("cert");
    addChoiceOption(ROOT_CERT_KEY, certs[0], String.class, certs);
    
    addStringOption(PS_HOST_KEY, "ps.callhost.example");
    addStringOption(UPDATE_HOST_KEY, "ps.callhost.example");
    addStringOption(LOGGING_HOST_KEY, "fb.callhost.example");
    addBooleanOption(AUTO_GSM_KEY, true);
    addBooleanOption(LOGGING_UPLOAD_ENABLED_KEY, false);
    addBooleanOption(PRESENCE_ENABLED_KEY, false);
    // Every constant of PreferredCodec is a valid choice, with ANY as the default.
    addChoiceOption(PREFERRED_CODEC_KEY, PreferredCodec.ANY, PreferredCodec.class, PreferredCodec.values());
    addBooleanOption(JITTER_BUFFER_ENABLED_KEY, false);
    addBooleanOption("connect.disable_udp", false);
    addChoiceOption(AppSettings.MIC_GAIN_KEY, 10, Integer.class, new Integer[]{1,2,3,4,5,6,7,8,9,10});
    // Jitter buffer sizes run from 800 down to 240 in steps of 80, with the largest as the
    // default.
    addChoiceOption(AppSettings.JITTER_BUFFER_SIZE_KEY, 800,
                    Integer.class, new Integer[]{800,720, 640, 560,480,400,320,240});
    addBooleanOption(MEASURE_DELAYS_KEY, false);
    addStringOption(NTP_SERVER_KEY, "pool.ntp.org");
    addStringOption(REGISTERED_USERS_SERVER_KEY, "ps.callhost.example:80");
    addBooleanOption(AEC_ENABLED_KEY, true);
    addIntOption(AEC_TAIL_SIZE_KEY, 24000);
    addIntOption(AEC_PLAY_DELAY_KEY, 1);
    addIntOption(AEC_RECORD_DELAY_KEY, 1);
    addIntOption(AEC_ECHO_DELAY_KEY, 2800);
    addBooleanOption(AUDIO_SYNCHRONOUS_KEY, false);
    addBooleanOption(FAKE_REGISTRATION_SMS_KEY, false);
    addBooleanOption(DISABLE_SELF_SMS_KEY, false);
    addBooleanOption(QUALITY_IMP_INITIATIVE_KEY, true);
  }

  private void addIntOption(String key, int val) {
    // The default is boxed so it can be stored as the entry's Object value.
    addOption(key, Integer.valueOf(val), IntOption.getInstance());
  }

  private RegistrationOption addStringOption(String key, String val) {
    return addOption(key, val, StringOptionType.getInstance());
  }

  public static AppSettings getInstance() {
    return INSTANCE;
  }

  private RegistrationOption addOption(String key, Object val, IOptionType type) {
    RegistrationOption opt = new RegistrationOption(key, type, val);
    return register(key, opt);
  }

  private RegistrationOption addBooleanOption(String key, boolean val) {
    RegistrationOption opt = new RegistrationOption(key, BooleanOptionType.getInstance(), Boolean.valueOf(val), false);
    return register(key, opt);
  }
  
  /**
   * The allowed values and their class are wrapped in a ListOptionType, which becomes the entry's
   * type.
   */
  private <T> RegistrationOption addChoiceOption(String key, T value, Class<? extends T> enumClass, T[] options) {
    return register(key, new RegistrationOption(key, new ListOptionType(enumClass, options), value));
  }

  private RegistrationOption register(String key, RegistrationOption opt) {
    optionsByKey.put(key, opt);
    optionList.add(opt);
    return opt;
  }
    
  
  public final RegistrationOption getEntry(String key) {
    // Returns null for an unknown key, so get, getBoolean and the setters then throw
    // NullPointerException on it.
    return optionsByKey.get(key);
  }
  
  public final List<RegistrationOption> getEntries() {
    return optionList;
  }

  @Override
  public final Object get(String key) {
    RegistrationOption opt = getEntry( key );
    return opt.getValue();
  }

  @Override
  public final String getString(String key) {
    // Starts from the entry's value as text, and a stored preference string replaces it. For
    // example, "ps.host" returns the saved string if one exists, while "connect.host" always
    // returns the entry value.
    String val = get(key).toString();
    if (!LOCAL_ONLY_KEYS.contains(key)) { 
      val = prefs.getString( key, val);
    }
    return val;
  }
  
  @Override
  public final boolean getBoolean(String key) {
    // Same precedence as getString: local-only keys keep the entry value, and all others take the
    // stored boolean with the entry value as fallback.
    boolean def = getEntry(key).getBooleanValue();
    if (!LOCAL_ONLY_KEYS.contains(key)) {
      def = prefs.getBoolean(key, def);
    }
    return def;
  }  

  
  public final <T extends Enum<T>> T getEnum(String key) {
    // The cast is unchecked, so a key whose value is not the expected enum fails only where the
    // caller uses the result.
    return (T) get(key);
  }

  @Override
  public final int getInt(String key) {
    // Works because setInt stores the number as a string. setInt("connect.port", 7555) writes
    // "7555", and this parses it back to 7555; a non-numeric stored string throws
    // NumberFormatException.
    return Integer.parseInt( getString(key) );
  }

  private static SharedPreferences openPreferences(Context ctx) {
    // Mode 0 is Context.MODE_PRIVATE.
    return ctx.getSharedPreferences(PREFS_NAME, 0);
  }

  public final void addChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
    // Needs load to have run, since prefs is assigned only there.
    prefs.registerOnSharedPreferenceChangeListener(listener);
  }


  public final void removeChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
    prefs.unregisterOnSharedPreferenceChangeListener( listener );
  }


  @Override
  public final void setString(String key, String value) {
    // The entry and the file are updated together. commit writes synchronously, so the calling
    // thread waits for the disk write.
    getEntry(key).setValue(value);
    prefs.edit().putString(key, value).commit();
  }

  @Override
  public final void setBoolean(String key, boolean value) {
    getEntry(key).setValue(value);
    prefs.edit().putBoolean(key, value).commit();
  }

  @Override
  public final void setInt(String key, int value) {
    getEntry(key).setValue( value );
    // Written as a string, not putInt, so getString and getInt both read it consistently.
    prefs.edit().putString( key, Integer.toString( value )).commit();
  }

  private void setEnum(String key, Enum<?> value) {
    getEntry(key).setValue( value );
    // The enum is persisted by its toString text.
    prefs.edit().putString( key, value.toString() ).commit();
  }

  /**
   * Converts each allowed value to text in its original order; the mic gain option yields "1"
   * through "10".
   */
  public static String[] getChoiceLabels(RegistrationOption entry) {
    Object[] options = entry.getOptions();
    String[] result = new String[options.length];
    for (int i = 0; i < result.length; i++) {
      result[i] = options[i].toString();
    }
    return result;
  } 

  @SuppressWarnings("unchecked")
  private static boolean isIntegerType(RegistrationOption entry) {
    // True when the entry's type class is Integer or a supertype of it.
    return entry.getType().getType().isAssignableFrom( Integer.class );
  }
  
  @SuppressWarnings("unchecked")
  public static boolean isBooleanType(RegistrationOption entry) {
    return entry.getType().getType().isAssignableFrom( Boolean.class );
  }

  /**
   * Chooses a typed getter based on the entry's type: booleans and integers are read through their
   * own getters and turned back into text, and anything else goes through getString.
   */
  private static String valueAsString(String key) {
    AppSettings registry = AppSettings.getInstance();
    RegistrationOption entry = registry.getEntry(key);
    String result;
    if (isBooleanType(entry)) {
      result = Boolean.toString(registry.getBoolean(key));
    } else if (isIntegerType(entry)) {
      result = Integer.toString(registry.getInt(key));
    } else {
      result = registry.getString(key);
    }
    return result;
  }
}
