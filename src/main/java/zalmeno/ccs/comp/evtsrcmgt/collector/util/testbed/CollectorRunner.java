package zalmeno.ccs.comp.evtsrcmgt.collector.util.testbed;

import com.zalmeno.uuid.UUIDGenerator;

import zalmeno.base.util.DSVBuilder;
import zalmeno.base.util.DSVParser;
import zalmeno.base.util.FileUtil;
import zalmeno.ccs.comp.evtsrcmgt.connectorapi.ConnectorPluginCacheManager;
import zalmeno.ccs.comp.proxycollector.common.BaseScriptManager;
import zalmeno.ccs.comp.proxycollector.common.CThreadUncaughtExceptionHandler;
import zalmeno.ccs.comp.proxycollector.scriptengine.IScriptEngine;
import zalmeno.ccs.comp.proxycollector.scriptengine.ScriptEngineFactory;
import zalmeno.ccs.comp.seeddata.CSeedDataService;
import zalmeno.ccs.utilities.opensource.CThread;
import zalmeno.db.object.Collector;
import zalmeno.db.object.CollectorFactory;
import zalmeno.db.object.CollectorPackage;
import zalmeno.db.object.CollectorPropertyContainer;
import zalmeno.db.object.CollectorPropertyContainerFactory;
import zalmeno.db.object.Plugin;
import zalmeno.db.object.Property;
import zalmeno.db.object.PropertyFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A class which runs a collector package in a test environment.
 * 
 */
public class CollectorRunner {

	/**
	 * The regular logger.
	 */
	private static final Logger m_logger = Logger.getLogger(CollectorRunner.class.getName());

	/**
	 * Creates a new collector runner.
	 * 
	 * @param collectorDirectory
	 *            the directory of the collector package.
	 * @param cachedInput
	 * 			   option to read in cached input.
	 * @param input
	 *            the input source stream.
	 * @param inputCount
	 *            the number of lines to read from the collector input.
	 * @param output
	 *            the output sink stream.
	 */
	public CollectorRunner(File collectorDirectory, boolean cachedInput, File input, long inputCount, long cachedInputLines, File output, OutputStatistics outputStats) {
		this.collectorDirectory = collectorDirectory;
		// cachedInput and output are static, so constructing another runner replaces them for
		// every instance, and getOutput returns whatever was set last.
		CollectorRunner.cachedInput = cachedInput;
		this.input = input;
		this.inputCount = inputCount;
		this.cachedInputLines = cachedInputLines;
		CollectorRunner.output = output;
		this.outputStats = outputStats;
	}

	/**
	 * The input file to be read for processing.
	 */
	private File input;
	
	/**
	 * The output file which Events will be written to.
	 */
	private static File output;
	
	/**
	 * The number of lines to read in from cached input data.
	 */
	private long cachedInputLines;

	/**
	 * A flag for using cached input.
	 */
	private static boolean cachedInput;
	/**
	 * The number of lines to read from the input file via the mediator.
	 */
	private long inputCount;

	/**
	 * The directory of the collector package.
	 */
	private File collectorDirectory;

	/**
	 * The source of output statistics.
	 */
	private OutputStatistics outputStats;

	/**
	 * Returns the directory of the collector package.
	 * 
	 * @return the collector package directory.
	 */
	public File getCollectorDirectory() {
		return collectorDirectory;
	}

	/**
	 * Returns the input stream file used for the collector.
	 * 
	 * @return the collector package input file.
	 */
	public File getInput() {
		return input;
	}

	/**
	 * Returns the output file used for the collector.
	 * 
	 * @return the collector package output file.
	 */
	public File getOutput() {
		return output;
	}

	/**
	 * Compares the current output file to a given output file and returns "true"
	 * if they are different, and "false" if they are the same.
	 * 
	 * @param outputCompare the output file to compare the output with.
	 * @return true if the output file differs and false otherwise.
	 * @throws IOException in case of an I/O error.
	 * @throws GeneralSecurityException in case of a security error.
	 */
	public boolean doesOuputDiffer(File outputCompare) throws IOException, GeneralSecurityException {
		// Files are compared by their hashes, not read side by side; equal hashes mean "same".
		String outputHash = FileUtil.computeHash(getOutput());
		String compareHash = FileUtil.computeHash(outputCompare);
		return !outputHash.equals(compareHash);
	}

