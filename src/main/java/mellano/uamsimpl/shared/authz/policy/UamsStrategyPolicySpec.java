/*
 * Serializable spec carrying an int strategy selector.
 */
package mellano.uamsimpl.shared.authz.policy;

import mellano.uams.storage.UamsObjectSpec;
import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;

public class UamsStrategyPolicySpec implements UamsObjectSpec, UamsSerializable, Serializable {



    static final long serialVersionUID = 2694086116462185600L;
    /**
     * Selector values; AND_STRATEGY is also the default for the no-arg constructor.
     */
    public static final int AND_STRATEGY = 0;
    public static final int OR_STRATEGY = 1;

    protected int strategy = AND_STRATEGY;

    public UamsStrategyPolicySpec() {

    }

    public UamsStrategyPolicySpec(int strategy) {
        // Stores any int as given, without checking it against the two constants.
        this.strategy = strategy;
    }

    public int getStrategy() {
        return strategy;
    }

}
