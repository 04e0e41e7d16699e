package mellano.uamsimpl.shared.filter;

/**
 * The store's name and type of a filter attribute. Type codes: 1 string, 2 integer,
 * 3 short, 4 long, 5 char, 6 byte, 7 float, 8 double, 9 boolean.
 */
public class SymbolInfo
{
    protected String m_name;
    protected int m_type;

    public SymbolInfo(String name, int type)
    {
        m_name = name;
        m_type = type;
    }

    public String getName()
    {
        return m_name;
    }

    public int getType()
    {
        return m_type;
    }
}
