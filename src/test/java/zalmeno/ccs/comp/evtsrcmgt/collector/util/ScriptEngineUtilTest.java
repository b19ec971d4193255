/*
 * Captures System.out around ScriptEngineUtil.main and checks the exact text it prints.
 */
package zalmeno.ccs.comp.evtsrcmgt.collector.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The regular-expression search that ScriptEngineUtil.main prints.
 */
public class ScriptEngineUtilTest {

	@Test
	public void mainPrintsTheSearchResult() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			ScriptEngineUtil.main(new String[0]);
		}
		finally {
			// The saved stream is restored in finally, so later output goes back to the console
			// even if main throws.
			System.setOut(out);
		}
		// Only the last line ends with the platform separator; the first two are joined by bare
		// newlines.
		assertEquals("_found: true\nIntrusion: uploader xyz.\nuploader xyz." + System.lineSeparator(), buffer.toString());
	}
}
