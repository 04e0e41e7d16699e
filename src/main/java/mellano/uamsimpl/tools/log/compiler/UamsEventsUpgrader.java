package mellano.uamsimpl.tools.log.compiler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is a util for parsing old uams aliner file and gather the
 * event ids. the data will be used to update the xml file
 * witch describes the events
 */
public class UamsEventsUpgrader {
	/**
	 * The action names are matched against the system property below, ignoring case.
	 */
	private static final String ALINE_UAMS_EVENTS_75_ACTION = "alineUamsEvents75";
	private static final String UPGRADE_UAMS_EVENTS_75_TO_8x_ACTION = "upgradeUamsEvents75To8x";
	private static final String EVENT_ID_PREFIX = "EVENT_";
	/**
	 * The suffix includes a trailing space; extractEventName ends a name at the first "_ID" that
	 * is followed by any whitespace.
	 */
	private static final String EVENT_ID_SUFFIX = "_ID ";
	private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	private static final String EVENT_ID_ATTRIB = "eid";
	private static final String DEPRECATED_FROM_ATTRIB = "deprecatedFrom";

	public static void main(String[] args) {
		// The action comes from a system property. An unset or unknown value only prints the
		// usage, and nothing is read or written.
		String action = System
				.getProperty("mellano.uams.events.aliner.action");
		if (ALINE_UAMS_EVENTS_75_ACTION.equalsIgnoreCase(action)) {
			alineUamsEvents75(args);
		} else if (UPGRADE_UAMS_EVENTS_75_TO_8x_ACTION.equalsIgnoreCase(action)) {
			upgradeUamsEvents75To8x(args);
		} else {
			System.out
					.println("please set the -Dmellano.uams.events.aliner.action param to one of the following actions:");
			System.out.println(ALINE_UAMS_EVENTS_75_ACTION);
			System.out.println(UPGRADE_UAMS_EVENTS_75_TO_8x_ACTION);
		}
	}

	/**
	 * this method performs the aliner for uams events from 7.5 version
	 * 
	 * @param args
	 *            - the first element is the java translations file from 7.5
	 *            version, the second element is the uams events xml path
	 */
	public static void alineUamsEvents75(String[] args) {
		if (args.length < 2) {
			System.out
					.println("missing files for events alinement: <uams events java src> <uams events xml>");
			return;
		}
		File java75 = loadFile(args[0]);
		if (java75 == null) {
			return;
		}
		File xml = loadFile(args[1]);
		if (xml == null) {
			return;
		}
		System.out.println("starting UamsEvents alinement...");
		System.out.println("extracting events ids from [" + args[0] + "]...");
		Map<String, Integer> ids = extractIds(java75);
		System.out.println("events ids extraction ended...");
		// With no ids found, the xml file is left untouched.
		if (ids.size() < 1) {
			System.out.println("UamsEvents alinement failed: no events ids was found...");
			return;
		}
		System.out.println("updating xml [" + args[1] + "]...");
		// The xml file is rewritten in place, using the source file's own path as the target.
		updateXML(xml, ids);
		System.out.println("xml update ended...");
		System.out.println("UamsEvents alinement ended successfully...");
	}

	/**
	 * this method performs the update of uams events from 7.5 to 8.0 version
	 * 
	 * @param args
	 *            - the first element is the xml translations file from 7.5
	 *            version, the second element is the uams events xml path
	 */
	public static void upgradeUamsEvents75To8x(String[] args) {
		if (args.length < 2) {
			System.out
					.println("missing files for upgrade: <uams events 7.5 xml> <uams events 8.x xml>");
			return;
		}
		File xml7 = loadFile(args[0]);
		if (xml7 == null) {
			return;
		}
		File xml8 = loadFile(args[1]);
		if (xml8 == null) {
			return;
		}
		System.out.println("starting UamsEvents 7.5 to 8.x upgrade...");
		// The 8.x file is rewritten in place. "8.0" becomes the deprecatedFrom value on everything
		// carried over from the old file.
		upgradeUamsEventsXMLFile(xml7, "7.5", xml8, "8.0");

	}

