/*
 * Checks that a denied fine-location request leaves the tracker uncreated, and that when the alarm
 * receiver starts it anyway, it logs the missing permission and does not track.
 */
package garnoria.lat.medicomed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoPermissionTest {
	@Test
	public void withoutFineLocationTrackingNeverStarts() throws Exception {
		AppHost host = new AppHost().open(false);
		// Null because the tracker service was never created in this process.
		assertNull(tracker.processBA);
		// the five-minute alarm starts the tracker all the same
		new tracker.tracker_BR().onReceive(host.app, new Intent());
		host.runServices();
		assertTrue(AppHost.logged("No permission"));
		assertFalse(tracker._tracking);
	}
}
