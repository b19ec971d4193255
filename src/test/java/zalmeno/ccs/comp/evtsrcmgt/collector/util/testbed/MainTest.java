/*
 * Starts Main in a separate java process that uses this JVM's java.home and class path, because
 * Main ends in System.exit. The main helper stores the merged console text in output and returns
 * the exit code, and each test checks both.
 */
package zalmeno.ccs.comp.evtsrcmgt.collector.util.testbed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts Main in its own JVM, as a user does, since it ends in System.exit.
 */
public class MainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Overwritten by every main call, so a test must check it before the next call.
	 */
	private String output;

	private int main(String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), Main.class.getName()));
		command.addAll(Arrays.asList(args));
		// Merging stderr puts usage and error text in output, and reading the stream to its end
		// before waitFor keeps the child from blocking on a full pipe.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return process.waitFor();
	}

	@Test
	public void helpOrMissingInputPrintsUsage() throws Exception {
		// -help prints usage and exits 0 even with other options present, and leaving out -in does
		// the same.
		assertEquals(0, main("-help", "-dir", "stubs/collector", "-in", "stubs/input.dump"));
		assertTrue(output, output.startsWith("Usage:"));
		assertEquals(0, main("-dir", "stubs/collector"));
		assertTrue(output, output.startsWith("Usage:"));
	}

	@Test
	public void rejectedPackageIsNotRun() throws Exception {
		File collector = tmp.newFolder("collector");
		FileUtils.copyDirectory(new File("stubs/collector"), collector);
		File plugin = new File(collector, "plugin.xml");
		String xml = FileUtils.readFileToString(plugin, "UTF-8");
		// Adds a SYSLOG connection method, which the run then rejects as duplicated.
		FileUtils.write(plugin, xml.replace("</collectorPackage>", "<connectionMethod connectorName=\"SYSLOG\"/></collectorPackage>"), "UTF-8");
		File out = new File(tmp.getRoot(), "events.txt");

		// The options as the usage prints them.
		assertEquals(255, main("-Dir", collector.getPath(), "-In", "stubs/input.dump", "-Out", out.getPath()));
		assertTrue(output, output.contains("duplicated connection method 'SYSLOG'"));
		// Neither the output nor parameters.csv appears, so the rejection comes before either file
		// is written.
		assertFalse(out.exists());
		assertFalse(new File(collector, "parameters.csv").exists());
	}
}
