/*
 * Starts a local debugging session for a collector package. runDebugger checks the package
 * directory and then builds a runner. The runner's Run step loads the plugin from that directory,
 * describes a collector for it, writes its parameter file and wraps the input and output files in
 * an InputMediator. The debugger window is then built and shown on the Swing event thread, so Run
 * returns before the window exists.
 */
package com.raltarex.sentinel.collectorutil.localdebugger;

import com.zalmeno.uuid.UUIDGenerator;

import zalmeno.ccs.comp.evtsrcmgt.collector.util.testbed.CollectorPackageChecker;
import zalmeno.ccs.comp.evtsrcmgt.collector.util.testbed.InputMediator;
import zalmeno.ccs.comp.evtsrcmgt.collector.util.testbed.OutputStatistics;
import zalmeno.ccs.comp.proxycollector.common.BaseScriptManager;
import zalmeno.ccs.comp.seeddata.CSeedDataService;
import zalmeno.db.object.Collector;
import zalmeno.db.object.CollectorFactory;
import zalmeno.db.object.CollectorPackage;
import zalmeno.db.object.CollectorPropertyContainer;
import zalmeno.db.object.CollectorPropertyContainerFactory;
import zalmeno.db.object.Plugin;

import java.awt.EventQueue;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DebugRunner{

	private static final Logger m_logger = Logger.getLogger(DebugRunner.class
			.getName());
	private File collectorDirectory;
	private File input;
	private File output;
	/**
	 * Static, so it is shared by every runner in the JVM and replaced by each Run.
	 */
	private static InputMediator LEMediator;
	private Collector collector;
	private long inputLines;
	OutputStatistics stats;
	static boolean help = false;

	public DebugRunner(File collectorDir, File InputFile, File OutputFile,
			long inputLineCount, OutputStatistics outputStats) {
		this.collectorDirectory = collectorDir;
		this.input = InputFile;
		this.output = OutputFile;
		this.inputLines = inputLineCount;
		this.stats = outputStats;
	}

	/**
	 * The arguments go to a fresh runner, not to this one. Package validation runs before that
	 * runner is built or anything is loaded.
	 */
	public void runDebugger(File collectorDir, String inputFileName,
			File outputFile, long inputLineCount, OutputStatistics outputStats)
			throws Exception {
		// Validate the Collector Package
		m_logger.log(Level.INFO, "Validating the CollectorPackage");
		CollectorPackageChecker.checkCollectorPackage(collectorDir);

		// Create the DebugRunner		
		final DebugRunner debugger = new DebugRunner(collectorDir, new File(
				inputFileName), outputFile, inputLineCount, outputStats);
		m_logger.log(Level.INFO,"Starting the Debugger");
		debugger.Run();

	}

	private void Run() throws Exception {
		m_logger.log(Level.INFO,"Loading the Plugin from directory: " + collectorDirectory);
		Plugin plugin = CSeedDataService.getPluginFromDir(collectorDirectory);

		CollectorPackage colPack = plugin.getPackage();
		collector = CollectorFactory.create();
		collector.setName(colPack.getName());
		collector.setId(UUIDGenerator.generate().toString());
		collector.setPlugin(plugin);
		collector.setPluginId(plugin.getId());

		// Write a parameter file to the current collector dir
		CollectorPropertyContainer cpc = CollectorPropertyContainerFactory
				.create();
		// The parameter file is written from the package and a newly created property container
		// into the collector directory before the debugger starts.
		BaseScriptManager.writeParameterFile(colPack, cpc, collectorDirectory);
		
		LEMediator = new InputMediator(false, input, 0L, inputLines, output,stats);

		// Exceptions thrown while building the window are logged and printed on the event thread;
		// they never reach the caller of runDebugger.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					LocalScriptDebugger LSD = new LocalScriptDebugger(
							collector, LEMediator, collectorDirectory);
					LSD.frame.setVisible(true);
				} catch (Exception e) {
					m_logger.log(Level.INFO,e.getMessage());
					e.printStackTrace();
				}
			}
		});
	}
	
}