	/**
	 * this method upgrades the uams events xml file by a new xml file version
	 * 
	 * @param oldXml
	 *            - the old xml file
	 * @param oldVersion
	 *            - the old xml file version
	 * @param newXml
	 *            - the new xml file
	 * @param newVersion
	 *            - the new xml file version
	 */
	private static void upgradeUamsEventsXMLFile(File oldXml,
			String oldVersion, File newXml, String newVersion) {
		try {
			Document oldDoc = loadXML(oldXml);
			Document newDoc = loadXML(newXml);
			// Both upgrades only change the in-memory newDoc. Any exception before saveXMLAsFile,
			// such as a non-numeric eid, leaves newXml on disk unchanged.
			upgradeAttributes(oldDoc, oldVersion, newDoc, newVersion);
			upgradeEvents(oldDoc, oldVersion, newDoc, newVersion);
			// updating the xml.
			saveXMLAsFile(newDoc, newXml);
			System.out.println("UamsEvents upgrade ended successfully...");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * this method makes the attributes upgrading from old xml to the new xml
	 * 
	 * @param oldDoc
	 *            - the old xml document
	 * @param oldVersion
	 *            - the old version
	 * @param newDoc
	 *            - the new xml document
	 * @param newVersion
	 *            - the new version
	 */
	private static void upgradeAttributes(Document oldDoc, String oldVersion,
			Document newDoc, String newVersion) {
		System.out.println("starting UamsEvents attributes upgrade...");
		NodeList oldAttrNodes = oldDoc.getElementsByTagName("attribute");
		// getElementsByTagName returns live lists, so attributes appended below to newDoc also
		// appear in newAttrNodes for later iterations.
		NodeList newAttrNodes = newDoc.getElementsByTagName("attribute");
		NodeList newEventAttrsNodes = newDoc
				.getElementsByTagName("attributes");
		boolean deprecatedAttrb;
		for (int i = 0; i < oldAttrNodes.getLength(); ++i) {
			Node oldAttrNode = oldAttrNodes.item(i);
			// Every attribute element in both files must have a name attribute. Matching is by
			// exact, case-sensitive name.
			Node oldAttrNameValue = oldAttrNode.getAttributes().getNamedItem(
					"name");
			deprecatedAttrb = true;
			for (int j = 0; j < newAttrNodes.getLength(); ++j) {
				Node newAttrNode = newAttrNodes.item(j);
				Node newAttrNameValue = newAttrNode.getAttributes()
						.getNamedItem("name");
				if (oldAttrNameValue.getNodeValue().equals(
						newAttrNameValue.getNodeValue())) {
					// the node was found needn't deprecated it.
					deprecatedAttrb=false;
					break;
				}
			}
			if (deprecatedAttrb) {
				System.out.println("found deprecated attribute  ["
						+ oldAttrNameValue.getNodeValue() + "] at version ["
						+ newVersion + "]");
				// importNode makes a deep copy owned by newDoc, because a node from the old
				// document cannot be appended to another document. The copy goes under the first
				// attributes element of the new file, which must exist.
				Element deprecatedAttr = (Element) newDoc.importNode(oldAttrNode,
						true);
				// adding the deprecated from attribute with the current version
				// attribute.
				deprecatedAttr.setAttribute(DEPRECATED_FROM_ATTRIB, newVersion);
				((Element) newEventAttrsNodes.item(0))
						.appendChild(deprecatedAttr);
			}
		}
		System.out
				.println("UamsEvents attributes upgraded was ended successfully...");
	}

	/**
	 * this method performs the events upgrade
	 * 
	 * @param oldDoc
	 *            - the old xml document
	 * @param oldVersion
	 *            - the old version
	 * @param newDoc
	 *            - the new xml document
	 * @param newVersion
	 *            - the new version
	 */
	private static void upgradeEvents(Document oldDoc, String oldVersion,
			Document newDoc, String newVersion) {
		System.out.println("starting UamsEvents events upgrade...");
		NodeList oldEventNodes = oldDoc.getElementsByTagName("event");
		NodeList newEventNodes = newDoc.getElementsByTagName("event");
		NodeList newEventsNodes = newDoc.getElementsByTagName("events");
		// currMax ends as the highest eid among all old events, deprecated ones included, so
		// generated ids never reuse an old id. For example, old ids 1 to 40 and two new events
		// give 41 and 42, in document order.
		int currMax = 0;
		int countMatched = 0;
		int countDeprecated = 0;
		// initialize the names list and insert all the new events names to list.
		Set<String> namesList = new HashSet<String>();
		// namesList starts with every new event name. Each name matched below is removed, so what
		// remains are the events first added in newVersion.
		for (int i = 0; i < newEventNodes.getLength(); ++i) {
			Node newEventNode = newEventNodes.item(i);
			Node eventName = newEventNode.getAttributes().getNamedItem("name");
			namesList.add(eventName.getNodeValue());
		}

		boolean deprecatedEvent;
		for (int i = 0; i < oldEventNodes.getLength(); ++i) {
			Node oldEventNode = oldEventNodes.item(i);
			NamedNodeMap attributes = oldEventNode.getAttributes();
			Node oldEventName = attributes.getNamedItem("name");
			Node oldEventId = attributes.getNamedItem(EVENT_ID_ATTRIB);
			// Every old event needs a numeric eid. Otherwise Integer.valueOf throws and the whole
			// upgrade stops before saving.
			int iOldEventId = Integer.valueOf(oldEventId.getNodeValue());
			if (currMax < iOldEventId) {
				currMax = iOldEventId;
			}
			deprecatedEvent = true;
			// newEventNodes is live, so deprecated events appended below join it. Their names
			// never enter namesList, so they keep their old eid in the id generation loop.
			for (int j = 0; j < newEventNodes.getLength(); ++j) {
				Node newEventNode = newEventNodes.item(j);
				Node newEventName = newEventNode.getAttributes().getNamedItem(
						"name");
				if (oldEventName.getNodeValue().equals(
						newEventName.getNodeValue())) {
					// the node was found needn't deprecated it.
					deprecatedEvent = false;
					// A matched event takes over its old eid, which keeps ids stable across
					// versions.
					namesList.remove(oldEventName.getNodeValue());
					++countMatched;
					((Element) newEventNode).setAttribute(EVENT_ID_ATTRIB,
							oldEventId.getNodeValue());
					break;
				}
			}
			if (deprecatedEvent) {
				++countDeprecated;
				System.out.println("found deprecated event  ["
						+ oldEventName.getNodeValue() + "] at version ["
						+ newVersion + "]");
				// Deprecated events are appended under the first events element, marked
				// deprecatedFrom with the new version, and keep their old eid.
				Element deprecatedEvent_ = (Element) newDoc.importNode(oldEventNode,
						true);
				// adding the deprecated from attribute with the current version
				// attribute.
				deprecatedEvent_.setAttribute(DEPRECATED_FROM_ATTRIB,
						newVersion);
				((Element) newEventsNodes.item(0))
						.appendChild(deprecatedEvent_);
			}
		}
		// printing some total data
		System.out.println("[" + countDeprecated
				+ "] events was deprecated at version " + newVersion);
		System.out.println("[" + countMatched
				+ "] matched events was found and upgraded...");
		System.out.println("[" + namesList.size()
				+ "] new events was created at version " + newVersion + ": "
				+ namesList);
		if (namesList.size() > 0) {
			System.out.println("start generating id's for this new events...");
			// there are some events that were created at this version.
			for (int i = 0; i < newEventNodes.getLength(); ++i) {
				Node newEventNode = newEventNodes.item(i);
				Node newEventName = newEventNode.getAttributes().getNamedItem(
						"name");
				if (namesList.contains(newEventName.getNodeValue())) {
					++currMax;
					System.out.println("new id[" + currMax
							+ "] was generated for event["
							+ newEventName.getNodeValue() + "]");
					((Element) newEventNode).setAttribute(EVENT_ID_ATTRIB,
							String.valueOf(currMax));
				}
			}
		}
		System.out
				.println("UamsEvents events upgraded was ended successfully...");
	}

	/**
	 * extracts the events ids from the input file.
	 * 
	 * @return - a map when the key is the event name and the value is the
	 *         event id
	 */
	private static Map<String, Integer> extractIds(File file) {
		Map<String, Integer> res = new HashMap<String, Integer>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			String nextLine = null;
			while ((nextLine = reader.readLine()) != null) {
				// A match needs whitespace on both sides. For example, "int EVENT_LOGIN_ID = 7;"
				// gives name LOGIN and id 7. A later line with the same name overwrites the
				// earlier id in res.
				if (Pattern.compile("[\\s]" + EVENT_ID_PREFIX + "[A-Z_]*_ID[\\s]")
						.matcher(nextLine).find()) {
					// the line matching the pattern
					System.out.println("found a matcing pattern: [" + nextLine
							+ "]");
					// extracting the event name
					String eventName = extractEventName(nextLine);
					// extracting the event id
					Integer eventId = extractEventId(nextLine);
					res.put(eventName, eventId);
					System.out.println("extracted data: [" + eventName + " : "
							+ eventId + "]");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		System.out.println("[" + res.size() + "] events was found");
		return res;
	}

	/**
	 * loads the file
	 */
	private static File loadFile(String path) {
		File res = new File(path);
		// A missing path or a directory yields null, and callers stop before writing anything.
		if (!res.exists() || !res.isFile()) {
			System.out.println("cannot load file [" + path + "]");
			res = null;
		}
		return res;
	}

	/**
	 * updates the input uams events xml file with a new attribute which describes 
	 * the event id. 
	 */
	private static void updateXML(File uamsEvents, Map<String, Integer> ids) {
		try {
			Document doc = loadXML(uamsEvents);
			// adding event id to the event nodes
			addAttributeToEventNodes(doc, ids);
			// updating the xml.
			saveXMLAsFile(doc, uamsEvents);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * loads the xml file
	 */
	private static Document loadXML(File xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setIgnoringElementContentWhitespace(true);
		// external entities are not resolved
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return dbf.newDocumentBuilder().parse(xml);
	}

	/**
	 * this method adds the "eid" attribute to the event elements
	 */
	private static void addAttributeToEventNodes(Document doc,
			Map<String, Integer> ids) {
		NodeList nl = doc.getElementsByTagName("event");
		for (int index = 0; index < nl.getLength(); ++index) {
			Node item = nl.item(index);
			Node eventName = item.getAttributes().getNamedItem("name");
			// Every event name in the xml must be present in ids, because the eid is written for
			// all events without a check.
			Integer eventId = ids.get(eventName.getNodeValue());
			((Element) item).setAttribute(EVENT_ID_ATTRIB, eventId.toString());
		}
	}

	/**
	 * updates the uams events xml file
	 * 
	 * @param doc
	 *            - the document to save
	 * @param target
	 *            - the file to write to
	 * @throws Exception
	 */
	private static void saveXMLAsFile(Document doc, File target) throws Exception {
		Transformer transformer = TransformerFactory.newInstance()
				.newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.setOutputProperty(OutputKeys.INDENT, "no");
		DOMSource source = new DOMSource(doc);
		// the xml declaration is written manually
		FileOutputStream output = new FileOutputStream(target);
		// This encoding must match the one named in XML_HEADER.
		OutputStreamWriter writer = new OutputStreamWriter(output, "utf-8");
		try {
			writer.write(XML_HEADER + "\n");
			transformer.transform(source, new StreamResult(writer));
		} finally {
			// Closing the writer also closes the underlying file stream.
			writer.close();
		}
	}

	/**
	 * extracts the event name from the line
	 */
	private static String extractEventName(String s) {
		// The name starts at the first EVENT_ in the line and ends at the first "_ID" followed by
		// whitespace after it.
		String eventSubStr = s.substring(s.indexOf(EVENT_ID_PREFIX));
		Matcher suffixMatcher = Pattern.compile(
				Pattern.quote(EVENT_ID_SUFFIX.trim()) + "\\s").matcher(eventSubStr);
		int idIndex = suffixMatcher.find() ? suffixMatcher.start() : -1;
		return eventSubStr.substring(EVENT_ID_PREFIX.length(), idIndex);

	}

	/**
	 * extracts the event id from the line.
	 */
	private static Integer extractEventId(String s) {
		// The id is the trimmed text between the first '=' and the first ';'. For example, " =
		// 12;" gives 12.
		return Integer.valueOf(s.substring(s.indexOf("=") + 1, s.indexOf(";"))
				.trim());
	}
}
