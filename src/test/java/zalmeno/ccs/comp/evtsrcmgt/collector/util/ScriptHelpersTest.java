/*
 * Builds collector directories in a temporary folder, runs their JavaScript through
 * CollectorRunner.collectorRun and reads the output lines back as JSON to check each helper the
 * script used. The long SCRIPT gathers helper results in one object, r, and fires it as the first
 * line. It then sends the later lines in a fixed order, so the test reads them by position. The
 * last four tests call AgentInfo, JavaRegExp, InfoBlockSession and ScriptEngineUtil directly,
 * without a collector run.
 */
package zalmeno.ccs.comp.evtsrcmgt.collector.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import zalmeno.ccs.comp.evtsrcmgt.collector.util.testbed.CollectorRunner;
import zalmeno.ccs.comp.evtsrcmgt.collector.util.testbed.OutputStatistics;
import zalmeno.ccs.comp.evtsrcmgt.collector.util.testbed.StandardCollectorStats;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.codehaus.jettison.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Uses the script-side helpers from inside a running collector.
 */
public class ScriptHelpersTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The asserts show that cc comes from the first input record and map from the second. The
	 * readData result, passed later to fireEvent with the EventData, is the third record. The
	 * closing loop drains input until readData throws, so the run can end. Each later send adds
	 * one output line in this order, which the test depends on.
	 */
	private static final String SCRIPT = """
			importClass(Packages.zalmeno.ccs.comp.evtsrcmgt.collector.util.ScriptEngineUtil);
			importClass(Packages.zalmeno.ccs.comp.evtsrcmgt.collector.util.EventData);
			importClass(Packages.zalmeno.ccs.comp.evtsrcmgt.collector.util.InfoBlockSession);
			importClass(Packages.zalmeno.ccs.comp.evtsrcmgt.collector.util.ContextInfoSender);
			var ctx = ScriptEngineUtil.getContext();
			var r = {evt: "helpers"};
			r.cc = new CollectorContext(ctx).getConnectorData().msg;
			r.map = ctx.readDataMap().msg;
			var data = ctx.readData();
			r.nvp = new NVPParser().parse('a=1 b="x y"').b;
			r.date = new DateParser("yyyy-MM-dd Z").parse("1970-01-02 +0000");
			r.b64 = Base64Encoder.decodeBase64String("aGVsbG8=");
			r.md5 = new MessageDigest("MD5").getChecksum("abc");
			r.path = new Path("/var/log/app.log").getName();
			r.dt = new DateTime().getDateTimeFromMilliseconds(0, "UTC").toString();
			r.jrex = new JRex("a(b)c").exec("xabcx")[1];
			r.javaExec = /(\\d+)-(\\d+)/.javaExec("10-20")[2];
			r.javaExecBuilt = /id=(\\d+)/.javaExec("id=" + r.javaExec)[1];
			r.keep = ScriptEngineUtil.keepRunning();
			r.translate = ScriptEngineUtil.translate("k1", "map.csv").getString(0);
			r.search = ScriptEngineUtil.regexpSearch("Intrusion: uploader xyz.", "Intrusion: (.*)").getString(1);
			r.nvpString = ScriptEngineUtil.parseNVPString("a:1; b:'x; y'", ":", "''", ";").get("b");
			r.nvpSpace = ScriptEngineUtil.parseNVPString("a=1   b=2", "=", "", "").get("b");
			r.createMap = ScriptEngineUtil.createMap(ctx.getLocalDir(), "map.csv", ",").get("k2");
			r.feature = ScriptEngineUtil.hasFeature("Schema/7.0.0");
			ScriptEngineUtil.log(java.util.logging.Level.INFO, "helpers logged");
			ScriptEngineUtil.handleError("boom");
			ctx.addError("Scope", "bad");
			r.errors = ctx.getError();
			ctx.clearError("Scope");
			r.errorsCleared = ctx.getError();
			r.param = ctx.getParameter("ExecutionMode") + "/" + ctx.getIntParameter("Default_Severity") + "/" + ctx.getLongParameter("Missing", 7)
					+ "/" + ctx.getDoubleParameter("Ratio") + "/" + ctx.getBooleanParameter("Enabled");
			ctx.setCollVariable("k", "v");
			r.vars = ctx.collVariableFound("k") + "/" + ctx.getCollVariable("k") + "/" + ctx.collVariableFound("x");
			r.none = null;
			ctx.fireEventMap(r);
			var ed = new EventData();
			ed.setString("evt", "event data");
			ed.setDeviceEventTime("1000");
			ed.addToEI("a", "1");
			ed.addToEI("b", "2");
			ed.setString("det2", ed.getDeviceEventTimeString());
			ctx.fireEvent(ed, data);
			new CollectorContext(ctx).sendEvent({evt: "sent", n: "1"});
			ctx.setOffset("src", "9");
			ctx.sendTXData("payload");
			ctx.sendInfo("chan", "note");
			var session = new InfoBlockSession("demo", new ContextInfoSender(ctx));
			session.setTag("user", "b<o>b", 0);
			session.push();
			session.send();
			while (ScriptEngineUtil.keepRunning()) {
				try {
					ctx.readData();
				} catch (e) {
					break;
				}
			}
			""";

	@Test
	public void helpersWorkInsideARunningCollector() throws Exception {
		File collector = tmp.newFolder("collector");
		FileUtils.write(new File(collector, "plugin.xml"), "<plugin id=\"p\" name=\"Helpers\"><collectorPackage id=\"c\" name=\"Helpers\" displayName=\"Helpers\" scriptingLanguage=\"javascript\"/></plugin>", "UTF-8");
		// agent.nfo supplies Default_Severity 4, Ratio 0.5 and Enabled true. These come back
		// through the param string and the sev field of the EventData line.
		FileUtils.write(new File(collector, "agent.nfo"), "Default_Severity,4\nRatio,0.5\nEnabled,true\n", "UTF-8");
		// map.csv holds the two pairs that translate and createMap look up: k1 gives v1 and k2
		// gives v2.
		FileUtils.write(new File(collector, "map.csv"), "k1,v1\nk2,v2\n", "UTF-8");
		FileUtils.write(new File(collector, "main.js"), SCRIPT, "UTF-8");
		File input = tmp.newFile("input.dump");
		// The third record's 32-hex-digit s_CollectorID comes back on the EventData line split
		// into the 8-4-4-4-12 groups of a UUID.
		FileUtils.write(input, "{\"msg\":\"one\"}\n{\"msg\":\"two\"}\nmsg=three s_CollectorID=0123456789abcdef0123456789abcdef\n", "UTF-8");
		File out = tmp.newFile("events.txt");

		OutputStatistics stats = new StandardCollectorStats();
		// The run must return 0 before any output line is read.
		assertEquals(0, CollectorRunner.collectorRun(collector, null, null, collector.getPath(), input, out, -1, false, -1, stats, stats.getStatistics()));

		List<String> lines = Files.readAllLines(out.toPath());
		JSONObject r = new JSONObject(lines.get(0));
		assertEquals("one", r.getString("cc"));
		assertEquals("two", r.getString("map"));
		assertEquals("x y", r.getString("nvp"));
		// The parsed milliseconds reach the event in Java's double form, so one day, 86,400,000
		// ms, shows as 8.64E7 and not as a plain integer.
		assertEquals("8.64E7", r.getString("date"));
		assertEquals("hello", r.getString("b64"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", r.getString("md5"));
		assertEquals("app.log", r.getString("path"));
		// Millisecond 0 in UTC is formatted as year, month name, day, time and a UTC+0000 offset.
		assertEquals("1970 January 1 00:00:00 UTC+0000", r.getString("dt"));
		// Index 1 of the JRex result is the first group, the b between a and c.
		assertEquals("b", r.getString("jrex"));
		assertEquals("20", r.getString("javaExec"));
		// javaExecBuilt builds its input from the earlier javaExec result, 20, so both read 20.
		assertEquals("20", r.getString("javaExecBuilt"));
		assertEquals("true", r.getString("keep"));
		assertEquals("v1", r.getString("translate"));
		assertEquals("uploader xyz.", r.getString("search"));
		assertEquals("x; y", r.getString("nvpString"));
		// With an empty quote string and empty pair separator, the runs of spaces still split the
		// pairs, so b reads 2.
		assertEquals("2", r.getString("nvpSpace"));
		assertEquals("v2", r.getString("createMap"));
		assertEquals("false", r.getString("feature"));
		// handleError adds a Collector Error entry and addError adds a Scope entry. The
		// clearError("Scope") call then removes only the Scope entry.
		assertEquals("Collector Error: boom\nScope: bad\n", r.getString("errors"));
		assertEquals("Collector Error: boom\n", r.getString("errorsCleared"));
		// release is the ExecutionMode value in this run, 4 comes from agent.nfo, and 7 is the
		// default given for the absent Missing key.
		assertEquals("release/4/7/0.5/true", r.getString("param"));
		// collVariableFound is true for the key just set and false for x, which was never set.
		assertEquals("true/v/false", r.getString("vars"));
		// r.none was set to null, and null properties are left out of the fired line.
		assertTrue(r.toString(), !r.has("none"));

		JSONObject ed = new JSONObject(lines.get(1));
		assertEquals("event data", ed.getString("evt"));
		assertEquals("1000", ed.getString("det2"));
		// The two addToEI calls are joined as a=1; b=2 in the ei field.
		assertEquals("a=1; b=2", ed.getString("ei"));
		// sev is agent.nfo's Default_Severity of 4, because the script never sets it.
		assertEquals("4", ed.getString("sev"));
		assertEquals("01234567-89ab-cdef-0123-456789abcdef", ed.getString("CollectorID"));
		// sendEvent writes the plain object as one JSON line, with its keys in the order given.
		assertEquals("{\"evt\":\"sent\",\"n\":\"1\"}", lines.get(2));
		assertEquals("Set Offset: eventSourceId=src, offset=9.", lines.get(3));
		assertEquals("TX: {DATA=payload}", lines.get(4));
		assertEquals("Info: channel=chan, message=note", lines.get(5));
		// The pushed InfoBlockSession is sent on channel infoblock. followed by its name, as an
		// XML message.
		assertTrue(lines.get(6), lines.get(6).startsWith("Info: channel=infoblock.demo, message=<?xml"));
		// The tag value's angle brackets are escaped in the XML, and the info element appears as a
		// line of its own.
		assertTrue(String.join("\n", lines), lines.contains("<info user=\"b&lt;o&gt;b\" />"));
	}

	/** Failed date parses are script errors, an empty value ends at its separator, a null property is left out. */
	@Test
	public void helperEdgeCasesInsideARunningCollector() throws Exception {
		File collector = tmp.newFolder("edges");
		FileUtils.write(new File(collector, "plugin.xml"), "<plugin id=\"p\" name=\"Edges\"><collectorPackage id=\"c\" name=\"Edges\" displayName=\"Edges\" scriptingLanguage=\"javascript\"/></plugin>", "UTF-8");
		// An empty agent.nfo still lets this collector run to a return of 0.
		FileUtils.write(new File(collector, "agent.nfo"), "", "UTF-8");
		FileUtils.write(new File(collector, "main.js"), """
				importClass(Packages.zalmeno.ccs.comp.evtsrcmgt.collector.util.ScriptEngineUtil);
				var ctx = ScriptEngineUtil.getContext();
				var r = {evt: "edges", sun: null};
				try { new DateParser("yyyy-MM-dd").parse("2024/05/01"); } catch (e) { r.unparseable = e.message; }
				try { new DateParser("bad n").parse("2024-05-01"); } catch (e) { r.badFormat = e.message; }
				var nvp = new NVPParser(",").parse("a=,b=2");
				r.nvp = nvp.a + "/" + nvp.b;
				new CollectorContext(ctx).sendEvent(r);
				while (ScriptEngineUtil.keepRunning()) {
					try {
						ctx.readData();
					} catch (e) {
						break;
					}
				}
				""", "UTF-8");
		File input = tmp.newFile("edges.dump");
		FileUtils.write(input, "{\"msg\":\"one\"}\n", "UTF-8");
		File out = tmp.newFile("edges.txt");

		OutputStatistics stats = new StandardCollectorStats();
		assertEquals(0, CollectorRunner.collectorRun(collector, null, null, collector.getPath(), input, out, -1, false, -1, stats, stats.getStatistics()));

		// Only the first line is checked; it is the object r sent through sendEvent.
		JSONObject r = new JSONObject(Files.readAllLines(out.toPath()).get(0));
		// A value that does not match the pattern surfaces to the script as an error with this
		// message.
		assertEquals("DateParser.parse(): Unparseable date: 2024/05/01", r.getString("unparseable"));
		// The pattern "bad n" gives no usable format, so parse reports it as uninitialized rather
		// than as an unparseable date.
		assertEquals("DateParser.parse(): Uninitialized date format.", r.getString("badFormat"));
		// With "," as the pair separator, a= ends at the comma, so a is empty and b is 2, which
		// gives "/2".
		assertEquals("/2", r.getString("nvp"));
		assertEquals("edges", r.getString("evt"));
		// sun was set to null in the script, so sendEvent leaves the key out.
		assertTrue(r.toString(), !r.has("sun"));
	}

	/** Called directly: each bad agent.nfo setting is reported, a good file passes. */
	@Test
	public void agentInfoReportsEachBadSetting() throws Exception {
		File dir = tmp.newFolder("agent");
		File nfo = new File(dir, "agent.nfo");
		FileUtils.write(nfo, "product,P\nproduct.sensor.type,H\nproduct.security.type,APP\n", "UTF-8");
		// isValid returns null when every setting is accepted, and otherwise a message naming the
		// bad setting.
		assertNull(AgentInfo.loadAgentInfo(dir).isValid());
		FileUtils.write(nfo, "product,P\nproduct.sensor.type,H\nproduct.security.type,XYZ\n", "UTF-8");
		// XYZ is not accepted as product.security.type, which the message calls Device_Category.
		assertEquals("Agent.nfo - Device_Category not setup correctly.", AgentInfo.loadAgentInfo(dir).isValid());
		FileUtils.write(nfo, "product,P\nproduct.sensor.type,Q\nproduct.security.type,APP\n", "UTF-8");
		// Q as product.sensor.type gives the Sensor Type message, which has no trailing period.
		assertEquals("Agent.nfo - Sensor Type not setup correctly", AgentInfo.loadAgentInfo(dir).isValid());
	}

	/** Called directly: a global javaExec starts again at 0 after a failed search. */
	@Test
	public void globalJavaExecStartsAgainAfterAFailedSearch() {
		Context cx = Context.enter();
		try {
			Scriptable scope = cx.initStandardObjects();
			// extendNativeRegExp adds javaExec to the RegExp objects of this bare standard scope.
			JavaRegExp.extendNativeRegExp(scope);
			// The global regex finds 1, 2 and 3 in "1a2b3" until javaExec returns null. The next
			// call on "4" starts at index 0 again and finds 4. The empty string gives null, which
			// leaves an empty item in the join, and "5" is again searched from 0.
			assertEquals("1,2,3,4,,5", cx.evaluateString(scope, "var re = /(\\d)/g, a = [], m;"
					+ " while ((m = re.javaExec('1a2b3')) != null) a.push(m[1]);"
					+ " a.push(re.javaExec('4')[1], re.javaExec(''), re.javaExec('5')[1]); a.join()", "test", 1, null));
		} finally {
			Context.exit();
		}
	}

	/** Called directly: the thousandth batch has segnum 1000, without a grouping separator. */
	@Test
	public void infoBlockSegnumIsAPlainNumber() {
		List<String> infos = new ArrayList<String>();
		// The lambda collects each info message in the order sent, so index 1000 holds the message
		// from the 1001st send.
		InfoBlockSession session = new InfoBlockSession("demo", (channel, info) -> infos.add(info));
		for (int i = 0; i <= 1000; i++) {
			session.send();
		}
		// With sends numbered from 0, the last of the 1001 sends has segnum 1000, written without
		// a comma or other grouping separator.
		assertTrue(infos.get(1000), infos.get(1000).contains(" segnum=\"1000\" "));
	}

	/** Called directly: a small decimal address fills the last octets. */
	@Test
	public void convertDecimalToIPKeepsLeadingZeroOctets() {
		// The value 10 as a 32-bit address sits entirely in the lowest octet, so the three higher
		// octets stay 0.
		assertEquals("0.0.0.10", ScriptEngineUtil.convertDecimalToIP("10"));
	}
}
