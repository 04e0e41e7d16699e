package mellano.uamsimpl.shared.utils.object;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class UamsObjectHelper {

    /**
     * The literal suffix ".*" is used by endsWith, and REG_EXP_PACKAGE_DEFINITION is its regex
     * form used by replaceAll.
     */
    protected static final String PACKAGE_DEFINITION = ".*";

    protected static final String REG_EXP_PACKAGE_DEFINITION = "\\.\\*" ;

    /**
     * Returns a copy of the given parameter map without the invalid element.
     *
     * @param profileMap the profile map to clear
     * @return a valid map that can be saved by ESF.
     */
    public static Map cleanProfileMap(Map profileMap) {
        // Null or empty maps are returned as the same instance, not copied.
        if (profileMap == null || profileMap.size() == 0) {
            return profileMap;
        }

        // The result is always a Hashtable, which rejects null keys and values, so putAll throws
        // NullPointerException if profileMap holds any.
        Hashtable cleanMap = new Hashtable();
        cleanMap.putAll(profileMap);
        Set keys = profileMap.keySet();

        // Iterating the source while removing from the copy avoids concurrent modification. A
        // non-String key fails with ClassCastException.
        for (String key : (Set<String>) keys) {
            Object value = profileMap.get(key);
            if (!isUamsSerializable(value)) {
                cleanMap.remove(key);
            }
        }
        return cleanMap;
    }


    /**
     * Filters the profile map leaving only the objects that can be serialized
     * by ESF.
     *
     * @param profileMap the profile map to filter
     * @return a filtered map trimmed from non-ESF-like values.
     */
    public static Map filterNonPrimitiveObjs (Map profileMap){
        return filterNonPrimitiveObjs(profileMap, null);
    }

    /**
     * Filters the profile map leaving only the objects that can be serialized
     * by ESF.
     *
     * @param profileMap the profile map to filter
     * @param allowTypes constains objects that are allowed to remain in the profile map
     * @return a filtered map trimmed from non-ESF-like values.
     */
    public static Map filterNonPrimitiveObjs(Map profileMap, String[] allowTypes) {
        if (profileMap == null || profileMap.size() == 0) {
            return profileMap;
        }

        Hashtable cleanMap = new Hashtable();
        cleanMap.putAll(profileMap);

        for (Object key : profileMap.keySet()) {
            // A value stays if it is primitive-like or its class is allowed. With null allowTypes
            // only primitive-like values stay.
            if (!isPrimitive(profileMap.get(key)) && !isAllowed (profileMap.get(key), allowTypes)) {
                cleanMap.remove(key);
            }
        }
        return cleanMap;
    }

    /**
     * Check if the class of the requested object is contained inside the given
     * list of objects. If the list contains an entry ending with the special '.*'
     * identifier (e.g. java.lang.*) and the class name starts with the part before
     * it, then this will also return true.
     *
     * @param object the object to check
     * @param allowTypes the allowed types
     * @return true if the class of the object is in the allowed list
     */
    public static boolean isAllowed(Object object, String[] allowTypes) {
        if (allowTypes == null || allowTypes.length == 0) {
            return false;
        }

        String className = object.getClass().getName();

        for (int i = 0; i < allowTypes.length; i++) {
            // Matches the exact class name only. Subclasses are not matched.
            if (className.equals(allowTypes[i])) {
                return true;
            }
            else if (allowTypes[i].endsWith(PACKAGE_DEFINITION) && className.startsWith(allowTypes[i].replaceAll(REG_EXP_PACKAGE_DEFINITION, ""))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true if the given object can be serialized by ESF like object.
     * ESF supports primitive objects (String, Integer, etc..), Hashtable
     * and Vector.
     *
     * @param object the object to check
     * @return true if the object can be serialized
     */
    public static boolean isUamsSerializable(Object object) {
        // The class comparison is exact, so subclasses such as Properties, which extends
        // Hashtable, are rejected.
        Class objectClass = object.getClass();
        return isPrimitive(object) ||
               objectClass == java.util.Hashtable.class ||
               objectClass == java.util.Vector.class ;

    }

    /**
     * Returns true if the given object can be serialized by ESF like object.
     * ESF supports primitive objects (String, Integer, etc..)
     *
     * @param object the object to check
     * @return true if the object can be serialized
     */
    public static boolean isPrimitive(Object object) {
        Class objectClass = object.getClass();
        // The class comparison is exact, and the list has no entry for other Number types such as
        // BigDecimal.
        return objectClass == java.lang.String.class ||
               objectClass == java.lang.Boolean.class ||
               objectClass == java.lang.Integer.class ||
               objectClass == java.lang.Byte.class ||
               objectClass == java.lang.Short.class ||
               objectClass == java.lang.Character.class ||
               objectClass == java.lang.Long.class ||
               objectClass == java.lang.Double.class ||
               objectClass == java.lang.Float.class ;
    }
}
