package com.tm;

import static org.junit.Assert.assertTrue;

import com.tm.database.BackgroundTaskRunner;
import com.zalrerix.monitoring.ConfigStore;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.NetworkMonitor;
import com.zalrerix.monitoring.TMService;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * What the tests share: the user's consent, the monitoring service started as Android starts it,
 * and the stand-in server with the app's server settings pointed at it.
 */
public final class Harness {

	private Harness() {
	}

	/** Opts in and starts TMService; returns the engine it attached. */
	public static NetworkMonitor startMonitoring() {
		CoreMediator.getInstance().setOptIn(true);
		Robolectric.buildService(TMService.class).create().startCommand(0, 1);
		return CoreMediator.getEngine();
	}

	/** Starts the stand-in server on a fresh data folder and points every server setting at it. */
	public static StandInServer startServer() throws Exception {
		File dir = Files.createTempDirectory("standin").toFile();
		StandInServer server = StandInServer.start(dir);
		ConfigStore config = CoreMediator.getConfig();
		for (String key : new String[] { "core.url.cfg", "core.url.primary", "core.url.secondary",
				"core.url.realtime", "core.url.realtime.ic", "core.url.fbk.QoS", "core.url.fbk.Incident",
				"core.url.fbk.App", "core.url.fbk.SpeedOthers", "core.url.iplocation" }) {
			config.setValue(key, server.baseUrl());
		}
		config.setValue("core.conntest.url", server.baseUrl() + "/favicon.ico");
		return server;
	}

	/** Lets the main looper run what is due in the next milliseconds. */
	public static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/**
	 * Runs the main looper while the worker threads work, until the condition holds. The clock runs
	 * faster than real time, as if the loopback link were a mobile one.
	 */
	public static void pump(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 10000 && !done.getAsBoolean(); i++) {
			Thread.sleep(1);
			idle(20);
		}
		assertTrue("condition not reached", done.getAsBoolean());
	}

	/** Waits until the engine's background save that runs now, if one does, has written its rows. */
	public static void awaitSave() throws InterruptedException {
		Thread worker = ReflectionHelpers.getStaticField(BackgroundTaskRunner.class, "worker");
		if (worker != null) {
			worker.join();
		}
	}

	/** Puts a file into a folder, e.g. the stand-in server's data folder. */
	public static void write(File dir, String path, byte[] content) throws Exception {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content);
	}
}
