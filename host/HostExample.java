// The host example, standing in for the Unity engine's part: under Robolectric it builds the game's
// activity, reads a file of calls (one a line, `Method arg ...`, the last argument taking the rest of
// the line) and calls AdlibPlugin's static method of that name, as a game's scripts do. After each call
// it lets the main looper run on and prints the UnitySendMessage lines and the views on the activity.
// Start: mvn -q test -Dtest=HostExample [-Dcalls=FILE]

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentanix.adlib.unity.AdlibPlugin;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HostExample {

	/**
	 * Runs the lines in file order; a failing call is printed and the run goes on to the next
	 * line.
	 */
	@Test
	public void run() throws Exception {
		// setupActivity drives the activity through create, start and resume, so its content frame
		// exists before the first call.
		Activity activity = Robolectric.setupActivity(Activity.class);
		ViewGroup content = activity.findViewById(android.R.id.content);
		// shown keeps the last printed view dump, so an unchanged tree is not printed again.
		String shown = "";
		// ShadowLog keeps every line from the whole run, so sent marks how many have already been
		// printed.
		int sent = 0;
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "host/calls.txt")))) {
			// The limit of 2 gives the method name and everything after it: "ShowBanner BANNER
			// true 0" gives "ShowBanner" and "BANNER true 0".
			String[] call = line.trim().split(" ", 2);
			// A blank line trims to "", which splits to one empty word and is skipped like a #
			// comment.
			if (call[0].isEmpty() || call[0].startsWith("#")) continue;
			System.out.println("> " + line.trim());
			try {
				invoke(activity, call[0], call.length > 1 ? call[1] : "");
			} catch (Exception e) {
				// Method.invoke wraps what the called method throws in an
				// InvocationTargetException, so the cause is printed when there is one.
				System.out.println("  failed: " + (e.getCause() != null ? e.getCause() : e));
			}
			// Two passes run: 0 s runs what is already due, and 6 s passes AdlibManager's 5 s
			// rotate and close timers.
			for (long seconds : new long[] { 0, 6 }) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
				List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
				for (; sent < logs.size(); sent++) System.out.println("  UnitySendMessage " + logs.get(sent).msg);
				String views = dump(content, "    ");
				// An empty dump after earlier views prints "none", so removals show too.
				if (!views.equals(shown)) System.out.print("  after " + seconds + " s, views:\n" + ((shown = views).isEmpty() ? "    none\n" : views));
			}
		}
	}

	/**
	 * The first public method with the name is used; if several overloads share it, the order of
	 * getMethods is not defined.
	 */
	private static void invoke(Activity activity, String name, String rest) throws Exception {
		for (Method method : AdlibPlugin.class.getMethods()) {
			if (!method.getName().equals(name)) continue;
			Class<?>[] types = method.getParameterTypes();
			// A leading Activity parameter is filled with the host's activity, not read from the
			// line.
			int first = types.length > 0 && types[0] == Activity.class ? 1 : 0;
			// The split limit is the number of words still needed, so the last one keeps its
			// spaces: for Initialize(Activity, String) the limit is 1 and a whole JSON line stays
			// one word. Too few words end in an ArrayIndexOutOfBoundsException, which is printed
			// as failed.
			String[] words = rest.isEmpty() ? new String[0] : rest.split(" ", types.length - first);
			Object[] args = new Object[types.length];
			if (first == 1) args[0] = activity;
			for (int i = first; i < types.length; i++) {
				String word = words[i - first];
				// Boolean.valueOf gives false for any word other than "true" in any case; any
				// parameter that is neither int nor boolean gets the raw word.
				args[i] = types[i] == int.class ? Integer.valueOf(word) : types[i] == boolean.class ? Boolean.valueOf(word) : word;
			}
			// The receiver is null because the methods are static.
			method.invoke(null, args);
			return;
		}
		System.out.println("  unknown call: " + name);
	}

	/**
	 * Walks depth first with two more spaces per level; width, height, left and top come from the
	 * last layout pass and stay 0 until one has run.
	 */
	private static String dump(ViewGroup group, String indent) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < group.getChildCount(); i++) {
			View view = group.getChildAt(i);
			out.append(indent).append(view.getClass().getSimpleName()).append(' ').append(view.getWidth()).append('x').append(view.getHeight())
					.append(" at ").append(view.getLeft()).append(',').append(view.getTop());
			if (view instanceof TextView) out.append(" \"").append(((TextView) view).getText()).append('"');
			out.append('\n');
			if (view instanceof ViewGroup) out.append(dump((ViewGroup) view, indent + "  "));
		}
		return out.toString();
	}
}
