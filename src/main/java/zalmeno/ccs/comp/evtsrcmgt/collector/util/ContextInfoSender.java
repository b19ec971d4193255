/*
 * Forwards each sendInfo call to the ScriptEngineContext given at construction.
 */
package zalmeno.ccs.comp.evtsrcmgt.collector.util;

public class ContextInfoSender implements InfoSender {

	private ScriptEngineContext _context;

	public ContextInfoSender(ScriptEngineContext context) {
		_context = context;
	}

	public void sendInfo(String channel, String message) {
		_context.sendInfo(channel, message);
	}
}
