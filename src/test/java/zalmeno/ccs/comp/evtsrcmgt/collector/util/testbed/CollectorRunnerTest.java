/*
 * Runs CollectorRunner on a copy of stubs/collector fed from stubs/input.dump, checking the return
 * code, the output file and the statistics CSV read back with loadStats. Each test copies the
 * collector with copyStandIn and usually goes through run, which builds a fresh
 * StandardCollectorStats and passes both it and its statistics map to collectorRun. The tests
 * share nothing but the per-test TemporaryFolder, so no state carries from one test to the next.
 */
package zalmeno.ccs.comp.evtsrcmgt.collector.util.testbed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the stand-in collector as Main runs it: a plain run, and a run compared with a known-good
 * output.
 */
public class CollectorRunnerTest {

	/**
	 * Every copy and output lives in this per-test folder, which is deleted afterwards, so stubs/
	 * is never written.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Copies the stand-in collector into a new temporary folder.
	 */
	static File copyStandIn(TemporaryFolder tmp) throws Exception {
		// Tests that rewrite main.js change only this copy and leave stubs/collector intact.
		File dir = tmp.newFolder("collector");
		FileUtils.copyDirectory(new File("stubs/collector"), dir);
		return dir;
	}

	/**
	 * Runs a collector over the stand-in dump as Main does, without cached input.
	 */
	static int run(File collector, File output, String compare, String stats) throws Exception {
		OutputStatistics outputStats = new StandardCollectorStats();
		// The -1, false, -1 arguments take the no-cached-input path; the cached test passes 5,
		// true, 2 in these places instead.
		return CollectorRunner.collectorRun(collector, stats, compare, collector.getPath(), new File("stubs/input.dump"), output, -1, false, -1, outputStats, outputStats.getStatistics());
	}

	@Test
	public void runWritesEventsFilledFromSettingsAndOffsets() throws Exception {
		File out = tmp.newFile("events.txt");
		// A null compare path and a null stats path skip the comparison and the CSV, and a clean
		// run returns 0.
		assertEquals(0, run(copyStandIn(tmp), out, null, null));

		List<String> lines = Files.readAllLines(out.toPath());
		// Events and offset lines alternate: events at 0, 2, 4 and 6, offsets after each, which
		// gives the four events and four offsets the stats test counts.
		assertEquals(8, lines.size());
		assertEquals("{\"EventSourceID\":\"5b6c1f0e-2d3a-4c5b-9e8f-0a1b2c3d4e5f\",\"evt\":\"login\",\"msg\":\"user=alice action=login\","
				+ "\"pn\":\"Stand-in Collector\",\"rn\":\"Stand-in\",\"rv31\":\"stand-in-device\",\"rv32\":\"APP\",\"sev\":\"3\",\"st\":\"H\",\"sun\":\"alice\"}", lines.get(0));
		assertEquals("Set Offset: eventSourceId=5b6c1f0e-2d3a-4c5b-9e8f-0a1b2c3d4e5f, offset=1.", lines.get(1));
		// A name=value line, with a quoted value, reaches the script as well as a JSON line.
		assertTrue(lines.get(2), lines.get(2).contains("\"evt\":\"logout\",\"msg\":\"user=bob action=logout\""));
		// Offsets count up per event (1, then 2), and this one reports the source id local rather
		// than the GUID.
		assertEquals("Set Offset: eventSourceId=local, offset=2.", lines.get(3));
		assertTrue(lines.get(4), lines.get(4).contains("\"evt\":\"file read\""));
		// The fourth input is reported as an unsupported event, which matches the unsupported
		// count of 1 in the stats test.
		assertTrue(lines.get(6), lines.get(6).contains("\"evt\":\"Unsupported Event\""));
	}

	/**
	 * The timeout turns a hang into a failure, since the script below recurses without end.
	 */
	@Test(timeout = 60000)
	public void errorInTheScriptFailsTheRunInsteadOfHanging() throws Exception {
		File collector = copyStandIn(tmp);
		FileUtils.write(new File(collector, "main.js"), "function f(n) { return f(n + 1) + 1; }\nf(0);\n", "UTF-8");
		try {
			run(collector, new File(tmp.getRoot(), "events.txt"), null, null);
			fail();
		}
		catch (ExecutionException e) {
			// The script's error reaches the caller wrapped in an ExecutionException rather than
			// as a return code.
			assertTrue(e.getCause() instanceof StackOverflowError);
		}
	}

