package zalmeno.ccs.utilities.opensource;

/**
 * A thread that runs a collector and carries its ID, so that script-side helpers can find the
 * collector's context.
 */
public class CThread extends Thread {

	private volatile String cid;

	/**
	 * Creates a collector thread.
	 * 
	 * @param runnable what the thread runs.
	 */
	public CThread(Runnable runnable) {
		super(runnable);
	}

	/**
	 * Sets the ID of the collector this thread runs.
	 * 
	 * @param cid the collector ID.
	 */
	public void setCID(String cid) {
		this.cid = cid;
	}

	/**
	 * Returns the ID of the collector this thread runs.
	 * 
	 * @return the collector ID.
	 */
	public String getCID() {
		return cid;
	}

	/**
	 * Names the thread after the collector it runs.
	 * 
	 * @param name the collector name.
	 */
	public void setCName(String name) {
		setName(name);
	}
}
