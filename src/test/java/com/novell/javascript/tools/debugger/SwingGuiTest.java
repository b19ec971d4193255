/*
 * Drives the debugger's Swing panel end to end. One test loads a collector from plugin.xml, runs
 * it on recorded input and checks the breakpoint, locals, watches, stepping and stopping. Two
 * smaller tests build the panel over a one-off script to check breakpoint placement and the watch
 * table. Every Swing access goes through onGui, and waitFor polls because the script runs on its
 * own thread.
 */
package com.novell.javascript.tools.debugger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalmeNo.Application.Appliance.debugger.ScriptDebugger;
import com.zalmeNo.Application.Appliance.debugger.ScriptDebuggerFactory;
import com.zalmeno.uuid.UUIDGenerator;
import com.raltarex.sentinel.collectorutil.localdebugger.LocalScriptManager;

import zalmeno.ccs.comp.evtsrcmgt.collector.util.debugger.ESECSwingGuiHelper;
import zalmeno.ccs.comp.evtsrcmgt.collector.util.debugger.JavaScriptDebugger;
import zalmeno.ccs.comp.evtsrcmgt.collector.util.testbed.InputMediator;
import zalmeno.ccs.comp.evtsrcmgt.collector.util.testbed.StandardCollectorStats;
import zalmeno.ccs.comp.proxycollector.common.BaseScriptManager;
import zalmeno.ccs.comp.seeddata.CSeedDataService;
import zalmeno.ccs.utilities.opensource.ScriptController;
import zalmeno.ccs.utilities.opensource.ScriptManager;
import zalmeno.db.object.Collector;
import zalmeno.db.object.CollectorFactory;
import zalmeno.db.object.CollectorPackage;
import zalmeno.db.object.CollectorPropertyContainerFactory;
import zalmeno.db.object.Plugin;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mozilla.javascript.ContextFactory;

/**
 * Drives the debugger panel headless, as LocalScriptDebugger builds it, over a copy of the
 * stand-in collector; the stops are found by the line that fires the event.
 */
public class SwingGuiTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void debugsTheCollectorFromBreakpointToStop() throws Exception {
		File dir = temp.newFolder("collector");
		// The copy lets writeParameterFile add parameters.csv without touching the stubs folder.
		FileUtils.copyDirectory(new File("stubs/collector"), dir);
		File output = new File(temp.getRoot(), "out.txt");
		Plugin plugin = CSeedDataService.getPluginFromDir(dir);
		CollectorPackage colPack = plugin.getPackage();
		Collector collector = CollectorFactory.create();
		collector.setName(colPack.getName());
		collector.setId(UUIDGenerator.generate().toString());
		collector.setPlugin(plugin);
		collector.setPluginId(plugin.getId());
		// With an empty container, parameters.csv is written empty.
		BaseScriptManager.writeParameterFile(colPack, CollectorPropertyContainerFactory.create(), dir);

