package zalmeno.ccs.comp.seeddata;

import zalmeno.db.object.CollectorPackage;
import zalmeno.db.object.ConnectionMethod;
import zalmeno.db.object.ConnectionMode;
import zalmeno.db.object.Plugin;
import zalmeno.db.object.Property;
import zalmeno.db.object.PropertyFactory;
import zalmeno.db.object.ScriptFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads plugin descriptors.
 */
public class CSeedDataService {

	/**
	 * Reads the plugin described by {@code plugin.xml} in a collector directory.
	 * 
	 * @param dir the collector directory.
	 * @return the plugin, with its collector package.
	 * @throws SAXException if the descriptor is not well-formed XML.
	 * @throws IOException if the descriptor cannot be read.
	 * @throws ParserConfigurationException if no XML parser can be made.
	 */
	public static Plugin getPluginFromDir(File dir) throws SAXException, IOException, ParserConfigurationException {
		Element plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dir, "plugin.xml")).getDocumentElement();
		Element pack = children(plugin, "collectorPackage").get(0);
		CollectorPackage colPack = new CollectorPackage(pack.getAttribute("id"), pack.getAttribute("name"), pack.getAttribute("displayName"), pack.getAttribute("scriptingLanguage"));
		for (Element file : children(pack, "scriptFile")) {
			colPack.getScriptFiles().add(new ScriptFile(file.getAttribute("name")));
		}
		for (Element method : children(pack, "connectionMethod")) {
			ConnectionMethod connectionMethod = new ConnectionMethod(method.getAttribute("connectorName"));
			for (Element mode : children(method, "connectionMode")) {
				ConnectionMode connectionMode = new ConnectionMode(mode.getAttribute("internalName"), mode.getAttribute("displayName"));
				for (Element prop : children(mode, "property")) {
					Property property = PropertyFactory.create();
					property.setName(prop.getAttribute("name"));
					property.setValue(prop.getAttribute("value"));
					connectionMode.getProperties().add(property);
				}
				connectionMethod.getConnectionModes().add(connectionMode);
			}
			colPack.getConnectionMethods().add(connectionMethod);
		}
		return new Plugin(plugin.getAttribute("id"), plugin.getAttribute("name"), colPack);
	}

	/**
	 * Returns the child elements of the given name, in document order.
	 */
	private static List<Element> children(Element parent, String name) {
		List<Element> ret = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && name.equals(node.getNodeName())) {
				ret.add((Element) node);
			}
		}
		return ret;
	}
}
