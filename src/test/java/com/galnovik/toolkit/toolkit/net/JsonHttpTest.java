/*
 * Tests that JsonHttp.decode maps JSON replies onto model classes, and that a failed request
 * reaches the callback's onFailure on the main looper.
 */
package com.galnovik.toolkit.toolkit.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galnovik.allnetmodle.AddAttionModle;
import com.galnovik.allnetmodle.GetFigureListItems;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** The decoding rules every reply rests on, and the failure path of a request. */
@RunWith(RobolectricTestRunner.class)
public class JsonHttpTest {

	@Test
	public void decodesNestedListsNumericStringsAndKeepsMissingFields() throws Exception {
		// Traced: status "1" decodes to int 1; of the data array, only the object survives, so
		// size is 1; catdata is absent yet comes back as an empty list, not null.
		GetFigureListItems t = JsonHttp.decode(new JSONObject(
				"{\"status\":\"1\",\"info\":\"好\",\"data\":[{\"id\":\"7\",\"content\":\"病例\"},5]}"), GetFigureListItems.class);
		assertEquals(1, t.status);
		assertEquals(1, t.data.size());
		assertEquals("病例", t.data.get(0).content);
		assertTrue(t.catdata.isEmpty());
	}

	@Test
	public void subclassFieldHidesTheBaseField() throws Exception {
		AddAttionModle t = JsonHttp.decode(new JSONObject("{\"status\":1,\"info\":\"ok\"}"), AddAttionModle.class);
		assertEquals(1, t.status);
		assertEquals("ok", t.info);
	}

	@Test
	public void refusedConnectionReachesOnFailure() throws Exception {
		final AtomicReference<String> failure = new AtomicReference<String>();
		// Nothing listens on loopback port 1, so the connect is refused and the failure path runs.
		new JsonHttp().getJson("http://127.0.0.1:1/none", AddAttionModle.class, new AjaxCallBack<AddAttionModle>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				failure.set(strMsg);
			}
		});
		// Polls for up to 100 × 50 ms, about 5 s, and idles the main looper each time so a failure
		// posted to the main thread is delivered.
		for (int i = 0; i < 100 && failure.get() == null; i++) {
			Thread.sleep(50);
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
		}
		assertTrue(String.valueOf(failure.get()), failure.get().startsWith("网络连接失败"));
	}
}
