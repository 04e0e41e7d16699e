/*
 * Service contract for dropping one named cache entry, or every entry, on behalf of a caller.
 */
package mellano.uamsimpl.shared.service.cache;

import mellano.uams.UamsException;
import mellano.uams.UamsService;

public interface UamsCacheInvalidatorService extends UamsService
{
  public void invalidate(Object caller, String entry)
    throws UamsException;

  public void clear(Object caller)
    throws UamsException;
}
