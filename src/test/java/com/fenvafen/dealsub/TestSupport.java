package com.fenvafen.dealsub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.fenvafen.dealsub.other.PreferenceConstants;
import com.fenvafen.dealsub.service.XXService;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.Socket;
import java.net.URLConnection;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Shared steps of the tests: the host's part (binding XXService) and waiting for answers. */
public final class TestSupport {
	static {
		// the device's part for URL.getContent(): on Android a photo answer is its stream (the
		// app's image loaders cast it so); the desktop JVM would make an AWT image of it
		try {
			URLConnection.setContentHandlerFactory(type -> !type.startsWith("image/") ? null : new ContentHandler() {
				@Override
				public Object getContent(URLConnection connection) throws IOException {
					return connection.getInputStream();
				}
			});
		} catch (Error alreadySetInThisJvm) {
		}
	}

	private TestSupport() {
	}

	/** Runs the main looper until cond holds (HTTP and XMPP answers arrive from worker threads). */
	public static boolean waitUntil(BooleanSupplier cond, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// the app's clock moves on with the real one, so frames and delayed posts run too
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (cond.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return cond.getAsBoolean();
	}

	public static boolean waitUntil(BooleanSupplier cond) {
		return waitUntil(cond, 15000);
	}

	/** A whole press of the Back key, down and up. */
	public static void pressBack(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Runs step as if the network failed: requests to this machine then go through the closed
	 * proxy port that surefire's argLine names.
	 */
	public static void offline(Runnable step) {
		System.setProperty("http.nonProxyHosts", "");
		try {
			step.run();
		} finally {
			System.setProperty("http.nonProxyHosts", "127.0.0.1");
		}
	}

	/** Waits until the stand-in server that the build starts answers on both ports. */
	public static void awaitServer() {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			try (Socket a = new Socket("127.0.0.1", 8080); Socket b = new Socket("127.0.0.1", PreferenceConstants.DEFAULT_PORT_INT)) {
				return;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end) {
					throw new IllegalStateException("stand-in server not running", e);
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException ie) {
					throw new IllegalStateException(ie);
				}
			}
		}
	}

	/**
	 * Plays the host's part for bindService: builds the real XXService and hands its binder to
	 * every bindService call for it.
	 */
	public static XXService bindXXService(Application app) {
		XXService service = Robolectric.buildService(XXService.class).create().get();
		Intent intent = new Intent(app, XXService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, XXService.class), service.onBind(intent));
		return service;
	}
}
