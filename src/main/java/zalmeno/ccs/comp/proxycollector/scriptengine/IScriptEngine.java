package zalmeno.ccs.comp.proxycollector.scriptengine;

import zalmeno.ccs.comp.proxycollector.common.EngineMediator;
import zalmeno.db.object.Collector;

import java.io.File;

/**
 * A script engine that runs one collector's script.
 */
public interface IScriptEngine {

	/**
	 * Sets the collector to run.
	 * 
	 * @param collector the collector.
	 */
	public void setCollector(Collector collector);

	/**
	 * Sets the directory that holds the collector's script.
	 * 
	 * @param dir the directory.
	 */
	public void setScriptDirectory(File dir);

	/**
	 * Sets the mediator the script reads from and sends to.
	 * 
	 * @param mediator the mediator.
	 */
	public void setMediator(EngineMediator mediator);

	/**
	 * Prepares the script; called before {@link #run()}.
	 * 
	 * @throws Exception if the script cannot be prepared.
	 */
	public void init() throws Exception;

	/**
	 * Runs the script on the calling thread until it ends.
	 * 
	 * @throws Exception if the script fails.
	 */
	public void run() throws Exception;

	/**
	 * Asks the script to stop.
	 */
	public void terminate();

	/**
	 * Stops the script and releases what it holds.
	 */
	public void destroy();
}
