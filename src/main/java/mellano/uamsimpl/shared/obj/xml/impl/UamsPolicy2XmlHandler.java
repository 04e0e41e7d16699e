/*
 * Converts rule-based policy objects to and from a DOM form. Export builds a uamsObject element
 * holding the main nodes, an attributeList with the rules array and the adjudication strategy, and
 * the properties. Each rule is written by reflection over its public no-argument get methods, and
 * a getter that returns a rule array recurses back into the rules writer. Import reads the
 * policy's attributeList and turns the rules into nested Hashtables keyed by Integer position. It
 * passes every other value through createPrimitiveObject, adds the properties and wraps the result
 * in a UamsObjectHashtableSpec.
 */
package mellano.uamsimpl.shared.obj.xml.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRole;
import mellano.uams.authz.policy.UamsPolicy;
import mellano.uams.authz.policy.UamsPolicyRule;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.authz.policy.UamsOrRulePolicyStrategy;
import mellano.uamsimpl.shared.authz.policy.UamsRulePolicyImpl;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.obj.xml.Object2XmlContext;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Title: UamsPolicy2XmlHandler Description: The <code>UamsPolicy2XmlHandler</code> class
 * implements the <code>Object2XmlHandler</code> interface to support policy objects.
 */
public class UamsPolicy2XmlHandler
	extends Object2XmlHandlerImpl
{

	public static final String UAMS_POLICY_RULE_CLASS_NAME = UamsPolicyRule.class.getName();
	public static final String UAMS_ROLE_CLASS_NAME = UamsRole.class.getName();
	/**
	 * Datatype text that handleRulesAttribute writes for a rule array; getOneRuleValue compares
	 * against it to decide when to recurse into a nested array.
	 */
	public static final String UAMS_POLICY_RULE_ARRAY_CLASS_NAME =
		UamsPolicyRule.class.getName() + "[]";

	/**
	 * Rebuilds a spec from the first attributeList under aNode. Children of that list that are not
	 * elements, such as text or comment nodes between attributes, are skipped.
	 */
	@Override
	public UamsObjectSpec importObject(Element aNode)
		throws UamsException
	{
		try
		{
			// getElementsByTagName returns matches in document order, so the policy's own
			// attributeList comes before those nested inside its rules. If there is none, item(0)
			// is null and the NullPointerException is wrapped below.
			NodeList childList =
				aNode.getElementsByTagName("attributeList").item(0).getChildNodes();

			Hashtable attrHash = new Hashtable();
			String key;
			String datatype;
			String value;

			for (int i = 0; i < childList.getLength(); ++i)
			{
				if (!(childList.item(i) instanceof Element))
				{
					continue;
				}
				Element elem =
					(Element)(childList.item(i));

				// Only the text false, ignoring case and surrounding spaces, makes an attribute
				// optional; a missing or other value leaves it mandatory.
				boolean ismandatory = true;
				String mandatory = elem.getAttribute("mandatory");
				if ((mandatory != null) && mandatory.trim().equalsIgnoreCase("false"))
				{
					ismandatory = false;
				}

				key = stringFromNode(elem, "key");

				datatype = stringFromNode(elem, "datatype");
				value = stringFromNode(elem, "value");

				// The rules value is an array element rather than text, so it skips validProperty
				// and createPrimitiveObject.
				if (key.equals("rules"))
				{

					// A null result means the value element was missing or empty. It throws when
					// the attribute is mandatory; when optional, no rules entry is stored.
					Node node = validateRulesValue(elem, ismandatory);
					if (node != null)
					{
						// The rule table is built from the first array element found anywhere
						// under the policy node, in document order.
						attrHash.put(
							"rules",
							getRulesValue(aNode.getElementsByTagName("array").item(0)));
					}
				}
				else
				{
					if (validProperty(key, datatype, value, ismandatory))
					{
						attrHash.put(key, createPrimitiveObject(value, datatype));
					}
				}
				 
			}
			// properties is put after the loop, so it replaces any attribute that was also keyed
			// properties.
			attrHash.put(
				"properties",
				populateProperties(aNode));
			return new UamsObjectHashtableSpec(attrHash);
		}
		catch (UamsException ue)
		{
			// A UamsException passes through unchanged; any other failure becomes a
			// UamsOperationException carrying ex.toString().
			throw ue;
		}
		catch (Exception ex)
		{
			throw new UamsOperationException(ex.toString());
		}
	}

	/**
	 * Returns the first child of the first value element under dnode, or null when there is no
	 * value element or it has no children.
	 */
	private Node validateRulesValue(Element dnode, boolean ismandatory)
		throws UamsException
	{
		Node node = null;
		NodeList searchnodes = dnode.getElementsByTagName("value");
		if ((searchnodes != null) && (searchnodes.getLength() > 0))
		{
			node = searchnodes.item(0).getFirstChild();
		}
		if (node == null)
		{
			if (ismandatory)
			{
				throw new UamsIllegalArgumentException("Invalid type of rules attribute/property");
			}
			logInfo(">>>>>>> Problem : Invalid type of rules attribute/property");
		}
		return node;
	}

	/**
	 * Keys are Integer positions 0..n-1 of the element children in document order, so the map keeps
	 * rule order. Other children, such as whitespace text, are skipped.
	 */
	private Hashtable getRulesValue(Node node)
		throws Exception
	{
		Hashtable rules = null;

		rules = new Hashtable();

		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); ++i)
		{
			if (list.item(i) instanceof Element)
			{
				rules.put(new Integer(rules.size()), getOneRuleValue(list.item(i)));
			}
		}
		return rules;
	}

	/**
	 * Builds one rule map from the first uamsObject under node by matching its children by node
	 * name, so whitespace text nodes fall through every branch. Missing key, datatype or value
	 * elements raise a NullPointerException, which importObject wraps.
	 */
	private Hashtable getOneRuleValue(Node node)
		throws Exception
	{
		Hashtable rule = new Hashtable();
		NodeList lst =
			((Element)(node))
				.getElementsByTagName("uamsObject")
				.item(
				0)
				.getChildNodes();

		for (int i = 0; i < lst.getLength(); ++i)
		{
			if (lst.item(i).getNodeName().equals("className"))
			{
				rule.put("className", lst.item(i).getFirstChild().getNodeValue().trim());
			}
			else if (lst.item(i).getNodeName().equals("objName"))
			{
				// The objName tag is stored under the spec key name.
				rule.put("name", lst.item(i).getFirstChild().getNodeValue().trim());
			}
			else if (lst.item(i).getNodeName().equals("attributeList"))
			{
				NodeList attrlst = lst.item(i).getChildNodes();
				for (int j = 0; j < attrlst.getLength(); ++j)
				{
					if (!(attrlst.item(j) instanceof Element))
					{
						continue;
					}
					String key =
						((Element)(attrlst.item(j)))
							.getElementsByTagName("key")
							.item(
							0)
							.getFirstChild()
							.getNodeValue()
							.trim();

					String dtype =
						((Element)(attrlst.item(j)))
							.getElementsByTagName("datatype")
							.item(
							0)
							.getFirstChild()
							.getNodeValue()
							.trim();

					// A nested rule array recurses through getRulesValue, so a rule attribute can
					// hold a Hashtable of rule maps.
					if (dtype.equals(UAMS_POLICY_RULE_ARRAY_CLASS_NAME))
					{
						rule.put(
							key,
							getRulesValue(((Element)((Element)(attrlst.item(j)))
											.getElementsByTagName("value").item(0)).
								getElementsByTagName("array").item(0)));
					}
					else
					{
						Node node2;
						node2 =
							((Element)(attrlst.item(j)))
								.getElementsByTagName("value")
								.item(
								0)
								.getFirstChild();

						// An empty value element has no first child, so the attribute is left out
						// of the map.
						if (node2 instanceof Text)
						{
							rule.put(key, createPrimitiveObject(node2.getNodeValue().trim(), dtype));
						}
					}
				}
			}
		}
		return rule;
	}

	/**
	 * Export a UamsPolicy object to its xml form.
	 * 
	 * @param obj
	 *        The UamsPolicy object
	 * @param doc
	 *        The <Document> under which the UamsPolicy element to create.
	 * @param export
	 *        Exported object context.
	 * @return The UamsPolicy element.
	 */
	@Override
	public Node exportObject(
		UamsObject obj,
		Document doc,
		Object2XmlContext export)
		throws UamsException
	{

		Element element = doc.createElement("uamsObject");

		// Children are appended in this order: main nodes under the UamsPolicy class name,
		// attributeList, properties.
		setMainNodes(obj, doc, element, UamsPolicy.class.getName());
		setAttributes(obj, doc, element, export);
		setProperties(obj, doc, element, export);
		return element;
	}

	/**
	 * Set atributes.
	 * 
	 * @param obj
	 *        The UamsPolicy object.
	 * @param doc
	 *        The <Document> under which the UamsPolicy object.
	 * @param parent
	 *        The parent <Element>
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
		// obj must be a UamsRulePolicyImpl; any other type throws ClassCastException, which
		// exportObject does not catch.
		UamsRulePolicyImpl po = (UamsRulePolicyImpl)obj;

		if (isIncluded(include, exclude, "rules"))
		{
			handleRulesAttribute(
				rootElement,
				doc,
				po.getRules(),
				"rules");
		}

		if (isIncluded(include, exclude, "policyAdjudicationStrategy"))
		{
			String value;
			// The strategy is written as an Integer: 1 for UamsOrRulePolicyStrategy and 0 for
			// anything else, including null.
			if (po.getPolicyAdjudicationStrategy() instanceof UamsOrRulePolicyStrategy)
			{
				value = "1";
			}
			else 
			{
				value = "0";
			}
			handlePrimitiveAttribute(
				doc,
				rootElement,
				"policyAdjudicationStrategy",
				value,
				"Integer",
				"attribute");
		}

		parent.appendChild(rootElement);
	}

	/**
	 * Writes one attribute whose value holds an array with an array-entry/value per rule, each
	 * filled by handleRule. An empty rules array yields an empty array element. handleRule calls
	 * back here for rule-valued getters, which gives the nesting that getRulesValue reads.
	 */
	private void handleRulesAttribute(
		Node parent,
		Document doc,
		UamsPolicyRule[] rules,
		String name)
	{
		Node rule;
		Node key;
		Node datatype;
		Node value;
		Node array;
		String datatypeStr;

		rule = doc.createElement("attribute");
		key = doc.createElement("key");
		key.appendChild(doc.createTextNode(name));
		rule.appendChild(key);

		datatype = doc.createElement("datatype");
		datatypeStr = UamsPolicy2XmlHandler.UAMS_POLICY_RULE_CLASS_NAME + "[]";
		datatype.appendChild(doc.createTextNode(datatypeStr));
		rule.appendChild(datatype);

		value = doc.createElement("value");
		array = doc.createElement("array");
		for (int i = 0; i < rules.length; i++)
		{
			Node arrayEntry = doc.createElement("array-entry");
			Element element = doc.createElement("value");
			handleRule(element, doc, rules[i]);
			arrayEntry.appendChild(element);
			array.appendChild(arrayEntry);
		}
		value.appendChild(array);
		rule.appendChild(value);

		parent.appendChild(rule);
	}

	/**
	 * Writes a rule as a uamsObject with objName, className and an attributeList. The
	 * attributeList is filled by invoking every getter accepted by isGetMethod, in the unspecified
	 * order returned by getMethods.
	 */
	private void handleRule(Node parent, Document doc, UamsPolicyRule rule)
	{
		Node name1;
		Node className;
		Element rootElement;
		Class clazz;
		Method[] methods;

		Node node = doc.createElement("uamsObject");
		name1 = doc.createElement("objName");
		String ruleName = rule.getName();
		// A rule without a usable name gets its class name, @ and its decimal hashCode, e.g.
		// MyRule@12345, so objName is never empty.
		if (ruleName == null || ruleName.trim().equals(""))
		{
			ruleName = rule.getClass().getName() + "@" + rule.hashCode();
		}
		name1.appendChild(doc.createTextNode(ruleName));
		node.appendChild(name1);
		className = doc.createElement("className");
		className.appendChild(doc.createTextNode(rule.getClass().getName()));
		node.appendChild(className);

		rootElement = doc.createElement("attributeList");
		clazz = rule.getClass();
		methods = clazz.getMethods();
		for (int i = 0; i < methods.length; i++)
		{
			if (isGetMethod(methods[i]))
			{
				try
				{
					Class returnType = methods[i].getReturnType();
					// The component type name must equal the rule interface name exactly, so
					// arrays typed as a rule subclass fall through to the generic branch.
					if (returnType.isArray()
						&& (returnType.getComponentType().getName().equals(
							UamsPolicy2XmlHandler.UAMS_POLICY_RULE_CLASS_NAME)))
					{
						Object obj = methods[i].invoke(rule, new Object[] {
						});
						UamsPolicyRule rules[] = new UamsPolicyRule[Array.getLength(obj)];
						for (int j = 0; j < rules.length; j++)
						{
							rules[j] = (UamsPolicyRule)Array.get(obj, j);
						}
						handleRulesAttribute(
							rootElement,
							doc,
							rules,
							getAttrName(methods[i]));
					}
					else if (
						returnType.isArray()
							&& (returnType.getComponentType().getName().equals(String.class.getName())))
					{
						Object obj = methods[i].invoke(rule, new Object[] {
						});
						StringBuffer buf = new StringBuffer();
						// Elements are joined with commas, e.g. {a, b} gives a,b; a null element
						// appends the text null.
						for (int j = 0; j < Array.getLength(obj); j++)
						{
							if (buf.length() > 0)
							{
								buf.append(",");
							}
							buf.append(Array.get(obj, j));
						}
						handlePrimitiveAttribute(
							doc,
							rootElement,
							getAttrName(methods[i]),
							buf.toString(),
							"String[]",
							"attribute");
					}
					else
					{
						Object obj = methods[i].invoke(rule, new Object[] {
						});
						// Null results are skipped. Others are written as their toString text with
						// the runtime class name as datatype, e.g. Integer 5 gives 5 and
						// java.lang.Integer.
						if (obj != null)
						{
							handlePrimitiveAttribute(
								doc,
								rootElement,
								getAttrName(methods[i]),
								obj + "",
								obj.getClass().getName(),
								"attribute");
						}
					}
				}
				catch (Exception ex)
				{
					// A failing getter is printed and skipped, so the rest of the rule is still
					// exported.
					ex.printStackTrace();
				}
			}
		}
		node.appendChild(rootElement);
		parent.appendChild(node);
	}

	/**
	 * Drops the first three characters and lowercases the next, e.g. getPriority gives priority
	 * and getX gives x. Names shorter than four characters, such as get itself, come back
	 * unchanged.
	 */
	private static String getAttrName(Method method)
	{
		if (method.getName().length() < 4)
		{
			return method.getName();
		}
		String rval = method.getName().substring(3);
		if (rval.length() == 1)
		{
			rval = rval.toLowerCase();
		}
		else
		{
			rval = rval.substring(0, 1).toLowerCase() + rval.substring(1);
		}
		return rval;
	}

	/**
	 * Accepts every public method whose name starts with get and has no parameters, except
	 * getClass. Since getName qualifies, a rule's name is also written as an attribute.
	 */
	private static boolean isGetMethod(Method method)
	{
		if (!method.getName().startsWith("get"))
		{
			return false;
		}
		if (method.getName().equals("getClass"))
		{
			return false;
		}
		if (method.getParameterTypes().length > 0)
		{
			return false;
		}
		return true;
	}
}
