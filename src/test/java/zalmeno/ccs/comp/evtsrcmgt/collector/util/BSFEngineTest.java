/*
 * Runs small collectors end to end: collector() writes a package directory, and run() drives it
 * through CollectorRunner.collectorRun over an input file. The output lines are compared with
 * lines built by tx(). mapReduce() skips the runner: it compiles the script itself and feeds
 * records to a MapReduceEngine over a ScriptEngineContext whose InputMediator writes to a file.
 * Both paths name their output file after the collector directory, so each test reads its own
 * file.
 */
package zalmeno.ccs.comp.evtsrcmgt.collector.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import zalmeno.ccs.comp.evtsrcmgt.collector.util.testbed.CollectorRunner;
import zalmeno.ccs.comp.evtsrcmgt.collector.util.testbed.InputMediator;
import zalmeno.ccs.comp.evtsrcmgt.collector.util.testbed.StandardCollectorStats;
import zalmeno.ccs.comp.evtsrcmgt.connectorapi.ConnectorData;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;

/**
 * Runs map/reduce and BeanShell collectors through CollectorRunner.collectorRun, as Main does.
 * Each run takes about 22 s after its input ends. The last cases feed MapReduceEngine directly.
 */
public class BSFEngineTest {

	/**
	 * String() makes msg a script string before toUpperCase is called on it, and n is copied
	 * through unchanged.
	 */
	private static final String MAP = "map: function(rec) { return {n: rec.n, up: String(rec.msg).toUpperCase()}; }";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** 250 records span three slices of MapReduceEngine: the TX lines keep the input order. */
	@Test
	public void mapOnlySendsOneTXLinePerRecordInInputOrder() throws Exception {
		File dir = collector("javascript", "main.js", "({ " + MAP + " })\n");
		List<String> expected = new ArrayList<String>();
		StringBuilder input = new StringBuilder();
		for (int i = 1; i <= 250; i++) {
			input.append("{\"n\":\"" + i + "\",\"msg\":\"m" + i + "\"}\n");
			// Record 7, for example, yields the expected line built from n=7 and up=M7.
			expected.add(tx("n", "" + i, "up", "M" + i));
		}
		assertEquals(expected, run(dir, input.toString()));
	}

	@Test
	public void reduceGetsWhatMapReturned() throws Exception {
		File dir = collector("javascript", "main.js", "({ " + MAP + ",\n"
				+ " reduce: function(r) { return {n: r.n, up: r.up, len: String(r.up.length)}; } })\n");
		// The second input line is name=value text with a quoted value, and it reaches map like
		// the JSON line. In both records len counts the upper-cased msg: AB gives 2 and CDE gives
		// 3.
		List<String> out = run(dir, "{\"n\":\"1\",\"msg\":\"ab\"}\nn=2 msg=\"cde\"\n");
		List<String> expected = new ArrayList<String>();
		expected.add(tx("n", "1", "up", "AB", "len", "2"));
		expected.add(tx("n", "2", "up", "CDE", "len", "3"));
		assertEquals(expected, out);
	}

	@Test
	public void beanshellCollectorFiresEvents() throws Exception {
		File dir = collector("beanshell", "main.bsh",
				"import zalmeno.ccs.comp.evtsrcmgt.collector.util.*;\n"
				+ "ctx = ScriptEngineUtil.getContext();\n"
				+ "while (ScriptEngineUtil.keepRunning()) {\n"
				+ "\tdata = null;\n\ttry {\n\t\tdata = ctx.readData();\n\t} catch (Exception e) {\n\t\tbreak;\n\t}\n"
				+ "\tevt = new EventData();\n"
				+ "\tevt.setString(\"evt\", data.get(\"msg\"));\n"
				+ "\tctx.fireEvent(evt, data);\n"
				+ "}\n");
		List<String> out = run(dir, "{\"msg\":\"login\"}\nmsg=logout\n");
		// The BeanShell script breaks out of its loop once readData throws at the end of input, so
		// exactly the two input lines become events.
		assertEquals(out.toString(), 2, out.size());
		// A sev of 3 is the Default_Severity that collector() writes to agent.nfo, since the
		// script never sets it.
		assertTrue(out.get(0), out.get(0).contains("\"evt\":\"login\"") && out.get(0).contains("\"sev\":\"3\""));
		assertTrue(out.get(1), out.get(1).contains("\"evt\":\"logout\""));
	}

