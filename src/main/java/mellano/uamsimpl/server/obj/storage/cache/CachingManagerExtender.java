package mellano.uamsimpl.server.obj.storage.cache;

import mellano.uams.UamsService;

/**
 * A caching manager that can drop one cached object or all of them.
 */
public interface CachingManagerExtender extends UamsService {
	public void clear(Object session);

	public void invalidate(Object session, String name);
}
