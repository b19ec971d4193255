package zalmeno.ccs.utilities.opensource;

/**
 * Starts and stops a collector's script.
 */
public interface ScriptController {

	/**
	 * Lets a collector's script run.
	 * 
	 * @param collectorID the collector ID.
	 */
	public void start(String collectorID);

	/**
	 * Asks a collector's script to stop.
	 * 
	 * @param collectorID the collector ID.
	 */
	public void stop(String collectorID);
}