	/**
	 * Runs a collector test. Upon completion, the output file contains the
	 * output of the collector test.
	 * 
	 * @throws Exception in case of an exception during execution. 
	 */
	public void runCollectorTest() throws Exception {
		// The collector runs on its own CThread, which doRun requires because it casts the current
		// thread to CThread.
		CollectorRunnable runnable = new CollectorRunnable(this);
		CThread collectorThread = new CThread(runnable);
		collectorThread.setUncaughtExceptionHandler(new CThreadUncaughtExceptionHandler());
		collectorThread.start();
		// Waits without a timeout. The latch is released once doRun returns or throws.
		runnable.latch.await();
		// An exception from the worker thread is rethrown here, on the calling thread; an Error
		// comes wrapped in an ExecutionException.
		if (runnable.error.get() != null) {
			throw runnable.error.get();
		}
	}

	/**
	 * The "Runnable" class to run this collector.
	 */
	private static class CollectorRunnable implements Runnable {

	    /**
	     * The CollectorRunner that wraps this Runnable instance.
	     */
	    private CollectorRunner runner;
	    
		/**
		 * The latch used to signal when the runtime is completed.
		 */
		private CountDownLatch latch = new CountDownLatch(1);
		
		/**
		 * The exception that occurred while running this collector.
		 */
		private AtomicReference<Exception> error = new AtomicReference<Exception>();

		/**
		 * The directory of the collector package.
		 */
		private File collectorDirectory;

		/**
		 * The input stream file used for this collector package.
		 */
		private File input;

		private long inputCount;

		private long cachedInputLines;

		/**
		 * The output stream file used for this collector package.
		 */
		private File output;
		private boolean cachedInput;

	    private OutputStatistics outputStats;

		/**
		 * Creates a new runnable for the CollectorRunner class.
		 * @param runner the CollectorRunner that owns this Runnable.
		 */
		public CollectorRunnable(CollectorRunner runner) {
		    // Takes a snapshot of the runner's fields, including the static ones, so a runner
		    // constructed later does not change the values this run uses.
		    this.runner = runner;
			this.collectorDirectory = runner.collectorDirectory;
			this.input = runner.input;
			this.cachedInput = CollectorRunner.cachedInput;
			this.inputCount = runner.inputCount;
			this.cachedInputLines = runner.cachedInputLines;
			this.output = CollectorRunner.output;
            this.outputStats = runner.outputStats;
		}

		/**
		 * Runs the Runnable and catches possible exceptions.
		 */
		@Override
		public void run() {
			try {
				doRun();
			}
			catch (Exception e) {
				error.set(e);
			}
			catch (Error e) {
				error.set(new ExecutionException(e));
			}
			// Counted down after the error is stored, so the waiting thread always sees the error
			// when it wakes.
			latch.countDown();
		}
		
