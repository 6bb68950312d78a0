package com.zalroto.Util;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/** 
 * This class mimics a FIFO queue. However, additions may be made to the end
 * while iterating across elements. An iterator is maintained to allow starting
 * back at the beginning independant of the order elements are added or removed.
 */
public class Queue
{
	static final String id = "@(#) $RCSfile$ everest $Revision: 2 $ $Date: 2003-04-22 16:45:36 -0700 (Tue, 22 Apr 2003) $";
	public Queue() { this(false); }
	
	public Queue(boolean wait)
	{
		queue = new LinkedList();
		iter = queue.listIterator();
		m_wait = wait;
	}
	
  public int size() { return queue.size(); }
  
  public boolean isEmpty() { return queue.isEmpty(); }
  
  public void push(Object next)
  {
  	synchronized(queue)
  	{
	  	// A woken waiter cannot run until this lock is released, so it sees the added element; one
	  	// push wakes one waiter.
	  	if(m_wait)
			queue.notify();
	  	// Inserts just before the cursor, so the next call to next() does not return it. The
	  	// element is reached after the cursor runs out and restarts at the front.
	  	iter.add(next);
  	}
  }
 
  public Object pop() throws InterruptedException
	{
  	synchronized(queue)
  	{
			if(iter.hasNext())
	  	{
	  		Object rtn = iter.next();
				iter.remove();
	  		return rtn;
	  	}
	  	else if(!queue.isEmpty())
	  	{
	  		iter = queue.listIterator();
	  		return pop();
	  	}
    	else if(m_wait)
    	{
    		// Waits for a push and then retries. If the queue is empty and m_wait is false, pop
    		// throws.
    		queue.wait();
    		return pop();
    	}
   	}
   	
    throw new NoSuchElementException("No elements in queue");
 	}
  
  public void clear()
  {
  	synchronized(queue)
  	{
  		iter = queue.listIterator();
  		while(iter.hasNext())
  		{
	  		iter.next();
	  		iter.remove();
  		}
  	}
  }
   
  private List queue;
  private ListIterator iter;
  private boolean m_wait = false;
}
