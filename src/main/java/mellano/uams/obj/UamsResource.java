package mellano.uams.obj;

import mellano.uams.UamsObject;
import mellano.uams.UamsPropertiesOwner;

/**
 * The interface describes the resource unit, which holds the resource description and his parent (if exist)
 *
 */
public interface UamsResource extends UamsObject, UamsPropertiesOwner {

    /**
     * Values returned by getType; each is wrapped in angle brackets, so compare against these
     * constants, not bare names.
     */
    public static final String CLASS_RES_TYPE = "<class>";
    public static final String EJB_RES_TYPE = "<ejb>";
    public static final String URL_RES_TYPE = "<url>";
    public static final String GUI_RES_TYPE = "<gui>";
    public static final String CRYPTO_RES_TYPE = "<crypto>";
    public static final String MULTI_RES_TYPE = "<multi>";
    public static final String GENERIC_RES_TYPE = "<generic>";

    /**
     * Returns the resource type.
     */
    public String getType();

    /**
     * Returns parent resource instance (could be null).
     */
    public UamsResource getParentResource();

    /**
     * Gets policy text, which is used for resource creation
     */
    public String getPolicy();

    /**
     * Sets policy text, which is used for resource creation
     */
    public void setPolicy(String policy);
}