		/**
		 * Runs the Runnable.
		 * @throws Exception in case of an error.
		 */
		public void doRun() throws Exception {
			
			// Create the model objects for the collector package run.
			Plugin plugin = CSeedDataService.getPluginFromDir(collectorDirectory);
			CollectorPackage colPack = plugin.getPackage();
			Collector collector = CollectorFactory.create();
			collector.setName(colPack.getName());
			collector.setId(UUIDGenerator.generate().toString());
            collector.setPlugin(plugin);
            collector.setPluginId(plugin.getId());
            
            m_logger.log(Level.FINE, "Found collector {0} (ID {1}) in directory {2}.", new Object[] { colPack.getName(), colPack.getID(), collectorDirectory });
			
			// Create the parameter file in the collector package directory.
			CollectorPropertyContainer cpc = CollectorPropertyContainerFactory.create();
			// The parameter file written for the run holds only ExecutionMode=release.
			Property prop = PropertyFactory.create();
			prop.setName("ExecutionMode");
			prop.setValue("release");
			cpc.addProperty(prop);
			BaseScriptManager.writeParameterFile(colPack, cpc, collectorDirectory);
			
			// Create the collector's custom class loader.
			m_logger.log(Level.FINE, "Creating classloader for collector {0} (ID {1}) in directory {2}.", new Object[] { colPack.getName(), colPack.getID(), collectorDirectory });
			ClassLoader cl = ConnectorPluginCacheManager.getClassLoader(colPack, collectorDirectory);
			if (cl != null) {
				m_logger.log(Level.FINE, "Using plugin classloader for collector {0} (ID {1}) in directory {2}.", new Object[] { colPack.getName(), colPack.getID(), collectorDirectory });
				// Only the worker thread's context loader changes. When no plugin loader is
				// returned, the worker keeps the loader it inherited.
				Thread.currentThread().setContextClassLoader(cl);
			}
			else {
				m_logger.log(Level.FINE, "Using default classloader for collector {0} (ID {1}) in directory {2}.", new Object[] { colPack.getName(), colPack.getID(), collectorDirectory });
			}

			// Initialize the script engine and the mediator and start it.
			m_logger.log(Level.FINE, "Creating script engine for collector {0} (ID {1}) in directory {2}.", new Object[] { colPack.getName(), colPack.getID(), collectorDirectory });
			final IScriptEngine engine = ScriptEngineFactory.createEngine(colPack);
			engine.setCollector(collector);
			engine.setScriptDirectory(collectorDirectory);
			final InputMediator mediator = new InputMediator(cachedInput, input, inputCount, cachedInputLines, output, outputStats); 

			// Create a thread which will initiate the termination of the engine once it is done reading data.
			final CThread engineThread = (CThread) Thread.currentThread();
			final CountDownLatch engineStoppedLatch = new CountDownLatch(1);
			// After input ends, this asks the engine to terminate and waits up to 20 seconds. If
			// the engine thread is still alive, it interrupts it, which also wakes readData from
			// its endless sleep after end of input.
			Runnable eofDetector = new Runnable() {
				public void run() {
					try {
						mediator.waitForEndOfInput();
					} catch (InterruptedException e) {
						m_logger.log(Level.FINE, "Interrupted waiting to read input for collector {0} (ID {1}) in directory {2}.", new Object[] { colPack.getName(), colPack.getID(), collectorDirectory });
					} 
					m_logger.log(Level.INFO, "Done reading data, terminating script engine...");
					engine.terminate();
					try {
						engineStoppedLatch.await(20, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						m_logger.log(Level.FINE, "Interrupted waiting for engine to stop for collector {0} (ID {1}) in directory {2}.", new Object[] { colPack.getName(), colPack.getID(), collectorDirectory });
					}
					if (engineThread.isAlive()) {
						m_logger.log(Level.INFO, "Script engine still running, forcing threads to terminate.");
						engineThread.interrupt();
					}
					engine.destroy();
				}
			};
			// The same name is given to the detector thread and, below, to the engine thread.
			String name = "EOF Detector: " + collectorDirectory; 
			Thread eofDetectorThread = new Thread(eofDetector, name);
			// Daemon, so a detector still waiting cannot keep the JVM alive.
			eofDetectorThread.setDaemon(true);
			eofDetectorThread.setUncaughtExceptionHandler(new CThreadUncaughtExceptionHandler());
			
			// Run the engine.
			engine.setMediator(mediator);
			
			// Set the correct thread name (including the directory).
			engineThread.setCID(collector.getId());
			engineThread.setCName(collector.getName());
			engineThread.setName(name);
			m_logger.fine("Initializing engine.");
			engine.init();
			// Started only after init succeeds; if init throws, no detector runs.
			eofDetectorThread.start();
			m_logger.fine("Running engine.");
			// Blocks this thread until the engine stops.
			engine.run();
			engineStoppedLatch.countDown();
		}
		
	}
	
	/**
	 * Writes the collector package statistics to a CSV file.
	 * 
	 * @param statsFile the CSV file to write the statistics to.
	 * @param collectorName the name of the collector to write the statistics for.
	 * @param newCollectorStats the statistics for the given collector.
	 * @throws IOException in case of an I/O error.
	 */
	public static void writeStats(File statsFile, String collectorName, Map<String,String> newCollectorStats) throws IOException {
		
		// Read allStats from stats file (if present), add new stats (overwrite old)
		Map<String, Map<String, String>> allStats = loadStats(statsFile);
		// Adds DATE to the caller's own map. The collector's previous row is replaced as a whole,
		// not merged.
		newCollectorStats.put("DATE", new Date().toString());
		allStats.put(collectorName, newCollectorStats);

		// Write all allStats back to the file.
		storeStats(statsFile, allStats);
	}

	/**
	 * Loads the collectro package statistics from a CSV file.
	 * 
	 * @param statsFile the file to load the statistics from.
	 * @return the statistics stored in the file.
	 * @throws IOException in case of an I/O error.
	 */
	public static Map<String, Map<String, String>> loadStats(File statsFile) throws IOException {
		
		Map<String, Map<String, String>> ret = new HashMap<String, Map<String, String>>();
		// A missing stats file yields an empty map.
		if (statsFile.exists()) {
			String statsText = FileUtil.readFile(statsFile);
			// Accepts LF, CRLF and CR line endings.
			String[] lines = statsText.split("\n|\r\n|\r");
			// The first line is the header and column 0 holds the collector name. A row with more
			// values than the header has columns fails with ArrayIndexOutOfBoundsException, and a
			// repeated name keeps its last row.
			String[] header = DSVParser.parseLine(lines[0]);
			for (int i = 1; i < lines.length; i++) {
				String[] values = DSVParser.parseLine(lines[i]);
				String name = values[0];
				Map<String, String> stats = new HashMap<String, String>();
				ret.put(name, stats);
				for (int j = 1; j < values.length; j++) {
					stats.put(header[j], values[j]);
				}
			}
		}
		return ret;
	}

