/*
 * Checks that ErrorReportTask sends exactly one GET to a local HTTP server. The query must keep
 * the base URL's own parameter first and then carry the error code and message, the phone's brand,
 * model and SDK level, the package name, and the plug-in and pay SDK versions.
 */
package com.mellario.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ErrorReportTaskTest {
	@Test
	public void sendsOneGetCarryingTheErrorThePhoneAndThePackage() throws Exception {
		List<String> requests = Collections.synchronizedList(new ArrayList<String>());
		// Port 0 lets the system pick a free loopback port. The handler records each request's
		// method and raw query.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/report", exchange -> {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			String baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/report?app=1";
			// The task runs on the test thread, and the assertions below expect its request to
			// have been answered before the server stops.
			new ErrorReportTask(RuntimeEnvironment.getApplication(), baseUrl, 1002, "timeout",
					"com.yungame.huoxiantuji.yifutongmm").run();
		} finally {
			server.stop(0);
		}
		assertEquals(1, requests.size());
		String request = requests.get(0);
		// Only the start and the end of the query are fixed, so the imei value between them is
		// left unchecked. The pluginVersion of 1.0 is the value that SdkInfo.getPluginVersion
		// returns.
		assertTrue(request, request.startsWith("GET app=1&uplaodSrc=sdk&errCode=1002&errMsg=timeout&imsi=null&imei="));
		assertTrue(request, request.endsWith("&haman=" + Build.BRAND + "&hstype=" + Build.MODEL + "&sdk=" + Build.VERSION.SDK
				+ "&packageName=com.yungame.huoxiantuji.yifutongmm&pluginVersion=1.0&paySdkVersion=8003"));
	}
}
