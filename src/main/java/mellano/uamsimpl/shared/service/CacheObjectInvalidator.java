package mellano.uamsimpl.shared.service;

import mellano.uams.UamsException;
import mellano.uamsimpl.shared.service.cache.UamsCacheInvalidatorService;

/**
 * This interface should be implemented by {@link UamsService} that
 * represents an invalidation mechanism.
 */
public interface CacheObjectInvalidator extends UamsCacheInvalidatorService
{
   /**
    * This invalidates cached items of objectType whose names start with cacheItemNamePrefix.
    */
   public void invalidateStartingWith(Object requester,
      String cacheItemNamePrefix,
      int objectType)   throws UamsException;
}//interface CacheObjectInvalidator
