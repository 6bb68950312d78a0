/*
 * Interface for pools that accept Runnable jobs and report their Stats.
 */
package com.zalroto.Util;

public interface ThreadPool
{
	public static final String NotePoolThreadAdded = "NotePoolThreadAdded";
	public static final String NotePoolThreadRemoved = "NotePoolThreadRemoved";
	public void addJob(Runnable worker);
	
	public Stats getStats();
}
