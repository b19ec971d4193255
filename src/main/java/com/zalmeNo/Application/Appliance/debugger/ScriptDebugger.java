package com.zalmeNo.Application.Appliance.debugger;

import zalmeno.ccs.comp.proxycollector.common.EngineMediator;
import zalmeno.ccs.utilities.opensource.ScriptManager;
import zalmeno.db.object.Collector;

import javax.swing.JPanel;

/**
 * A script debugger for one collector. The collector, script manager and mediator are set before
 * the panel is asked for.
 */
public interface ScriptDebugger {

	/**
	 * Sets the collector whose script is debugged.
	 */
	void setCollector(Collector collector);

	/**
	 * Sets the manager of the collector's script directory.
	 */
	void setScriptManager(ScriptManager scriptManager);

	/**
	 * Sets the mediator the script reads its input from and sends its output to.
	 */
	void setMediator(EngineMediator mediator);

	/**
	 * Returns the debugger panel.
	 */
	JPanel getPanel();
}
