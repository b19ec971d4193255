/*
 * Checks that LocalEngineMediator turns an input file into connector records and writes fired
 * events to an output file. Reading and writing share one mediator, so the three reads walk the
 * input in order before the event is written.
 */
package com.raltarex.sentinel.collectorutil.localdebugger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import zalmeno.db.object.Event;
import zalmeno.db.object.EventFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reads JSON lines as connector data and writes events as JSON lines.
 */
public class LocalEngineMediatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void jsonLinesInEventsOut() throws Exception {
		File input = tmp.newFile("input.dump");
		// The input mixes a JSON line, a blank line, a name=value line, a second JSON line and
		// plain text. The asserts show that the first two reads return the two JSON objects, so
		// the other lines are passed over.
		FileUtils.write(input, "{\"a\":\"1\",\"n\":2}\n\nname=value\n{\"b\":\"2\"}\nnot json\n", "UTF-8");
		File output = new File(tmp.getRoot(), "events.txt");
		LocalEngineMediator mediator = new LocalEngineMediator(input, output);

		assertEquals("1", mediator.readData().get("a"));
		assertEquals("2", mediator.readData(100).get("b"));
		try {
			mediator.readData();
			fail("skipped past the end of input");
		}
		catch (RuntimeException e) {
			// The third read fails with this message because only the plain text line is left
			// after the second JSON line.
			assertEquals("SENTINEL_EOF:You have already reached the end of input file.", e.getMessage());
		}

		Event event = EventFactory.create();
		event.setAttribute("evt", "login");
		event.setAttribute("sun", "alice");
		mediator.fireEvent(event);
		// The event's two attributes come out as one JSON line, in the order they were set.
		assertEquals(Collections.singletonList("{\"evt\":\"login\",\"sun\":\"alice\"}"), Files.readAllLines(output.toPath()));
	}
}
