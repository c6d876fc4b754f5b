/*
 * Checks the device report that GeneralUtilities sends. Before each test, the
 * enginelight.stats.url setting is pointed at a local StatsServer, and after each test the server
 * is stopped and the setting put back. One test launches the activity and waits for the report,
 * whose query must carry each expected field. The other two call confirmDevice directly and expect
 * false.
 */
package com.solnedex.enginelight;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.net.ConnectivityManager;

import com.solnedex.stubs.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class GeneralUtilitiesTest {

	StatsServer stats;
	String setting;
	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void pointAtStatsServer() throws Exception {
		stats = new StatsServer();
		// System.setProperty returns the value it replaces, which restore() puts back.
		setting = System.setProperty("enginelight.stats.url", stats.url());
	}

	@After
	public void restore() {
		stats.stop();
		System.setProperty("enginelight.stats.url", setting);
	}

	@Test
	public void launchSendsOneReport() throws Exception {
		Robolectric.buildActivity(GL2JNIActivity.class).setup();
		// The report comes from EAGLView's background thread, so the poll waits up to 10 seconds
		// for it.
		String query = stats.queries.poll(10, TimeUnit.SECONDS);
		assertNotNull(query);
		// The query must contain each fragment, with the product ID coming from
		// EAGLView.PRODUCT_ID.
		for (String part : new String[] { "txt_app_key=Kx%2FNXec%3D&", "&id_product=" + EAGLView.PRODUCT_ID + "&",
				"&txt_app_name=com.solnedex.enginelight&", "&txt_device_id=SER", "&txt_device_info=model:", "/so:",
				"/zone:GMT", "/tstamp:" })
			assertTrue(query, query.contains(part));
		// Exactly one report is sent per launch: a second poll, which waits one second, finds
		// nothing.
		assertNull(stats.queries.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void noReportWithoutNetworkOrService() throws Exception {
		// With no active network, confirmDevice answers false and sends nothing.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(new GeneralUtilities(context, "Kx/NXec=", EAGLView.PRODUCT_ID).confirmDevice());
		assertTrue(stats.queries.isEmpty());
	}

	@Test
	public void serviceDownAnswersFalse() throws Exception {
		// With the server already stopped, confirmDevice answers false and does not throw.
		stats.stop();
		assertFalse(new GeneralUtilities(context, "Kx/NXec=", EAGLView.PRODUCT_ID).confirmDevice());
	}

}
