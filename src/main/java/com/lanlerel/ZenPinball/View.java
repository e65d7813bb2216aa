package com.lanlerel.ZenPinball;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.lanlerel.px.JniLib;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's surface. The engine draws on it: the renderer's callbacks and the touch events go to
 * JniLib.
 */
public class View extends GLSurfaceView
{
	protected MainActivity m_Activity;

	public View(Context context, MainActivity activity)
	{
		super(context);
		m_Activity = activity;
		setEGLContextClientVersion(2);
		setRenderer(new Renderer()
		{
			public void onSurfaceCreated(GL10 gl, EGLConfig config)
			{
				JniLib.onSurfaceCreated();
			}

			public void onSurfaceChanged(GL10 gl, int width, int height)
			{
				JniLib.onSurfaceChanged(width, height);
			}

			public void onDrawFrame(GL10 gl)
			{
				JniLib.onDrawFrame();
			}
		});
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		// The pointer that the action is about: for a move, every pointer.
		int action = event.getActionMasked();
		for (int i = 0; i < event.getPointerCount(); i++)
		{
			if (action == MotionEvent.ACTION_MOVE || i == event.getActionIndex())
			{
				JniLib.onTouch(action, event.getPointerId(i), event.getX(i), event.getY(i));
			}
		}
		return true;
	}
}
