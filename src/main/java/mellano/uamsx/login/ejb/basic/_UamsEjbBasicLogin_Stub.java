/*
 * Client-side RMI-IIOP stub for the UamsEjbBasicLogin remote interface, covering both its
 * login/ticket operations and the inherited EJBObject operations. Each method loops over two
 * paths. When the target is not colocated, it builds a CORBA request under a fixed operation name,
 * writes the arguments, invokes, and reads the result, turning error replies into declared Java
 * exceptions or RemoteException forms. When the target is colocated, it fetches the servant with
 * _servant_preinvoke, calls it directly, copies values through the ORB where it does so, and
 * releases the servant in a finally block. The static Class fields are a lazily filled cache
 * shared by all methods and instances, filled through loadClass.
 */
package mellano.uamsx.login.ejb.basic;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.security.spec.InvalidParameterSpecException;
import java.util.Hashtable;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.RemoveException;
import javax.rmi.CORBA.Stub;
import javax.rmi.CORBA.Util;
import javax.security.auth.login.CredentialExpiredException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;
import org.omg.CORBA_2_3.portable.OutputStream;

public class _UamsEjbBasicLogin_Stub extends Stub implements UamsEjbBasicLogin {
   /**
    * Repository IDs this stub answers for, most-derived interface first followed by EJBObject; the
    * ORB compares them against the target's type when narrowing or type-checking the reference.
    */
   private static final String[] _type_ids = new String[]{"RMI:mellano.uamsx.login.ejb.basic.UamsEjbBasicLogin:0000000000000000", "RMI:javax.ejb.EJBObject:0000000000000000"};

   /**
    * Class cache used for marshalling and servant lookups; each field stays null until the first
    * method that needs it calls loadClass, and the loaded Class is then reused by every later call
    * and every stub instance.
    */
   static Class ejbHomeClass;
   static Class ejbObjectClass;
   static Class removeExceptionClass;
   static Class handleClass;
   static Class stringClass;
   static Class charArrayClass;
   static Class loginExceptionClass;
   static Class failedLoginExceptionClass;
   static Class credentialExpiredExceptionClass;
   static Class uamsEjbBasicLoginClass;
   static Class invalidParameterSpecExceptionClass;
   static Class hashtableClass;

   /**
    * Returns the shared repository ID array itself, not a fresh copy, on every call.
    */
   public String[] _ids() {
      return _type_ids;
   }

   /**
    * A char[] is statically an Object, but write_value takes a Serializable; arrays implement
    * Serializable, so this cast lets password arrays be written as value types.
    */
   private Serializable cast_array(Object array) {
      return (Serializable)array;
   }

