import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaRuntimeProvider;
import com.naef.jnlua.LuaState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import plugin.notifications.v2.CoronaFirebaseInstanceIdService;

/**
 * The example host: plays the Corona engine's part for one game. It starts a CoronaActivity, runs
 * the Lua file named by -Dmain (example/main.lua by default) in its runtime, lets the main looper
 * run, refreshes the push token as Firebase would, then pauses, resumes and destroys the activity.
 * Run it with: mvn -q test -Dtest=CoronaHost [-Dmain=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class CoronaHost {
	@Test
	public void run() throws Exception {
		// Robolectric keeps android.util.Log output in memory; sending it to standard output shows
		// what the script and the plugins log while the host runs.
		ShadowLog.stream = System.out;
		final String main = System.getProperty("main", "example/main.lua");
		final String chunk = new String(Files.readAllBytes(Paths.get(main)), StandardCharsets.UTF_8);

		// The engine runs main.lua once its runtime exists, then starts it.
		ActivityController<CoronaActivity> controller = Robolectric.buildActivity(CoronaActivity.class).create();
		// The runtime exists once create() has run, so the script loads before start() and its
		// listeners are in place when the engine starts it.
		LuaState L = CoronaRuntimeProvider.getAllCoronaRuntimes().get(0).getLuaState();
		// A chunk name that begins with "=" is used as written in Lua error messages, so errors
		// name the script's path.
		L.load(chunk, "=" + main);
		L.call(0, 0);
		controller.start().resume().visible();
		// Advances the main looper by five seconds, so delayed tasks such as the script's timers
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		// The refresh comes after start, so a notification listener the script added can receive
		// the token.
		Robolectric.buildService(CoronaFirebaseInstanceIdService.class).create().get().onTokenRefresh();
		shadowOf(Looper.getMainLooper()).idle();

		// Idling after each lifecycle step runs the tasks that step posted before the next step
		// begins.
		controller.pause();
		shadowOf(Looper.getMainLooper()).idle();
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
