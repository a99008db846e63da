/*
 * Holds shared constant names and numeric codes for login, XMPP connection, presence status,
 * notification and version settings. They are grouped in one class so that writers and readers use
 * identical strings.
 */
package com.fenvafen.dealsub.other;

public class PreferenceConstants {
	public static final String IS_AUTOLOGIN ="isAutoLogin";
	public static final String IS_FIRSTSTART="isFirstStart";
	public static final String XMPP_HOST = "xmpp_host";
	public static final String XMPP_PORT = "xmpp_port";
	public static final String JID = "account_jabberID";
	public static final String CUSTOM_SERVER = "account_customserver";
	public static final String Server = "server";
	public static final String ACCOUNT = "account";
	public static final String PASSWORD = "password";
	public static final String APP_VERSION ="app_version";
	/**
	 * The two version codes differ, which lets a stored or returned value be compared against
	 * either one.
	 */
	public static final int IS_NEW_VERSION = 2;
	public static final int HAS_NEW_VERSION = 1;
	public static final String RESSOURCE = "account_resource";
	public static final String PORT = "account_port";
	/**
	 * This is the same port as DEFAULT_PORT_INT, in string form. Keep the two values in step. 5222
	 * is the standard XMPP client port.
	 */
	public static final String DEFAULT_PORT = "5222";
	public static final int DEFAULT_PORT_INT = 5222;
	public static final String PRIORITY = "account_prio";
	public static final String CONN_STARTUP = "connstartup";
	public static final String XMPP_SEIVICE_NAME = "xmpp_service_name";
	public static final String XMPP_CONNECTION_CLOSED = "xmpp_connection_closed";
	public static final String USERNAME = "username";

	public static final String STATUS_MODE = "status_mode";
	public static final String STATUS_MESSAGE = "status_message";
	public static final String LOGIN_SET = "eim_login_set";
	/**
	 * These six values match the XMPP presence mode names, where "xa" means extended away and
	 * "dnd" means do not disturb.
	 */
	public static final String AVAILABLE = "available";
	public static final String AWAY = "away";
	public static final String DND = "dnd";
	public static final String OFFLINE = "offline";
	public static final String XA = "xa";
	public static final String CHAT = "chat";
	public static final String MESSAGE_CARBONS = "carbons";
	/**
	 * Login result codes. Each value is distinct, so a single int can report which outcome
	 * occurred.
	 */
	public static final int LOGIN_SECCESS = 0;
	public static final int LOGIN_ERROR_ACCOUNT_PASS = 3;
	public static final int SERVER_UNAVAILABLE = 4;
	public static final int LOGIN_ERROR = 5;
	/**
	 * Host name used as a preset server value, in contrast to the name stored under CUSTOM_SERVER.
	 */
	public static final String GMAIL_SERVER = "talk.google.com";
	public static final String REQUIRE_TLS = "require_tls";
	public static final String LOGIN = "login";
	public static final String AUTO_START = "auto_start";
	public static final String FOREGROUND = "foregroundService";
	public static final String VIBRATIONNOTIFY = "vibration_list";
	public static final String LEDNOTIFY = "led";
	public static final String TICKER = "ticker";
	public static final String SMACKDEBUG = "smackdebug";
	public static final String REPORT_CRASH = "reportcrash";
	public static final String SCLIENTNOTIFY = "ringtone";
	public static final String SHOW_OFFLINE = "showOffline";
	public static final String RELOGIN = "relogin";
	public static final String SHOW_MY_HEAD = "show_my_head";
	public static final String IS_REMEMBER = "isRemember";
	public static final String ISNEEDLOG = "isneedlog";

	public static final String IS_NOVISIBLE = "isNovisible";
	public static final String AUTO_RECONNECT = "reconnect";
}