		ScriptDebugger debugger = ScriptDebuggerFactory.createScriptDebugger(collector, null);
		debugger.setCollector(collector);
		debugger.setScriptManager(new LocalScriptManager(collector, dir));
		debugger.setMediator(new InputMediator(false, new File("stubs/input.dump"), 0L, 0L, output,
				new StandardCollectorStats()));
		// The panel's first child is cast to SwingGui, on the event thread as Swing requires.
		SwingGui gui = onGui(() -> (SwingGui) debugger.getPanel().getComponent(0));
		try {
			List<String> lines = Files.readAllLines(new File(dir, "main.script").toPath());
			// fire is the first line calling fireEvent, counted from 1 as the gutter and stopLine
			// count; getAsInt throws if no line has the call.
			int fire = IntStream.range(0, lines.size()).filter(i -> lines.get(i).contains("fireEvent(")).findFirst()
					.getAsInt() + 1;

			press(gui, fire);
			onGui(() -> { gui.runButton.doClick(); return null; });
			waitFor(() -> gui.stopLine == fire);
			assertTrue(onGui(() -> rows(gui).contains("count=1")));
			MyTableModel watch = gui.evaluator.tableModel;
			// Typing in column 0 of row 0 adds a watch whose value shows in column 1: 1 * 10 = 10
			// while count is 1.
			onGui(() -> { watch.setValueAt("count * 10", 0, 0); return null; });
			assertEquals("10", onGui(() -> watch.getValueAt(0, 1)));

			onGui(() -> { gui.stepOverButton.doClick(); return null; });
			// Step over halts one line past the breakpoint; running on reaches it again with count
			// at 2, so the watch reads 20.
			waitFor(() -> gui.stopLine == fire + 1);
			onGui(() -> { gui.runButton.doClick(); return null; });
			waitFor(() -> gui.stopLine == fire);
			assertEquals("20", onGui(() -> watch.getValueAt(0, 1)));

			// Without the breakpoint the script reads to the end of input and waits there for Stop.
			press(gui, fire);
			onGui(() -> { gui.runButton.doClick(); return null; });
			// Stop is pressed only after four event lines reach the output; scriptThread turning
			// null shows the run ended, and the recount shows no more were written.
			waitFor(() -> events(output) == 4);
			onGui(() -> { gui.stopButton.doClick(); return null; });
			waitFor(() -> gui.scriptThread == null);
			assertEquals(4, events(output));
		} finally {
			((JavaScriptDebugger) debugger).close();
		}
	}

	@Test
	public void aBreakpointGoesOnlyOnABreakableLine() throws Exception {
		SwingGui gui = newGui("// a comment\n\nvar a = 1;\n");
		press(gui, 1);
		press(gui, 2);
		assertEquals(0, onGui(() -> gui.textArea.getHighlighter().getHighlights().length).intValue());
		press(gui, 3);
		assertTrue(gui.dim.sourceInfo(scriptUrl()).breakpoint(3));
		assertEquals(1, onGui(() -> gui.textArea.getHighlighter().getHighlights().length).intValue());
		// A second press on the same line removes the breakpoint.
		press(gui, 3);
		assertFalse(gui.dim.sourceInfo(scriptUrl()).breakpoint(3));
	}

	@Test
	public void theWatchTableKeepsABlankRowForTheNextExpression() throws Exception {
		MyTableModel watch = newGui("var a = 1;\n").evaluator.tableModel;
		assertEquals(1, watch.getRowCount());
		assertFalse(watch.isCellEditable(0, 1));
		// Text is stored trimmed and a new blank row appears; blank text in the blank row is
		// stored empty and adds no row.
		watch.setValueAt(" a ", 0, 0);
		watch.setValueAt("  ", 1, 0);
		assertEquals(2, watch.getRowCount());
		assertEquals("a", watch.getValueAt(0, 0));
		assertEquals("", watch.getValueAt(1, 0));
		// Emptying an expression drops its row, leaving only the blank one.
		watch.setValueAt("", 0, 0);
		assertEquals(1, watch.getRowCount());
	}

	private String scriptUrl() {
		return new File(temp.getRoot(), "main.script").getAbsolutePath();
	}

	/**
	 * The panel is built over main.script in the temporary root, with a manager that only names
	 * that folder and a controller that does nothing.
	 */
	private SwingGui newGui(String script) throws Exception {
		Files.write(new File(temp.getRoot(), "main.script").toPath(), script.getBytes(StandardCharsets.UTF_8));
		Dim dim = new Dim();
		dim.attachTo(new ContextFactory());
		ScriptManager manager = new ScriptManager() {
			public File getCollectorDir() {
				return temp.getRoot();
			}

			public boolean update() {
				return true;
			}
		};
		ScriptController controller = new ScriptController() {
			public void start(String collectorID) {
			}

			public void stop(String collectorID) {
			}
		};
		return onGui(() -> new SwingGui(dim, "", manager, "id", controller, new ESECSwingGuiHelper()));
	}

	/** A press on the line's number in the gutter. */
	private static void press(SwingGui gui, int line) throws Exception {
		onGui(() -> {
			int height = gui.textArea.getFontMetrics(gui.textArea.getFont()).getHeight();
			int y = gui.textArea.getInsets().top + (line - 1) * height + height / 2;
			// x = 5 puts the press inside the gutter: one click, no modifiers, not a popup
			// trigger.
			gui.gutter.dispatchEvent(new MouseEvent(gui.gutter, MouseEvent.MOUSE_PRESSED, 0, 0, 5, y, 1, false));
			return null;
		});
	}

	private static List<String> rows(SwingGui gui) {
		return gui.localsModel.getDataVector().stream().map(r -> r.get(0) + "=" + r.get(1))
				.collect(Collectors.toList());
	}

	private static long events(File output) throws Exception {
		// An event is a line that starts with { and holds an "evt" key; a missing file counts as
		// zero.
		return !output.exists() ? 0 : Files.readAllLines(output.toPath(), StandardCharsets.UTF_8).stream()
				.filter(l -> l.startsWith("{") && l.contains("\"evt\"")).count();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Checks every 50 ms for at most 20 seconds, then fails with "timed out".
		long end = System.currentTimeMillis() + 20000;
		while (!onGui(condition)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	private static <T> T onGui(Callable<T> action) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		// Catching inside the task lets the action's exception reach the caller as it was thrown,
		// not wrapped by invokeAndWait.
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(action.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}
}
