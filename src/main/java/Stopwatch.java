// Millisecond clock based on System.currentTimeMillis(); time spent between
// start() and stop() is left out of getFrame().

class Stopwatch implements Steppable
{
	long accumulated = 0L;
	long startTime = 0L;

	/**
	 * Only differences matter: the millisecond clock minus paused time, truncated to int.
	 */
	public int getFrame()
	{
		return (int)(System.currentTimeMillis() - accumulated);
	}

	public void setFrame(int frame)
	{
	}

	public void advance()
	{
	}

	public void start()
	{
		startTime = System.currentTimeMillis();
	}

	public void stop()
	{
		accumulated += System.currentTimeMillis() - startTime;
	}
}
