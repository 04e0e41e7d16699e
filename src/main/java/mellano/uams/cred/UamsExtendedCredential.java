/*
 * Joins the expirable-credential, creation-date and effective-date contracts into one credential
 * type without adding methods.
 */
package mellano.uams.cred;

import mellano.uams.EffectiveDateOwner;
import mellano.uams.UamsCreationDateOwner;
import mellano.uams.UamsExpirableCredential;

public interface UamsExtendedCredential extends UamsExpirableCredential, UamsCreationDateOwner, EffectiveDateOwner {

}
