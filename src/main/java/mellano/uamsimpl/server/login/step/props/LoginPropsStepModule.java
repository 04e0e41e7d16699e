package mellano.uamsimpl.server.login.step.props;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.UamsPropertiesReaderImpl;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;

/**
 * LoginPropsStepModule is an implementation of the <code>mellano.uamsimpl.shared.login.step.AbstractStepModule</code>.
 * It is used for local properties, related to the current login invocation.
 * The internal property file is stored in <code>StepLoginContext</code> under the key <code>login.props</code> in the shared state.
 * This property file is built from the login input data, stored under the <code>InDataKey</code> property,
 * and one more property: <code>ComArea</code>, an empty hashtable.
 * The step can override populateData method to provide it's own properties.
 */
public class LoginPropsStepModule extends AbstractStepModule {

  /**
   * Creates new step instance
   */
  protected UamsService createService() throws UamsOperationException {
    if (toTrace) {
      return new TraceLoginPropsStep();
    }
    else {
      return new LoginPropsStep();
    }
  }

  /**
   * Step implementation
   */
  protected class LoginPropsStep extends mellano.uamsimpl.shared.login.step.AbstractStepModule.AbstractStep {
    /**
     * Default constructor
     */
    protected LoginPropsStep() {
    }
    /**
     * Creates and puts step properties in <code>StepLoginContext</code> shared state.<br>
     * When overriding make sure to call <code>super.login(...)</code> implementation
     * @return <code>mellano.uams.login.UamsLoginSPResponse</code> returned by the base step
     */
    public UamsLoginSPResponse login(StepLoginContext ctx, UamsLoginInputData data) {
      Hashtable table = new Hashtable();
      // The table is filled before it is wrapped, so entries added by an overriding populateData
      // are part of the reader.
      populateData(table, ctx, data);
      UamsPropertiesReaderImpl props = new UamsPropertiesReaderImpl(table);
      Hashtable shared = getSharedState(ctx);
      // The properties are placed in shared state before super.login runs, so the base step and
      // later steps can read them under "login.props". Any earlier value under that key is
      // replaced.
      shared.put("login.props", props);
      return super.login(ctx, data);
    }
    /**
     * Prepares properties for the step and its adapters.
     * @param table hashtable with the properties
     * @param ctx <code>mellano.uamsimpl.shared.login.step.StepLoginContext</code>
     * @param data <code>mellano.uams.login.UamsLoginInputData</code>
     */
    protected void populateData(Hashtable table, StepLoginContext ctx, UamsLoginInputData data) {
      // Hashtable rejects null values, so a null data argument makes this put throw
      // NullPointerException. Overrides that skip this call leave "InDataKey" unset.
      table.put("InDataKey", data);
      // A new empty table on every call means no "ComArea" content carries over between logins.
      table.put("ComArea", new Hashtable());
    }
  }
  /**
   * Tracing Step implementation
   */
  protected class TraceLoginPropsStep extends LoginPropsStep {
    /**
     * Default constructor
     */
    protected TraceLoginPropsStep() {
    }
    /**
     * Traces entry and exit of the login call.
     * @param ctx <code>mellano.uamsimpl.shared.login.step.StepLoginContext</code>
     * @return <code>mellano.uams.login.UamsLoginSPResponse</code> returned by the base step
     */
    public UamsLoginSPResponse login(StepLoginContext ctx, UamsLoginInputData data) {
      if (DebugLog.isLoggable (UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable args = new Hashtable();
        // Hashtable rejects null values, so a null argument is logged as the string "null"
        // instead.
        args.put("ctx", (ctx == null ? "null" : ctx));
        args.put("data", (data == null ? "null" : data));
        DebugLog.log (UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", args);
      }
      UamsLoginSPResponse retValue = super.login(ctx, data);
      // The log level is checked again here, so a level change during super.login can yield an
      // entry record without an exit record.
      if (DebugLog.isLoggable (UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable args = new Hashtable();
        args.put("returnObject", (retValue == null ? "null" : retValue));
        DebugLog.log (UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", args);
      }
      return retValue;
    }
  }
}
