package mellano.uamsimpl.tools.protection.coder;

/**
 * enum for all coding entities in an application.
 */
public enum CodingEntity
{
    /**
     * the HTML entity.
     */
    HTML;
}