	/**
	 * Stores the collector package statistics to a CSV file.
	 * 
	 * @param statsFile the file to store the statistics to.
	 * @param stats the statistics to store in the file.
	 * @throws IOException in case of an I/O error.
	 */
	public static void storeStats(File statsFile, Map<String, Map<String, String>> stats) throws IOException {
		
		// Find all possible stats headers.
		Map<String, String> headers = new TreeMap<String, String>();
		for (Map<String, String> collectorStats : stats.values()) {
			for (String name : collectorStats.keySet()) {
				headers.put(name, null);
			}
		}
		
		// Write headers and per collector values to stats file.
		BufferedWriter out = null;
		try {
			// FileWriter truncates any existing file; the whole table is rewritten.
			out = new BufferedWriter(new FileWriter(statsFile));
			DSVBuilder builder = new DSVBuilder();
			builder.addValue("COLLECTOR_NAME");
			for (String value : headers.keySet())
				builder.addValue(value);
			out.write(builder.getCSV());
			out.newLine();
		
			// Row order follows HashMap iteration, so it can differ between runs.
			for (Map.Entry<String, Map<String, String>> statsEntry : stats.entrySet()) {
				String name = statsEntry.getKey();
				Map<String, String> collectorStats = statsEntry.getValue();
				DSVBuilder rowBuilder = new DSVBuilder();
				rowBuilder.addValue(name);
				for (String statName : headers.keySet()) {
					// A stat this collector lacks is passed on as null.
					String value = collectorStats.get(statName);
					rowBuilder.addValue(value);
				}
				out.write(rowBuilder.getCSV());
				out.newLine();
			}
		}
		finally {
			if (out != null) {
				out.close();
			}
		}
	}


	public static int collectorRun(File collectorDir, String statsFileName, String outputCompareFilename, String collectorDirname, File inputFile, File outputFile, long processedLineCount, boolean cachedInput,  long cachedInputLines, OutputStatistics stats, Map<String,String> newCollectorStats) throws Exception{
		
		int exitCode = 0;
		// Sets the static output before the runner is built, which overwrites it for all runners.
		output = outputFile;

		// Run the collector executable on the given source.
		if (!(inputFile.exists())) {
			// The exit code assigned here is never returned, because the exception is thrown
			// instead.
			exitCode = -1;
			throw new FileNotFoundException();
		}
		CollectorRunner collectorRunner = new CollectorRunner(collectorDir, cachedInput, inputFile, processedLineCount, cachedInputLines, output, stats);
		collectorRunner.runCollectorTest();

		// Compare the output with a known good output. If none exists, create
		// one from the current collector run.
		if (outputCompareFilename != null) {
			m_logger.log(Level.INFO, "Comparing known output file {0} to collector output file generate now {1} for collector in directory {2}.", new Object[] { outputCompareFilename, output, collectorDirname});
			File outputCompare = new File(outputCompareFilename);
			// A missing reference file counts as a difference. It is then created from this run's
			// output, so the first run returns -2 and later runs compare against it.
			boolean differs = !outputCompare.exists() || collectorRunner.doesOuputDiffer(outputCompare);
			if (!outputCompare.exists() && output != null) {
				FileUtil.copy(collectorRunner.getOutput(), outputCompare);
			}
			m_logger.log(Level.INFO, "Output of collector in directory {0} {1} known output.", new Object[] {collectorDirname, differs ? "differs from" : "matches"});
			if (differs) {
				exitCode = -2;
			}
		}
			// Statistics are written whether or not the output matched.
			if (statsFileName != null) {
				// The statistics as they are after the run.
				newCollectorStats.putAll(stats.getStatistics());
				// The plugin is reloaded from the directory to key the stats row by its name.
				Plugin plugin = CSeedDataService.getPluginFromDir(collectorDir);
				String collectorName = plugin.getName();
				writeStats(new File(statsFileName), collectorName, newCollectorStats);
			}
		
		
		// 0 means matched or not compared; -2 means differed or a new reference was created.
		return exitCode;
		
	}
	
	
}
