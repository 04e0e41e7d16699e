package mellano.uamsimpl.shared.filter;

/**
 * Maps the attribute names of a filter to the names and types of a store.
 */
public interface SymbolTable
{
    /**
     * @return the mapping of the filter attribute, or null when it is not mapped
     */
    public SymbolInfo getInfo(String tokenName);
}
