package mellano.uams.authz.pdp;

import mellano.uams.obj.UamsContext;

/**
 * This object helps to communicate the environment information for access control to resources.
 * The most significant example is session: sometimes you use it to generate dynamic constraints
 * (e.g. blacklisting).<br><br>
 * <b>Analyzing user's access to a resource by it might require some environment parameters. </b>
 * For instance, at least HttpSession must be passed during SSO check. We must to 
 * remember that Servlet-like environment is ephemeral and it cannot be passed across the 
 * network.
 * 
 */
public interface UamsAccessContext extends UamsContext
{
}
