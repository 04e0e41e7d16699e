/*
 * Holds an editable copy of an environment's ID, description, time-restriction and multi-session
 * flags and its environment item names, and moves them to and from an ACMEnvironment. get copies
 * the environment's name, string properties and items into this view; set runs verify and then
 * writes the same fields back as properties. A caller can therefore fetch with get, edit through
 * the setters and store with set. Both conversions print any failure's nested message and rethrow
 * it as UamsOperationException.
 */
package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsVerificationException;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uams.storage.UamsObjectView;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This Class represents the View of the Environment Object.
 */
public class ACMEnvironmentView implements UamsObjectView
{
    static final long serialVersionUID = 405529411234312041L;
    private String environmentID;

    /**
     * Key of the environment ID.
     */
    public final static String ENVIRONMENT_ID = "eid";
    private String description;
    private boolean timeRestricted = false;
    protected boolean multiSession = false;
    /**
     * Environment item names in insertion order; addEnvItem and setEnvItems keep each name at most
     * once.
     */
    protected Vector m_envItems = new Vector();

    public String getEnvironmentID()
    {
        return environmentID;
    }

    public void setEnvironmentID(String id)
    {
        environmentID = id;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String desc)
    {
        description = desc;
    }

    public boolean isTimeRestricted()
    {
        return timeRestricted;
    }

    public void setTimeRestricted(boolean restricted)
    {
        timeRestricted = restricted;
    }

    public boolean isMultiSession()
    {
        return multiSession;
    }

    public void setMultiSession(boolean multiSession)
    {
        this.multiSession = multiSession;
    }

    /**
     * An item already present (by equals) is ignored, so adding "a" twice leaves a single entry.
     */
    public void addEnvItem(String item)
    {
        if(!m_envItems.contains(item))
            m_envItems.addElement(item);
    }

    public void removeEnvItem(String item)
    {
        m_envItems.removeElement(item);
    }

    public boolean containsEnvItem(String item)
    {
        return m_envItems.contains(item);
    }

    /**
     * Copies the items into a new array sized to the current count, so an empty list gives a
     * zero-length array rather than null.
     */
    public String[] getEnvItems()
    {
        Enumeration e = null;
        String[] strings = null;
        int index = 0;
        strings = new String[m_envItems.size()];
        for(e = m_envItems.elements(); index < strings.length && e.hasMoreElements(); index++)
            strings[index] = (String)e.nextElement();

        return strings;
    }

    /**
     * Replaces the whole list through addEnvItem, so duplicates collapse: {"a","b","a"} becomes
     * [a, b]. A null array throws NullPointerException after the list has already been cleared.
     */
    public void setEnvItems(String strings[])
    {
        m_envItems.clear();
        for(int index = 0; index < strings.length; index++)
            addEnvItem(strings[index]);

    }

    public UamsObjectSpec getSpec()
        throws UamsException
    {
        return null;
    }

    /**
     * Fills this view from an ACMEnvironment; any other type is rejected before any field changes.
     */
    public UamsObject get(UamsObject uamsObject)
        throws UamsIllegalArgumentException, UamsOperationException
    {
        ACMEnvironment uamsEnv = null;
        if(!(uamsObject instanceof ACMEnvironment))
            throw new UamsIllegalArgumentException("Unexpected object type on " + getClass().getName() + ".get(UamsObject object) method.");
        uamsEnv = (ACMEnvironment)uamsObject;
        try
        {
            environmentID = uamsEnv.getName();
            description = (String)uamsEnv.getProperty("Description");
            // Stored flags are strings. A missing TimeRestricted reads as "false" and a missing
            // MultiSession as "true", and only a case-insensitive "true" sets a flag: "TRUE" gives
            // true, "yes" gives false.
            timeRestricted = ((String)uamsEnv.getProperty("TimeRestricted", "false")).equalsIgnoreCase("true");
            multiSession = ((String)uamsEnv.getProperty("MultiSession", "true")).equalsIgnoreCase("true");
            setEnvItems(uamsEnv.getEnvItems());
        }
        catch(Exception exception)
        {
            // Any failure, including a property value that is not a String, ends up here; fields
            // copied before the failure keep their new values.
            String errMessage = UamsException.getNestedMessage(null, exception);
            System.out.println(errMessage);
            throw new UamsOperationException(errMessage);
        }
        return this;
    }

    /**
     * Writes this view into the given ACMEnvironment. verify runs before the try block, so a
     * verification error propagates as-is and leaves the target unchanged.
     */
    public UamsObject set(UamsObject uamsObject)
        throws UamsIllegalArgumentException, UamsException
    {
        ACMEnvironment uamsEnv = null;
        if(!(uamsObject instanceof ACMEnvironment))
            throw new UamsIllegalArgumentException("Unexpected object type on " + getClass().getName() + ".set(UamsObject object) method.");
        uamsEnv = (ACMEnvironment)uamsObject;
        verify();
        try
        {
            uamsEnv.setName(environmentID);
            uamsEnv.setProperty("Description", description);
            // Flags are written as lowercase "true"/"false", which is the form get parses back.
            uamsEnv.setProperty("TimeRestricted", timeRestricted ? "true" : "false");
            uamsEnv.setProperty("MultiSession", multiSession ? "true" : "false");
            uamsEnv.setEnvItems(getEnvItems());
        }
        catch(Exception exception)
        {
            String errMessage = UamsException.getNestedMessage(null, exception);
            System.out.println(errMessage);
            throw new UamsOperationException(errMessage);
        }
        return uamsObject;
    }

    public void setName(String s)
    {
        setEnvironmentID(s);
    }

    public String getName()
    {
        return getEnvironmentID();
    }

    public void verify()
        throws UamsVerificationException
    {
    }

    /**
     * super.clone gives a shallow copy. The item Vector is cloned so that adding or removing items
     * on the copy does not change this view; the immutable String items are shared.
     */
    public Object clone()
        throws CloneNotSupportedException
    {
        ACMEnvironmentView other = (ACMEnvironmentView)super.clone();
        other.description = this.description;
        other.timeRestricted = this.timeRestricted;
        other.multiSession = this.multiSession;
        other.m_envItems = (Vector)this.m_envItems.clone();
        return other;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("Environment{ ").append("eid").append("=").append(environmentID).append(",").append("Description").append("=").append(description).append(",").append("TimeRestricted").append("=").append(timeRestricted).append(",").append("MultiSession").append("=").append(multiSession).append(",").append("EvironmentItems").append("=").append(m_envItems).append("}\n");
        return sb.toString();
    }
}
