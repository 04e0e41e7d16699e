/*
 * Event message naming one changed object by name and runtime class name, on top of the topic kept
 * by UamsEventMessage. It is built from explicit strings or from a UamsObject. writeExternal
 * appends both strings after the superclass fields, and readExternal reads them back in the same
 * order, returning this instance.
 */
package mellano.uamsimpl.shared.events;

import mellano.uams.UamsObject;
import mellano.uams.events.UamsEventMessage;
import mellano.uamscore.io.UamsExternalizable;
import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;

import java.io.IOException;

/**
 * "Object changed" event message class
 */
public class ObjectChangeEventMessage extends UamsEventMessage implements UamsExternalizable {
  protected String objName = null;
  protected String objClass = null;

  public ObjectChangeEventMessage(String topicid, String name, String objClass) {
    super(topicid);
    this.objName = name;
    this.objClass = objClass;
  }

  public ObjectChangeEventMessage(String topicid, UamsObject obj) {
    super(topicid);
    this.objName = obj.getName();
    // Records the runtime class, so an instance of a subclass reports the subclass name.
    this.objClass = obj.getClass().getName();
  }

  /**
   * Leaves both fields null until readExternal fills them.
   */
  public ObjectChangeEventMessage() {
  }

  public String getObjectName() {
    return objName;
  }

  public String getObjectClass() {
    return objClass;
  }

  public void writeExternal(UamsObjectOutput out) throws IOException {
    super.writeExternal(out);
    // The name is written before the class, and readExternal must read them in that same order.
    out.writeUTF(objName);
    out.writeUTF(objClass);
  }

  public Object readExternal(UamsObjectInput in) throws IOException {
    super.readExternal(in);
    objName = in.readUTF();
    objClass = in.readUTF();
    return this;
  }
  
  public String toString() {
    return "ObjectChangeEventMessage: "+topicid+"/"+objName+"/"+objClass;
  }

}
