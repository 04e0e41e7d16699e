/*
 * Event message that carries, besides the topic handled by its superclass, the time of a session
 * storage cleaning, written and read after the inherited fields.
 */
package mellano.uamsimpl.shared.events;

import mellano.uams.events.UamsEventMessage;
import mellano.uamscore.io.UamsExternalizable;
import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;

import java.io.IOException;
import java.io.Serializable;

/**
 * "Session storage cleaned" event message class; carries the time the cleaner ran.
 */
public class SessionCleanerEventMessage extends UamsEventMessage implements UamsExternalizable, Serializable {

  /**
   * Set when the object is built; readExternal replaces it with the sender's value.
   */
  protected long cleanTime = System.currentTimeMillis();

  public SessionCleanerEventMessage(String topicid) {
    super(topicid);
  }

  public SessionCleanerEventMessage() {
  }

  public long getCleanTime() {
    return cleanTime;
  }

  public void writeExternal(UamsObjectOutput out) throws IOException {
    super.writeExternal(out);
    out.writeLong(cleanTime);
  }

  public Object readExternal(UamsObjectInput in) throws IOException {
    // Must read in the order writeExternal wrote: inherited fields first, then the long.
    super.readExternal(in);
    cleanTime = in.readLong();
    return this;
  }

  public String toString() {
    return "SessionCleanerEventMessage: "+topicid+"/"+cleanTime;
  }
}
