/*
 * Converts role objects to and from DOM. Export writes a uamsObject with main nodes under the
 * UamsRole class name, an attributeList holding at most one entry, the comma-joined roles, and the
 * properties. Import reads every attribute element under the node, splits roles back into a String
 * array, converts any other value through createPrimitiveObject and adds the properties. main runs
 * a round trip and prints the resulting spec and XML.
 */
package mellano.uamsimpl.shared.obj.xml.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRole;
import mellano.uams.UamsRoleImpl;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.obj.xml.Object2XmlContext;

import java.io.FileWriter;
import java.io.StringWriter;
import java.util.Enumeration;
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
 * Title: UamsRole2XmlHandler Description: The <code>UamsRole2XmlHandler</code> class implements the
 * <code>Object2XmlHandler</code> interface to support role objects.
 */
public class UamsRole2XmlHandler
	extends Object2XmlHandlerImpl
{

	@Override
	public UamsObjectSpec importObject(Element node)
		throws UamsException
	{
		try
		{
			// Matches attribute elements at any depth, in document order; a duplicate key keeps
			// the last value read.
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
				// Only the text false, ignoring case and spaces, marks the attribute optional.
				if (mandatory != null && mandatory.trim().equalsIgnoreCase("false"))
				{
					ismandatory = false;
				}

				key = stringFromNode(elem, "key");
				datatype = stringFromNode(elem, "datatype");
				value = stringFromNode(elem, "value");

				if (validProperty(key, datatype, value, ismandatory))
				{
					if (key.equals("roles"))
					{
						// roles is exported with datatype String but rebuilt here as a String
						// array, e.g. R1,R2,R3 gives three entries.
						attrHash.put("roles", value.split(","));
					}
					else
					{
						attrHash.put(key, createPrimitiveObject(value, datatype));
					}
				}
			}

			// Added last, so it replaces any attribute also keyed properties.
			attrHash.put("properties", populateProperties(node));

			return new UamsObjectHashtableSpec(attrHash);
		}
		catch (UamsException ue)
		{
			throw ue;
		}
		catch (Exception ex)
		{
			throw new UamsOperationException(ex.toString());
		}
	}

	/**
	 * Export a UamsRole object to its xml form.
	 * 
	 * @param obj
	 *        The UamsRole object
	 * @param doc
	 *        The Document under which the UamsRole element to create.
	 * @param export
	 *        Exported object context.
	 * @return The UamsRole element.
	 */
	@Override
	public Node exportObject(
		UamsObject obj,
		Document doc,
		Object2XmlContext export)
	{

		Element element = doc.createElement("uamsObject");

		// Children are appended in this order: main nodes, attributeList, properties.
		setMainNodes(obj, doc, element, UamsRole.class.getName());
		setAttributes(obj, doc, element, export);
		setProperties(obj, doc, element, export);
		return element;
	}

	/**
	 * Set atributes.
	 * 
	 * @param obj
	 *        The UamsRole object.
	 * @param doc
	 *        The Document under which the UamsRole object.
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
		UamsRole ua = (UamsRole)obj;

		if (isIncluded(include, exclude, "roles"))
		{
			// Each role's toString is joined with commas; an enumeration with no elements writes
			// an empty value.
			Enumeration en = ua.getRoles();
			StringBuffer buf = new StringBuffer();
			while (en.hasMoreElements())
			{
				if (buf.length() > 0)
				{
					buf.append(",");
				}
				buf.append(en.nextElement().toString());
			}
			handlePrimitiveAttribute(
				doc,
				rootElement,
				"roles",
				buf.toString(),
				"String",
				"attribute");
		}

		parent.appendChild(rootElement);

	}

	/**
	 * Creates a role with three roles and three properties, exports it with empty context lists
	 * and imports the element back. It prints the spec, then serializes the document, printing it
	 * and writing it to a file.
	 */
	public static void main(String[] args)
	{
		try
		{
			Class integerClass = Class.forName("java.lang.Integer");
			// Prints false, since Integer is a wrapper class, not a primitive type.
			System.out.println(integerClass.isPrimitive());

			UamsRole2XmlHandler helper = new UamsRole2XmlHandler();
			UamsRole agent = new UamsRoleImpl();
			agent.setName("Benz");
			agent.addRole("R1");
			agent.addRole("R2");
			agent.addRole("R3");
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

			Node node = helper.exportObject(agent, doc, context);
			UamsObjectHashtableSpec spec =
				(UamsObjectHashtableSpec)helper.importObject((Element)node);
			System.out.println(spec.entrySet());

			// The node is attached as the document root only after importObject has read it.
			doc.appendChild(node);
			FileWriter outFile = new FileWriter("D:\\download3.xml");

			// Use a Transformer for output
			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer();

			DOMSource source = new DOMSource(doc);
			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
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
