/*
 * Creates the MBeans named in mbean.list and registers them on the platform MBean server, then
 * unregisters them on shutdown. init calls registerMBean only when the list is configured. Each
 * class is instantiated through its no-argument constructor, and only names that registered
 * successfully go into m_registered, which terminate walks.
 */
package mellano.uamsimpl.server.mbean;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class UamsMBeanRegistratorModule extends UamsAbstractModule
{
	private MBeanServer mbs 		= null;
	protected String 	m_mbeanList[] 			= null;
	private List<ObjectName> m_registered		= new ArrayList<ObjectName>();

	public static final String PN_MBEAN_LIST = "mbean.list";

	
public UamsMBeanRegistratorModule()
	{
		
	}

public void init(UamsModuleManagmentContext mMgr, UamsConfigProperties cfg) throws UamsOperationException
	{
		super.init(mMgr, cfg);
		
		m_mbeanList = cfg.getStringArray(PN_MBEAN_LIST, null);
		if(m_mbeanList != null) {
			registerMBean();
		}
		
	}

public UamsService getService()
	{
		return new MyDummyService();
	}
	
	/**
	 * Terminate this module.
	 */
	public void terminate() throws UamsOperationException
		{
			for(ObjectName name : m_registered) {
				try {
					// An exception here is swallowed so that one failed unregistration stops
					// neither the remaining ones nor super.terminate.
					mbs.unregisterMBean(name);
				} catch(Exception x) {
					// Already unregistered elsewhere; continue with the rest.
				}
			}
			m_registered.clear();
			super.terminate();
		}

	protected void registerMBean() 
		{
			mbs = ManagementFactory.getPlatformMBeanServer();

			String cn 	= null;
			Object obj 	= null;
			
		    for(int i=0;i<m_mbeanList.length;i++) {
		    	// Reset on each pass so that a failure while loading or constructing the class
		    	// logs null instead of the previous entry's name.
		    	cn = null;
		    	try {
		    		obj 			= Class.forName(m_mbeanList[i]).newInstance();
		    		cn 				= obj.getClass().getSimpleName();
		        	// Example: class a.b.Stats gets "Stats:name=Stats". Two classes with the same
		        	// simple name collide, and the second registration fails and is only logged.
		        	ObjectName name = new ObjectName(cn + ":name=" + cn);
		        	mbs.registerMBean(obj, name);
		        	m_registered.add(name);
		    	} catch(Exception x) {
		    		DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_TOOLS, new UamsException(900025, new String[] {cn}, x));
		    	}
		    } 

		}
		
protected class MyDummyService implements UamsService
	{}
}
