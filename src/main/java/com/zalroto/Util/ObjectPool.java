package com.zalroto.Util;

/**
 * Abstract pool of reusable objects.
 * 
 * Derived classes implement create() to make new objects and free(Object)
 * to dispose of objects cleared from the pool.
 */
 
public abstract class ObjectPool
{
	// pool parameters
	private int m_maxSize = 0;
	
	private int m_minSize = -1;	
	
	/**
	 * size() is this count plus the idle objects in m_pool.
	 */
	private int m_numLeasedObjects = 0;	

	/**
	 * Pause in milliseconds between retries in get(int).
	 */
	long m_waitTime = 1000;

	// pool objects
	private Queue m_pool = new Queue();	
	
	// initialized flag
	private boolean m_initialized = false;	
	
	
	
	
	/**
	 * Initializes the pool and creates the minimum number of objects.
	 * @throws ZalrotoException 
	 */
	public synchronized void init( int maxSize, int minSize) throws ZalrotoException
	{
		// Repeat calls are ignored until close() clears the flag, so new limits need close()
		// first.
		if (m_initialized)	return;
			
		m_maxSize = maxSize;
		m_minSize = minSize;
		//clear the pool
		m_numLeasedObjects = 0;
		// Idle objects left from before are freed before the minimum set is built.
		while( !m_pool.isEmpty())
		{ 
			try
			{
				free(m_pool.pop());
			}
			catch (InterruptedException e)
			{
			}
		}
		//create minimum number of objects
		for( int i=0; i<m_minSize; i++ )
		{
			// A null from create() aborts init. The pool stays uninitialised, and the objects made
			// so far stay idle in it.
			Object obj = create();
			if (obj != null)
				m_pool.push(obj);
			else
				throw new ZalrotoException("ObjectPool.init: null object received from create");
		}
		m_initialized = true;
	}
	
	
	/**
	 * close 
	 * @throws ZalrotoException
	 */
	public synchronized void close() throws ZalrotoException
	{
		closeHook();
		clear();
		// A max of -1 means get() applies no upper limit.
		m_maxSize = -1;
		m_minSize = 0;
		m_numLeasedObjects = 0;
		m_initialized = false;
	}
	
	
	/**
	 * destructor 
	 */
	public void finalize()
	{
    try
    {
      close();
    }
    catch (ZalrotoException e)
    {
    }
	}
	
	
  /**
   * create method must be overwritten
   */
  abstract protected Object create() throws ZalrotoException;
  
  
  /**
   * Disposes of an object cleared from the pool.
   */
  abstract protected void free( Object obj );
  
  /**
   * Hook for actions before a release of an object. To override. Does nothing as default
   * @param obj The object to be released.
   */
  protected void releaseHook( Object obj ) 
  {
  }
  
  /**
   * Hook for actions before a cleanup of an object. To override. Does nothing as default
   * @param obj The object to be cleaned.
   */
  protected void cleanupHook( Object obj ) 
 	{
  }


  /**
   * Hook for actions when the pool is closed. To override. Does nothing as default
   */
  protected void closeHook() 
 	{
  }
  
  
  /**
   * get method
   */
  public synchronized Object get() throws ZalrotoException
  {
    // check if pool object available
    if (m_pool.size() > 0)
    {
      // Idle objects are reused before any new one is created.
      m_numLeasedObjects++;
      try
      {
        return m_pool.pop();
      }
      catch (InterruptedException e)
      {
        return null;
      }
    } 
		// The limit covers leased and idle objects together. With max 4 and 4 leased, get()
		// returns null.
		if (m_maxSize != -1 && size() >= m_maxSize)
		{
			// maximum number of total objects reached, no new object
			return null;
		}
		else
		{
			// create new
			Object obj = create();
			// Only a non-null object is counted as leased.
			if (obj!=null)
			  m_numLeasedObjects++;
			return obj;
		}
  }
  
 
  /**
   * get method with wait
   */
  public Object get(int timeout) throws ZalrotoException
  {
  	Object obj = null;
 		// This method is not synchronized, so sleeping does not block release() on other threads.
 		// Polling can overrun the timeout by up to one wait: a timeout of 1500 with a wait of 1000
 		// may return after about 2000 ms.
 		long waitUntil = System.currentTimeMillis()+timeout;
		try
		{
			while ((obj = get()) == null && waitUntil > System.currentTimeMillis())
			{
				Thread.sleep(m_waitTime);
			}
		}
		catch (InterruptedException e)
		{
			return null;
		}
    return obj;
  }


 	public synchronized void setWaitTime( int waitTime )
  {
  	m_waitTime = waitTime;
  }

 	
  /**
   * release method move an leased object to the free pool
   */
  public synchronized void release(Object obj)
  {
    // Each release lowers the leased count by one, so only objects obtained from get() should be
    // released.
    releaseHook(obj); // before making it available
    m_numLeasedObjects--;
  	m_pool.push(obj); // make it available in the free pool
  }
  
  
  /**
   * cleanup method frees a leased object
   */
  public synchronized void cleanup(Object obj)
  {
    // Use this instead of release() for objects that must not be reused; free() disposes of them.
    cleanupHook(obj); 
    m_numLeasedObjects--;
    free(obj);
  }

  
  /**
   * Returns the size of the pool
   */
	public int size()
	{
		return m_numLeasedObjects + m_pool.size();
	}
 
 
	/** 
	 * Clear out pool.
	 */
	public synchronized void clear() 
	{
		// Only idle objects are freed. Leased ones stay counted and can still be released later.
		while(!m_pool.isEmpty())
		{
			try
			{
				free(m_pool.pop());
			}
			catch (InterruptedException e)
			{
			}
		}
	}
	
}
