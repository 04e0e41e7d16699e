package mellano.uamsimpl.shared.filter;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;

import java.io.IOException;
import java.io.StringReader;

/**
 * LDAP filter parser : converts filters in logic text to LDAP
 * filter representation.
 */
public class LDAPFilterParser extends FilterParser
  {
    // The final filter
    protected String m_filter = null;

    /**
     * Constructor that associated this parser with the filter symbol table.
     *
     */
    public LDAPFilterParser(SymbolTable symbolTable)
    {
        super(symbolTable);
    }

    /**
     * Converts 'filter' to encoded LDAP filter.
     */
    public String convert(String filter) throws UamsIllegalArgumentException
  	 {
  	 	// Check if valid
  	 	if((filter == null) || (filter.trim().equals("")))
  	 		return null;

  	 	// Reset final filter
  	 	m_filter = "";

  	 	// Start tokenizing word
  	 	int         token;
  	 	boolean     left = false;
  	 	FilterLexer lexz = new FilterLexer(new StringReader(filter));

  	 	try
  	  	 {
  	  	 	for (token = lexz.nextToken();
  	  	 		 token != FilterLexer.TOK_EOF;
  	  	 		 token = lexz.nextToken())
  	  	 	  {
  	  	 	  	// Parse current token
  	  	 	  	if ((token == FilterLexer.TOK_WORD) && left)
  	  	 	  	  {
  	  	 	  	  	m_filter += mapAttr(lexz.sval);
  	  	 	  	  }
  	  	 	  	else
  	  	 	  	  {
  	  	 	  	  	m_filter += lexz.sval;
  	  	 	  	  }
  	  	 	  	
  	  	 	  	// Remember if last token is a left parenthesis
  	  	 	  	if (token == FilterLexer.TOK_LPAREN)
  	  	 	  	  left = true;
  	  	 	  	else
  	  	 	  	  left = false;
  	  	       }
  	  	 }
  	 	catch (IOException e)
  	  	 {
  	 		throw new UamsIllegalArgumentException(UamsException.getNestedMessage(null,e));
  	 	  }
  	 	
  	 	return m_filter;
  	  }

  	/**
     * Maps attribute
     */    
    protected String mapAttr(String name)
    {
        if(m_SymTable == null)  
            return name;
        
        SymbolInfo symInfo = m_SymTable.getInfo(name);
        
        if(symInfo == null)
            return name;
        
        return symInfo.getName();
    }
}
