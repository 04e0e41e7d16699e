/*
 * Acts as the client-side RMI-IIOP proxy for the UamsEjbBasicLoginHome interface, turning each
 * home method into either a CORBA request or a direct call on a co-located servant. Each method
 * loops and re-checks Util.isLocal on every pass. On the remote path it marshals a request,
 * invokes it, unmarshals the reply or a user exception, and always releases the reply stream. On
 * the local path it obtains the servant with _servant_preinvoke, calls it, copies results and
 * exceptions through the stub's ORB, and always ends with _servant_postinvoke. The static Class
 * fields are filled lazily by loadClass and shared by all methods.
 */
package mellano.uamsx.login.ejb.basic;

import javax.rmi.CORBA.Util;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;
import org.omg.CORBA_2_3.portable.InputStream;

/**
 * Extends javax.rmi.CORBA.Stub, which supplies the _request, _invoke, _releaseReply,
 * _servant_preinvoke, _servant_postinvoke and _orb calls used by every method below.
 */
public class _UamsEjbBasicLoginHome_Stub
   extends javax.rmi.CORBA.Stub
   implements UamsEjbBasicLoginHome
{
   /**
    * The home's own repository ID comes first, followed by the EJBHome ID it extends, so the ORB
    * sees this stub as supporting both types.
    */
   private static final String [] _type_ids = {
      "RMI:mellano.uamsx.login.ejb.basic.UamsEjbBasicLoginHome:0000000000000000",
      "RMI:javax.ejb.EJBHome:0000000000000000"
   };

   /**
    * Returns the shared static array itself, so callers must not modify its entries.
    */
   public String [] _ids ()
   {
      return _type_ids;
   }

   public mellano.uamsx.login.ejb.basic.UamsEjbBasicLogin create ()
      throws javax.ejb.CreateException, java.rmi.RemoteException
   {
      // retried on remarshal and when no local servant is available
      while (true)
      {
         // Because this test is repeated on each pass, a retried call can switch between the
         // remote and local paths.
         if (!Util.isLocal(this))
         {
            // Declared outside the inner try so the finally block can release whichever reply was
            // read, including the stream taken from an ApplicationException; it stays null when
            // _invoke fails before returning.
            InputStream in = null;
            try {
               try {
                  // The true flag asks for a reply; create takes no arguments, so nothing is
                  // written before the request is sent.
                  OutputStream out = _request("create", true);
                  in = (InputStream) _invoke(out);
                  // The result arrives as an object reference, read with read_Object and narrowed
                  // to the UamsEjbBasicLogin class, which is loaded on first use and cached in a
                  // static field.
                  return
                     (mellano.uamsx.login.ejb.basic.UamsEjbBasicLogin)in.read_Object(
                           uamsEjbBasicLoginClass != null ? uamsEjbBasicLoginClass :
                              (uamsEjbBasicLoginClass = loadClass("mellano.uamsx.login.ejb.basic.UamsEjbBasicLogin")));
               } catch (ApplicationException ex) {
                  in = (InputStream)ex.getInputStream();
                  // A declared user exception arrives as its repository ID string followed by the
                  // exception value, so the ID must be read before the body.
                  String id = in.read_string();
                  // CreateException is the only user exception create declares; any other ID
                  // surfaces as UnexpectedException carrying that ID.
                  if (id.equals("IDL:javax/ejb/CreateEx:1.0"))
                     throw (javax.ejb.CreateException)in.read_value(
                              createExceptionClass != null ? createExceptionClass :
                                 (createExceptionClass = loadClass("javax.ejb.CreateException")));
                  throw new java.rmi.UnexpectedException(id);
               } catch (RemarshalException rm) {
                  // A RemarshalException means the request must be sent again; the finally block
                  // still releases the current reply before the loop restarts.
                  continue;
               }
            } catch (SystemException sex) {
               // CORBA system exceptions are converted by mapSystemException, so callers see
               // java.rmi exception types instead of org.omg ones.
               throw javax.rmi.CORBA.Util.mapSystemException(sex);
            } finally {
               _releaseReply(in);
            }
         }
         else {
            // Asks the ORB for the co-located servant, expecting it to implement the home
            // interface; a null result sends the loop back round.
            ServantObject so = _servant_preinvoke("create", uamsEjbBasicLoginHomeClass != null ? uamsEjbBasicLoginHomeClass :
                     (uamsEjbBasicLoginHomeClass = loadClass("mellano.uamsx.login.ejb.basic.UamsEjbBasicLoginHome")));
            if (so == null)
               continue;
            try {
               // The returned reference is copied through the ORB, giving the caller the same
               // by-value result a remote call would give.
               return
                  (mellano.uamsx.login.ejb.basic.UamsEjbBasicLogin)javax.rmi.CORBA.Util.copyObject(((mellano.uamsx.login.ejb.basic.UamsEjbBasicLoginHome)so.servant).create(), _orb());
            } catch (Throwable ex) {
               // The exception is copied too, so the caller never shares the servant's exception
               // object.
               Throwable exCopy = (Throwable)javax.rmi.CORBA.Util.copyObject(ex, _orb());
               if (exCopy instanceof javax.ejb.CreateException)
                  throw (javax.ejb.CreateException)exCopy;
               // Any copied throwable other than the declared CreateException is handed to
               // wrapException, which supplies its client-side form.
               throw javax.rmi.CORBA.Util.wrapException(exCopy);
            } finally {
               // Runs after each non-null preinvoke, whether the call returned or threw, to end
               // the local invocation.
               _servant_postinvoke(so);
            }
         }
      }
   }

   public javax.ejb.EJBMetaData getEJBMetaData ()
      throws java.rmi.RemoteException
   {
      while (true)
      {
         if (!Util.isLocal(this))
         {
            InputStream in = null;
            try {
               try {
                  // The getter is sent under its IDL attribute accessor name rather than the Java
                  // method name, and the metadata is read back as a value type.
                  OutputStream out = _request("_get_EJBMetaData", true);
                  in = (InputStream) _invoke(out);
                  return
                     (javax.ejb.EJBMetaData)in.read_value(
                           ejbMetaDataClass != null ? ejbMetaDataClass :
                              (ejbMetaDataClass = loadClass("javax.ejb.EJBMetaData")));
               } catch (ApplicationException ex) {
                  in = (InputStream)ex.getInputStream();
                  String id = in.read_string();
                  // This method declares no user exceptions, so every received ID becomes
                  // UnexpectedException.
                  throw new java.rmi.UnexpectedException(id);
               } catch (RemarshalException rm) {
                  continue;
               }
            } catch (SystemException sex) {
               throw javax.rmi.CORBA.Util.mapSystemException(sex);
            } finally {
               _releaseReply(in);
            }
         }
         else {
            // The local path expects an EJBHome servant because the method belongs to that
            // interface; ejbHomeClass is shared with getHomeHandle and both remove overloads.
            ServantObject so = _servant_preinvoke("_get_EJBMetaData", ejbHomeClass != null ? ejbHomeClass :
                     (ejbHomeClass = loadClass("javax.ejb.EJBHome")));
            if (so == null)
               continue;
            try {
               return (javax.ejb.EJBMetaData)javax.rmi.CORBA.Util.copyObject(((javax.ejb.EJBHome)so.servant).getEJBMetaData(), _orb());
            } catch (Throwable ex) {
               // With no declared checked exception to pass through, every copied throwable goes
               // straight to wrapException.
               throw javax.rmi.CORBA.Util.wrapException((Throwable)javax.rmi.CORBA.Util.copyObject(ex, _orb()));
            } finally {
               _servant_postinvoke(so);
            }
         }
      }
   }

   public javax.ejb.HomeHandle getHomeHandle ()
      throws java.rmi.RemoteException
   {
      while (true)
      {
         if (!Util.isLocal(this))
         {
            InputStream in = null;
            try {
               try {
                  OutputStream out = _request("_get_homeHandle", true);
                  in = (InputStream) _invoke(out);
                  // HomeHandle is read with read_abstract_interface, since an abstract interface
                  // can arrive either as an object reference or as a value.
                  return
                     (javax.ejb.HomeHandle)in.read_abstract_interface(
                           homeHandleClass != null ? homeHandleClass :
                              (homeHandleClass = loadClass("javax.ejb.HomeHandle")));
               } catch (ApplicationException ex) {
                  in = (InputStream)ex.getInputStream();
                  String id = in.read_string();
                  throw new java.rmi.UnexpectedException(id);
               } catch (RemarshalException rm) {
                  continue;
               }
            } catch (SystemException sex) {
               throw javax.rmi.CORBA.Util.mapSystemException(sex);
            } finally {
               _releaseReply(in);
            }
         }
         else {
            ServantObject so = _servant_preinvoke("_get_homeHandle", ejbHomeClass != null ? ejbHomeClass :
                     (ejbHomeClass = loadClass("javax.ejb.EJBHome")));
            if (so == null)
               continue;
            try {
               return (javax.ejb.HomeHandle)javax.rmi.CORBA.Util.copyObject(((javax.ejb.EJBHome)so.servant).getHomeHandle(), _orb());
            } catch (Throwable ex) {
               throw javax.rmi.CORBA.Util.wrapException((Throwable)javax.rmi.CORBA.Util.copyObject(ex, _orb()));
            } finally {
               _servant_postinvoke(so);
            }
         }
      }
   }

   public void remove (java.lang.Object parm1)
      throws java.rmi.RemoteException, javax.ejb.RemoveException
   {
      while (true)
      {
         if (!Util.isLocal(this))
         {
            InputStream in = null;
            try {
               try {
                  // The operation name carries the parameter type so the ORB can tell the two
                  // remove overloads apart.
                  OutputStream out = _request("remove__java_lang_Object", true);
                  // The argument is written as a CORBA any because its static type is Object,
                  // letting the receiver recover its actual type.
                  javax.rmi.CORBA.Util.writeAny(out, parm1);
                  _invoke(out);
                  return;
               } catch (ApplicationException ex) {
                  in = (InputStream)ex.getInputStream();
                  String id = in.read_string();
                  if (id.equals("IDL:javax/ejb/RemoveEx:1.0"))
                     throw (javax.ejb.RemoveException)in.read_value(
                              removeExceptionClass != null ? removeExceptionClass :
                                 (removeExceptionClass = loadClass("javax.ejb.RemoveException")));
                  throw new java.rmi.UnexpectedException(id);
               } catch (RemarshalException rm) {
                  continue;
               }
            } catch (SystemException sex) {
               throw javax.rmi.CORBA.Util.mapSystemException(sex);
            } finally {
               _releaseReply(in);
            }
         }
         else {
            // On this path the argument is copied through the ORB before the servant sees it, so
            // the servant cannot change the caller's object.
            ServantObject so = _servant_preinvoke("remove__java_lang_Object", ejbHomeClass != null ? ejbHomeClass :
                     (ejbHomeClass = loadClass("javax.ejb.EJBHome")));
            if (so == null)
               continue;
            try {
               ((javax.ejb.EJBHome)so.servant).remove(javax.rmi.CORBA.Util.copyObject(parm1, _orb()));
               return;
            } catch (Throwable ex) {
               Throwable exCopy = (Throwable)javax.rmi.CORBA.Util.copyObject(ex, _orb());
               if (exCopy instanceof javax.ejb.RemoveException)
                  throw (javax.ejb.RemoveException)exCopy;
               throw javax.rmi.CORBA.Util.wrapException(exCopy);
            } finally {
               _servant_postinvoke(so);
            }
         }
      }
   }

   public void remove (javax.ejb.Handle parm1)
      throws java.rmi.RemoteException, javax.ejb.RemoveException
   {
      while (true)
      {
         if (!Util.isLocal(this))
         {
            InputStream in = null;
            try {
               try {
                  OutputStream out = _request("remove__javax_ejb_Handle", true);
                  // A Handle is written with writeAbstractObject, matching how abstract interfaces
                  // are sent as either a reference or a value.
                  javax.rmi.CORBA.Util.writeAbstractObject(out, parm1);
                  _invoke(out);
                  return;
               } catch (ApplicationException ex) {
                  in = (InputStream)ex.getInputStream();
                  String id = in.read_string();
                  if (id.equals("IDL:javax/ejb/RemoveEx:1.0"))
                     throw (javax.ejb.RemoveException)in.read_value(
                              removeExceptionClass != null ? removeExceptionClass :
                                 (removeExceptionClass = loadClass("javax.ejb.RemoveException")));
                  throw new java.rmi.UnexpectedException(id);
               } catch (RemarshalException rm) {
                  continue;
               }
            } catch (SystemException sex) {
               throw javax.rmi.CORBA.Util.mapSystemException(sex);
            } finally {
               _releaseReply(in);
            }
         }
         else {
            ServantObject so = _servant_preinvoke("remove__javax_ejb_Handle", ejbHomeClass != null ? ejbHomeClass :
                     (ejbHomeClass = loadClass("javax.ejb.EJBHome")));
            if (so == null)
               continue;
            try {
               ((javax.ejb.EJBHome)so.servant).remove((javax.ejb.Handle)javax.rmi.CORBA.Util.copyObject(parm1, _orb()));
               return;
            } catch (Throwable ex) {
               Throwable exCopy = (Throwable)javax.rmi.CORBA.Util.copyObject(ex, _orb());
               // RemoveException passes through unchanged; any other copied throwable is wrapped
               // for the client.
               if (exCopy instanceof javax.ejb.RemoveException)
                  throw (javax.ejb.RemoveException)exCopy;
               throw javax.rmi.CORBA.Util.wrapException(exCopy);
            } finally {
               _servant_postinvoke(so);
            }
         }
      }
   }

   /**
    * Each cache is null until its first loadClass; the writes are unsynchronized, so threads
    * racing on first use each store the result of the same Class.forName lookup.
    */
   static Class removeExceptionClass;
   static Class ejbHomeClass;
   static Class ejbMetaDataClass;
   static Class homeHandleClass;
   static Class uamsEjbBasicLoginClass;
   static Class createExceptionClass;
   static Class uamsEjbBasicLoginHomeClass;

   /**
    * Uses Class.forName, which resolves through the loader of this class; a missing class becomes
    * NoClassDefFoundError, an Error that none of the methods' catch clauses except the local
    * path's Throwable handler intercept.
    */
   static Class loadClass(String clsName) {
      try { return Class.forName(clsName); } catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
   }
}
