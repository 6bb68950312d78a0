package com.zalroto.Util;

/**
 * Counters of a ThreadPool.
 */
public class Stats
{
	/** jobs started and not yet finished */
	public volatile int jobsInProgress = 0;
}
