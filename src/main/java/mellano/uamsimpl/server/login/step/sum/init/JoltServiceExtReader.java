package mellano.uamsimpl.server.login.step.sum.init;

import mellano.uams.UamsException;
import mellano.uams.UamsProperties;
import mellano.uamsimpl.shared.jolt.JoltResult;

/**
 * Reads more properties of a user from the answer of a Tuxedo service; named by
 * loginchk.extreader or gtusrdet.extreader.
 */
public interface JoltServiceExtReader {

    public void fillProperties(UamsProperties props, JoltResult result, String user, String password,
                               String env, String market) throws UamsException;
}
