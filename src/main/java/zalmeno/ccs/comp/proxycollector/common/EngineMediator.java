package zalmeno.ccs.comp.proxycollector.common;

import zalmeno.ccs.comp.evtsrcmgt.connectorapi.ConnectorData;
import zalmeno.db.object.Event;

import java.util.Map;

/**
 * Mediates between a script engine and the world outside it: where the collector's input comes
 * from and where its events, offsets, TX data and info messages go.
 */
public interface EngineMediator {

	/**
	 * Reads the next packet of connector data, waiting for it.
	 * 
	 * @return the packet.
	 * @throws InterruptedException if interrupted while waiting.
	 */
	public ConnectorData readData() throws InterruptedException;

	/**
	 * Reads the next packet of connector data, waiting up to a timeout.
	 * 
	 * @param timeout the time to wait in milliseconds.
	 * @return the packet.
	 * @throws InterruptedException if interrupted while waiting.
	 */
	public ConnectorData readData(long timeout) throws InterruptedException;

	/**
	 * Sends an event.
	 * 
	 * @param event the event.
	 */
	public void fireEvent(Event event);

	/**
	 * Stores the offset of an event source.
	 * 
	 * @param eventSourceID the event source.
	 * @param offset the offset.
	 */
	public void setOffset(String eventSourceID, String offset);

	/**
	 * Sends data to the connector.
	 * 
	 * @param data the data.
	 */
	public void sendTXData(Map<String, String> data);

	/**
	 * Sends an info message.
	 * 
	 * @param channel the channel.
	 * @param message the message.
	 */
	public void sendInfo(String channel, String message);
}
