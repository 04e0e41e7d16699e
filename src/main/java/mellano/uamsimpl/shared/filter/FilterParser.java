package mellano.uamsimpl.shared.filter;

/**
 * Base of the filter parsers: holds the symbol table that maps filter attributes.
 */
public abstract class FilterParser
{
    protected SymbolTable m_SymTable = null;

    public FilterParser(SymbolTable symbolTable)
    {
        m_SymTable = symbolTable;
    }
}
