/*
 * Lets a cluster register its information and bounce command, or unregister using its information.
 */
package mellano.uams.storage.ha;

public interface UamsPoolDispatcher {

    public void register(ClusterInformation<String> info, BounceCommand<String> dispatcher);

    public void unregister(ClusterInformation<String> info);

}
