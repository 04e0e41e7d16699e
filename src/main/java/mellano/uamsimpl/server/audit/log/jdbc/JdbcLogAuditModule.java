/*
 * Serves audit events read from a JDBC log table through the module framework. init runs the base
 * module setup, then builds and configures one JdbcReader that every service object from this
 * module shares through the enclosing instance. createService returns a tracing service when the
 * inherited toTrace flag is set, otherwise a plain one. Both pass the filter and limit straight to
 * the reader, so they can only run between init and terminate, while reader is non-null.
 */
package mellano.uamsimpl.server.audit.log.jdbc;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.audit.UamsAuditService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;

public class JdbcLogAuditModule extends UamsAbstractModule
{	
	/**
	 * Null before init and again after terminate; a service call in either state fails with a
	 * NullPointerException.
	 */
	protected JdbcReader reader = null;
	
	public UamsModuleDescriptor introduce()
	{
		return null;
	}

	public void init ( UamsModuleManagmentContext context, UamsConfigProperties config ) throws UamsOperationException
	{
		// Base setup runs before the reader is created, so a reader configuration error surfaces
		// after the module itself is initialised.
		super.init(context, config);
		
		reader = new JdbcReader();
		reader.init(context, config);
	}

	public void terminate () throws UamsOperationException
	{
		super.terminate();
		reader = null;
	}

	protected UamsService createService () throws UamsOperationException
	{
		if (toTrace)
		{
			return new TraceUamsJdbcLogAudit();
		}
		else
		{
			return new UamsJdbcLogAudit();
		}
	}
	
	protected class UamsJdbcLogAudit implements UamsAuditService
	{
		/**
		 * The session argument is not used; a null filter reads the whole table and max of zero or
		 * less means no limit.
		 */
		public UamsEnumeration getAuditEvents ( Object session , String filter , long max ) throws UamsSecurityException , UamsOperationException
		{
			UamsEnumeration ret = reader.read ( filter , max );
			return ret;
		}

	}
	
	protected class TraceUamsJdbcLogAudit extends UamsJdbcLogAudit
	{
		protected TraceUamsJdbcLogAudit ()
		{
			super();
		}

		public UamsEnumeration getAuditEvents ( Object session , String filter , long max ) throws UamsSecurityException , UamsOperationException
		{
			// The attribute table is built only when debug output is enabled; null session or
			// filter become the text "null" because Hashtable rejects null values.
			if ( DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE ))
			{
				Hashtable attributes = new Hashtable();
				attributes.put("session" , session == null ? "null" : session );
				attributes.put("filter" , filter == null ? "null" : filter );
				attributes.put("max" , new Long(max) );

				DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method entry", attributes );
			}
			// If the read throws, the exception propagates and no exit entry is logged.
			UamsEnumeration ret = super.getAuditEvents ( session , filter , max );
			if ( DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE ))
			{
				Hashtable attributes = new Hashtable();
				attributes.put("returnObject" , ret == null ? "null" : ret );
				DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_AUDIT_SERVICE, "method exit", attributes );
			}
			return ret;
		}
	}
}
