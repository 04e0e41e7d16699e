package mellano.uamsimpl.shared.utils.text;

/**
 * Converts {@link java.lang.Object objects} to {@link java.lang.String strings}.
 * 
 */
public class ObjectToStringHelper {
	/**
	 * The first part of the String, which preceeds the {@link #objToString(Object, String) object string}.
	 */
	public static final String HEADER = "";
	/**
	 * Default tabbing prepended to each line of the object string.
	 */
	public static final String TABBING = "";
	/**
	 * The third part of the String, which follows the {@link #objToString(Object, String) object string}.
	 */
	public static final String FOOTER = "\n";

	/**
	 * {@link java.lang.Object Object} to {@link java.lang.String String}. Calls {@link #toString(Object, String, String, String)}.
	 * @param obj Object whose contents to convert to String.
	 * @return String with tabbed output of the object's contents.
	 */
	public static String toString(Object obj) {
		// Defaults: no header, no tabbing, a newline footer.
		return toString(obj, HEADER, TABBING, FOOTER);
	}
	
	/**
	 * Converts the {@link java.lang.Object object} into a {@link java.lang.String string}, using the
	 * specified parts.
	 * @param obj Object whose contents to convert to String.
	 * @param header String to prepend to output.
	 * @param tabbing String to prepend to each line of the output. Usually contains tabs (<code>\t</code>).
	 * @param footer String to append to output.
	 * @return String with tabbed output of the object's contents.
	 */
	public static String toString(Object obj, String header, String tabbing, String footer) {
		StringBuffer str = new StringBuffer(header);
		str.append(objToString(obj, tabbing));
		str.append(footer);
		return str.toString();
	}
	
	/**
	 * Converts the {@link java.lang.Object object} into a {@link java.lang.String string}, using the
	 * specified parts. Recursive call.
	 * @param obj Object whose contents to convert to String.
	 * @param tabbing String to prepend to each line of the output. Usually contains tabs (<code>\t</code>).
	 * @return String with tabbed output of the object's contents.
	 */
	private static String objToString(Object obj, String tabbing) {
		if (obj == null) {
			// Null prints as "null" after the tabbing.
			return tabbing + "null";
		}
		StringBuffer str = new StringBuffer();
		if (obj instanceof java.util.Map) {
			java.util.Map map = (java.util.Map)obj;
			java.util.Set entries = map.entrySet();
			for (java.util.Iterator it = entries.iterator(); it.hasNext();) {
				java.util.Map.Entry entry = (java.util.Map.Entry)it.next();
				// Each entry is one line of tabbing plus a tab, e.g. {a=1} gives "\ta=1\n"; keys
				// and values are rendered without tabbing, in the map's iteration order.
				str.append(tabbing).append("\t").append(objToString(entry.getKey(), "")).append("=").append(objToString(entry.getValue(), "")).append(FOOTER);
			}
			return str.toString();
		}
		// Covers arrays of any reference type, including nested arrays; every element gets a
		// trailing comma and the same tabbing, e.g. {"x","y"} with "\t" gives "\t[\tx,\ty,]".
		if (obj instanceof Object[]) {
			str.append(tabbing);
			Object[] vals = (Object[])obj;
			str.append("[");
			for (int i = 0; i < vals.length; i ++) {
				str.append(objToString(vals[i], tabbing)).append(",");
			}
			str.append("]");
			return str.toString();
		}
		if (obj.getClass().isArray()) {
			str.append(tabbing);
			str.append("[");
			int len = java.lang.reflect.Array.getLength(obj);
			int[] ints = new int[0];
			long[] longs = new long[0];
			short[] shorts = new short[0];
			byte[] bytes = new byte[0];
			boolean[] bools = new boolean[0];
			char[] chars = new char[0];
			// isAssignableFrom between primitive classes is true only for the same type, so each
			// branch matches one component type exactly, e.g. int[]{1,2} gives "[1,2,]".
			if (obj.getClass().getComponentType().isAssignableFrom(ints.getClass().getComponentType())) {
				for (int i = 0; i < len; i ++) {
					str.append(java.lang.reflect.Array.getInt(obj, i)).append(",");
				}
				str.append("]");
				return str.toString();
			}
			if (obj.getClass().getComponentType().isAssignableFrom(longs.getClass().getComponentType())) {
				for (int i = 0; i < len; i ++) {
					str.append(java.lang.reflect.Array.getLong(obj, i)).append(",");
				}
				str.append("]");
				return str.toString();
			}
			if (obj.getClass().getComponentType().isAssignableFrom(bools.getClass().getComponentType())) {
				for (int i = 0; i < len; i ++) {
					str.append(java.lang.reflect.Array.getBoolean(obj, i)).append(",");
				}
				str.append("]");
				return str.toString();
			}
			if (obj.getClass().getComponentType().isAssignableFrom(chars.getClass().getComponentType())) {
				for (int i = 0; i < len; i ++) {
					str.append(java.lang.reflect.Array.getChar(obj, i)).append(",");
				}
				str.append("]");
				return str.toString();
			}
			if (obj.getClass().getComponentType().isAssignableFrom(shorts.getClass().getComponentType())) {
				for (int i = 0; i < len; i ++) {
					str.append(java.lang.reflect.Array.getShort(obj, i)).append(",");
				}
				str.append("]");
				return str.toString();
			}
			if (obj.getClass().getComponentType().isAssignableFrom(bytes.getClass().getComponentType())) {
				for (int i = 0; i < len; i ++) {
					str.append(java.lang.reflect.Array.getByte(obj, i)).append(",");
				}
				str.append("]");
				return str.toString();
			}
			if (obj.getClass().getComponentType() == float.class || obj.getClass().getComponentType() == double.class) {
				for (int i = 0; i < len; i ++) {
					str.append(java.lang.reflect.Array.get(obj, i)).append(",");
				}
				str.append("]");
				return str.toString();
			}
		}
		// Reached for non-array objects, which match no branch above;
		// the text built in str is not used.
		return tabbing + obj.toString();
	}

}
