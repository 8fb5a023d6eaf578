/*
 * A JUnit run listener that owns the stub server's process: the server starts only when nothing
 * answers on port 80, and only a process started here is destroyed at the end.
 */
package com.dalveren.android;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.net.Socket;

/**
 * Testlerden önce stubs/sunucu.py'yi 80. portta başlatır, testlerden sonra durdurur. Port zaten
 * açıksa (sunucu elle başlatılmışsa) ona dokunmaz.
 */
public class SunucuDinleyici extends RunListener {

	/**
	 * Stays null when the port was already open, so testRunFinished leaves an outside server
	 * running.
	 */
	private Process sunucu;

	@Override
	public void testRunStarted(Description description) throws Exception {
		if (acikmi()) {
			return;
		}
		sunucu = new ProcessBuilder("python3", "stubs/sunucu.py").redirectErrorStream(true)
				.redirectOutput(new File("target/sunucu.log")).start();
		// Polls for up to 100 × 100 ms = 10 s and then returns whether or not the port opened.
		for (int i = 0; i < 100 && !acikmi(); i++) {
			Thread.sleep(100);
		}
	}

	@Override
	public void testRunFinished(Result result) {
		if (sunucu != null) {
			sunucu.destroy();
		}
	}

	private static boolean acikmi() {
		// A successful TCP connect counts as open; any exception counts as closed.
		try (Socket s = new Socket("127.0.0.1", 80)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
