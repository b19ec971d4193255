/*
 * Collects tag values into <info .../> elements and sends them to an InfoSender on channel
 * "infoblock.<type>", wrapped in an <infos> envelope. The envelope carries this session's id,
 * type, segment number, version and EOD flag. Callers set tags, push to append one element, and
 * send to flush the buffered elements as one segment. close flushes any remainder and then sends
 * an empty envelope with EOD true. Tags marked constant stay across push and clearTags but not
 * across send.
 */
package zalmeno.ccs.comp.evtsrcmgt.collector.util;

import com.zalmeno.uuid.UUIDGenerator;

import zalmeno.base.util.FormatUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class InfoBlockSession {
	private static final Logger _logger = Logger.getLogger(InfoBlockSession.class
			.getName());
	private InfoSender _infoSender = null;
	private String _type;
	/**
	 * Counts completed sends, so the first segment carries segnum 0.
	 */
	private int _segnum = 0;
	private Map<String, TagValue> tagMap;
	private StringBuffer _infoblock;
	private String _id;
	private String _version;
	private boolean _EOD;
	private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
	private static final String INFO_BLOCK_START = "<info ";

	private static final String CLOSE_XML_ELEMENT = "/>";

	private static final String CLOSE_INFOS = "</infos>";

	public InfoBlockSession(String type, InfoSender sender) {
		this._type = type;
		this._infoSender = sender;
		this._id = UUIDGenerator.generate().toHexString();
		this._version = "4.2.0.0";
		this.tagMap = new HashMap();
		this._infoblock = new StringBuffer();
	}

	/**
	 * Constant tags keep their values; all others are cleared.
	 */
	public void clearTags() {
		Iterator<String> iterator = this.tagMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			TagValue value = this.tagMap.get(key);
			if (!value.isConstant()) {
				value.clear();
			}
		}
	}

	/**
	 * Every name must already have been set with setTag; an unknown name throws
	 * NullPointerException.
	 */
	public void constantTags(List<String> tags) {
		Iterator<String> iterator = tags.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			TagValue value = this.tagMap.get(key);
			value.makeConstant();
		}
	}

	/**
	 * Order matters: pending elements are sent while EOD is still false, and only then does the
	 * final envelope carry EOD true. Clearing the map means a later push emits an empty element.
	 */
	public void close() {
		if (this._infoblock.length() > 0) {
			send();
		}
		this._EOD = true;
		sendCloseMessage();
		this.tagMap.clear();
	}

	/**
	 * The envelope holds no info elements; if called before close, EOD still reads false.
	 */
	public void sendCloseMessage() {
		this._infoSender.sendInfo(
				getChannelName(this._type),
				XML_HEAD
						+ getInfosString() + CLOSE_INFOS);
	}

	private String getChannelName(String type) {
		return "infoblock." + type;
	}

	public String dump() {
		return this._infoblock.toString();
	}

	/**
	 * Attribute order follows HashMap iteration and is not fixed. Null values are skipped, and
	 * non-constant values are cleared once written, so each element carries only tags set since
	 * the previous push plus the constants.
	 */
	public void push() {
		this._infoblock.append(INFO_BLOCK_START);

		Iterator<String> iterator = this.tagMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			TagValue value = this.tagMap.get(key);
			if ((value != null) && (value.getValue() != null)) {
				this._infoblock.append(key).append("=\"")
						.append(FormatUtil.escapeXMLCharacters(value.getValue()))
						.append("\" ");
				if (!value.isConstant()) {
					value.clear();
				}
			}
		}
		this._infoblock.append(CLOSE_XML_ELEMENT);
		this._infoblock.append("\n");

		_logger.finest("After push, the map is " + this.tagMap.toString());
		_logger.finest("After push, the string is " + this._infoblock.toString());
	}

	/**
	 * Unlike push and clearTags, this clears every tag including constants, then starts an empty
	 * buffer for the next segment.
	 */
	public void send() {
		this._infoSender.sendInfo(getChannelName(this._type), toXML());
		this._infoblock = new StringBuffer();
		Iterator<String> iterator = this.tagMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			this.tagMap.get(key).clear();
		}
		this._segnum += 1;
	}

	/**
	 * Replaces the TagValue object rather than updating it.
	 */
	public void setTag(String name, String value, int type) {
		this.tagMap.put(name, new TagValue(value, type));
	}

	/**
	 * The arrays are matched by index; a values array shorter than tagNames throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setTag(String[] tagNames, String[] values) {
		for (int i = 0; i < tagNames.length; i++) {
			setTag(tagNames[i], values[i], TagValue.TYPE_UNKNOWN);
		}
	}

	/**
	 * Layout: XML header, newline, <infos ...> start tag, newline, buffered <info/> lines, then
	 * </infos>.
	 */
	private String toXML() {
		StringBuffer buf = new StringBuffer(1024);
		buf.append(XML_HEAD);
		buf.append("\n");
		buf.append(getInfosString());
		buf.append("\n");
		buf.append(this._infoblock);
		buf.append(CLOSE_INFOS);

		return buf.toString();
	}

	private String getInfosString() {
		return MessageFormat
				.format("<infos id=\"{0}\" type=\"{1}\" segnum=\"{2}\" version=\"{3}\" EOD=\"{4}\">",
						new Object[] { this._id, this._type,
								String.valueOf(this._segnum), this._version,
								Boolean.valueOf(this._EOD) });
	}
}
