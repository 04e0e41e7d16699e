/*
 * Applies a hashtable-style spec of attribute values to a user. It sets at most one credential,
 * adds roles, sets expiry, effective date, login timestamps and flags, and then stores every
 * remaining key as a user property. update takes the credential from the first key present among
 * credentials, digestCredentials, uamsDigestCredentials, clientTokenCredential and
 * UamsRejectCredential, and each date value goes through dateToLong. The static classAttributes
 * list names the keys handled explicitly so that the final loop skips them. A key newly handled in
 * update must also be added there, or it is copied again as a property.
 */
package mellano.uamsimpl.shared.obj.manage.impl;

import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsProperties;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.credentials.ClientTokenCredential;
import mellano.uamsimpl.shared.credentials.DigestCredential;
import mellano.uamsimpl.shared.credentials.UamsDigestCredential;
import mellano.uamsimpl.shared.credentials.UamsRejectCredential;
import mellano.uamsimpl.shared.credentials.pwd.PasswordHistory;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.obj.manage.UamsObjectCallbackHandler;
import mellano.uamsimpl.shared.utils.NonRFCBase64;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class UamsDefUserUpdator implements UamsObjectCallbackHandler {
    
        /**
         * Keys that update reads itself; any spec key not listed here is copied into the user's
         * properties by the final loop. The list also holds name and passwordExpirationDate, so
         * those never become properties, even when passwordExpirationDate goes unused.
         */
        private static final Vector classAttributes = new Vector();
        /**
         * Shared parser for string dates in day/month/year order; it keeps parse state in the
         * instance, which is why dateToLong locks on it.
         */
        private static final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        static {
                classAttributes.addElement("passwordExpirationDate");
                classAttributes.addElement("credentials");
                classAttributes.addElement("uamsDigestCredentials");
                classAttributes.addElement("clientTokenCredential");
                classAttributes.addElement("digestCredentials");
                classAttributes.addElement("UamsRejectCredential");
                classAttributes.addElement("role");
                classAttributes.addElement("roles");
                classAttributes.addElement("expiration");
                classAttributes.addElement("effectiveDate");
                classAttributes.addElement("badLoginCount");
                classAttributes.addElement("lastLoginDate");
                classAttributes.addElement("lastBadLoginDate");
                classAttributes.addElement("flags");
                classAttributes.addElement("properties");
                classAttributes.addElement("name");
                classAttributes.addElement("password_history");
                // Strict parsing means an impossible day such as the 31st of February throws
                // ParseException instead of rolling over into March.
                format.setLenient(false);
        }
        
        /**
         * Returns false without touching the object when the spec is not a
         * UamsObjectHashtableSpec, and otherwise applies it and returns true. The object must be a
         * UamsUser, and each spec value must have the type its key is cast to (String, String[],
         * Integer, Long, PasswordHistory or UamsProperties), or a ClassCastException escapes. Date
         * parse failures are rethrown as UamsOperationException carrying the cause's text.
         */
        public boolean update(UamsObject object, UamsObjectSpec spec) throws UamsOperationException, UamsVerificationException {
                
                UamsObjectHashtableSpec  hspec;
                
                if (! (spec instanceof UamsObjectHashtableSpec))
                        return false;
                
                UamsUser user = (UamsUser) object;
                UamsProperties properties = user.getProperties();
                
                // Created up front so the property merge and the loose-key copy at the end always
                // have a target.
                if (properties == null) {
                    properties = new UamsProperties();
                    user.setProperties(properties);
                }
                
                hspec = (UamsObjectHashtableSpec) spec;
                
                // The credential keys are tried in a fixed order, and only the first one present
                // is applied; later credential keys in the same spec are ignored.
                String cred = (String) hspec.get("credentials");
                if (cred != null) {
                    // A plain password replaces the current credential only when there is none or
                    // when the existing credential's check of the new password is non-zero.
                    // Resending the same password leaves the old credential and its expiration
                    // untouched, and passwordExpirationDate is then ignored.
                    if ((user.getCredentials() == null) || 
                        (user.getCredentials().check(new UamsPasswordCredential(cred)) != 0)) {
                        /* the credential was changed */
                        Object exp = hspec.get("passwordExpirationDate");
                        if (exp != null) {
                            try {
                                // The expiration may be a Long already in milliseconds or a
                                // day/month/year string, as handled by dateToLong.
                                user.setCredentials(new UamsPasswordCredential(cred, dateToLong(exp)));
                            } catch (ParseException ex) {
                                throw new UamsOperationException(ex.toString());
                            }
                        }
                        else {
                            user.setCredentials(new UamsPasswordCredential(cred));
                        }
                    }
                }
                else {
                        cred = (String) hspec.get("digestCredentials");
                        if (cred != null) {
                                Object exp = hspec.get("passwordExpirationDate");
                                try {
                                        if (exp != null) {
                                            // The value is NonRFCBase64 text decoded to bytes; a
                                            // decode or date failure is wrapped as
                                            // UamsOperationException.
                                            user.setCredentials(new DigestCredential(NonRFCBase64.decode(cred), dateToLong(exp)));
                                        }
                                        else {
                                            user.setCredentials(new DigestCredential(NonRFCBase64.decode(cred)));
                                        }
                                } catch (Exception ex) {
                                        throw new UamsOperationException(ex.toString());
                                }
                        }
                        else {
                            cred = (String) hspec.get("uamsDigestCredentials");
                            if (cred != null) {
                                    Object exp = hspec.get("passwordExpirationDate");
                                    // The value must hold exactly two parts separated by a
                                    // semicolon, and the parts reach the constructor in reverse
                                    // order: for "a;b", toks is [a, b] and the call receives b,
                                    // then a. Because split drops trailing empty strings, "a;"
                                    // yields one token and is rejected.
                                    String [] toks = cred.split(";");
                                    if (toks.length != 2)
                                            throw new UamsOperationException("Invalid UamsDigestCredential :"+cred);
                                    try {
                                            if (exp != null) {
                                                user.setCredentials(new UamsDigestCredential(toks[1],toks[0], dateToLong(exp)));
                                            }
                                            else {
                                                user.setCredentials(new UamsDigestCredential(toks[1],toks[0]));
                                            }
                                    } catch (Exception ex) {
                                            throw new UamsOperationException(ex.toString());
                                    }
                            } else {
                            	cred = (String) hspec.get("clientTokenCredential");
                            	if(cred != null){
                            		try {
										// No expiration is read from the spec here; the credential
										// gets the current time, two zero values and two fixed
										// strings.
										user.setCredentials(new ClientTokenCredential(cred, System.currentTimeMillis(), 0L, 0L, "N/A", "N/A "));
                            		} catch (Exception ex) {
                                        throw new UamsOperationException(ex.toString());
                                	}
                            	} else {
                            		// Only the key's presence matters; its value is never used.
                            		cred = (String) hspec.get("UamsRejectCredential");
                            		if(cred != null){
                            			try {
                            				user.setCredentials(new UamsRejectCredential());
                            				} catch (Exception ex) {
                                			throw new UamsOperationException(ex.toString());
                                			}
                            		}
                            	}
                            }
                        }
                }
                
                // A single role and a role array may both be given; each entry is passed to
                // addRole, and no role is removed here.
                String role = (String) hspec.get("role");
                if (role != null)
                    user.addRole(role);
                
                String [] roles = (String []) hspec.get("roles");
                if (roles != null) {
                    for (int i = 0; i < roles.length; i++)
                        user.addRole(roles[i]);
                }
                
                // Account expiration and effective date accept the same Long or string forms as
                // the password expiration.
                Object exp = hspec.get("expiration");
                if (exp != null) {
                        try {
                                user.setExpiration(dateToLong(exp));
                        } catch (Exception ex) {
                                throw new UamsOperationException(ex.toString());
                        }
                }
                
                exp = hspec.get("effectiveDate");
                if (exp != null) {
                        try {
                                user.setEffectiveDate(dateToLong(exp));
                        } catch (Exception ex) {
                                throw new UamsOperationException(ex.toString());
                        }
                }
                
                Integer dec = (Integer) hspec.get("badLoginCount");
                if (dec != null)
                    user.setBadLoginCount(dec);
                
                // Login timestamps must already be Long milliseconds and are not parsed from
                // strings. The boolean is true for the last successful login time and false for
                // the last failed one.
                Long lng = (Long) hspec.get("lastLoginDate");
                if (lng != null)
                    user.setLoginDate(true, lng.longValue());
                
                lng = (Long) hspec.get("lastBadLoginDate");
                if (lng != null)
                    user.setLoginDate(false, lng.longValue());
                
                lng = (Long) hspec.get("flags");
                if (lng != null)
                    user.setFlags(lng);
          
                // Stored as a property under the same key; since that key is in classAttributes,
                // the loop below does not copy it a second time.
                PasswordHistory ph = (PasswordHistory) hspec.get("password_history");
                if (ph != null)
                	user.setProperty("password_history",ph);
                
                // first merge the properties
                
                UamsProperties thisProp = (UamsProperties) hspec.get("properties");
                // The given property map is merged before the loose keys, so a loose spec key with
                // the same name is written after the merged value.
                if (thisProp != null)
                    properties.putAll(thisProp);
                
                // set the rest of the user attributes (as properties)
                if (hspec.size() > 0) {
                    Set keys = hspec.keySet();
                    Iterator itr = keys.iterator();
                    while (itr.hasNext()) {
                        String aname = (String) itr.next();
                        // Every key not handled above is stored as a property with its raw value,
                        // whatever its type.
                        if (! classAttributes.contains(aname))
                            properties.put(aname, hspec.get(aname));
                    }
                }
                
                return true;
        }

        /**
         * Converts a date value to epoch milliseconds. Null gives 0, a Long is returned as is, and
         * anything else is turned into text with toString and parsed as dd/MM/yyyy in the JVM's
         * default time zone, giving midnight at the start of that day. Text that does not match
         * the pattern, or that names an impossible day, throws ParseException.
         */
        public static long dateToLong(Object obj) throws ParseException {
                if (obj == null)
                        return 0;
                if (obj instanceof Long)
                        return ((Long) obj).longValue();
                else {
                        // SimpleDateFormat is not thread-safe, so concurrent callers must not use
                        // the shared instance without this lock.
                        synchronized (format) {
                                return (format.parse(obj.toString())).getTime();
                        }
                }
        }
    
    
}
