/*
 * Converts resource objects, including crypto resources, to and from DOM. Export writes a
 * uamsObject with main nodes under the UamsResource class name, an attributeList and the
 * properties. The attributeList always gets a type marker and then the policy; crypto resources
 * also get algorithm, key and header/trailer settings. Each attribute except the type marker is
 * filtered by the include and exclude lists. Import reads every attribute element under the node,
 * splits keyHistory back into a String array, converts other values through createPrimitiveObject
 * and adds the properties. main runs an export/import round trip and prints the result.
 */
package mellano.uamsimpl.shared.obj.xml.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.crypto.UamsCryptoResource;
import mellano.uams.obj.UamsResource;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.server.crypto.UamsCryptoResourceImpl;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.obj.xml.Object2XmlContext;

import java.io.FileWriter;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Title: UamsResource2XmlHandler Description: The <code>UamsResource2XmlHandler</code> class
 * implements the <code>Object2XmlHandler</code> interface to support resource (include
 * cryptoResource) objects.
 */
public class UamsResource2XmlHandler
	extends Object2XmlHandlerImpl
{

	@Override
	public UamsObjectSpec importObject(Element node)
		throws UamsException
	{
		try
		{
			// Matches attribute elements at any depth in document order; a later element with the
			// same key replaces an earlier one in attrHash.
			NodeList childList = node.getElementsByTagName("attribute");

			Hashtable attrHash = new Hashtable();
			String key;
			String datatype;
			String value;

			for (int i = 0; i < childList.getLength(); ++i)
			{
				Element elem = (Element)childList.item(i);

				boolean ismandatory = true;
				String mandatory = elem.getAttribute("mandatory");
				// Only the text false, ignoring case and spaces, makes an attribute optional;
				// anything else keeps it mandatory.
				if (mandatory != null && mandatory.trim().equalsIgnoreCase("false"))
				{
					ismandatory = false;
				}

				key = stringFromNode(elem, "key");
				datatype = stringFromNode(elem, "datatype");
				value = stringFromNode(elem, "value");

				if (validProperty(key, datatype, value, ismandatory))
				{
					if (key.equals("keyHistory"))
					{
						// keyHistory was exported as one comma-joined string, so it is split back,
						// e.g. k1,k2 gives {k1, k2}; String.split drops trailing empty strings.
						attrHash.put("keyHistory", value.split(","));
					}
					else
					{
						attrHash.put(key, createPrimitiveObject(value, datatype));
					}
				}
			}

			// Put after the loop, so properties replaces any attribute that was also keyed
			// properties.
			attrHash.put("properties", populateProperties(node));

			return new UamsObjectHashtableSpec(attrHash);
		}
		catch (UamsException ue)
		{
			throw ue;
		}
		catch (Exception ex)
		{
			// Non-UAMS failures, such as a NullPointerException from missing child elements,
			// become a UamsOperationException holding ex.toString().
			throw new UamsOperationException(ex.toString());
		}
	}

	/**
	 * Export a UamsResource object to its xml form.
	 * 
	 * @param obj
	 *        The UamsObject
	 * @param doc
	 *        The Document under which the UamsResource element to create.
	 * @param export
	 *        Exported object context.
	 * @return The UamsResource element.
	 */
	@Override
	public Node exportObject(UamsObject obj, Document doc, Object2XmlContext export)
	{

		Element element = doc.createElement("uamsObject");

		// Children are appended in this order: main nodes under the UamsResource class name,
		// attributeList, properties.
		setMainNodes(obj, doc, element, UamsResource.class.getName());
		setAttributes(obj, doc, element, export);
		setProperties(obj, doc, element, export);
		return element;
	}

	/**
	 * Set atributes.
	 * 
	 * @param obj
	 *        The UamsResource object.
	 * @param doc
	 *        The Document under which the UamsResource object.
	 * @param parent
	 *        The parent Element
	 * @param export
	 *        Exported object context.
	 */
	private void setAttributes(
		UamsObject obj,
		Document doc,
		Node parent,
		Object2XmlContext export)
	{

		List exclude = export.getExcludeAttribures();
		List include = export.getIncludeAttributes();

		Element rootElement = doc.createElement("attributeList");
		UamsResource ur = (UamsResource)obj;

		// type - This is actually just taken from the
		// creating class, not a real attribute
		String type = "<generic>";
		if (ur instanceof UamsCryptoResource)
		{
			type = "<crypto>";
		}
		// Unlike every other attribute here, type is written without checking the include and
		// exclude lists.
		handlePrimitiveAttribute(doc, rootElement, "type", type, "String", "attribute");

		// policy
		if (isIncluded(include, exclude, "policy"))
		{
			handlePrimitiveAttribute(doc, rootElement, "policy", ur.getPolicy(), "String", "attribute");
		}

		// crypto attributes
		if (ur instanceof UamsCryptoResource)
		{
			UamsCryptoResource ucr = (UamsCryptoResource)ur;
			// algorithmname
			if (isIncluded(include, exclude, "algorithmName"))
			{
				handlePrimitiveAttribute(
					doc,
					rootElement,
					"algorithmName",
					ucr.getAlgorithmName(),
					"String",
					"attribute");
			}
			// keyLength
			if (isIncluded(include, exclude, "keyLength"))
			{
				// Numeric values are written as decimal text, with datatype Integer or Long naming
				// their type.
				int tint = ucr.getKeyLength();
				handlePrimitiveAttribute(doc, rootElement, "keyLength", tint + "", "Integer", "attribute");
			}
			// algorithmMode
			if (isIncluded(include, exclude, "algorithmMode"))
			{
				handlePrimitiveAttribute(
					doc,
					rootElement,
					"algorithmMode",
					ucr.getAlgorithmMode(),
					"String",
					"attribute");
			}
			// algorithmPadding
			if (isIncluded(include, exclude, "algorithmPadding"))
			{
				handlePrimitiveAttribute(
					doc,
					rootElement,
					"algorithmPadding",
					ucr.getAlgorithmPadding(),
					"String",
					"attribute");
			}
			// messageExpiration
			if (isIncluded(include, exclude, "messageExpiration"))
			{
				long tlong = ucr.getMessageExpiration();
				handlePrimitiveAttribute(
					doc,
					rootElement,
					"messageExpiration",
					tlong + "",
					"Long",
					"attribute");
			}
			// keyExpiration
			if (isIncluded(include, exclude, "keyExpiration"))
			{
				long tlong = ucr.getKeyExpiration();
				handlePrimitiveAttribute(doc, rootElement, "keyExpiration", tlong + "", "Long", "attribute");
			}
			// keyUsageLimit
			if (isIncluded(include, exclude, "keyUsageLimit"))
			{
				long tlong = ucr.getKeyUsageLimit();
				handlePrimitiveAttribute(doc, rootElement, "keyUsageLimit", tlong + "", "Long", "attribute");
			}
			// keyHistoryLength
			if (isIncluded(include, exclude, "keyHistoryLength"))
			{
				int tint = ucr.getKeyHistoryLength();
				handlePrimitiveAttribute(
					doc,
					rootElement,
					"keyHistoryLength",
					tint + "",
					"Integer",
					"attribute");
			}
			// keyHistory
			if (isIncluded(include, exclude, "keyHistory"))
			{
				String[] khist = ucr.getKeyHistory();
				StringBuffer buf = new StringBuffer();
				// Null slots are skipped, e.g. {k1, null, k2} gives k1,k2, so the imported array
				// can be shorter than the stored history.
				for (int i = 0; i < khist.length; i++)
				{
					if (khist[i] != null)
					{
						if (buf.length() > 0)
						{
							buf.append(",");
						}
						buf.append(khist[i]);
					}
				}
				handlePrimitiveAttribute(
					doc,
					rootElement,
					"keyHistory",
					buf.toString(),
					"String[]",
					"attribute");
			}
			// currentKeyId
			if (isIncluded(include, exclude, "currentKeyId"))
			{
				handlePrimitiveAttribute(
					doc,
					rootElement,
					"currentKeyId",
					ucr.getCurrentKeyId(),
					"String",
					"attribute");
			}
			// header/trailer attributes
			if (isIncluded(include, exclude, "headerAttributes"))
			{
				long tlong = ucr.getHeaderAttributes();
				handlePrimitiveAttribute(
					doc,
					rootElement,
					"headerAttributes",
					tlong + "",
					"Long",
					"attribute");
			}
			if (isIncluded(include, exclude, "trailerAttributes"))
			{
				long tlong = ucr.getTrailerAttributes();
				handlePrimitiveAttribute(
					doc,
					rootElement,
					"trailerAttributes",
					tlong + "",
					"Long",
					"attribute");
			}
		}

		parent.appendChild(rootElement);

	}

	/**
	 * Builds a crypto resource with three properties and uses empty context lists, so every
	 * attribute passes isIncluded only if empty lists allow it. It then round-trips the resource
	 * through exportObject and importObject, prints the spec and writes the serialized document to
	 * a file.
	 */
	public static void main(String[] args)
	{
		try
		{
			UamsCryptoResource agent = new UamsCryptoResourceImpl("Benz");
			agent.setProperty("key2", new Integer(2));
			agent.setProperty("key3", "KEY3");
			agent.setProperty("key4", new Long(4));

			Object2XmlContext context =
				new Object2XmlContext(
					new Vector(),
					new Vector(),
					new Vector(),
					new Vector());
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document doc = builder.newDocument();
			UamsResource2XmlHandler helper = new UamsResource2XmlHandler();

			// The exported node is still detached from doc when it is imported; it becomes the
			// document root only afterwards.
			Node node = helper.exportObject(agent, doc, context);
			UamsObjectHashtableSpec spec =
				(UamsObjectHashtableSpec)helper.importObject((Element)node);
			System.out.println(spec.entrySet());

			doc.appendChild(node);
			FileWriter outFile = new FileWriter("D:\\download3.xml");

			// Use a Transformer for output
			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer();

			DOMSource source = new DOMSource(doc);
			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			// The Transformer's default settings serialize the DOM into the StringWriter, which is
			// then both printed and written to the file.
			transformer.transform(source, result);

			System.out.println(sw);
			outFile.write(sw.toString());
			outFile.close();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
