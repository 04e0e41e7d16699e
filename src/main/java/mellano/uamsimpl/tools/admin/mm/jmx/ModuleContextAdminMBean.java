/*
 * Management interface of one module context, following the JMX standard MBean pattern, where get
 * and set pairs become attributes and the other methods become operations. Bind names,
 * dependencies and properties are changed one at a time through add and remove pairs, and changes
 * take effect only when save is called.
 */
package mellano.uamsimpl.tools.admin.mm.jmx;

import mellano.uams.UamsIllegalArgumentException;

/**
 * Management interface of one module context: its type, access, startup and class, bind names,
 * dependencies and properties; save() stores it, remove() removes it.
 */
public interface ModuleContextAdminMBean
{
    public String getType();

    public void setType(String mcType) throws UamsIllegalArgumentException;

    public String getAccess();

    public void setAccess(String mcAccess) throws UamsIllegalArgumentException;

    public String getStartup();

    public void setStartup(String mcStartup) throws UamsIllegalArgumentException;

    public String getClassName();

    /**
     * Declares plain Exception, unlike the other setters, so callers must handle any failure while
     * the class is set.
     */
    public void setClassName(String mcClass) throws Exception;

    public String[] getBindNames();

    public void addBindName(String bindName) throws UamsIllegalArgumentException;

    public void removeBindName(String bindName);

    public String[] getDependencies();

    public void addDependency(String mcID) throws UamsIllegalArgumentException;

    public void removeDependency(String mcID);

    public String[] getProperties();

    /**
     * A property is passed as a separate name and value but read back through getProperties as a
     * single array of strings.
     */
    public void addProperty(String name, String value) throws UamsIllegalArgumentException;

    public void removeProperty(String name);

    public void save() throws Exception;

    public void remove() throws Exception;
}
