/*
 * Node of a circular doubly linked list used as a cache entry, carrying a key, a value and an
 * optional expiry time.
 */
package mellano.uamsimpl.shared.utils;

class LRUEntry implements CacheResult {
    LRUEntry next;
    LRUEntry prev;
    Object key;
    Object value;
    long expiredAt;

    /**
     * Sentinel constructor: the node links to itself, forming an empty circular list.
     */
    LRUEntry() {
        key = "";
        value = "";
        prev = this;
        next = this;
        expiredAt = 0;
    }
    LRUEntry(Object key,Object value, LRUEntry prev,LRUEntry next, long expiredAt) {
        // A null key is stored as an empty string.
        this.key = key != null ? key : "";
        this.value = value;
        this.insert(prev, next);
        this.expiredAt = expiredAt;
    }
    /**
     * Unlinks the node from its neighbours but leaves its own prev and next pointing at them.
     */
    final void remove(){
        next.prev = prev;
        prev.next = next;
    }
    final void insert(LRUEntry prev, LRUEntry next){
    	prev.next = this;
        this.prev = prev;
        this.next = next;
        next.prev = this;
    }
	public Object getObject() {
		return value;
	}
	//test the entry against expired time.
	public final boolean isExpired(){
	    // An expiredAt of 0 means the entry never expires; otherwise it counts as expired only
	    // strictly after that millisecond.
	    if(expiredAt == 0)return false;
	    return (System.currentTimeMillis() > expiredAt);
	}
}
