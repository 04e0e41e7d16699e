package mellano.uamsimpl.tools.admin.role;

/**
 * Set while one of the console's modal dialogs is open, so that no second one is opened over it.
 */
public class GeneralLock {
    public static boolean locked = false;
}
