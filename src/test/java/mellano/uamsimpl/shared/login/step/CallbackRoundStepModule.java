package mellano.uamsimpl.shared.login.step;

import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsx.external.login.SecurityLoginContext;

/**
 * A test step playing a back end's callback that needs a second round: the first call leaves a
 * callback context in the shared state and asks the client to continue; the call that finds it
 * again passes and records its native token as "restored.token".
 */
public class CallbackRoundStepModule extends AbstractStepModule {

	protected UamsService createService() {
		return new AbstractStep() {
			public UamsLoginSPResponse login(StepLoginContext ctx, UamsLoginInputData data) {
				SecurityLoginContext back = (SecurityLoginContext) getSharedState(ctx).get("callback.context");
				if (back != null) {
					getSharedState(ctx).put("restored.token", back.getNativeToken());
					return new SPResponse(setStatus(ctx, 1), null);
				}
				SecurityLoginContext first = new SecurityLoginContext();
				first.setNativeToken("round-1 of " + data.getName());
				getSharedState(ctx).put("callback.context", first);
				return new SPResponse(setStatus(ctx, 2), null);
			}
		};
	}
}
