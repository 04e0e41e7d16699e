package mellano.uamsimpl.client.comm.impl;

import mellano.uamsimpl.client.comm.generic.UamsGenericTargetEntry;

/**
 *  Represents place on server activity & permits
 */
public class UamsTargetEntry  extends UamsGenericTargetEntry
{

   /**
   *	server ref object typicaly is a Connection or other identifier of server position
   *	to which the requests shall be sent
   */
   protected Object serverConnRef = null;

   /**
   *	representation of object to be contacted inside server
   *	(typicaly ApplicationService)
   */
   protected int m_serviceID = 0;

   /**
    * Both values are stored as given, with no null check and no setters, so a different connection
    * or service id needs a new entry.
    */
   public UamsTargetEntry(Object serverConnRef, int serviceID)
   {
      this.serverConnRef = serverConnRef;
      m_serviceID = serviceID;
   }
   
   public int getServiceID()
   {
    return m_serviceID;
   }
   
   public Object getServerConnRef()
   {
    return serverConnRef;
   }
   
}
