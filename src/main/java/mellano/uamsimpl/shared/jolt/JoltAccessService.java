package mellano.uamsimpl.shared.jolt;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;

/**
 * Calls a Tuxedo service with the fields of a data set and returns its answer.
 */
public interface JoltAccessService extends UamsService
{
  public JoltResult callService(String serviceName, JoltDataSet dataSet) throws UamsOperationException;
}
