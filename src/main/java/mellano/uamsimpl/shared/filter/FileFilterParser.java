/*
 * Evaluates a prefix filter on one object by recursive descent, computing the result as it parses
 * instead of building a tree. convert checks the outer parentheses and the end of input;
 * parseFilter handles the &, | and ! groups and hands each leaf to parseItem, which maps the
 * attribute through the symbol table, fetches its values from the adapter and tests them with
 * matches. The lexer lives in a field shared by these methods, so convert is synchronized to run
 * one evaluation per parser at a time.
 */
package mellano.uamsimpl.shared.filter;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;

import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.regex.Pattern;

/**
 * File filter parser : evaluates a filter in logic text, such as
 * "(&amp;(name=jo*)(role=admin))", on an object whose attributes are read through
 * an object access adapter. An empty filter matches every object.
 */
public class FileFilterParser extends FilterParser
{
    protected UamsObjectAccessAdapter m_adapter;
    /**
     * Replaced on each convert call; parseFilter and parseItem read tokens from it as the current
     * position.
     */
    protected FilterLexer m_lexer;

    public FileFilterParser(SymbolTable symbolTable)
    {
        this(symbolTable, new UamsObjectAccessAdapterImpl());
    }

    public FileFilterParser(SymbolTable symbolTable, UamsObjectAccessAdapter adapter)
    {
        super(symbolTable);
        m_adapter = adapter;
    }

    /**
     * @return true when the object matches the filter
     * @exception UamsIllegalArgumentException when the filter is malformed
     * @exception UamsException when the adapter fails to read an attribute
     */
    public synchronized boolean convert(String filter, UamsObject obj) throws UamsException
    {
        // Also covers whitespace-only text, and returns before the object is read.
        if((filter == null) || (filter.trim().equals("")))
            return true;

        m_lexer = new FilterLexer(new StringReader(filter));
        try
        {
            if(m_lexer.nextToken() != FilterLexer.TOK_LPAREN)
                throw new UamsIllegalArgumentException("Illegal UAMS filter start.");
            boolean rc = parseFilter(obj);
            // Trailing tokens fail, so "(a=1)(b=2)" is rejected after the first filter.
            if(m_lexer.nextToken() != FilterLexer.TOK_EOF)
                throw new UamsIllegalArgumentException("Illegal UAMS filter end.");
            return rc;
        }
        catch (IOException e)
        {
            throw new UamsIllegalArgumentException(UamsException.getNestedMessage(null,e));
        }
    }

    /**
     * Evaluates one filter, its left parenthesis already read, up to its right parenthesis.
     * All parts are read, so the whole filter is checked for errors.
     */
    protected boolean parseFilter(UamsObject obj) throws IOException, UamsException
    {
        switch(m_lexer.nextToken())
        {
            case FilterLexer.TOK_AND:
            case FilterLexer.TOK_OR:
            {
                boolean isAnd = m_lexer.sval.equals("&");
                // Starts at the identity of the operator: true for AND, false for OR.
                boolean rc = isAnd;
                int parts = 0;
                int tok;
                while((tok = m_lexer.nextToken()) == FilterLexer.TOK_LPAREN)
                {
                    // Each part is parsed even once the result is known, because the lexer must
                    // move past it; so in "(&(a=1)(b=2))" with a not 1, attribute b is still read
                    // from the adapter.
                    boolean part = parseFilter(obj);
                    rc = isAnd ? (rc && part) : (rc || part);
                    parts++;
                }
                // "(&)" or "(|)" with no parts is rejected, as is any token other than a part or
                // ')'.
                if(tok != FilterLexer.TOK_RPAREN || parts == 0)
                    throw new UamsIllegalArgumentException("Illegal filter");
                return rc;
            }
            case FilterLexer.TOK_NOT:
            {
                if(m_lexer.nextToken() != FilterLexer.TOK_LPAREN)
                    throw new UamsIllegalArgumentException("Illegal filter");
                boolean rc = !parseFilter(obj);
                if(m_lexer.nextToken() != FilterLexer.TOK_RPAREN)
                    throw new UamsIllegalArgumentException("Illegal filter");
                return rc;
            }
            case FilterLexer.TOK_WORD:
                return parseItem(obj);
            default:
                throw new UamsIllegalArgumentException("Illegal filter");
        }
    }

