/*
 * Defines the string keys for application settings, plus typed accessors that read and write a
 * setting by key. The keys fall into dotted groups (connect.*, sound.*, auth.*, notify.*) beside a
 * few top-level flags. get returns the raw stored value, while getInt, getBoolean and getString
 * return typed ones, and setters exist for int, boolean and string only.
 */
package com.raltenex.platform;

public interface IOptions {

	static final String NOTIFY_ONLINE = "notify.online";

	static final String NOTIFY_OFFLINE = "notify.offline";

	static final String AUTOBOOT = "autoboot";

	static final String INTERCEPT = "intercept";

	static final String DEBUG = "debug";

	static final String CERTIFICATE = "certificate";

	static final String PASSPHRASE = "passphrase";

	static final String CONNECT_HOST = "connect.host";

	static final String CONNECT_PORT = "connect.port";

	/**
	 * CONNECT_PING_TIMEOUT and CONNECT_PING_TIMEOUT_MS use different key strings, so they read and
	 * store two separate settings.
	 */
	static final String CONNECT_PING_TIMEOUT = "connect.pingtout";

	static final String CONNECT_PING = "connect.ping";

	static final String CONNECT_PING_INTERVAL = "connect.ping_interval";

	static final String CONNECT_PING_TIMEOUT_MS = "connect.ping_timeout";

	static final String CONNECT_DISABLE_UDP = "connect.disable_udp";

	static final String CONNECT_MULTIDOMAIN_ENABLED = "connect.multidomain_enabled";

	static final String CONNECT_USER_HASH = "connect.user_hash";

	static final String CONNECT_DOMAIN_PART = "connect.domain_part";

	static final String SOUND_CODEC = "sound.codec";

	static final String SOUND_BITRATE = "sound.bitrate";

	static final String SOUND_LOG = "sound.log";

	static final String AUTH_TYPE = "auth.type";

	static final String AUTH_UID = "auth.uid";

	static final String AUTH_LOGIN = "auth.login";

	static final String AUTH_PASSPHRASE = "auth.passphrase";

	int getInt(String string);

	void setInt(String string, int i);

	Object get(String string);

	boolean getBoolean(String string);

	String getString(String string);

	void setBoolean(String string, boolean bl);

	void setString(String string, String newValue);

}
