// Stand-in collector for the collector testbed (see stubs/README.md). It reads each record of
// connector data, parses the name=value pairs of its "msg" field and sends one event per record,
// then stores the record's number as the offset of its event source.
importClass(Packages.zalmeno.ccs.comp.evtsrcmgt.collector.util.ScriptEngineUtil);
importClass(Packages.zalmeno.ccs.comp.evtsrcmgt.collector.util.EventData);

var ctx = ScriptEngineUtil.getContext();
var parser = new NVPParser();
var count = 0;

while (ScriptEngineUtil.keepRunning()) {
	var data;
	try {
		data = ctx.readData();
	} catch (e) {
		// The run stops the read that follows the end of input.
		break;
	}
	count++;
	var msg = parser.parse(data.get("msg") || "");
	var eventData = new EventData();
	eventData.setString("evt", msg.action || "Unsupported Event");
	eventData.setString("sun", msg.user || "");
	eventData.setString("msg", data.get("msg"));
	ctx.fireEvent(eventData, data);
	ctx.setOffset(data.get(ScriptEngineUtil.EVENT_SRC_ID_VAR) || "local", String(count));
}
