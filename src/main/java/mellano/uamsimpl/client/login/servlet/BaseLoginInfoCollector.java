/*
 * Supplies the base URL of the Uams forms from the servlet.login.url system property, read through
 * a properties-reader service. The service is looked up from UamsSystem on first use and kept in a
 * field. The property itself is read again on every call, and a missing value ends the call with
 * an UamsOperationException instead of returning null.
 */
package mellano.uamsimpl.client.login.servlet;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uamsimpl.shared.service.UamsSystemPropertiesReader;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import javax.servlet.ServletRequest;

/**
 * Default login info collector. Reads the Uams forms URL from the Uams
 * system properties.
 */
public class BaseLoginInfoCollector implements LoginInfoCollector {
   public final static String PN_UAMS_LOGIN_FORMS = "servlet.login.url";

   protected String loginFormsUrl = null;

   protected UamsSystemPropertiesReader propsReaderService = null;

   public BaseLoginInfoCollector() {
   }

   public String getUamsFormsUrl(ServletRequest req)
         throws UamsOperationException {

      init();
      loginFormsUrl = propsReaderService.getString(null,
            PN_UAMS_LOGIN_FORMS, null);

      if (loginFormsUrl == null) {
         throw new UamsOperationException(
               "Url to Uams Forms is not configured ");
      }
      return loginFormsUrl;
   }

   /**
    * Returns at once when the reader is already cached. A failed lookup is logged and rethrown,
    * which leaves the field null so the next call tries again.
    */
   protected void init() throws UamsOperationException {

      if (propsReaderService != null) {
         return;
      }
      try {
         propsReaderService =
               (UamsSystemPropertiesReader) UamsSystem.getService(
                     null, "UamsSystemProperties");
      } catch (Exception e) {
         String msg =
               UamsException.getNestedMessage(
                     "LoginInfoCollector failed to get UamsSystemProperties",
                     e);
         DebugLog.log("N/A", msg);
         throw new UamsOperationException(msg);
      }
   }
}
