package com.galnovik.physician.assistants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.galnovik.physician.assistants.activity.NeweActivity;
import com.galnovik.physician.assistants.activity.SplashActivity;
import com.galvino.config.PreVals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainWindowTest {

	@Before
	public void mounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void storedAccountOpensMainWindowConnected() throws Exception {
		String acc = Stubs.register("王医生", "secret1");
		PreVals.setString(RuntimeEnvironment.getApplication(), "account", acc);
		PreVals.setString(RuntimeEnvironment.getApplication(), "password", "secret1");
		Activity splash = Screens.launch(new Intent(Intent.ACTION_MAIN).setClassName(
				RuntimeEnvironment.getApplication(), SplashActivity.class.getName()));
		Screens.idle(2500);
		Activity main = Screens.next(splash);
		assertEquals(NeweActivity.class, main.getClass());
		Screens.idle(5000);
		Screens.shot(main, "main");
		assertTrue(((NeweActivity) main).isConnected());
	}
}
