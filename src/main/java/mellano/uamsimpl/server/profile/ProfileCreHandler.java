package mellano.uamsimpl.server.profile;

import mellano.uams.UamsException;
import mellano.uams.UamsService;
import mellano.uams.sessionctrl.UamsSession;

import java.util.Hashtable;

/**
 * Profile creation handler: adds its attributes to the profile built for a session.
 */
public interface ProfileCreHandler extends UamsService {

    public void handle(Hashtable profile, UamsSession session, String app) throws UamsException;
}
