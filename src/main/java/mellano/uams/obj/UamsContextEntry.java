/*
 * One key and value pair whose value, but not key, can be replaced.
 */
package mellano.uams.obj;

public interface UamsContextEntry {
	
	public String getKey();
	
	public Object getValue();
	
	public void setValue(Object val);
	
}
