/*
 * Callback through which InfoBlockSession delivers each XML message by channel name.
 */
package zalmeno.ccs.comp.evtsrcmgt.collector.util;

public abstract interface InfoSender {
	public abstract void sendInfo(String channel,
			String info);
}
