/*
 * Runs a collector's script through Rhino for JavaScript, or through Apache BSF for any other
 * language. init must come first: it assembles main.script in the script directory from the
 * package's files, loads its text, captures the calling thread's context class loader and
 * registers a new ScriptEngineContext with ScriptEngineUtil under the collector ID. run then
 * executes that text. For JavaScript, a returned object with a map function switches to feeding
 * records from the context into a MapReduceEngine until input ends or the run stops. terminate and
 * destroy reach the registered context by collector ID.
 */
package zalmeno.ccs.comp.evtsrcmgt.collector.util;

import com.raltarex.sentinel.collectorutil.CollectorTopLevel;

import zalmeno.db.object.Collector;
import zalmeno.db.object.CollectorPackage;
import zalmeno.db.object.Plugin;
import zalmeno.db.object.ScriptFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.bsf.BSFManager;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;

public class BSFEngine extends BaseEngine {

	private static final Logger g_logger = Logger.getLogger(BSFEngine.class
			.getName());

	private File _scriptFile;

	private String _scriptText;

	/**
	 * Captured on the thread that calls init and handed to BSF or Rhino in run; when it is null,
	 * their own default loader is kept.
	 */
	private ClassLoader _classLoader;

	private ScriptEngineContext _context;

	public void init() throws Exception {

		buildScript(_collector, _scriptDir);
		_scriptFile = new File(_scriptDir, "main.script");
		_scriptText = getFileContent(_scriptFile);

		_classLoader = Thread.currentThread().getContextClassLoader();

		g_logger.log(Level.FINE,
				"Setting script context for collector {0} (ID {1}).",
				new Object[] { _collector.getName(), _collector.getId() });

		_context = new ScriptEngineContext(_scriptDir, _collector.getId(),
				_collector.getName(), _mediator);

		// Registration is keyed by collector ID, the same key that terminate and destroy use.
		ScriptEngineUtil.setContext(_collector.getId(), _context);
	}

	public void run() throws Exception {
		String lang = getScriptLanguage();

		// The language name comes from the collector's package; only "javascript", in any case,
		// takes the Rhino path.
		if ("javascript".equalsIgnoreCase(lang)) {
			runRhino();
		} else {
			BSFManager manager = new BSFManager();
			if (_classLoader != null) {
				manager.setClassLoader(_classLoader);
			}
			manager.exec(getScriptLanguage(), "Pluggable " + lang
					+ " Engine: " + _scriptFile, 0, 0, _scriptText);
		}
	}

	private void runRhino() throws Exception {

		Scriptable global = null;
		Function mapFunction = null;
		Function reduceFunction = null;
		Script script = null;

		// Builds the top-level scope in its own enter/exit pair. A failure here is logged and
		// thrown.
		try {
			Context cx = Context.enter();

			global = new CollectorTopLevel(cx);
			g_logger.log(Level.INFO,
					"Context defined and objects correctly loaded into namespace.");
		} catch (Throwable t) {
			g_logger.log(Level.INFO,
					"Exception generating context and global scope: {0}.",
					t.toString());
			throw t;
		} finally {
			Context.exit();
		}

		String scriptText = _scriptText.toString();
		Object retval = null;

		try {
			Context cx = Context.enter();

			if (_classLoader != null) {
				cx.setApplicationClassLoader(_classLoader);
			}

			// The second setOptimizationLevel call overrides the first, so scripts compile at
			// level 9.
			cx.setOptimizationLevel(-1);
			cx.setGeneratingDebug(false);
			cx.setGeneratingSource(false);
			cx.setOptimizationLevel(9);
			cx.setDebugger(null, null);

			g_logger.log(Level.INFO,
					"Rhino Initialized, implementation version: {0}.",
					cx.getImplementationVersion());
			g_logger.log(Level.INFO, "Rhino language version: {0}.", Integer
					.valueOf(cx.getLanguageVersion()));
			g_logger.log(Level.INFO, "Rhino optimization level: {0}.", Integer
					.valueOf(cx.getOptimizationLevel()));

			JavaRegExp.extendNativeRegExp(global);

			JRex.init(global, false);

			// With primitive wrapping off, Java strings and numbers returned to the script arrive
			// as JavaScript primitives rather than as wrapped Java objects.
			cx.getWrapFactory().setJavaPrimitiveWrap(false);

			script = cx.compileString(scriptText,
					"Pluggable JavaScript Engine: " + _scriptFile, 0, null);

			retval = script.exec(cx, global);

			// The result is the script's completion value; a JavaScript object there is searched
			// for map and reduce function properties.
			if (retval instanceof NativeJavaObject) {
				retval = ((NativeJavaObject) retval).unwrap();
			} else if (retval instanceof Scriptable) {
				Scriptable s = (Scriptable) retval;

				// see if the map function exists
				Object val = s.get("map", s);

				if (val instanceof Function) {
					mapFunction = (Function) val;
				}

				// see if the reduce function exists
				val = s.get("reduce", s);

				if (val instanceof Function) {
					reduceFunction = (Function) val;
				}
			}

		} finally {
			Context.exit();
		}

		// A map function hands the records to MapReduceEngine, which runs the script's functions
		// on its own threads in their own Rhino contexts, so the feeding runs outside the block
		// above.
		if (mapFunction != null) {
			MapReduceEngine engine = MapReduceEngine.create(script, _context);
			try {
				// The loop body is empty: process does the work, and a false return or a cleared
				// keep-running flag ends the feeding.
				while (_context.getKeepRunning()
						&& engine.process(_context.readData())) {
				}
			} catch (InterruptedException e) {
				// The read after the end of input ends when the run interrupts this thread.
			} finally {
				// Closed on every exit path, including the interrupt.
				engine.close();
			}
		}
	}

