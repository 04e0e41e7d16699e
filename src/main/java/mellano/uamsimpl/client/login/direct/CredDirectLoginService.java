package mellano.uamsimpl.client.login.direct;

import mellano.uams.UamsCredential;
import mellano.uams.login.direct.DirectLoginService;
import mellano.uams.login.direct.UamsDirectLoginContext;

import java.io.File;

/**
 * The direct login service.
 *
 */
public interface CredDirectLoginService extends DirectLoginService {
  /**
   * The login method which uses the CTC file 
   * in order to transparently perform the login, 
   * and provide an easier usage.
   * @param ctcFile               file to read the credential from.
   * @param userName              the name of user to use in login process.
   * @return UamsDirectLoginContext login context returned by the underlying direct 
   *         login service. 
   */
  UamsDirectLoginContext login(String userName, File ctcFile);
  /**
   * The login method which uses the CTC file 
   * in order to transparently perform the login, 
   * and provide an easier usage.
   * @param ctcFile               file to read the credential from.
   * @param userName              the name of user to use in login process.
   * @param appId                 the applicationId to be used. 
   * @param selectedUserEnv       the user environment provided, usually null.
   * @return UamsDirectLoginContext login context returned by the underlying direct 
   *         login service. 
   */
  UamsDirectLoginContext login(String userName, File ctcFile, String appId, String selectedUserEnv);
  /**
   * The login method which uses the given credentials 
   * in order to perform the login, 
   * and provide an easier usage.
   * @param cred                  the user credentials.
   * @param userName              the name of user to use in login process.
   * @return UamsDirectLoginContext login context returned by the underlying direct 
   *         login service. 
   */
  UamsDirectLoginContext login(String userName, UamsCredential cred);
  /**
   * The login method which uses the given credentials 
   * in order to perform the login, 
   * and provide an easier usage.
   * @param cred                  the user credentials.
   * @param userName              the name of user to use in login process.
   * @param appId                 the applicationId to be used. 
   * @param selectedUserEnv       the user environment provided, usually null.
   * @return UamsDirectLoginContext login context returned by the underlying direct 
   *         login service. 
   */
  UamsDirectLoginContext login(String userName, UamsCredential cred, String appId, String selectedUserEnv);
}
