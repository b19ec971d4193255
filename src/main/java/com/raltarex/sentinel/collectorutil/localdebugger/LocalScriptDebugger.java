/*
 * Builds the Swing window for a debugging session. It creates the frame and a LocalScriptManager
 * over the collector directory, then a ScriptDebugger loaded through the plugin class loader. The
 * ScriptDebugger is wired to the collector, the script manager and the mediator, and its panel
 * becomes the frame's content.
 */
package com.raltarex.sentinel.collectorutil.localdebugger;

import com.zalmeNo.Application.Appliance.debugger.ScriptDebugger;
import com.zalmeNo.Application.Appliance.debugger.ScriptDebuggerFactory;

import zalmeno.ccs.comp.proxycollector.common.CollectorManager;
import zalmeno.ccs.comp.proxycollector.common.EngineMediator;
import zalmeno.db.object.Collector;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class LocalScriptDebugger {

	private static final Logger logger = Logger
			.getLogger(LocalScriptDebugger.class.getName());
	private ScriptDebugger m_scriptDebugger;
	private Collector m_collector = null;
	private EngineMediator m_callback;
	private final LocalScriptManager m_scriptManager;
	/**
	 * Public because DebugRunner makes the window visible once construction is done.
	 */
	public JFrame frame;

	/**
	 * Create the application.
	 */
	public LocalScriptDebugger(Collector collector, EngineMediator callback,
			File collectorDirectory) throws ClassNotFoundException,
			InstantiationException, IllegalAccessException {
		m_collector = collector;
		m_callback = callback;

		logger.log(Level.INFO,"Initializing the JFrame for the debugger");
		initialize();

		// Must be set before createDebuggerPanel, which reads the collector directory from it to
		// build the class loader.
		m_scriptManager = new LocalScriptManager(m_collector, collectorDirectory);
		logger.log(Level.INFO,"Creating the Debugger Panel");
		createDebuggerPanel();

		JPanel debuggerPanel = m_scriptDebugger.getPanel();
		frame.setContentPane(debuggerPanel);
	}

	private void createDebuggerPanel() throws ClassNotFoundException,
			InstantiationException, IllegalAccessException {
		ClassLoader cl = getPluginClassLoader();
		m_scriptDebugger = ScriptDebuggerFactory.createScriptDebugger(m_collector,cl);
		m_scriptDebugger.setCollector(m_collector);
		m_scriptDebugger.setScriptManager(m_scriptManager);
		m_scriptDebugger.setMediator(m_callback);
	}

	/**
	 * Returns null when CollectorManager gives no plugin loader. That null is passed on to the
	 * factory, and only the log message records which case applied.
	 */
	private ClassLoader getPluginClassLoader() {
		ClassLoader ret = null;

		File dir = this.m_scriptManager.getCollectorDir();
		ret = CollectorManager.createClassLoader(m_collector, dir);
		if (ret != null) {
			logger.log(
					Level.FINE,
					"Using plugin classloader for collector {0} (ID {1}).",
					new Object[] {
							m_collector.getName(), m_collector.getId() });
		} else {
			logger.log(
					Level.FINE,
					"Using default classloader for collector {0} (ID {1}).",
					new Object[] {
							m_collector.getName(), m_collector.getId() });
		}
		return ret;
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frame = new JFrame();
		frame.setBounds(100, 100, 450, 300);
		// Closing the window ends the whole JVM process.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
}
