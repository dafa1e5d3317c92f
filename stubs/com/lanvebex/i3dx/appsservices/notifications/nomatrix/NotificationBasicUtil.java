/*
 * Stand-in for the platform notification client: posts a message as JSON to the configured URL.
 */
package com.lanvebex.i3dx.appsservices.notifications.nomatrix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class NotificationBasicUtil {

	/**
	 * @return the body of the service's reply
	 */
	public static String sendWSNotification(NotifConf pConf, String pMessage) throws IOException {
		HttpURLConnection lConnection = (HttpURLConnection) new URL(pConf.getUrl()).openConnection();
		lConnection.setConnectTimeout(pConf.getTimeout());
		lConnection.setReadTimeout(pConf.getTimeout());
		lConnection.setRequestMethod("POST");
		lConnection.setRequestProperty("Content-Type", "application/json");
		lConnection.setDoOutput(true);
		try (OutputStream lOut = lConnection.getOutputStream()) {
			lOut.write(pMessage.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream lIn = lConnection.getInputStream()) {
			return new String(lIn.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			lConnection.disconnect();
		}
	}
}
