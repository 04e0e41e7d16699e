package mellano.uamsimpl.shared.obj.generator;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.storage.UamsDataManager;
import mellano.uams.storage.UamsObjectSpec;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class support creation of object from XML file.
 */
public class UamsObjectGeneratorImpl
	implements UamsObjectGenerator
{

	protected UamsDataManager m_dataManager = null;

	protected UamsConfigProperties m_props = null;

	protected Object m_caller = null;

	protected boolean m_deleteFirst = false;

	protected Hashtable m_handlers = null;

	protected UamsObjectSpecGeneratorHandler specHandler = null;

	/**
	 * handlers maps a class name to its UamsObjectSpecGeneratorHandler. deleteFirst chooses
	 * replacing over skipping objects that already exist.
	 */
	public void init(UamsDataManager dataManager, Object caller, Hashtable handlers, boolean deleteFirst)
	{
		m_handlers = handlers;
		m_dataManager = dataManager;
		m_caller = caller;
		m_deleteFirst = deleteFirst;
        specHandler = new UamsObjectSpecGeneratorHandlerImpl();

    }

    /**
     * Creates an object for every uamsObject tag; the spec is built by the
     * handler registered for the object's class name.
     *
     * @param doc the dom of the XML that contains uamsObject tags
     * @throws UamsException
     * <uamsObject>
		<className>mellano.uams.TestCredentialSPIImpl</className>
		<objName>test</objName>
		...
	</uamsObject>
     */
    @Override
    public void generateObjects(Document doc) throws UamsException
    {

    	if (doc==null)
        {
			throw new UamsIllegalArgumentException(
			"DOM of objects definitions cannot be null.");
		}

		Element rootEl = doc.getDocumentElement();

		if (rootEl == null)
        {
			throw new UamsIllegalArgumentException("Root element cannot be null.");
		}

        // getElementsByTagName searches all descendants, so nested uamsObject elements are also
        // processed, in document order.
        NodeList list = rootEl.getElementsByTagName("uamsObject");

        if (list == null)
        {
        	return;
        }

        for (int i = 0; i < list.getLength(); i++)
        {
        	Node node = list.item(i);
        	String className = getChildTagValue(node, "className");

        	String objName = getChildTagValue(node, "objName");

        	if (className == null || objName == null)
        	{
        		throw new UamsIllegalArgumentException(
        		"uamsObject element must contain non-empty className and objName.");
        	}

        	// A className without a handler registered in m_handlers uses the default spec handler.
        	UamsObjectSpecGeneratorHandler handler =
        		(UamsObjectSpecGeneratorHandler)m_handlers.get(className);
        	if (handler == null)
        	{
        		handler = specHandler;
        	}
        	UamsObjectSpec spec = handler.handleObjectSpecCreation(node);
        	createObject(className, objName, spec);
        }
    }

    /**
     * Returns the text of the first descendant with this tag. A missing tag or an empty element
     * yields null and a printed message.
     */
    protected String getChildTagValue(Node node, String tag_name)
    {
    	String retVal = null;

    	try
        {
    		Element el = (Element)node;
    		NodeList nodeList = el.getElementsByTagName(tag_name);
    		retVal = nodeList.item(0).getFirstChild().getNodeValue();

    	}
        catch(NullPointerException e)
        {
            System.out.println("Missing value "+tag_name+" in node "+node.getFirstChild().getNodeName());
        }

    	return retVal;
    }

    /**
     * Creates the object and adds it to the data manager. An existing object
     * is replaced when deleteFirst is set, otherwise nothing is added.
     *
     * @param className
     * @param objectName
     * @param spec
     * @return the new object, or null if an object with this name already exists
     * @throws UamsException
     */
    protected Object createObject(String className, String objectName, UamsObjectSpec spec)
    	throws UamsException
    {
    	UamsObject obj = null;

    	int typeId = m_dataManager.getTypeId(className);

    	// The object is built before the existence check, and the lookup uses obj.getName() rather
    	// than objectName.
    	obj = m_dataManager.newObject(m_caller, objectName, spec, typeId);

    	UamsObject existingObj = null;

    	try
        {
    		existingObj = m_dataManager.getObject(m_caller, obj.getName(), typeId);

    		// With deleteFirst, the existing object is removed and the new one added. Otherwise
    		// null is returned and nothing changes.
    		if (m_deleteFirst)
            {
      			m_dataManager.removeObject(m_caller, obj.getName(), typeId);
          		existingObj = null;
      		}
            else
            {
      			return null;
    		}
    	}
        catch(UamsNotFoundException e)
        {
        }

    	if (existingObj == null)
		{
			try
            {
				m_dataManager.addObject(m_caller, obj, typeId);
            }
            catch(UamsException e)
            {
    			throw e;
    		}
    	}

    	return obj;
    }

}
