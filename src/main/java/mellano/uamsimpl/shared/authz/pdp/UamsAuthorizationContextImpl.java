/*
 * Holds the inputs of one authorization request: caller, resource, action, subject, optional
 * access context and direction, plus a result object that starts undecided. The shorter
 * constructors fill in a null access context and UamsDirection.ONCE. Equality and hashing use the
 * six inputs but not the result, so two requests for the same thing still match after their
 * results diverge.
 */
package mellano.uamsimpl.shared.authz.pdp;

import mellano.uams.authz.pdp.UamsAccessContext;
import mellano.uams.authz.pdp.UamsAuthorizationContext;
import mellano.uams.authz.pdp.UamsAuthorizationResult;
import mellano.uams.authz.pdp.UamsDirection;
import mellano.uams.obj.UamsResource;

public class UamsAuthorizationContextImpl implements UamsAuthorizationContext {
	protected Object caller;
	protected UamsResource resource;
	protected String action;
	protected Object subject;
	protected UamsAccessContext accessContext;
	protected UamsDirection direction;
	protected UamsAuthorizationResult result;

	/**
	 * Leaves every field null, including the result.
	 */
	public UamsAuthorizationContextImpl() {
	}

	public UamsAuthorizationContextImpl(Object caller, UamsResource resource, String action, Object subject) {
		this(caller, resource, action, subject, null, UamsDirection.ONCE);
	}

	public UamsAuthorizationContextImpl(Object caller, UamsResource resource, String action, Object subject,
			UamsAccessContext accessContext) {
		this(caller, resource, action, subject, accessContext, UamsDirection.ONCE);
	}

	public UamsAuthorizationContextImpl(Object caller, UamsResource resource, String action, Object subject,
			UamsAccessContext accessContext, UamsDirection direction) {
		this.caller = caller;
		this.resource = resource;
		this.action = action;
		this.subject = subject;
		this.accessContext = accessContext;
		this.direction = direction;
		// Each full construction gets its own mutable result, which starts as INDIFFERENT through
		// the no-argument result constructor.
		this.result = new UamsAuthorizationResultImpl();
	}

	public Object getCaller() {
		return caller;
	}

	public UamsResource getResource() {
		return resource;
	}

	public String getAction() {
		return action;
	}

	public Object getSubject() {
		return subject;
	}

	public UamsAccessContext getAccessContext() {
		return accessContext;
	}

	public UamsDirection getDirection() {
		return direction;
	}

	public UamsAuthorizationResult getResult() {
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof UamsAuthorizationContextImpl))
			return false;
		else {
			UamsAuthorizationContextImpl authzCtx = (UamsAuthorizationContextImpl) obj;
			// A field pair counts as equal when both are null or when this side's equals accepts
			// the other.
			if (resource != null ? !resource.equals(authzCtx.resource) : authzCtx.resource != null)
				return false;
			if (accessContext != null ? !accessContext.equals(authzCtx.accessContext) : authzCtx.accessContext != null)
				return false;
			if (action != null ? !action.equals(authzCtx.action) : authzCtx.action != null)
				return false;
			if (caller != null ? !caller.equals(authzCtx.caller) : authzCtx.caller != null)
				return false;
			if (direction != null ? !direction.equals(authzCtx.direction) : authzCtx.direction != null)
				return false;
			if (subject != null ? !subject.equals(authzCtx.subject) : authzCtx.subject != null)
				return false;
			else
				return true;
		}
	}

	public int hashCode() {
		int result = 0;
		// With only the action set, the hash is the action's hash times 29 cubed, wrapping on
		// overflow, because the leading zeros stay zero and each later field multiplies by 29.
		result = 29 * result + (caller != null ? caller.hashCode() : 0);
		result = 29 * result + (resource != null ? resource.hashCode() : 0);
		result = 29 * result + (action != null ? action.hashCode() : 0);
		result = 29 * result + (subject != null ? subject.hashCode() : 0);
		result = 29 * result + (accessContext != null ? accessContext.hashCode() : 0);
		result = 29 * result + (direction != null ? direction.hashCode() : 0);
		return result;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Only caller, action and subject appear; with a null caller the text begins with the ",
		// Action=" separator.
		if (caller != null)
			sb.append("Caller=").append(caller);
		if (action != null)
			sb.append(", Action=").append(action);
		if (subject != null)
			sb.append(", Subject=").append(subject);
		return sb.toString();
	}
}
