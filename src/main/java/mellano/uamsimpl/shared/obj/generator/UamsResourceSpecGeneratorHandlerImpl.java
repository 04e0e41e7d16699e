/*
 * Builds a storage spec for a resource from a configuration node. The node's attribute values are
 * first read into a property table. The text of its "resourseType" child tag then selects one of
 * five branches, and each branch pulls its own keys from that table to build a class, EJB, URL,
 * GUI or generic spec. Any other type value ends in a UamsIllegalArgumentException.
 */
package mellano.uamsimpl.shared.obj.generator;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsProperties;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.obj.impl.resource.UamsClassResourceSpec;
import mellano.uamsimpl.shared.obj.impl.resource.UamsEjbResourceSpec;
import mellano.uamsimpl.shared.obj.impl.resource.UamsGuiResourceSpec;
import mellano.uamsimpl.shared.obj.impl.resource.UamsUrlResourceSpec;
import mellano.uamsimpl.shared.utils.StringParseHelper;

import org.w3c.dom.Node;

/**
 * 
 * This class is implementation of SpecGeneratorHandler for UamsResource
 */
public class UamsResourceSpecGeneratorHandlerImpl extends UamsObjectSpecGeneratorHandlerImpl
{
    /**
     * The type names are compared with equals, so they must match the child tag's text exactly,
     * including case.
     */
    private final String GENERIC_RES_TYPE = "generic";
    private final String CLASS_RES_TYPE = "class";
    private final String EJB_RES_TYPE = "ejb";
    private final String URL_RES_TYPE = "url";
    private final String GUI_RES_TYPE = "gui";

    /**
     * These are the attribute keys looked up in the property table that the node's attributes
     * produce.
     */
    private final String RES_CLASS_NAME = "ClassName";
    private final String RES_METHOD_NAME = "MethodName";
    private final String RES_DELIMITER = "Delimiter";
    private final String RES_JNDI_NAME = "JndiName";
    private final String RES_EJB_NAME = "EjbName";
    private final String RES_ID = "Id";
    private final String RES_PROTOCOL = "Protocol";
    private final String RES_HOST_ADDRESS = "HostAddress";
    private final String RES_PORT = "Port";
    private final String RES_PATH = "Path";
    private final String RES_CONTAINER = "Container";
    private final String RES_COPMPONENT_TYPE = "ComponentType";
    private final String RES_COMPOUND_ID = "CompoundId";

    /**
     * 
     * Creates the resource spec matching the resource type configured in the given node
     */
    public UamsObjectSpec handleObjectSpecCreation(Node specNode) throws UamsIllegalArgumentException
    {
        // Every branch below reads its parameters from this one table, so a key that is absent
        // simply comes back as null.
        UamsProperties properties = getAttributesValuesFromNode(specNode);

        String resourceType = getChildTagValue(specNode, "resourseType");
        
        if (resourceType.equals(GENERIC_RES_TYPE)) 
        {
                // The generic type keeps the whole attribute table as its spec, without picking
                // out any keys.
                return new UamsObjectHashtableSpec(properties);
        }
        if (resourceType.equals(CLASS_RES_TYPE))
        {
                String className = (String) properties.get(RES_CLASS_NAME);
                String methodName = (String) properties.get(RES_METHOD_NAME);
            
                // Only the class name is required. The method name may stay null and is passed on
                // as is.
                if (className == null) {
                        throw new IllegalArgumentException("Parameters for UamsRecource of type CLASS are incorrect.");
                }

                return new UamsClassResourceSpec(className, methodName);
        }
        if (resourceType.equals(EJB_RES_TYPE))
        {
                String jndiName = (String) properties.get(RES_JNDI_NAME);
                String methodName = (String) properties.get(RES_METHOD_NAME);
                String ejbName = (String) properties.get(RES_EJB_NAME);
                String id = (String) properties.get(RES_ID);

                UamsEjbResourceSpec spec = null;
                
                // The id is optional. When it is present it is parsed to a long and the
                // four-argument constructor is used; otherwise the spec is built without an id.
                if(id != null)
                {
                        long idLong = StringParseHelper.parseLong(id);
                        spec = new UamsEjbResourceSpec(jndiName, ejbName, methodName, idLong);
                }
                else
                {
                        spec = new UamsEjbResourceSpec(jndiName, ejbName, methodName);
                }

                return spec;
        }
        if (resourceType.equals(URL_RES_TYPE))
        {
                String protocol = (String) properties.get(RES_PROTOCOL);
                String host = (String) properties.get(RES_HOST_ADDRESS);
                String port = (String) properties.get(RES_PORT);

                // A missing port becomes "-1", so the parse below always receives a string. With
                // no Port attribute the spec gets port -1.
                if(port == null)
                        port = "-1";

                String path = (String) properties.get(RES_PATH);

                return new UamsUrlResourceSpec(protocol , host , StringParseHelper.parseInt(port) , path);
        }
        if (resourceType.equals(GUI_RES_TYPE))
        {
                String delimeter = (String) properties.get(RES_DELIMITER);
                String container = (String) properties.get(RES_CONTAINER);
                String component = (String) properties.get(RES_COPMPONENT_TYPE);

                String compoundId = (String) properties.get(RES_COMPOUND_ID);

                UamsGuiResourceSpec spec = null;

                // Only the first character of a configured delimiter is used. For example, "::"
                // yields ':'. When there is no Delimiter attribute, the three-argument constructor
                // is used.
                if(delimeter == null)
                {
                        spec = new UamsGuiResourceSpec(component , container , compoundId);
                }
                else
                {
                        spec = new UamsGuiResourceSpec(component , container , compoundId , delimeter.charAt(0) );
                }
                return spec;
        }

        // This is reached for any resource type string that matches none of the five names above.
        throw new UamsIllegalArgumentException("Resource type is not configured properly");
    }
}
