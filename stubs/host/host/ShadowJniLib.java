package host;

import com.lanlerel.Interfaces.OnlineInterface;
import com.lanlerel.px.Job;
import com.lanlerel.px.JniLib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the native engine (libjnilib): a Robolectric shadow that receives JniLib's native
 * calls. It records each call, its name and arguments, in order, and does nothing else.
 */
@Implements(JniLib.class)
public class ShadowJniLib
{
	public static final class Call
	{
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args)
		{
			this.name = name;
			this.args = args;
		}

		@Override
		public String toString()
		{
			String s = Arrays.deepToString(args);
			// deepToString brackets the arguments, which the substring strips, so no arguments
			// print as name() and three as name(x, y, z).
			return name + "(" + s.substring(1, s.length() - 1) + ")";
		}
	}

	private static final List<Call> s_Calls = new ArrayList<Call>();

	/** The calls so far, in order; with names, only the calls of those names. */
	public static synchronized List<Call> calls(String... names)
	{
		List<Call> result = new ArrayList<Call>();
		for (Call call : s_Calls)
		{
			if (names.length == 0 || Arrays.asList(names).contains(call.name))
			{
				result.add(call);
			}
		}
		return result;
	}

	public static synchronized void reset()
	{
		s_Calls.clear();
	}

	/**
	 * Keeps the argument objects themselves, not copies, so a later change to one shows in the
	 * record.
	 */
	private static synchronized void record(String name, Object... args)
	{
		s_Calls.add(new Call(name, args));
	}

	@Implementation
	protected static void onPause()
	{
		record("onPause");
	}

	@Implementation
	protected static void onResume()
	{
		record("onResume");
	}

	@Implementation
	protected static void onWindowFocusChanged(boolean hasFocus)
	{
		record("onWindowFocusChanged", hasFocus);
	}

	@Implementation
	protected static void shutdown()
	{
		record("shutdown");
	}

	@Implementation
	protected static void accelerometer(float x, float y, float z)
	{
		record("accelerometer", x, y, z);
	}

	@Implementation
	protected static void onSurfaceCreated()
	{
		record("onSurfaceCreated");
	}

	@Implementation
	protected static void onSurfaceChanged(int width, int height)
	{
		record("onSurfaceChanged", width, height);
	}

	@Implementation
	protected static void onDrawFrame()
	{
		record("onDrawFrame");
	}

	@Implementation
	protected static void onTouch(int action, int pointer, float x, float y)
	{
		record("onTouch", action, pointer, x, y);
	}

	@Implementation
	protected static void onRequestCompleted(int callbackID, int error, Object result)
	{
		record("onRequestCompleted", callbackID, error, result);
	}

	@Implementation
	protected static void onJobFinished(int jobID, int error, Job.JobRunResult result)
	{
		record("onJobFinished", jobID, error, result);
	}

	@Implementation
	protected static void onJobTick(int progressCallbackID, Job job)
	{
		record("onJobTick", progressCallbackID, job);
	}

	@Implementation
	protected static void onUserLoggedIn(OnlineInterface.UserData data)
	{
		record("onUserLoggedIn", data);
	}

	@Implementation
	protected static void onUserLoggedOut(OnlineInterface.UserData data)
	{
		record("onUserLoggedOut", data);
	}

	@Implementation
	protected static void onOnlineStateChanged(boolean online)
	{
		record("onOnlineStateChanged", online);
	}

	@Implementation
	protected static void ProcessPushNotification(String notification)
	{
		record("ProcessPushNotification", notification);
	}
}