	/** Close right after the input: every record still queued or in a slice is sent. */
	@Test
	public void closeSendsEveryRecordStillInTheEngine() throws Exception {
		List<String> expected = new ArrayList<String>();
		List<Map<String, String>> records = new ArrayList<Map<String, String>>();
		for (int i = 1; i <= 300; i++) {
			records.add(Map.of("n", "" + i));
			expected.add(tx("n", "" + i));
		}
		// The busy loop holds each map call for at least a millisecond, so records are still in
		// the engine when close is called right after the last process call.
		assertEquals(expected, mapReduce("({ map: function(rec) {"
				+ " var t = Date.now(); while (Date.now() - t < 1) {} return {n: rec.n}; } })", records));
	}

	/** A map result that is not an object drops its record; a null field is left out. */
	@Test
	public void mapDropsNonObjectResultsAndNullFields() throws Exception {
		List<Map<String, String>> records = new ArrayList<Map<String, String>>();
		for (int i = 1; i <= 5; i++) {
			records.add(Map.of("n", "" + i));
		}
		List<String> expected = new ArrayList<String>();
		expected.add(tx("n", "1"));
		expected.add(tx("n", "5"));
		// Records 2 to 4 return undefined, null and an array, so only records 1 and 5 appear, and
		// the none: null field is absent from their lines.
		assertEquals(expected, mapReduce("({ map: function(rec) { switch (rec.n) {"
				+ " case '2': return undefined; case '3': return null; case '4': return [rec.n];"
				+ " default: return {n: rec.n, none: null}; } } })", records));
	}

	/** Feeds the records to a MapReduceEngine over the script, closes it and returns the output lines. */
	private List<String> mapReduce(String script, List<Map<String, String>> records) throws Exception {
		File dir = collector("javascript", "main.js", script);
		write(new File(dir, "parameters.csv"), "");
		File out = new File(tmp.getRoot(), dir.getName() + ".out");
		ScriptEngineContext ctx = new ScriptEngineContext(dir, "id", "C",
				new InputMediator(false, null, -1, -1, out, new StandardCollectorStats()));
		Script compiled;
		Context cx = Context.enter();
		try {
			// The script is compiled within its own enter and exit, and only the compiled Script
			// is then handed to MapReduceEngine.create.
			compiled = cx.compileString(script, "main.js", 1, null);
		} finally {
			Context.exit();
		}
		MapReduceEngine engine = MapReduceEngine.create(compiled, ctx);
		for (Map<String, String> record : records) {
			// process must accept each record; a false return fails the test at that record.
			assertTrue(engine.process(new ConnectorData(record)));
		}
		// The file is read only after close, which sends whatever records are still queued or in a
		// slice.
		engine.close();
		// If nothing was written the file may not exist, so an empty list stands for no output.
		return out.exists() ? Files.readAllLines(out.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
	}

	/** Writes plugin.xml, agent.nfo and the script into a new collector directory. */
	private File collector(String language, String scriptName, String script) throws IOException {
		File dir = tmp.newFolder();
		// The plugin takes the directory name as its name, and the collectorPackage names the
		// scripting language and its one script file.
		write(new File(dir, "plugin.xml"), "<plugin id=\"p\" name=\"" + dir.getName() + "\">\n"
				+ "<collectorPackage id=\"c\" name=\"C\" displayName=\"C\" scriptingLanguage=\""
				+ language + "\">\n<scriptFile name=\"" + scriptName + "\"/>\n</collectorPackage>\n</plugin>\n");
		write(new File(dir, "agent.nfo"), "Default_Severity,3\n");
		write(new File(dir, scriptName), script);
		return dir;
	}

	/** Runs the collector over the input and returns the lines of its output. */
	private List<String> run(File dir, String input) throws Exception {
		File in = tmp.newFile();
		File out = new File(tmp.getRoot(), dir.getName() + ".out");
		write(in, input);
		StandardCollectorStats stats = new StandardCollectorStats();
		// collectorRun must return 0 before the output file is read.
		assertEquals(0, CollectorRunner.collectorRun(dir, null, null, dir.getPath(), in, out, -1, false, -1,
				stats, stats.getStatistics()));
		return Files.readAllLines(out.toPath(), StandardCharsets.UTF_8);
	}

	/** The TX line InputMediator writes for these fields. */
	private static String tx(String... keysAndValues) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		// tx("n", "1") gives TX: {n=1}. With more keys the order is HashMap's, and the lines under
		// test must match that order.
		return "TX: " + map;
	}

	private static void write(File file, String text) throws IOException {
		// Writes the text as UTF-8 bytes, creating the file or replacing what it held.
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
