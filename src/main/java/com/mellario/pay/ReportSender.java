/*
 * Sends a report URL as one HTTP GET, logging either the server's response code or the
 * IOException, and disconnects whatever connection was opened.
 */
package com.mellario.pay;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a report to the pay server as one HTTP GET.
 */
class ReportSender {
	ReportSender(Context context) {
	}

	void send(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			// Reading the response code sends the request and waits for the answer on the calling
			// thread.
			Log.i("ReportSender", "report answered " + connection.getResponseCode());
		} catch (IOException e) {
			Log.w("ReportSender", "report not sent: " + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
