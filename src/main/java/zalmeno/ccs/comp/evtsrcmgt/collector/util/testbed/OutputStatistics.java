package zalmeno.ccs.comp.evtsrcmgt.collector.util.testbed;

import zalmeno.ccs.comp.evtsrcmgt.connectorapi.ConnectorData;
import zalmeno.db.object.Event;

import java.util.Map;

/**
 * Receives callbacks for every input, event, offset, info and TX notification during one collector
 * run, and reports the collected figures as a map of name to string value.
 */
public interface OutputStatistics
{
	/**
	 * Parse Input event notification for statistic purposes.
	 * 
	 * @param cd
	 */
	public void notify(ConnectorData cd);
	/**
	 * Parse Event notification for statistic purposes.
	 * 
	 * @param e
	 */
	public void notify(Event e);

	/**
	 * Parse offset notification for statistic purposes.
	 * 
	 * @param channel
	 * @param offset
	 */
	public void notifyOffset(String channel, String offset);

	/**
	 * Parse TX notification for statistic purposes.
	 * @param txData
	 */
	public void notifyTX(Map<String, String> txData);

	/**
	 * Parse Info notification for statistic purposes.
	 * 
	 * @param channel
	 * @param message
	 */
	public void notifyInfo(String channel, String message);

	/**
	 * Returns runtime statistics for this collector run.
	 * 
	 * @return
	 */
	public Map<String, String> getStatistics();
}
