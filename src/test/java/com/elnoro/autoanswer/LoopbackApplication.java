/*
 * Installs a socket factory into android-query's AjaxCallback when the application starts. From
 * then on, every HTTP request made through that library connects to the loopback address on the
 * requested port, whatever host it names.
 */
package com.elnoro.autoanswer;

import android.app.Application;

import com.androidquery.callback.AjaxCallback;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The application of every test: android-query's version check (MainActivity) connects to this
 * machine's loopback instead of its outside host, so no test sends traffic out.
 */
public class LoopbackApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		AjaxCallback.setSSF(new SocketFactory() {
			public Socket createSocket() {
				return new Socket();
			}

			public Socket connectSocket(Socket sock, String host, int port, InetAddress local, int localPort,
					HttpParams params) throws IOException {
				// The host argument is ignored. The one-second connect timeout means a port with
				// nothing listening fails quickly with an IOException instead of hanging the test.
				sock.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 1000);
				return sock;
			}

			// Always false, so the client treats every connection as plain, unencrypted traffic.
			public boolean isSecure(Socket sock) {
				return false;
			}
		});
	}
}
