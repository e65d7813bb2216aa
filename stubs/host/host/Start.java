package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.lanlerel.TWDPinball.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Host glue, not a test: starts the game's launcher activity under Robolectric, the way a device
 * would (create, start, resume, window focus, one accelerometer event, pause, stop, destroy), and
 * prints each call that reached the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	public static void main(String[] args)
	{
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures())
		{
			System.err.println(failure.getTrace());
		}
		// The GL thread of the game view does not end by itself.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private int m_Printed = 0;

	private void step(String name, Runnable action)
	{
		action.run();
		System.out.println("== " + name);
		java.util.List<ShadowJniLib.Call> calls = ShadowJniLib.calls();
		for (; m_Printed < calls.size(); m_Printed++)
		{
			System.out.println("   engine <- " + calls.get(m_Printed));
		}
	}

	@Test
	public void start()
	{
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);

		final ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class);
		step("create", game::create);
		step("start", game::start);
		step("resume", () -> game.resume().visible());
		step("window focus", () -> game.windowFocusChanged(true));
		step("accelerometer (1, 2, 9.8)", () -> shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setTimestamp(1).setValues(new float[] { 1f, 2f, 9.8f }).build()));
		step("pause", game::pause);
		step("stop", game::stop);
		step("destroy", game::destroy);
	}
}
