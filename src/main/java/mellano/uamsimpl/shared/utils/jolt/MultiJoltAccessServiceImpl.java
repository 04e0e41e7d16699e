package mellano.uamsimpl.shared.utils.jolt;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsTuxedoApplicationException;
import mellano.uamsimpl.shared.jolt.JoltAccessService;
import mellano.uamsimpl.shared.jolt.JoltDataSet;
import mellano.uamsimpl.shared.jolt.JoltResult;

/**
 * This implementation selects a JoltAccessService and queries it for the service.
 * In the general case the services will be selected in a round robin manner, but for
 * certain cases this object is also used for failover: the first service is called
 * and on failure the service next in line is called until the end of the list is
 * reached.
 * Which behavior is attained depends on the property round robin (which is the
 * second parameter to the constructor).
 */
public class MultiJoltAccessServiceImpl implements JoltAccessService {
  protected boolean roundRobin = false;
  protected JoltAccessService[] joltAccessServices = null;
  protected int current = 0; // next service index for round robin
  
  public MultiJoltAccessServiceImpl(JoltAccessService[] joltAccessServices, boolean roundRobin) {
    this.roundRobin = roundRobin;
    this.joltAccessServices = joltAccessServices;
  }
  
  /**
   * In round robin the index argument is ignored and the shared counter picks the service.
   */
  protected Object myCallService(int index, String serviceName, JoltDataSet jds) 
    throws UamsOperationException {

    if (roundRobin) {
      int curr = this.current;
      // With 3 services, current cycles 0, 1, 2, 0.
      this.current = (this.current + 1) % this.joltAccessServices.length;
      return this.joltAccessServices[curr].callService(serviceName, jds);
    } else {
      return this.joltAccessServices[index].callService(serviceName, jds);
    }
  }
  
  public JoltResult callService(String serviceName, JoltDataSet outSet) 
    throws UamsOperationException  {

    JoltResult o = null;
        
    // Loop so that on failure the next service is tried:
    // 1. ROUND ROBIN: the next selected object is called.
    // 2. FAILOVER: the next object in the list is called.
    for (int i=0; i < this.joltAccessServices.length; i++) {
      try {
	o = (JoltResult) myCallService(i, serviceName, outSet);
      } catch (UamsTuxedoApplicationException e) {
	// application error  -> no (re)try
	throw e;
      } catch (UamsOperationException e) {
	// other problem -> try again
	// unless it's the last try (should 'throw' out of the loop)
	if (i < (this.joltAccessServices.length-1)) {
	  continue;
	}
	throw e;
      }
      if (o != null) {
	break;
      }
    }
    // Reached when every service returned null, or when the array is empty and the loop never
    // runs.
    if (o == null) { // no service returned a result
      throw new UamsOperationException("Failed to obtain resource.");
    }
    return o;
  }
}