	@Test
	public void compareCreatesMissingReferenceThenMatchesAndDetectsChange() throws Exception {
		File collector = copyStandIn(tmp);
		File out = new File(tmp.getRoot(), "events.txt");
		File reference = new File(tmp.getRoot(), "known.txt");

		// With no reference file the run returns -2 and writes its output as the new reference, as
		// the next line checks.
		assertEquals(-2, run(collector, out, reference.getPath(), null));
		assertEquals(FileUtils.readFileToString(out, "UTF-8"), FileUtils.readFileToString(reference, "UTF-8"));

		// A second identical run now matches the reference and returns 0.
		assertEquals(0, run(collector, out, reference.getPath(), null));

		// Appending one line (the true flag) makes the reference differ; the runner is built only
		// to call doesOuputDiffer.
		FileUtils.write(reference, "{\"evt\":\"other\"}\n", "UTF-8", true);
		assertTrue(new CollectorRunner(collector, false, null, 0, 0, out, null).doesOuputDiffer(reference));
	}

	@Test
	public void statsKeepOneRowPerCollectorWithTheRunsFinalCounts() throws Exception {
		File stats = new File(tmp.getRoot(), "stats.csv");
		run(copyStandIn(tmp), tmp.newFile("events.txt"), null, stats.getPath());

		Map<String, String> row = CollectorRunner.loadStats(stats).get("Stand-in Collector");
		assertEquals("4", row.get(StandardCollectorStats.INPUT_COUNT));
		assertEquals("4", row.get(StandardCollectorStats.EVENT_COUNT));
		assertEquals("1", row.get(StandardCollectorStats.EVENT_COUNT_UNSUPPORTED));
		assertEquals("4", row.get(StandardCollectorStats.OFFSET_COUNT));
		// Two methods in one field: the field is quoted and read back whole.
		assertTrue(row.get(StandardCollectorStats.INPUT_METHODS), row.get(StandardCollectorStats.INPUT_METHODS).matches("SYSLOG\\((tcp|udp)\\),SYSLOG\\((tcp|udp)\\)"));

		// writeStats keeps one row per collector name: a new name adds a row, and an existing name
		// replaces its row.
		CollectorRunner.writeStats(stats, "Other Collector", new HashMap<String, String>(Map.of(StandardCollectorStats.EVENT_COUNT, "7")));
		CollectorRunner.writeStats(stats, "Stand-in Collector", new HashMap<String, String>(Map.of(StandardCollectorStats.EVENT_COUNT, "9")));
		Map<String, Map<String, String>> all = CollectorRunner.loadStats(stats);
		assertEquals(2, all.size());
		assertEquals("7", all.get("Other Collector").get(StandardCollectorStats.EVENT_COUNT));
		assertEquals("9", all.get("Stand-in Collector").get(StandardCollectorStats.EVENT_COUNT));
		// Columns missing from the replacing map come back as empty strings, not null.
		assertEquals("", all.get("Stand-in Collector").get(StandardCollectorStats.INPUT_COUNT));
	}

	@Test
	public void cachedInputReplaysTheFirstLinesWithoutOutput() throws Exception {
		File collector = copyStandIn(tmp);
		File stats = new File(tmp.getRoot(), "stats.csv");
		OutputStatistics outputStats = new StandardCollectorStats();
		// This run has no output file (null) and writes statistics to the CSV.
		assertEquals(0, CollectorRunner.collectorRun(collector, stats.getPath(), null, collector.getPath(), new File("stubs/input.dump"), null, 5, true, 2, outputStats, outputStats.getStatistics()));

		Map<String, String> row = CollectorRunner.loadStats(stats).get("Stand-in Collector");
		// The counts are 5, not the 4 of a plain run, matching the 5 given where run passes -1.
		assertEquals("5", row.get(StandardCollectorStats.INPUT_COUNT));
		assertEquals("5", row.get(StandardCollectorStats.EVENT_COUNT));
		// Only the first two lines, login and logout, are replayed.
		assertEquals("2", row.get(StandardCollectorStats.EVENT_NAME_UNIQUE_COUNT));
	}
}
