/*
 * Base class for plugin tests. createActivity creates a CoronaActivity without starting it and
 * runs the prelude in the Lua state of the first runtime; start() then starts the runtime. lua and
 * eval run code synchronously on the test thread. Anything a plugin posts to the main looper runs
 * only when idle or idleFor is called, so tests alternate between Lua calls and idling.
 * destroyActivity tears the activity down unless the test has already done so.
 */
package plugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaRuntimeProvider;
import com.naef.jnlua.LuaState;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a game's Lua in a CoronaActivity, as the engine does, on a 1080x1920 screen of density 3.
 * The global Lua function listener records each event as its sorted "key=value" fields.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public abstract class GameTest {
	/**
	 * Sorting the keys makes each recorded line deterministic: an event {phase = 'init', name =
	 * 'x'} is stored as "name=x phase=init". last keeps the raw table so tests can read fields or
	 * call functions on it.
	 */
	private static final String PRELUDE =
		"events = {}\n" +
		"function listener(event)\n" +
		"  local keys, fields = {}, {}\n" +
		"  for key in pairs(event) do keys[#keys + 1] = key end\n" +
		"  table.sort(keys)\n" +
		"  for _, key in ipairs(keys) do fields[#fields + 1] = key .. '=' .. tostring(event[key]) end\n" +
		"  events[#events + 1] = table.concat(fields, ' ')\n" +
		"  last = event\n" +
		"end\n";

	protected ActivityController<CoronaActivity> controller;
	protected CoronaActivity activity;
	private LuaState L;

	@Before
	public void createActivity() {
		controller = Robolectric.buildActivity(CoronaActivity.class).create();
		activity = controller.get();
		// create() has already made the runtime at this point, so the Lua state is usable before
		// start().
		L = CoronaRuntimeProvider.getAllCoronaRuntimes().get(0).getLuaState();
		lua(PRELUDE);
	}

	@After
	public void destroyActivity() {
		// Tests that destroy the activity themselves must not be driven through pause/stop/destroy
		// a second time.
		if (!activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
		idle();
	}

	/** Starts the activity and with it the runtime. */
	protected void start() {
		controller.start().resume().visible();
		idle();
	}

	protected void lua(String code) {
		L.load(code, "=test");
		L.call(0, 0);
	}

	/** The value of a Lua expression, through tostring. */
	protected String eval(String expression) {
		// Wrapping the expression in tostring returns nil, booleans and numbers as text, e.g.
		// "nil" or "true", so tests compare strings only.
		L.load("return tostring(" + expression + ")", "=test");
		L.call(0, 1);
		String value = L.toString(-1);
		// Popping the result keeps the Lua stack balanced across repeated eval calls.
		L.pop(1);
		return value;
	}

	protected List<String> events() {
		String all = eval("table.concat(events, '\\n')");
		// With no events the join is the empty string, and "".split("\n") would give one empty
		// element instead of an empty list.
		return all.isEmpty() ? Arrays.asList() : Arrays.asList(all.split("\n"));
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The messages logged under a tag. */
	protected List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	protected FrameLayout overlay() {
		return activity.getOverlayView();
	}
}
