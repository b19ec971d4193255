/*
 * Prints each message to standard output as "Channel:<channel>, Message:<message>".
 */
package zalmeno.ccs.comp.evtsrcmgt.collector.util;

import java.text.MessageFormat;

public class DebugInfoSender implements InfoSender {

	public void sendInfo(String channel, String message) {
		System.out.println(MessageFormat.format(
				"Channel:{0}, Message:{1}", channel, message));
	}

}
