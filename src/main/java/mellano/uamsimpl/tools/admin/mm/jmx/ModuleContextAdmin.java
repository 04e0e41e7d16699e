/*
 * Exposes one stored module context as a JMX MBean so its settings, bind names, dependencies and
 * properties can be read and edited. Setters change only the in-memory context; nothing reaches
 * the store until save is called, and remove deletes the stored entry by the context's name. The
 * object manager is fetched in preRegister, so save, remove and addDependency need the MBean to be
 * registered first. With the no-argument constructor, the context is loaded or created from the
 * ObjectName during registration.
 */
package mellano.uamsimpl.tools.admin.mm.jmx;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSystem;
import mellano.uams.module.UamsModule;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.module.UamsModuleContext;

import java.util.Map;
import java.util.Vector;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;

public class ModuleContextAdmin implements ModuleContextAdminMBean, MBeanRegistration
{
    // Keys
    public static final String MCID_KEY = "name";

    /**
     * Set in preRegister and null until then.
     */
    protected UamsObjectManager m_om = null;

    /**
     * Supplied by the constructor or resolved in preRegister. Every getter and setter reads
     * through it, so it must be set before any of them runs.
     */
    protected UamsModuleContext m_context = null;

    //******************************************************************************
    // Constructors
    //******************************************************************************

    public ModuleContextAdmin()
    {
        super();
    }
 
    public ModuleContextAdmin(UamsModuleContext uc)
    {
        super();
        m_context = uc;
    }

    //******************************************************************************
    // ModuleContextAdminMBean Methods
    //******************************************************************************

    public String getType()
    {
        return m_context.getType();
    }

    public void setType(String mcType) throws UamsIllegalArgumentException
    {
        if(!checkType(mcType))
            throw new UamsIllegalArgumentException("Illegal module context type.");

        m_context.setType(mcType);
    }

    /**
     * Hook for subclasses. As shown it accepts every type, so setType never throws here.
     */
    protected boolean checkType(String mcType)
    {
        return true;
    }

    public String getAccess()
    {
        return m_context.getAccess();
    }

    public void setAccess(String mcAccess) throws UamsIllegalArgumentException
    {
        if(!checkAccess(mcAccess))
            throw new UamsIllegalArgumentException("Illegal module context access.");

        m_context.setAccess(mcAccess);
    }

    /**
     * Same accept-all hook as checkType, used by setAccess.
     */
    protected boolean checkAccess(String mcAccess)
    {
        return true;
    }

    public String getStartup()
    {
        return m_context.getStartup();
    }

    public void setStartup(String mcStartup) throws UamsIllegalArgumentException
    {
        if(!checkStartup(mcStartup))
            throw new UamsIllegalArgumentException("Illegal module context startup.");

        m_context.setStartup(mcStartup);
    }

    /**
     * Same accept-all hook as checkType, used by setStartup.
     */
    protected boolean checkStartup(String mcStartup)
    {
        return true;
    }

    public String getClassName()
    {
        return m_context.getClassName();
    }

    public void setClassName(String mcClass) throws Exception
    {
        // Check class.
        Object objClass = null;
        try 
        {
            // Loads the class and creates an instance through its no-argument constructor only to
            // test its type. A missing class or a failing constructor throws straight out of this
            // method; only an instance that is not a module becomes UamsIllegalArgumentException.
            objClass = Class.forName(mcClass).newInstance();
            if(!(objClass instanceof UamsModule))
                throw new ClassCastException();
        } 
        catch (ClassCastException e) 
        {
            throw new UamsIllegalArgumentException("Given class does is not a UamsModule.");
        }

        m_context.setClassName(mcClass);

    }

    public String[] getBindNames()
    {
        // A null list is replaced by an empty one stored back on the context, so later calls see
        // the same list and an empty array is returned.
        Vector mcNames = m_context.getBindNames();
        if(mcNames == null)
        {
            mcNames = new Vector();
            m_context.setBindNames(mcNames);
        }
            
        String[] bn = new String[mcNames.size()];
        for(int i=0;i<bn.length;i++)
            bn[i] = (String) mcNames.elementAt(i);

        return bn;
    }

    public void addBindName(String bindName) throws UamsIllegalArgumentException
    {
        // The context's addBindName decides whether the name is accepted; a false result is turned
        // into an exception.
        if(!m_context.addBindName(bindName))
            throw new UamsIllegalArgumentException("Illegal bind name.");
    }

    public void removeBindName(String bindName)
    {
        m_context.removeBindName(bindName);
    }