    protected boolean parseItem(UamsObject obj) throws IOException, UamsException
    {
        String attr = mapAttr(m_lexer.sval);
        int op = m_lexer.nextToken();
        String value = null;
        if(op == FilterLexer.TOK_EQUAL || op == FilterLexer.TOK_APPROX ||
           op == FilterLexer.TOK_GREATER || op == FilterLexer.TOK_LESS)
        {
            int tok = m_lexer.nextToken();
            if(tok != FilterLexer.TOK_WORD && tok != FilterLexer.TOK_NUMBER && tok != FilterLexer.TOK_FLOAT)
                throw new UamsIllegalArgumentException("Illegal filter");
            value = m_lexer.sval;
        }
        else if(op != FilterLexer.TOK_PRESENT)
            throw new UamsIllegalArgumentException("Illegal filter");
        if(m_lexer.nextToken() != FilterLexer.TOK_RPAREN)
            throw new UamsIllegalArgumentException("Illegal filter");

        Enumeration values = m_adapter.getAttributeByName(obj, attr);
        // True when any non-null value matches; a null or empty enumeration gives false.
        while(values != null && values.hasMoreElements())
        {
            Object v = values.nextElement();
            if(v != null && matches(op, v, value))
                return true;
        }
        return false;
    }

    protected boolean matches(int op, Object attrValue, String value)
    {
        String s = attrValue.toString();
        switch(op)
        {
            case FilterLexer.TOK_PRESENT:
                return true;
            case FilterLexer.TOK_EQUAL:
                // With a '*' the value is a whole-string pattern on the text form; otherwise
                // compare decides equality.
                if(value.indexOf('*') >= 0)
                    return wildcard(value).matcher(s).matches();
                return compare(attrValue, value) == 0;
            case FilterLexer.TOK_APPROX:
                // Approximate match is a case-insensitive wildcard match, so without '*' it is
                // case-insensitive equality.
                return wildcard(value.toLowerCase()).matcher(s.toLowerCase()).matches();
            case FilterLexer.TOK_GREATER:
                return compare(attrValue, value) >= 0;
            default:
                // Reached for TOK_LESS, the only operator left after parseItem's checks; greater
                // and less both include equality.
                return compare(attrValue, value) <= 0;
        }
    }

    /**
     * Numbers compare by value, everything else as text.
     */
    protected int compare(Object attrValue, String value)
    {
        if(attrValue instanceof Number)
        {
            try
            {
                // Integer 10 against "9.5" compares 10.0 with 9.5 and is greater; a value that is
                // not a number falls to text order, where "10" sorts before "9".
                return Double.compare(((Number)attrValue).doubleValue(), Double.parseDouble(value));
            }
            catch(NumberFormatException e)
            {
            }
        }
        return attrValue.toString().compareTo(value);
    }

    protected Pattern wildcard(String value)
    {
        StringBuffer re = new StringBuffer();
        // Limit -1 keeps empty ends: "jo*" gives ["jo",""] and so quoted "jo" followed by .*,
        // while "*" alone becomes .* and matches any text.
        String[] parts = value.split("\\*", -1);
        for(int i = 0; i < parts.length; i++)
        {
            if(i > 0)
                re.append(".*");
            re.append(Pattern.quote(parts[i]));
        }
        // DOTALL lets '*' match line breaks too.
        return Pattern.compile(re.toString(), Pattern.DOTALL);
    }

    protected String mapAttr(String name)
    {
        if(m_SymTable == null)
            return name;
        SymbolInfo symInfo = m_SymTable.getInfo(name);
        // Unmapped names, like all names when there is no table, are used as written.
        return (symInfo == null) ? name : symInfo.getName();
    }
}
