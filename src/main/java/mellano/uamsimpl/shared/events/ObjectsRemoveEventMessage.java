/*
 * Event message describing a removal of objects of one class that match a filter string, kept
 * alongside the topic from UamsEventMessage. writeExternal appends the filter and class name after
 * the superclass fields, and readExternal reads them in that order. A null filter travels as an
 * empty string and returns as null.
 */
package mellano.uamsimpl.shared.events;

import mellano.uams.UamsObject;
import mellano.uams.events.UamsEventMessage;
import mellano.uamscore.io.UamsExternalizable;
import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;

import java.io.IOException;
import java.io.Serializable;

/**
 * "Objects removed" event message class
 */
public class ObjectsRemoveEventMessage extends UamsEventMessage implements UamsExternalizable, Serializable {

  protected String filter = null;
  protected String objClass = null;

  public ObjectsRemoveEventMessage(String topicid, String filter, String objClass) {
    super(topicid);
    this.filter = filter;
    this.objClass = objClass;
  }

  public ObjectsRemoveEventMessage(String topicid, String filter, UamsObject obj) {
    super(topicid);
    this.filter = filter;
    // Only the runtime class name is kept; the object itself is not stored.
    this.objClass = obj.getClass().getName();
  }

  public ObjectsRemoveEventMessage() {
  }

  public String getRemoveFilter() {
    return filter;
  }

  public String getObjectClass() {
    return objClass;
  }

  public void writeExternal(UamsObjectOutput out) throws IOException {
    super.writeExternal(out);
    String filterValue = filter;
    // The filter is encoded as an empty string when null; for example, null becomes "".
    if (filterValue == null) filterValue = "";
    out.writeUTF(filterValue);
    out.writeUTF(objClass);
  }

  public Object readExternal(UamsObjectInput in) throws IOException {
    super.readExternal(in);
    filter = in.readUTF();
    // Any blank filter decodes to null, for example "" or "  ". A blank filter and no filter
    // therefore look the same after a round trip.
    if (filter.trim().equals("")) filter = null;
    objClass = in.readUTF();
    return this;
  }
  
  public String toString() {
    return "ObjectsRemoveEventMessage: "+topicid+"/"+filter+"/"+objClass;
  }

}
