package mellano.uamsimpl.server.login.step.sum.init;

import mellano.uams.UamsException;
import mellano.uams.UamsProperties;

import bea.jolt.JoltRemoteService;

/**
 * Reads more properties of a user from a called Tuxedo service; named by loginchk.extreader or
 * gtusrdet.extreader.
 */
public interface SumJoltServiceExtReader {

    public void fillProperties(UamsProperties props, JoltRemoteService service, String user, String password,
                               String env, String market) throws UamsException;
}