   /**
    * Resolves a class by name with Class.forName; the result feeds the lazily filled static Class
    * fields.
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException ex) {
         // A missing class is reported as NoClassDefFoundError, an Error, so callers need no
         // checked-exception handling; the original message is kept.
         throw new NoClassDefFoundError(ex.getMessage());
      }
   }

   // Each call loops until it completes: a remarshal request or a missing local servant retries it.
   public EJBHome getEJBHome() throws RemoteException {
      while (true) {
         // Util.isLocal is false when the object lives in another ORB or process, and the call
         // must then be marshalled over the wire; otherwise control falls through to the colocated
         // servant path below.
         if (!Util.isLocal(this)) {
            InputStream in = null;
            try {
               try {
                  try {
                     in = this._invoke(this._request("_get_EJBHome", true));
                     // The reply body holds an object reference, read and narrowed to EJBHome
                     // using the cached class.
                     return (EJBHome)in.read_Object(ejbHomeClass == null ? (ejbHomeClass = loadClass("javax.ejb.EJBHome")) : ejbHomeClass);
                  } catch (ApplicationException ex) {
                     in = ex.getInputStream();
                     // An application-exception reply begins with the repository ID of the thrown
                     // exception; this method declares no application exceptions, so any ID
                     // becomes an UnexpectedException carrying that ID.
                     String id = in.read_string();
                     throw new UnexpectedException(id);
                  } catch (RemarshalException ex) {
                     // The ORB asks for the request to be sent again, for example after a location
                     // forward; the finally block releases the current reply before the loop
                     // rebuilds the request from scratch.
                     continue;
                  }
               } catch (SystemException ex) {
                  // CORBA system exceptions such as communication or object-not-exist failures are
                  // turned into their java.rmi RemoteException equivalents so callers see only the
                  // declared exception types.
                  throw Util.mapSystemException(ex);
               } finally {
                  // Runs on success, failure and retry alike, so every reply stream obtained by
                  // _invoke is released back to the ORB.
                  this._releaseReply(in);
               }
            } catch (Throwable t) {
               // Every throwable from the blocks above, including UnexpectedException and mapped
               // RemoteExceptions, passes through unchanged; writing it as throw rethrow(t) gives
               // the compiler a throw statement, so it sees no fall-through past this catch.
               throw rethrow(t);
            }
         }

         // Colocated path: the servant is requested for the operation name and the interface
         // declaring it, which is EJBObject here because getEJBHome is inherited. A null result
         // means no local servant is available right now, so the loop starts over and may take the
         // remote path instead.
         ServantObject servantObject = this._servant_preinvoke("_get_EJBHome", ejbObjectClass == null ? (ejbObjectClass = loadClass("javax.ejb.EJBObject")) : ejbObjectClass);
         if (servantObject != null) {
            try {
               EJBObject servant = (EJBObject)servantObject.servant;
               // The home reference is copied through the ORB so the caller gets the same kind of
               // independent value a remote call would return.
               return (EJBHome)Util.copyObject(servant.getEJBHome(), this._orb());
            } catch (Throwable ex) {
               // The servant's exception is copied before being wrapped, so the caller never
               // shares the servant's exception object; wrapException converts it into a
               // RemoteException form for throwing.
               throw Util.wrapException((Throwable)Util.copyObject(ex, this._orb()));
            } finally {
               // Each non-null preinvoke result must be paired with exactly one postinvoke, which
               // is why this sits in finally and runs even when the servant throws.
               this._servant_postinvoke(servantObject);
            }
         }
      }
   }

   public Handle getHandle() throws RemoteException {
      while (true) {
         if (!Util.isLocal(this)) {
            org.omg.CORBA_2_3.portable.InputStream in = null;
            try {
               try {
                  try {
                     in = (org.omg.CORBA_2_3.portable.InputStream)this._invoke(this._request("_get_handle", true));
                     // A Handle may arrive as either an object reference or a value, so it is read
                     // as an abstract interface; that read needs the CORBA 2.3 input stream, hence
                     // the cast when the reply is obtained.
                     return (Handle)in.read_abstract_interface(handleClass == null ? (handleClass = loadClass("javax.ejb.Handle")) : handleClass);
                  } catch (ApplicationException ex) {
                     in = (org.omg.CORBA_2_3.portable.InputStream)ex.getInputStream();
                     String id = in.read_string();
                     throw new UnexpectedException(id);
                  } catch (RemarshalException ex) {
                     continue;
                  }
               } catch (SystemException ex) {
                  throw Util.mapSystemException(ex);
               } finally {
                  this._releaseReply(in);
               }
            } catch (Throwable t) {
               throw rethrow(t);
            }
         }

         // getHandle is declared on EJBObject, so the servant lookup uses that interface rather
         // than UamsEjbBasicLogin.
         ServantObject servantObject = this._servant_preinvoke("_get_handle", ejbObjectClass == null ? (ejbObjectClass = loadClass("javax.ejb.EJBObject")) : ejbObjectClass);
         if (servantObject != null) {
            try {
               EJBObject servant = (EJBObject)servantObject.servant;
               return (Handle)Util.copyObject(servant.getHandle(), this._orb());
            } catch (Throwable ex) {
               throw Util.wrapException((Throwable)Util.copyObject(ex, this._orb()));
            } finally {
               this._servant_postinvoke(servantObject);
            }
         }
      }
   }

   public Object getPrimaryKey() throws RemoteException {
      while (true) {
         if (!Util.isLocal(this)) {
            InputStream in = null;
            try {
               try {
                  try {
                     in = this._invoke(this._request("_get_primaryKey", true));
                     // The primary key has no fixed type, so it travels as a CORBA any and
                     // Util.readAny rebuilds the Java object from the type code it carries.
                     return Util.readAny(in);
                  } catch (ApplicationException ex) {
                     in = ex.getInputStream();
                     String id = in.read_string();
                     throw new UnexpectedException(id);
                  } catch (RemarshalException ex) {
                     continue;
                  }
               } catch (SystemException ex) {
                  throw Util.mapSystemException(ex);
               } finally {
                  this._releaseReply(in);
               }
            } catch (Throwable t) {
               throw rethrow(t);
            }
         }

         ServantObject servantObject = this._servant_preinvoke("_get_primaryKey", ejbObjectClass == null ? (ejbObjectClass = loadClass("javax.ejb.EJBObject")) : ejbObjectClass);
         if (servantObject != null) {
            try {
               EJBObject servant = (EJBObject)servantObject.servant;
               // The key is copied through the ORB before returning so the caller cannot change
               // the servant's own key object.
               return Util.copyObject(servant.getPrimaryKey(), this._orb());
            } catch (Throwable ex) {
               throw Util.wrapException((Throwable)Util.copyObject(ex, this._orb()));
            } finally {
               this._servant_postinvoke(servantObject);
            }
         }
      }
   }

   public Hashtable getUserProfile(String ticket) throws RemoteException {
      while (true) {
         if (!Util.isLocal(this)) {
            org.omg.CORBA_2_3.portable.InputStream in = null;
            try {
               try {
                  try {
                     // Operations declared on UamsEjbBasicLogin use plain names such as
                     // getUserProfile, while EJBObject attribute getters use the _get_ prefix;
                     // both paths of a method must use the same string.
                     OutputStream out = (OutputStream)this._request("getUserProfile", true);
                     // The ticket is sent as a boxed String value type and not a plain IDL string,
                     // matching how RMI-IIOP maps java.lang.String parameters.
                     out.write_value(ticket, stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
                     in = (org.omg.CORBA_2_3.portable.InputStream)this._invoke(out);
                     // The profile returns as a serialized Hashtable value and is cast without
                     // further checks on its contents.
                     return (Hashtable)in.read_value(hashtableClass == null ? (hashtableClass = loadClass("java.util.Hashtable")) : hashtableClass);
                  } catch (ApplicationException ex) {
                     in = (org.omg.CORBA_2_3.portable.InputStream)ex.getInputStream();
                     String id = in.read_string();
                     throw new UnexpectedException(id);
                  } catch (RemarshalException ex) {
                     continue;
                  }
               } catch (SystemException ex) {
                  throw Util.mapSystemException(ex);
               } finally {
                  this._releaseReply(in);
               }
            } catch (Throwable t) {
               throw rethrow(t);
            }
         }

         ServantObject servantObject = this._servant_preinvoke("getUserProfile", uamsEjbBasicLoginClass == null ? (uamsEjbBasicLoginClass = loadClass("mellano.uamsx.login.ejb.basic.UamsEjbBasicLogin")) : uamsEjbBasicLoginClass);
         if (servantObject != null) {
            try {
               UamsEjbBasicLogin servant = (UamsEjbBasicLogin)servantObject.servant;
               // Only the returned Hashtable is copied; the ticket is passed to the servant as is.
               return (Hashtable)Util.copyObject(servant.getUserProfile(ticket), this._orb());
            } catch (Throwable ex) {
               throw Util.wrapException((Throwable)Util.copyObject(ex, this._orb()));
            } finally {
               this._servant_postinvoke(servantObject);
            }
         }
      }
   }

   public boolean isIdentical(EJBObject other) throws RemoteException {
      while (true) {
         if (!Util.isLocal(this)) {
            InputStream in = null;
            try {
               try {
                  try {
                     org.omg.CORBA.portable.OutputStream out = this._request("isIdentical", true);
                     // The other EJBObject is written as an object reference, not by value, so the
                     // server compares references rather than copies of state.
                     Util.writeRemoteObject(out, other);
                     in = this._invoke(out);
                     return in.read_boolean();
                  } catch (ApplicationException ex) {
                     in = ex.getInputStream();
                     String id = in.read_string();
                     throw new UnexpectedException(id);
                  } catch (RemarshalException ex) {
                     continue;
                  }
               } catch (SystemException ex) {
                  throw Util.mapSystemException(ex);
               } finally {
                  this._releaseReply(in);
               }
            } catch (Throwable t) {
               throw rethrow(t);
            }
         }

         ServantObject servantObject = this._servant_preinvoke("isIdentical", ejbObjectClass == null ? (ejbObjectClass = loadClass("javax.ejb.EJBObject")) : ejbObjectClass);
         if (servantObject != null) {
            try {
               // The argument is copied through the ORB before the servant sees it, which mirrors
               // the by-value parameter passing of the remote path.
               EJBObject otherCopy = (EJBObject)Util.copyObject(other, this._orb());
               EJBObject servant = (EJBObject)servantObject.servant;
               return servant.isIdentical(otherCopy);
            } catch (Throwable ex) {
               throw Util.wrapException((Throwable)Util.copyObject(ex, this._orb()));
            } finally {
               this._servant_postinvoke(servantObject);
            }
         }
      }
   }

   public boolean isValid(String ticket) throws RemoteException {
      while (true) {
         if (!Util.isLocal(this)) {
            InputStream in = null;
            try {
               try {
                  try {
                     OutputStream out = (OutputStream)this._request("isValid", true);
                     // The ticket is written as a boxed String value, the same encoding used by
                     // getUserProfile and logout.
                     out.write_value(ticket, stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
                     in = (org.omg.CORBA_2_3.portable.InputStream)this._invoke(out);
                     // A primitive boolean result is read directly from the reply with no
                     // value-type header.
                     return in.read_boolean();
                  } catch (ApplicationException ex) {
                     in = (org.omg.CORBA_2_3.portable.InputStream)ex.getInputStream();
                     String id = in.read_string();
                     throw new UnexpectedException(id);
                  } catch (RemarshalException ex) {
                     continue;
                  }
               } catch (SystemException ex) {
                  throw Util.mapSystemException(ex);
               } finally {
                  this._releaseReply(in);
               }
            } catch (Throwable t) {
               throw rethrow(t);
            }
         }

         ServantObject servantObject = this._servant_preinvoke("isValid", uamsEjbBasicLoginClass == null ? (uamsEjbBasicLoginClass = loadClass("mellano.uamsx.login.ejb.basic.UamsEjbBasicLogin")) : uamsEjbBasicLoginClass);
         if (servantObject != null) {
            try {
               UamsEjbBasicLogin servant = (UamsEjbBasicLogin)servantObject.servant;
               // The boolean result needs no copying, and the ticket is handed to the servant
               // unchanged.
               return servant.isValid(ticket);
            } catch (Throwable ex) {
               throw Util.wrapException((Throwable)Util.copyObject(ex, this._orb()));
            } finally {
               this._servant_postinvoke(servantObject);
            }
         }
      }
   }

   public String login(String userName, char[] password) throws RemoteException, LoginException, FailedLoginException, CredentialExpiredException {
      while (true) {
         if (!Util.isLocal(this)) {
            org.omg.CORBA_2_3.portable.InputStream in = null;
            try {
               try {
                  try {
                     // Overloads of login share one Java name, so each gets its own operation name
                     // built from login plus its parameter types; the four overloads differ only
                     // in this string and the argument list, and the remote and local paths must
                     // use the same one.
                     OutputStream out = (OutputStream)this._request("login__CORBA_WStringValue__org_omg_boxedRMI_seq1_wchar", true);
                     out.write_value(userName, stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
                     // The password array is written as a value type of class char[]; the String
                     // arguments before it use the String class.
                     out.write_value(this.cast_array(password), charArrayClass == null ? (charArrayClass = loadClass("[C")) : charArrayClass);
                     in = (org.omg.CORBA_2_3.portable.InputStream)this._invoke(out);
                     return (String)in.read_value(stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
                  } catch (ApplicationException ex) {
                     in = (org.omg.CORBA_2_3.portable.InputStream)ex.getInputStream();
                     String id = in.read_string();
                     // Repository IDs are compared as exact strings, in the order shown; each
                     // matching ID reads the exception body as a value of the declared class and
                     // throws it.
                     if (id.equals("IDL:javax/security/auth/login/LoginEx:1.0")) {
                        throw (LoginException)in.read_value(loginExceptionClass == null ? (loginExceptionClass = loadClass("javax.security.auth.login.LoginException")) : loginExceptionClass);
                     }

                     if (id.equals("IDL:javax/security/auth/login/FailedLoginEx:1.0")) {
                        throw (FailedLoginException)in.read_value(failedLoginExceptionClass == null ? (failedLoginExceptionClass = loadClass("javax.security.auth.login.FailedLoginException")) : failedLoginExceptionClass);
                     }

                     if (id.equals("IDL:javax/security/auth/login/CredentialExpiredEx:1.0")) {
                        throw (CredentialExpiredException)in.read_value(credentialExpiredExceptionClass == null ? (credentialExpiredExceptionClass = loadClass("javax.security.auth.login.CredentialExpiredException")) : credentialExpiredExceptionClass);
                     }

                     // Any ID not matched above is reported as an UnexpectedException naming that
                     // ID, so undeclared server exceptions still surface as RemoteException.
                     throw new UnexpectedException(id);
                  } catch (RemarshalException ex) {
                     continue;
                  }
               } catch (SystemException ex) {
                  throw Util.mapSystemException(ex);
               } finally {
                  this._releaseReply(in);
               }
            } catch (Throwable t) {
               throw rethrow(t);
            }
         }

         ServantObject servantObject = this._servant_preinvoke("login__CORBA_WStringValue__org_omg_boxedRMI_seq1_wchar", uamsEjbBasicLoginClass == null ? (uamsEjbBasicLoginClass = loadClass("mellano.uamsx.login.ejb.basic.UamsEjbBasicLogin")) : uamsEjbBasicLoginClass);
         if (servantObject != null) {
            try {
               // All arguments are copied in one copyObjects call, so the servant gets its own
               // username and password objects rather than the caller's.
               Object[] copies = new Object[]{userName, password};
               copies = Util.copyObjects(copies, this._orb());
               String userNameCopy = (String)copies[0];
               char[] passwordCopy = (char[])copies[1];
               UamsEjbBasicLogin servant = (UamsEjbBasicLogin)servantObject.servant;
               return servant.login(userNameCopy, passwordCopy);
            } catch (Throwable ex) {
               // The exception is copied first, then tested against the declared login exceptions
               // in order; the first instanceof match is rethrown with its own type.
               Throwable copy = (Throwable)Util.copyObject(ex, this._orb());
               if (copy instanceof LoginException) {
                  throw (LoginException)copy;
               }

               if (copy instanceof FailedLoginException) {
                  throw (FailedLoginException)copy;
               }

               if (copy instanceof CredentialExpiredException) {
                  throw (CredentialExpiredException)copy;
               }

               // Anything not matched, including runtime exceptions and errors, goes through
               // wrapException into a RemoteException form.
               throw Util.wrapException(copy);
            } finally {
               this._servant_postinvoke(servantObject);
            }
         }
      }
   }

   public String login(String userName, char[] password, String property) throws RemoteException, FailedLoginException, CredentialExpiredException, LoginException {
      while (true) {
         if (!Util.isLocal(this)) {
            org.omg.CORBA_2_3.portable.InputStream in = null;
            try {
               try {
                  try {
                     // Same flow as the two-argument login, with an extra String value appended
                     // after the password; the operation name grows by one type segment to match.
                     OutputStream out = (OutputStream)this._request("login__CORBA_WStringValue__org_omg_boxedRMI_seq1_wchar__CORBA_WStringValue", true);
                     out.write_value(userName, stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
                     out.write_value(this.cast_array(password), charArrayClass == null ? (charArrayClass = loadClass("[C")) : charArrayClass);
                     out.write_value(property, stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
                     in = (org.omg.CORBA_2_3.portable.InputStream)this._invoke(out);
                     return (String)in.read_value(stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
                  } catch (ApplicationException ex) {
                     in = (org.omg.CORBA_2_3.portable.InputStream)ex.getInputStream();
                     String id = in.read_string();
                     // This overload checks FailedLoginException, CredentialExpiredException and
                     // then LoginException, the order used by its local path as well.
                     if (id.equals("IDL:javax/security/auth/login/FailedLoginEx:1.0")) {
                        throw (FailedLoginException)in.read_value(failedLoginExceptionClass == null ? (failedLoginExceptionClass = loadClass("javax.security.auth.login.FailedLoginException")) : failedLoginExceptionClass);
                     }

                     if (id.equals("IDL:javax/security/auth/login/CredentialExpiredEx:1.0")) {
                        throw (CredentialExpiredException)in.read_value(credentialExpiredExceptionClass == null ? (credentialExpiredExceptionClass = loadClass("javax.security.auth.login.CredentialExpiredException")) : credentialExpiredExceptionClass);
                     }

                     if (id.equals("IDL:javax/security/auth/login/LoginEx:1.0")) {
                        throw (LoginException)in.read_value(loginExceptionClass == null ? (loginExceptionClass = loadClass("javax.security.auth.login.LoginException")) : loginExceptionClass);
                     }

                     throw new UnexpectedException(id);
                  } catch (RemarshalException ex) {
                     continue;
                  }
               } catch (SystemException ex) {
                  throw Util.mapSystemException(ex);
               } finally {
                  this._releaseReply(in);
               }
            } catch (Throwable t) {
               throw rethrow(t);
            }
         }

         ServantObject servantObject = this._servant_preinvoke("login__CORBA_WStringValue__org_omg_boxedRMI_seq1_wchar__CORBA_WStringValue", uamsEjbBasicLoginClass == null ? (uamsEjbBasicLoginClass = loadClass("mellano.uamsx.login.ejb.basic.UamsEjbBasicLogin")) : uamsEjbBasicLoginClass);
         if (servantObject != null) {
            try {
               // Three arguments are copied together, and their positions in the copied array must
               // match the casts below: 0 is the user name, 1 the password, 2 the property.
               Object[] copies = new Object[]{userName, password, property};
               copies = Util.copyObjects(copies, this._orb());
               String userNameCopy = (String)copies[0];
               char[] passwordCopy = (char[])copies[1];
               String propertyCopy = (String)copies[2];
               UamsEjbBasicLogin servant = (UamsEjbBasicLogin)servantObject.servant;
               return servant.login(userNameCopy, passwordCopy, propertyCopy);
            } catch (Throwable ex) {
               Throwable copy = (Throwable)Util.copyObject(ex, this._orb());
               if (copy instanceof FailedLoginException) {
                  throw (FailedLoginException)copy;
               }

               if (copy instanceof CredentialExpiredException) {
                  throw (CredentialExpiredException)copy;
               }

               if (copy instanceof LoginException) {
                  throw (LoginException)copy;
               }

               throw Util.wrapException(copy);
            } finally {
               this._servant_postinvoke(servantObject);
            }
         }
      }
   }

   public String login(String userName, char[] password, char[] secondCredential, String property) throws RemoteException, FailedLoginException, LoginException, InvalidParameterSpecException {
      while (true) {
         if (!Util.isLocal(this)) {
            org.omg.CORBA_2_3.portable.InputStream in = null;
            try {
               try {
                  try {
                     // The name carries two char-sequence segments, one for the password and one
                     // for the second credential, which keeps this overload distinct from the
                     // three-argument one.
                     OutputStream out = (OutputStream)this._request("login__CORBA_WStringValue__org_omg_boxedRMI_seq1_wchar__org_omg_boxedRMI_seq1_wchar__CORBA_WStringValue", true);
                     out.write_value(userName, stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
                     out.write_value(this.cast_array(password), charArrayClass == null ? (charArrayClass = loadClass("[C")) : charArrayClass);
                     // The second credential is written with the same char[] class as the
                     // password; write order must match the parameter order the server expects.
                     out.write_value(this.cast_array(secondCredential), charArrayClass == null ? (charArrayClass = loadClass("[C")) : charArrayClass);
                     out.write_value(property, stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
                     in = (org.omg.CORBA_2_3.portable.InputStream)this._invoke(out);
                     return (String)in.read_value(stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
                  } catch (ApplicationException ex) {
                     in = (org.omg.CORBA_2_3.portable.InputStream)ex.getInputStream();
                     String id = in.read_string();
                     if (id.equals("IDL:javax/security/auth/login/FailedLoginEx:1.0")) {
                        throw (FailedLoginException)in.read_value(failedLoginExceptionClass == null ? (failedLoginExceptionClass = loadClass("javax.security.auth.login.FailedLoginException")) : failedLoginExceptionClass);
                     }

                     if (id.equals("IDL:javax/security/auth/login/LoginEx:1.0")) {
                        throw (LoginException)in.read_value(loginExceptionClass == null ? (loginExceptionClass = loadClass("javax.security.auth.login.LoginException")) : loginExceptionClass);
                     }

                     // This overload can also return InvalidParameterSpecException, identified by
                     // its own repository ID and read back as a value of that class.
                     if (id.equals("IDL:java/security/spec/InvalidParameterSpecEx:1.0")) {
                        throw (InvalidParameterSpecException)in.read_value(invalidParameterSpecExceptionClass == null ? (invalidParameterSpecExceptionClass = loadClass("java.security.spec.InvalidParameterSpecException")) : invalidParameterSpecExceptionClass);
                     }

                     throw new UnexpectedException(id);
                  } catch (RemarshalException ex) {
                     continue;
                  }
               } catch (SystemException ex) {
                  throw Util.mapSystemException(ex);
               } finally {
                  this._releaseReply(in);
               }
            } catch (Throwable t) {
               throw rethrow(t);
            }
         }

         ServantObject servantObject = this._servant_preinvoke("login__CORBA_WStringValue__org_omg_boxedRMI_seq1_wchar__org_omg_boxedRMI_seq1_wchar__CORBA_WStringValue", uamsEjbBasicLoginClass == null ? (uamsEjbBasicLoginClass = loadClass("mellano.uamsx.login.ejb.basic.UamsEjbBasicLogin")) : uamsEjbBasicLoginClass);
         if (servantObject != null) {
            try {
               // Copying all four together keeps shared references intact: if the caller passes
               // the same char[] as password and second credential, copies 1 and 2 are again a
               // single array, just as one remote serialization would produce.
               Object[] copies = new Object[]{userName, password, secondCredential, property};
               copies = Util.copyObjects(copies, this._orb());
               String userNameCopy = (String)copies[0];
               char[] passwordCopy = (char[])copies[1];
               char[] secondCredentialCopy = (char[])copies[2];
               String propertyCopy = (String)copies[3];
               UamsEjbBasicLogin servant = (UamsEjbBasicLogin)servantObject.servant;
               return servant.login(userNameCopy, passwordCopy, secondCredentialCopy, propertyCopy);
            } catch (Throwable ex) {
               Throwable copy = (Throwable)Util.copyObject(ex, this._orb());
               if (copy instanceof FailedLoginException) {
                  throw (FailedLoginException)copy;
               }

               if (copy instanceof LoginException) {
                  throw (LoginException)copy;
               }

               // Declared exceptions are rethrown with their own types; anything else falls
               // through to wrapException below.
               if (copy instanceof InvalidParameterSpecException) {
                  throw (InvalidParameterSpecException)copy;
               }

               throw Util.wrapException(copy);
            } finally {
               this._servant_postinvoke(servantObject);
            }
         }
      }
   }

   public String login(String userName, char[] password, char[] secondCredential, String property, String secondProperty) throws RemoteException, FailedLoginException, LoginException, InvalidParameterSpecException {
      while (true) {
         if (!Util.isLocal(this)) {
            org.omg.CORBA_2_3.portable.InputStream in = null;
            try {
               try {
                  try {
                     // Five values are written in parameter order: user name, password, second
                     // credential, property, second property; the reply is a single String value.
                     OutputStream out = (OutputStream)this._request("login__CORBA_WStringValue__org_omg_boxedRMI_seq1_wchar__org_omg_boxedRMI_seq1_wchar__CORBA_WStringValue__CORBA_WStringValue", true);
                     out.write_value(userName, stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
                     out.write_value(this.cast_array(password), charArrayClass == null ? (charArrayClass = loadClass("[C")) : charArrayClass);
                     out.write_value(this.cast_array(secondCredential), charArrayClass == null ? (charArrayClass = loadClass("[C")) : charArrayClass);
                     out.write_value(property, stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
                     out.write_value(secondProperty, stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
                     in = (org.omg.CORBA_2_3.portable.InputStream)this._invoke(out);
                     return (String)in.read_value(stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
                  } catch (ApplicationException ex) {
                     in = (org.omg.CORBA_2_3.portable.InputStream)ex.getInputStream();
                     String id = in.read_string();
                     if (id.equals("IDL:javax/security/auth/login/FailedLoginEx:1.0")) {
                        throw (FailedLoginException)in.read_value(failedLoginExceptionClass == null ? (failedLoginExceptionClass = loadClass("javax.security.auth.login.FailedLoginException")) : failedLoginExceptionClass);
                     }

                     if (id.equals("IDL:javax/security/auth/login/LoginEx:1.0")) {
                        throw (LoginException)in.read_value(loginExceptionClass == null ? (loginExceptionClass = loadClass("javax.security.auth.login.LoginException")) : loginExceptionClass);
                     }

                     if (id.equals("IDL:java/security/spec/InvalidParameterSpecEx:1.0")) {
                        throw (InvalidParameterSpecException)in.read_value(invalidParameterSpecExceptionClass == null ? (invalidParameterSpecExceptionClass = loadClass("java.security.spec.InvalidParameterSpecException")) : invalidParameterSpecExceptionClass);
                     }

                     throw new UnexpectedException(id);
                  } catch (RemarshalException ex) {
                     continue;
                  }
               } catch (SystemException ex) {
                  throw Util.mapSystemException(ex);
               } finally {
                  this._releaseReply(in);
               }
            } catch (Throwable t) {
               throw rethrow(t);
            }
         }

         ServantObject servantObject = this._servant_preinvoke("login__CORBA_WStringValue__org_omg_boxedRMI_seq1_wchar__org_omg_boxedRMI_seq1_wchar__CORBA_WStringValue__CORBA_WStringValue", uamsEjbBasicLoginClass == null ? (uamsEjbBasicLoginClass = loadClass("mellano.uamsx.login.ejb.basic.UamsEjbBasicLogin")) : uamsEjbBasicLoginClass);
         if (servantObject != null) {
            try {
               // Indexes 0 to 4 of the copied array follow the parameter order and must stay
               // aligned with the five casts below.
               Object[] copies = new Object[]{userName, password, secondCredential, property, secondProperty};
               copies = Util.copyObjects(copies, this._orb());
               String userNameCopy = (String)copies[0];
               char[] passwordCopy = (char[])copies[1];
               char[] secondCredentialCopy = (char[])copies[2];
               String propertyCopy = (String)copies[3];
               String secondPropertyCopy = (String)copies[4];
               UamsEjbBasicLogin servant = (UamsEjbBasicLogin)servantObject.servant;
               return servant.login(userNameCopy, passwordCopy, secondCredentialCopy, propertyCopy, secondPropertyCopy);
            } catch (Throwable ex) {
               Throwable copy = (Throwable)Util.copyObject(ex, this._orb());
               if (copy instanceof FailedLoginException) {
                  throw (FailedLoginException)copy;
               }

               if (copy instanceof LoginException) {
                  throw (LoginException)copy;
               }

               if (copy instanceof InvalidParameterSpecException) {
                  throw (InvalidParameterSpecException)copy;
               }

               throw Util.wrapException(copy);
            } finally {
               this._servant_postinvoke(servantObject);
            }
         }
      }
   }

   public boolean logout(String ticket) throws RemoteException {
      while (true) {
         if (!Util.isLocal(this)) {
            InputStream in = null;
            try {
               try {
                  try {
                     OutputStream out = (OutputStream)this._request("logout", true);
                     out.write_value(ticket, stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
                     in = (org.omg.CORBA_2_3.portable.InputStream)this._invoke(out);
                     // logout returns a primitive boolean read straight from the reply; it
                     // declares no application exceptions, so any error ID becomes
                     // UnexpectedException.
                     return in.read_boolean();
                  } catch (ApplicationException ex) {
                     in = (org.omg.CORBA_2_3.portable.InputStream)ex.getInputStream();
                     String id = in.read_string();
                     throw new UnexpectedException(id);
                  } catch (RemarshalException ex) {
                     continue;
                  }
               } catch (SystemException ex) {
                  throw Util.mapSystemException(ex);
               } finally {
                  this._releaseReply(in);
               }
            } catch (Throwable t) {
               throw rethrow(t);
            }
         }

         ServantObject servantObject = this._servant_preinvoke("logout", uamsEjbBasicLoginClass == null ? (uamsEjbBasicLoginClass = loadClass("mellano.uamsx.login.ejb.basic.UamsEjbBasicLogin")) : uamsEjbBasicLoginClass);
         if (servantObject != null) {
            try {
               UamsEjbBasicLogin servant = (UamsEjbBasicLogin)servantObject.servant;
               // As with isValid, neither the ticket nor the boolean result is copied on the local
               // path.
               return servant.logout(ticket);
            } catch (Throwable ex) {
               throw Util.wrapException((Throwable)Util.copyObject(ex, this._orb()));
            } finally {
               this._servant_postinvoke(servantObject);
            }
         }
      }
   }

   public void remove() throws RemoteException, RemoveException {
      while (true) {
         if (!Util.isLocal(this)) {
            org.omg.CORBA_2_3.portable.InputStream in = null;
            try {
               try {
                  try {
                     // remove has no result, so the reply from _invoke is not kept and in stays
                     // null on success; the finally block still calls _releaseReply with it.
                     this._invoke(this._request("remove", true));
                     return;
                  } catch (ApplicationException ex) {
                     in = (org.omg.CORBA_2_3.portable.InputStream)ex.getInputStream();
                     String id = in.read_string();
                     // RemoveException is the only application exception remove declares; its body
                     // is read as a RemoveException value and thrown.
                     if (id.equals("IDL:javax/ejb/RemoveEx:1.0")) {
                        throw (RemoveException)in.read_value(removeExceptionClass == null ? (removeExceptionClass = loadClass("javax.ejb.RemoveException")) : removeExceptionClass);
                     }

                     throw new UnexpectedException(id);
                  } catch (RemarshalException ex) {
                     continue;
                  }
               } catch (SystemException ex) {
                  throw Util.mapSystemException(ex);
               } finally {
                  this._releaseReply(in);
               }
            } catch (Throwable t) {
               throw rethrow(t);
            }
         }

         ServantObject servantObject = this._servant_preinvoke("remove", ejbObjectClass == null ? (ejbObjectClass = loadClass("javax.ejb.EJBObject")) : ejbObjectClass);
         if (servantObject != null) {
            try {
               EJBObject servant = (EJBObject)servantObject.servant;
               servant.remove();
               return;
            } catch (Throwable ex) {
               // The copied exception is rethrown as RemoveException when it is one; any other
               // throwable is wrapped into a RemoteException form.
               Throwable copy = (Throwable)Util.copyObject(ex, this._orb());
               if (copy instanceof RemoveException) {
                  throw (RemoveException)copy;
               }

               throw Util.wrapException(copy);
            } finally {
               this._servant_postinvoke(servantObject);
            }
         }
      }
   }

   // Rethrows any throwable unchanged without the compiler requiring it to be declared.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // Generic casts are erased, so this cast performs no check and the original throwable leaves
      // unchanged; the method never actually returns, and its RuntimeException return type exists
      // only so callers can write throw rethrow(t).
      throw (T)thrown;
   }
}