	/**
	 * Returns null until init has created the context; the field is read once into a local so the
	 * null check and the call see the same object.
	 */
	public String getError() {
		String ret = null;

		ScriptEngineContext context = _context;

		if (context != null) {
			ret = context.getError();
		}
		return ret;
	}

	/**
	 * Sets the stop flag first, then releases the context registered under the collector ID.
	 */
	public void destroy() {
		terminate();
		ScriptEngineUtil.dispose(_collector.getId());
	}

	public void terminate() {
		ScriptEngineUtil.setStopFlag(_collector.getId());
	}

	private String getScriptLanguage() throws Exception {
		return _collector.getPlugin().getPackage()
				.getScriptingLanguage();
	}

	/**
	 * Re-emits each line with println, so line endings become the platform separator and the
	 * result always ends with one; "a\nb" without a final newline reads back as "a", separator,
	 * "b", separator.
	 */
	private static String getFileContent(File file) throws IOException {

		BufferedReader reader = new BufferedReader(new FileReader(file));
		StringWriter swOut = new StringWriter();
		PrintWriter pwOut = new PrintWriter(swOut);

		String tempLine;
		try {
			while ((tempLine = reader.readLine()) != null) {
				pwOut.println(tempLine);
			}

			pwOut.flush();

			return swOut.toString();
		} finally {
			reader.close();
			pwOut.close();
		}
	}

	/**
	 * Overwrites main.script in dir. When no script files are listed, it copies main.js; otherwise
	 * it concatenates the listed files in list order, each framed by begin and end marker lines
	 * written in // comment syntax.
	 */
	public static void buildScript(Collector collector, File dir)
			throws IOException {

		g_logger
				.log(
						Level.FINE,
						"Building script for collector {0} (ID {1}) to directory {2}.",
						new Object[] { collector.getName(), collector.getId(),
								dir });

		Plugin plugin = collector.getPlugin();
		CollectorPackage pack = plugin.getPackage();
		List<ScriptFile> scriptFiles = pack.getScriptFiles();

		if (scriptFiles.isEmpty()) {
			File from = new File(dir, "main.js");
			File to = new File(dir, "main.script");

			g_logger
					.log(
							Level.FINE,
							"Building script for collector {0} (ID {1}) to directory {2} by copying file {3} to {4}.",
							new Object[] { collector.getName(),
									collector.getId(), dir, from, to });

			zalmeno.base.util.FileUtil.copyFile(from, to);
		} else {
			BufferedWriter bOut = null;

			try {
				File scriptFile = new File(dir, "main.script");

				g_logger
						.log(
								Level.FINE,
								"Building script for collector {0} (ID {1}) to directory {2} by concatenating files to {3}.",
								new Object[] { collector.getName(),
										collector.getId(), dir, scriptFile });

				// If opening the file throws, bOut stays null and the finally block has nothing to
				// close.
				FileWriter fOut = new FileWriter(scriptFile);

				bOut = new BufferedWriter(fOut);

				for (ScriptFile file : scriptFiles) {

					String inFilename = file.getFilename();

					// Script file names are resolved relative to dir.
					File inFile = new File(dir, inFilename);

					g_logger
							.log(
									Level.FINE,
									"Adding text from file {3} to file {4} for build of script for collector {0} (ID {1}) in directory {2}.",
									new Object[] { collector.getName(),
											collector.getId(), dir, inFile,
											scriptFile });
					String text = zalmeno.base.util.FileUtil.readFile(inFile);

					bOut.write("// *******   Beginning of file " + inFilename
							+ "   *******");
					bOut.newLine();
					bOut.write(text);
					bOut.newLine();
					bOut.write("// **********   End of file " + inFilename
							+ "   **********");
					bOut.newLine();
				}
			} finally {
				if (bOut != null)
					bOut.close();
			}
		}
	}
}
