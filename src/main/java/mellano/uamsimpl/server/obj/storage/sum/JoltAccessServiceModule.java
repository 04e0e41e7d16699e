/*
 * Provides a JoltAccessService backed by a JoltConnectionPool, which is looked up in the module
 * context under the name given by "jolt.pool.service". init resolves the pool before the base
 * class is initialised. createService returns the tracing variant when the inherited toTrace flag
 * is set. That variant logs the data set on entry and the result on exit around the plain call.
 * terminate closes every connection in the pool it looked up.
 */
package mellano.uamsimpl.server.obj.storage.sum;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.jolt.JoltDataSet;
import mellano.uamsimpl.shared.jolt.JoltResult;
import mellano.uamsimpl.shared.utils.JoltConnectionPool;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uamsimpl.shared.utils.jolt.JoltAccessServiceImpl;

public class JoltAccessServiceModule extends UamsAbstractModule {
	
	protected JoltConnectionPool	joltPool = null;
	
	public JoltAccessServiceModule() {
	}
	
	public UamsModuleDescriptor introduce() {
		return null;
	}

	
	
	
	public void init(
		UamsModuleManagmentContext context,
		UamsConfigProperties properties)
		throws UamsOperationException {
		String jPoolName = properties.getString("jolt.pool.service", null);
		// If the property is missing, the lookup gets a null name. Any null result is reported as
		// a configuration error.
		joltPool = (JoltConnectionPool)context.lookup(jPoolName);
		if (joltPool ==	 null)
			throw new UamsConfigurationException("Failed to intialialize JOLT pool object");
		
		// Base initialisation runs only after the pool has been found, so a lookup failure leaves
		// the module uninitialised.
		super.init(context, properties);
	}

	public void terminate() throws UamsOperationException {
		joltPool.closeAll();
		joltPool = null;
	}
	
	
	@Override
	protected UamsService createService() throws UamsOperationException {
		if(toTrace)
			return new TraceJoltAccessServiceImpl(joltPool);
		else	
			return new JoltAccessServiceImpl(joltPool);
	}
	
	protected class TraceJoltAccessServiceImpl 
		extends JoltAccessServiceImpl {
		public TraceJoltAccessServiceImpl(JoltConnectionPool pool) {
			super(pool);
		}
		public JoltResult callService(String serviceName, JoltDataSet dataSet)
		throws UamsOperationException {
			DebugLog.log("N/A", "TraceJoltAccessServiceImpl",
						"callService("+serviceName+").entry", dataSet);
			// An exception from the plain call propagates without an exit log entry.
			JoltResult result = super.callService(serviceName, dataSet);
			DebugLog.log("N/A", "TraceJoltAccessServiceImpl",
						"callService("+serviceName+").exit", result);
			return result;
		}
	}
	
}
