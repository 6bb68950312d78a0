package com.zalroto.Util;

import com.zalroto.foundation.QVLog;
import com.zalroto.foundation.QVNotificationCenter;

import java.util.LinkedList;
import java.util.Properties;

/**
 * Runs jobs on pooled worker threads. A new thread is started while fewer than
 * the maximum exist and no idle thread can take the job; beyond that jobs wait
 * in a queue. Idle threads above the minimum end after the maximum idle time.
 * Sizes come from the properties threadpool.minThreads, threadpool.maxThreads
 * and threadpool.maxIdleTime (ms), with the defaults of DefProperties.
 */
public class ThreadPoolImpl implements ThreadPool
{
	private final int m_minThreads;
	private final int m_maxThreads;
	private final long m_maxIdleTime;

	private final LinkedList m_jobs = new LinkedList();
	private final Stats m_stats = new Stats();
	private int m_threads = 0;
	private int m_idleThreads = 0;

	private QVLog.Logger m_log = QVLog.getLogger(getClass());

	public ThreadPoolImpl(Properties props)
	{
		if (props == null)
			props = new Properties();
		m_minThreads = Integer.parseInt(props.getProperty("threadpool.minThreads", DefProperties.THREADPOOL_MIN_THREADS));
		m_maxThreads = Integer.parseInt(props.getProperty("threadpool.maxThreads", DefProperties.THREADPOOL_MAX_THREADS));
		m_maxIdleTime = Long.parseLong(props.getProperty("threadpool.maxIdleTime", DefProperties.THREADPOOL_MAX_IDLE_TIME));
	}

	public void addJob(Runnable worker)
	{
		boolean newThread;
		synchronized (m_jobs)
		{
			m_jobs.add(worker);
			newThread = m_jobs.size() > m_idleThreads && m_threads < m_maxThreads;
			if (newThread)
				m_threads++;
			m_jobs.notify();
		}
		if (newThread)
		{
			Thread t = new Thread(new Worker(), "ThreadPool-worker");
			t.setDaemon(true);
			t.start();
		}
	}

	public Stats getStats()
	{
		return m_stats;
	}

	/**
	 * Waits for the next job; returns null when this thread has been idle for
	 * the maximum idle time and more than the minimum threads exist.
	 */
	private Runnable nextJob() throws InterruptedException
	{
		synchronized (m_jobs)
		{
			long deadline = System.currentTimeMillis() + m_maxIdleTime;
			while (m_jobs.isEmpty())
			{
				long wait = deadline - System.currentTimeMillis();
				if (wait <= 0)
				{
					if (m_threads > m_minThreads)
					{
						m_threads--;
						return null;
					}
					deadline = System.currentTimeMillis() + m_maxIdleTime;
					wait = m_maxIdleTime;
				}
				m_idleThreads++;
				try
				{
					m_jobs.wait(wait);
				}
				finally
				{
					m_idleThreads--;
				}
			}
			m_stats.jobsInProgress++;
			return (Runnable) m_jobs.removeFirst();
		}
	}

	private class Worker implements Runnable
	{
		public void run()
		{
			QVNotificationCenter.defaultCenter().postNotification(NotePoolThreadAdded, ThreadPoolImpl.this);
			try
			{
				Runnable job;
				while ((job = nextJob()) != null)
				{
					try
					{
						job.run();
					}
					catch (Throwable t)
					{
						m_log.error("Caught exception", t);
					}
					finally
					{
						synchronized (m_jobs)
						{
							m_stats.jobsInProgress--;
						}
					}
				}
			}
			catch (InterruptedException e)
			{
				synchronized (m_jobs)
				{
					m_threads--;
				}
			}
			finally
			{
				QVNotificationCenter.defaultCenter().postNotification(NotePoolThreadRemoved, ThreadPoolImpl.this);
			}
		}
	}
}
