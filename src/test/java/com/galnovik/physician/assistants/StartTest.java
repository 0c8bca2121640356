/*
 * Robolectric tests of app startup and crash handling. The first test checks that launching the
 * splash activity with no stored account ends on the login screen. The second calls the
 * process-wide default uncaught-exception handler directly and checks the crash log it writes
 * under external storage. Before each test, external storage is marked as mounted. The crash test
 * also swaps in a SecurityManager that turns the handler's exit into an exception, so the test JVM
 * keeps running.
 */
package com.galnovik.physician.assistants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.galnovik.physician.assistants.activity.LoginActivity;
import com.galnovik.physician.assistants.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

/** J1 (start) and J9 (crash log). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void mounted() {
		// Runs before each test, so the crash test's log under the external storage directory is
		// written into storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** J1: with no account stored, the launcher shows the splash screen, then the login screen. */
	@Test
	public void splashGoesToLoginWithoutAccount() throws Exception {
		Activity splash = Screens.launch(new Intent(Intent.ACTION_MAIN).setClassName(
				RuntimeEnvironment.getApplication(), SplashActivity.class.getName()));
		assertTrue(RuntimeEnvironment.getApplication() instanceof XXApp);
		// Lets 2000 ms of idle time pass, so a delayed move away from the splash screen has run
		// before the next activity is checked.
		Screens.idle(2000);
		Activity next = Screens.next(splash);
		assertEquals(LoginActivity.class, next.getClass());
		assertTrue(splash.isFinishing());
	}

	/** J9: an uncaught exception writes the crash log on the SD card (the handler then ends the process). */
	@Test
	@SuppressWarnings("removal")
	public void uncaughtExceptionWritesCrashLog() throws Exception {
		File log = new File(Environment.getExternalStorageDirectory(), "yszs/log.txt");
		log.delete();
		SecurityManager old = System.getSecurityManager();
		// checkPermission allows everything. Only checkExit throws, so exit status 1 comes back
		// here as a SecurityException with the message "exit 1" instead of ending the JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
					new IllegalStateException("crash for the log"));
		} catch (SecurityException expected) {
			assertEquals("exit 1", expected.getMessage());
		} finally {
			// Puts the earlier manager back even if the handler does not exit, so later tests run
			// without the exit trap.
			System.setSecurityManager(old);
		}
		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.startsWith("错误日志"));
		assertTrue(text, text.contains("IllegalStateException: crash for the log"));
	}
}
