package com.lanlerel.px;

/**
 * A unit of work that JobManager runs on a thread of its own: OnStart, OnRun, then OnFinished, or
 * OnCanceled when it was cancelled. m_ErrorCode stays 0 until something fails.
 */
public abstract class Job
{
	protected int m_ID;
	protected int m_ErrorCode = 0;
	protected Thread m_Thread;
	volatile boolean m_Canceled = false;

	/**
	 * What the engine gets with JniLib.onJobFinished.
	 */
	public static class JobRunResult
	{
		public int m_JobID;
		public int m_ErrorCode;
	}

	public Job(int pID)
	{
		m_ID = pID;
	}

	public int GetID()
	{
		return m_ID;
	}

	public JobRunResult GetResult()
	{
		JobRunResult res = new JobRunResult();
		res.m_JobID = m_ID;
		res.m_ErrorCode = m_ErrorCode;
		return res;
	}

	public void OnStart()
	{
	}

	public abstract void OnRun();

	protected void OnFinished()
	{
	}

	public void OnCanceled()
	{
	}

	/**
	 * Called at a steady interval while the job runs, from the manager's timer thread.
	 */
	public void Tick()
	{
	}
}
