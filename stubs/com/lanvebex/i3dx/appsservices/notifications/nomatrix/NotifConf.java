/*
 * Stand-in for the platform notification client's settings: the service URL and timeout.
 */
package com.lanvebex.i3dx.appsservices.notifications.nomatrix;

public class NotifConf {
	private static final NotifConf INSTANCE = new NotifConf();

	private String _url;
	private int _timeout;

	public static NotifConf getInstance() {
		return INSTANCE;
	}

	public void init(String pUrl, int pTimeout) {
		_url = pUrl;
		_timeout = pTimeout;
	}

	String getUrl() {
		return _url;
	}

	int getTimeout() {
		return _timeout;
	}
}
