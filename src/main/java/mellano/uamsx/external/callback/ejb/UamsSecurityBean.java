package mellano.uamsx.external.callback.ejb;

/**
 * This is the default implementation of the EJB bean.
 */
public class UamsSecurityBean extends EJBSecurityCallbackBean {
  

  // class name of the callback the bean delegates to
  protected String getDelgateClassname() {
    // This is a plain string, so renaming or moving that class is not caught at compile time and
    // must be mirrored here.
    return "mellano.uamsimpl.external.callback.UamsSecurityCallback";
  }
}
