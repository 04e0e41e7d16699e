package mellano.uams.sessionctrl;

import mellano.uams.UamsException;

import java.util.List;

/**
 * Storage service that can also write back many sessions in one call.
 */
public interface UamsSessionUpdatableStorageService extends UamsSessionStorageService {
	
	/**
	 * Updates the given sessions in the storage.
	 */
	public void updateSessions(List<UamsSession> uamsSessions) throws UamsException;
}
