/*
 * Checks that a refreshed Firebase token reaches a Lua 'notification' listener as a
 * remoteRegistration event carrying that token; the event arrives only after the main looper
 * idles.
 */
package plugin.notifications.v2;

import static org.junit.Assert.assertEquals;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import plugin.GameTest;

public class CoronaFirebaseInstanceIdServiceTest extends GameTest {
	@Test
	public void refreshedTokenReachesTheGamesNotificationListener() {
		start();
		lua("Runtime:addEventListener('notification', listener)");
		Robolectric.buildService(CoronaFirebaseInstanceIdService.class).create().get().onTokenRefresh();
		idle();
		// The token is read back from FirebaseInstanceId, so the expected event matches whatever
		// it reports.
		String token = FirebaseInstanceId.getInstance().getToken();
		assertEquals(Arrays.asList("name=notification token=" + token + " type=remoteRegistration"), events());
	}
}
