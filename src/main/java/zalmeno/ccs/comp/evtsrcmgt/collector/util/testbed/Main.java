package zalmeno.ccs.comp.evtsrcmgt.collector.util.testbed;

import com.zalmeno.util.logging.ExceptionHandler;
import com.raltarex.sentinel.collectorutil.localdebugger.DebugRunner;

import java.io.File;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides a command line test bed for running a collector, storing collector data in memory and performing performance testing. 
 * When running in performance test mode, the file content is pre-loaded into memory. Then the pipeline is ran and timed, the the 
 * memory is cleared. 
 * <br><br>
 * This application is meant to be use for one collector at a time, but it is possible to run a mix by analyzing the outputs.  
 * It is recommended that one only runs one collector, as the tool is simplified for this case.
 */
public class Main
{
	/**
	 * Messages from this class are logged under the CollectorRunner logger name, not under Main.
	 */
	private static final Logger m_logger = Logger.getLogger(CollectorRunner.class.getName());
	private static CollectorRunner collectorRunner = null;
	private static DebugRunner debugRunner = null;
	/**
	 * Set while parsing arguments and read by validateInput, which then always returns false so
	 * usage is printed instead of a run.
	 */
	private static boolean help = false;
	/**
	 * The main runner for the Collector Testbed. Either runs a local collector debugger (useful for breaking down the collector at run 
	 * time) or runs a collector pipeline (standard).
	 * <br><br>
	 * To debug run with "-debug" flag.
	 * 
	 * 
	 * @param args[in], various include: 
	 * <br>
	 * -dir <filename> Required: Path to the collector directory 
	 * <br>
	 * -in <filename> Required: The path to the Collector Dump file
	 * <br>
	 * -out <filename> Required: Path for the output events file
	 * <br>
	 * -debug Optional: If specified runs the collector in the debugger. Ignores all other inputs besides -Dir, -In and -Out
	 * <br>
	 * -CachedInput Optional: Cache the input for performance testing. Not used with -debug
	 * <br>
	 * -CachedInputLines <integer> Required is CachedInput is present: The number of lines to cache before running the test. Maximum 10000 lines.
	 * <br>
	 * -ProcessedLineCount <integer> Required if CachedInput is present: Number of lines to process in total. 0 to just process the 
	 * number if lines in the file. Not used with -debug 
	 * <br>
	 * -help: Prints the Usage and ignores all other inputs.
	 */
	public static void main(String[] args)
	{
		String collectorDirname = "";
		String inputFileName = "";		
		String outputFileName = "";
		String outputCompareFilename = null;
		String statsFileName = null;
		boolean debug = false;
		boolean cachedInput = false;
		// -1 means the option was not given. validateInput rejects a cached-input run while either
		// count is still -1. Zero is accepted for processedLineCount.
		int processedLineCount = -1;
		int cachedInputLines = -1;
		// Options may appear in any order and unknown arguments are skipped silently. If an option
		// is repeated, the later value overwrites the earlier one.
		for (int i = 0; i < args.length; i++)
		{			
			if ("-dir".equalsIgnoreCase(args[i]))
			{
				// A value option in last position has no value to take, so it is ignored and its
				// default stays.
				if (i < (args.length - 1))
				{
					collectorDirname = args[++i];
				}
			}else if ("-in".equalsIgnoreCase(args[i]))
			{
				if (i < (args.length - 1))
				{
					inputFileName = args[++i];
				}
			}
			else if ("-out".equalsIgnoreCase(args[i]))
			{
				if (i < (args.length - 1))
				{
					outputFileName = args[++i];
				}
			}
			else if ("-compare".equals(args[i]))
			{
				if (i < (args.length - 1))
				{
					outputCompareFilename= args[++i];
				}
			}
			else if ("-stats".equals(args[i]))
			{
				if (i < (args.length - 1))
				{
					statsFileName = args[++i];
				}				
			}
			else if ("-CachedInput".equalsIgnoreCase(args[i]))
			{
				cachedInput = true;
			}
			else if ("-CachedInputLines".equalsIgnoreCase(args[i]))
			{
				if (i < (args.length - 1))
				{
					// A non-numeric value makes Integer.parseInt throw NumberFormatException here,
					// before the try block, so it bypasses ExceptionHandler and the exit code
					// below.
					cachedInputLines = Integer.parseInt(args[++i]);
				} 
			}
			else if ("-ProcessedLineCount".equals(args[i]))
			{
				if (i < (args.length - 1))
				{
					processedLineCount = Integer.parseInt(args[++i]);
				} 
			}
			else if ("-debug".equalsIgnoreCase(args[i]))
			{
				debug = true;
			}
			else if ("-help".equalsIgnoreCase(args[i]) || "-h".equalsIgnoreCase(args[i]))
			{
				help = true;
			}		
		}
		// Built before validation, so with no -dir it wraps an empty path. It is only used after
		// validateInput has passed.
		File collectorDir = new File(collectorDirname);  
		int exitCode = 0; 
		try
		{
			if(validateInput(collectorDirname, inputFileName, outputFileName, debug, cachedInput, cachedInputLines, processedLineCount))
			{
				OutputStatistics stats = null;
				Map<String, String> newCollectorStats = null; 
	
				// Stays null in cached-input mode, so the performance run gets no output file.
				File output = null;
				
				//Check the packaging of the collector
				CollectorPackageChecker.checkCollectorPackage(collectorDir);
				
				
				//set output to null for the performance test, it won't be used
				if(cachedInput)
				{
					m_logger.log(Level.INFO, "Running performance test for collector in directory {0} with input {1}, output {2} for {3} iterations.", 
							new Object[] { collectorDirname, inputFileName, outputFileName, processedLineCount, cachedInput, cachedInputLines});
				}
				else
				{
					if(outputFileName != null){
						output = new File(outputFileName);
					}
					m_logger.log(Level.INFO, "Running collector in directory {0} with input {1}, output {2}.", 
							new Object[] { collectorDirname, inputFileName, outputFileName});
				}
				//set rest up and run				
				stats = new StandardCollectorStats();
				// Taken before the run starts; collectorRun fills it with the counts as they are
				// after the run before it writes the statistics.
				newCollectorStats = stats.getStatistics();		
				// Debug mode ignores the cached-input settings and the stats and compare files.
				// Only the directory, input, output and line count reach the debugger.
				if(debug)
				{	
					debugRunner = new DebugRunner(collectorDir, new File(inputFileName), output, processedLineCount, stats);
					debugRunner.runDebugger(collectorDir, inputFileName, output, processedLineCount, stats);
				}
				else
				{
					collectorRunner = new CollectorRunner(collectorDir, cachedInput, new File(inputFileName),  processedLineCount, cachedInputLines , collectorDir, stats);
					// The runner's return value becomes the process exit code.
					exitCode = CollectorRunner.collectorRun(collectorDir, statsFileName, outputCompareFilename, collectorDirname, new File(inputFileName),  
							output, processedLineCount, cachedInput, cachedInputLines , stats, newCollectorStats);
				}
								
				

			}else
			{
				printUsage();
			}
		}
		catch(Exception e)
		{
			ExceptionHandler.handle(m_logger, e, "Error running collector in directory {0} with input {1}, output {2}, and output compare {3}.", 
					new Object[] { collectorDirname, inputFileName, outputFileName, outputCompareFilename});
			// Any failure, including a failed package check, exits with -1.
			exitCode = -1;
		}
		finally
		{
			// In debug mode the JVM is not forced to exit, so the debugger keeps running. Every
			// other path, including printing usage, ends in System.exit.
			if(debug == false){
				System.exit(exitCode);
			}
			
		}
	}
	/**
	 * prints usage to command line.
	 */
	private static void printUsage()
	{
		System.out.println("Usage:  Main -Dir <Plugin Dir> -In <Collector Dump> -Out <Events File>");
		System.out.println("\t \t (to run Collector-Data tests)");
		System.out.println("Or\tMain -Dir <Plugin Dir> -In <Collector Dump> -Out <Events File>");
		System.out.println("\t \t (to run Local Collector Debugger)");
		System.out.println("Command Line Options:");
		System.out.println("\t -Dir <filename> \n\t\t\tRequired: Path to the plugin location");//collectorDirname
		System.out.println("\t -In <filename> \n\t\t\tRequired: The path to the Collector Dump file");
		System.out.println("\t -Out <filename> \n\t\t\tRequired: Path for the output events file");
		System.out.println("\t -Debug \n\t\tOptional: If specified runs the collector in the debugger. Ignores all other inputs besides -Dir, -In and -Out");
		System.out.println("\t -CachedInput \n\t\tOptional: Cache the input for performance testing. Not used with -debug");
		System.out.println("\t -CachedInputLines <integer> \n\t\tRequired if CachedInput is present: The number of lines to cache before running the test. Maximum 10000 lines. Not used with -debug");
		System.out.println("\t -ProcessedLineCount <integer> \n\t\tRequired if CachedInput is present: Number of lines to process in total. 0 to just process the number if lines in the file");
		System.out.println("\t -Help: \n\t\t\tPrints the Usage and ignores all other inputs.");	
	}
	/**
	 * Checks that the directory and input file are given, help was not requested,
	 * and that both line counts are set when cached input is used.
	 * 
	 * @return true if the collector can be run with these arguments
	 */
	private static boolean validateInput(String collectorDirname, String inputFilename, String outputFilename, boolean debug, boolean cachedInput, long cachedInputLines, long processedLineCount)
	{
		// Every check runs with no early return, and any failing check leaves the result false.
		// The output name and the debug flag are not checked.
		boolean ret = true;
		if(collectorDirname.isEmpty() || inputFilename.isEmpty())
		{
			ret = false; 
		}
		if(help)
		{
			ret = false;
		}
		if(cachedInput)
		{
			if((cachedInputLines == -1) || (processedLineCount == -1))
			{
				ret = false;
			}
		}
		return ret;
	}
}
