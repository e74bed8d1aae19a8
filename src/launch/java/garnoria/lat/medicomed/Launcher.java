package garnoria.lat.medicomed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app in its host, Robolectric, and prints the app's log: opens main, grants the location
 * permission as a user would, creates the services the app asked Android to start, and feeds the GPS
 * fixes given as -Dfixes="lat,lon lat,lon ..." (ten seconds apart), then prints the route they left.
 * Run: mvn -q test -Dtest=Launcher -Dfixes="19.4326,-99.1332 19.4336,-99.1332"
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void launch() throws Exception {
		ShadowLog.stream = System.out;
		AppHost host = new AppHost().open(true);
		for (String f : System.getProperty("fixes", "").trim().split("\\s+")) {
			if (f.isEmpty())
				continue;
			String[] latlon = f.split(",");
			host.fix(Double.parseDouble(latlon[0]), Double.parseDouble(latlon[1]), 5);
		}
		System.out.println("RUTA_GPS (lat,lon,fecha), newest first:"
				+ subs._decompress(main.processBA, subs._dameruta(main.processBA, "24", "RUTA_GPS")));
	}
}
