package mellano.uamsimpl.shared.obj.impl.resource;

import mellano.uamscore.io.UamsSerializable;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;

import java.io.Serializable;

/**
 * Specification for GUI resources.
 * Contains the component type, container, component id and delimiter.
 */
public class UamsGuiResourceSpec implements UamsResourceSpec, UamsSerializable, Serializable 
{
    /** CGI/Web/HTML resource delimiter. */
    public static final char WEB_DEFAULT_DELIM = '/';
    
    /** A spec element key "Container" */
    public static final String KEY_CONTAINER= "Container";
    
    /** A spec element key "ComponentType" */
    public static final String KEY_COPMPONENT_TYPE = "ComponentType";
    
    /** A spec element key "ComponentId" */
    public static final String KEY_COPMPONENT_ID = "ComponentId";
    
    /** A spec element key "ComponentDelim" */
    public static final String KEY_DELIM = "ComponentDelim";
	
    /** GUI attribute for disabled state. */
    public static final String CONTROL_DISABLED_ATTR = "gui_disabled";
    
    /** GUI attribute for read-only state. */
    public static final String CONTROL_READONLY_ATTR = "gui_readonly";
    
    /** GUI attribute for hidden state. */
    public static final String CONTROL_HIDDEN_ATTR = "gui_hidden";
	
    public static final String TEXT_BOX_TYPE = "<text-box>";
    public static final String TEXT_AREA_TYPE = "<text-area>";
    public static final String PASSWORD_BOX_TYPE = "<password>";
    public static final String CHECK_BOX_TYPE = "<check-box>";
    public static final String LIST_BOX_TYPE = "<list-box>";
    public static final String DROP_DOWN_TYPE = "<drop-down>";
    public static final String RADIO_BUTTON_TYPE = "<radio-button>";
    public static final String PUSH_BUTTON_TYPE = "<push-button>";
    public static final String LABEL_TYPE = "<label>";
    public static final String PICTURE_TYPE = "<picture>";
    public static final String FILE_TYPE = "<file>";
	
    /**
     * These wildcards replace a null or blank type or container. After construction those two
     * fields are therefore never null or blank.
     */
    public static final String ANY_TYPE = "<any-type>";
    public static final String ANY_CONTAINER = "<any-container>";
	
    protected String componentType;
    protected String container;
    protected String componentId;
    protected char delim;

    /**
     * Creates a new GUI resource spec instance with a component type (type), container id, and component id attribute. 
     * The delimiter of the resource is set to '.'.
     * 
     * @param componentType Type of the component.
     * @param container Container for the component.
     * @param componentId Identifier of the component.
     */
    public UamsGuiResourceSpec(String componentType, String container, String componentId) 
    {
	// Delegates with the interface default '.', not WEB_DEFAULT_DELIM, whatever the component is.
	this(componentType, container, componentId, DEFAULT_DELIM);
    }

    /**
     * Creates a new GUI resource spec instance with a component type (type), container id, component id, and delimiter attributes. 
     * 
     * @param componentType Type of the component.
     * @param container Container for the component.
     * @param componentId Identifier of the component.
     * @param delim The delimiter of the resource.
     */
    public UamsGuiResourceSpec(String componentType, String container, String componentId, char delim) 
    {
	// Blank means empty after trim, so "  " also becomes ANY_TYPE. A non-blank value is stored
	// untrimmed.
	if((componentType != null) && (!componentType.trim().equals(""))) {
	    this.componentType = componentType;
	} else {
	    this.componentType = ANY_TYPE;
	}
		
	if((container != null) && (!container.trim().equals(""))) {
	    this.container = container;
	} else {
	    this.container = ANY_CONTAINER;
	}
		
	// The component id gets no wildcard and may stay null.
	this.componentId = componentId;
	this.delim = delim;
    }

    /**
     * Creates a spec from the values of a hashtable spec.
     */
    public UamsGuiResourceSpec(UamsObjectHashtableSpec spec) {
	// Applies the same defaulting as the four-argument constructor, so both paths store the same
	// type and container for the same input.
	this.componentType = (String)spec.get(KEY_COPMPONENT_TYPE);
	if((componentType == null) || (componentType.trim().equals(""))) {
	    this.componentType = ANY_TYPE;
	}
		
	this.container = (String)spec.get(KEY_CONTAINER);
	if((container == null) || (container.trim().equals(""))) {
	    this.container = ANY_CONTAINER;
	}
		
	this.componentId = (String)spec.get(KEY_COPMPONENT_ID);
		
	// Only the first non-blank character counts, so " /x" yields '/'. A blank or absent value
	// falls back to '.'.
	String delimStr = (String)spec.get(KEY_DELIM);
	if((delimStr == null) || (delimStr.trim().equals(""))) {
	    this.delim = DEFAULT_DELIM;
	} else {
	    this.delim = delimStr.trim().charAt(0);
	}
    }
	
    /**
     * Returns the component type. 
     * 
     * @return componentType
     */
    public String getComponentType() {
	return componentType;
    }
	
    /**
     * Returns the container. 
     * 
     * @return container
     */
    public String getContainer() {
	return container;
    }
	
    /**
     * Returns the component Id. 
     *
     * @return componentId
     */
    public String getComponentId() {
	return componentId;
    }
	
    /** 
     * Returns the delimiter of the resource. 
     * 
     * @return delim
     */
    public char getDelim() {
	return delim;
    }
	
}
