package com.lanlerel.px;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs each job on a thread of its own, ticks it while it runs and tells the engine when it has
 * finished.
 */
public class JobManager
{
	private static final int TICK_MS = 100;

	private final Map<Integer, Job> m_Jobs = new ConcurrentHashMap<Integer, Job>();
	private final Timer m_Timer = new Timer("JobManagerTick", true);

	public void AddJob(final Job job)
	{
		// m_Thread is set before the thread starts, because the job reads it while it runs.
		job.m_Thread = new Thread(new Runnable()
		{
			public void run()
			{
				Run(job);
			}
		}, "Job" + job.GetID());
		m_Jobs.put(job.GetID(), job);
		job.m_Thread.start();
	}

	/**
	 * Interrupts the job's thread. Once its run returns, OnCanceled runs in place of OnFinished.
	 */
	public void CancelJob(int pID)
	{
		Job job = m_Jobs.get(pID);
		if (job != null)
		{
			job.m_Canceled = true;
			job.m_Thread.interrupt();
		}
	}

	private void Run(final Job job)
	{
		job.OnStart();
		TimerTask tick = new TimerTask()
		{
			public void run()
			{
				job.Tick();
			}
		};
		m_Timer.scheduleAtFixedRate(tick, TICK_MS, TICK_MS);
		try
		{
			job.OnRun();
		}
		finally
		{
			tick.cancel();
		}
		if (job.m_Canceled)
		{
			job.OnCanceled();
		}
		else
		{
			job.OnFinished();
		}
		m_Jobs.remove(job.GetID());
		JniLib.onJobFinished(job.GetID(), job.m_ErrorCode, job.GetResult());
	}
}
