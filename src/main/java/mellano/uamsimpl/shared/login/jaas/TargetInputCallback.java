/*
 * JAAS callback that carries a prompt in and the login target out: a callback handler reads
 * getPrompt and stores its answer with setTarget, and the target stays null until set.
 */
package mellano.uamsimpl.shared.login.jaas;

import javax.security.auth.callback.Callback;

/**
 * JAAS callback asking for the login target.
 */
public class TargetInputCallback implements Callback {

	private String prompt;

	private String target;

	public TargetInputCallback(String prompt) {
		this.prompt = prompt;
	}

	public String getPrompt() {
		return prompt;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