    public String[] getDependencies()
    {
        Vector deps = m_context.getDependencies();
        if(deps == null)
        {
            deps = new Vector();
            m_context.setDependencies(deps);
        }
            
        String[] mcd = new String[deps.size()];
        for(int i=0;i<mcd.length;i++)
            mcd[i] = (String) deps.elementAt(i);

        return mcd;
    }

    public void addDependency(String mcID) throws UamsIllegalArgumentException
    {
        // The dependency is added first and is removed again only when the store reports the
        // module as not found. Any other UamsException from the lookup is ignored, and the
        // dependency stays.
        if(!m_context.addDependency(mcID))
            throw new UamsIllegalArgumentException("Illegal module id.");
        try
        {
            // Check if dependent module exists
            m_om.getObject(null, mcID);
        }
        catch(UamsNotFoundException e)
        {
            m_context.removeDependency(mcID);
            throw new UamsIllegalArgumentException("UAMS module " + mcID + " does not exist.");
        }
        catch(UamsException e){}
    }

    public void removeDependency(String mcID)
    {
        m_context.removeDependency(mcID);
    }

    public String[] getProperties()
    {
        UamsProperties mcProp = m_context.getProperties();
        if(mcProp == null)
        {
            mcProp = new UamsProperties();
            m_context.setProperties(mcProp);
        }

        // Each entry becomes "key=value", so a property timeout with value 30 gives "timeout=30".
        // The order follows the property map's entry set.
        Object[] mcProperties = mcProp.entrySet().toArray();
        String[] mcp = new String[mcProperties.length];
        for(int i=0;i<mcp.length;i++)
        {
            Map.Entry e = (Map.Entry)mcProperties[i];
            mcp[i] = e.getKey() + "=" + e.getValue();
        }

        return mcp;
    }


    public void addProperty(String name, String value) throws UamsIllegalArgumentException
    {
        // Both name and value are trimmed before the empty check, so a value made only of spaces
        // is refused. A property already present under the same name is overwritten by put.
        name = name.trim();
        value = value.trim();

        if(
            ( name == null || value == null ) ||
            ( "".equals(name)) || "".equals(value)
        )
            throw new UamsIllegalArgumentException("Illegal property.");

        UamsProperties mcProp = m_context.getProperties();
        if(mcProp == null)
        {
            mcProp = new UamsProperties();
            m_context.setProperties(mcProp);
        }
        mcProp.put(name, value);
    }


    public void removeProperty(String name)
    {
        UamsProperties mcProp = m_context.getProperties();
        // If there are no properties there is nothing to remove, so no empty set is created here.
        if(mcProp != null)
            mcProp.remove(name);
    }

    public void save() throws Exception
    {
        // Add the context; if it is already stored, update it instead.
        try
        {
            // addObject is tried first. A duplication error means the name is already stored, so
            // the same context replaces it through setObject.
            m_om.addObject(null, m_context);
        }
        catch(UamsDuplicationException e)
        {
            m_om.setObject(null, m_context);
        }
    }

    public void remove() throws Exception
    {
        // Deletes by name only; the in-memory context and this MBean are left as they are.
        m_om.removeObject(null, m_context.getName());
    }

    //******************************************************************************
    // MBeanRegistration Methods
    //******************************************************************************
    public ObjectName preRegister(MBeanServer mbs, ObjectName name) throws Exception
    {
        // Check the mandatory Object Name Properties.
        if(name == null)
            throw new UamsIllegalArgumentException("Illegal module context name.");

        // The name key of the ObjectName is the module context name, so "UAMS Module:name=auth"
        // gives "auth". A blank or missing key is refused.
        String mcName = name.getKeyProperty(MCID_KEY);
        if(mcName == null || (mcName.trim()).equals( "" ))
            throw new UamsIllegalArgumentException("Illegal module context name.");


        m_om = (UamsObjectManager) UamsSystem.getService(null, "UamsAdminManager");

        // With no context from the constructor, the stored context is loaded; if the store does
        // not have it, a new empty context with this name is created and is stored only on save.
        // When a context was given to the constructor, its name must equal the key instead.
        if(m_context == null)
        {
            // Load the stored context, or create a new one if none exists.
            try
            {
                m_context = (UamsModuleContext) m_om.getObject(null, mcName);
            }
            catch(UamsNotFoundException e)
            {
                m_context = new UamsModuleContext(mcName);
            }
        }
        else
        {
            // Check that the Object Name and context name match.
            if(!mcName.equals(m_context.getName()))
                throw new UamsIllegalArgumentException("Illegal module context MBean name.");
        }

        // Returns the given name unchanged, so the MBean is registered under it.
        return name;
    }

    public void postRegister(Boolean registrationDone)
    {
    }

	public void preDeregister() throws Exception 
    {
	}

	public void  postDeregister() 
    {
	}
}
