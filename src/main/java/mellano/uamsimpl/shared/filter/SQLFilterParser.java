/*
 * Translates a parenthesised prefix filter such as (&(uid=jo*)(idle>=5)) into a SQL WHERE
 * condition by recursive descent over FilterLexer tokens. convert checks the opening parenthesis
 * and the end of input, and parseFilter dispatches on the operator token to parseAnd, parseOr,
 * parseNot or parseItem. Each of these consumes its own closing parenthesis and appends the " ) "
 * that closes the " ( " its caller emitted. Attribute names are mapped to column names through the
 * symbol table, and values are either written inline as literals or, in prepared mode, replaced by
 * "?" while typed parameters are appended to a caller-supplied list in placeholder order. All
 * parse methods share the m_lexer field, so one instance handles one conversion at a time.
 */
package mellano.uamsimpl.shared.filter;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

/**
 * SQL filter parser : converts filters in logic text to SQL
 * condition representation.
 */
public class SQLFilterParser extends FilterParser
{
    // Filter lexer
    protected FilterLexer m_lexer;
    
    /**
     * Every SQL fragment is padded with spaces so fragments can be concatenated directly without
     * extra separators.
     */
    public static final String STR_LPAREN = " ( ";
    public static final String STR_RPAREN = " ) ";
    public static final String STR_AND = " AND ";
    public static final String STR_OR = " OR ";
    public static final String STR_NOT = " NOT ";
    public static final String STR_EQUAL = " = ";
    public static final String STR_LIKE = " LIKE ";
    public static final String STR_GREATER = " >= ";
    public static final String STR_LESS = " <= ";
    
    /**
     * Constructor that associated this parser with the filter symbol table.
     *
     */
    public SQLFilterParser(SymbolTable symbolTable)
    {
        super(symbolTable);
    }

    /**
     * Converts 'filter' to an SQL condition.
     */
    public String convert(String filter) throws UamsIllegalArgumentException
    {
        // Inline-literal mode uses no parameter list, so null is passed.
        return convert(filter, null, false);
    }
    
    /**
     * Prepared mode: preStmtPrms must be a non-null list; it receives one typed value per "?" in
     * the returned condition, in the order the placeholders appear.
     */
    public String convertToPreparedStmt(String filter, List preStmtPrms) throws UamsIllegalArgumentException
    {
        return convert(filter, preStmtPrms, true);
    }
  	 
  	protected String convert(String filter, List preStmtPrms, boolean isPreparedStmt) throws UamsIllegalArgumentException
    {
  	 	// Check if valid
  	 	if((filter == null) || (filter.trim().equals("")))
  	 		return null;
  	 	
  	 	String tmpStr = null;
  	 	// Start tokenizing word
  	 	m_lexer = new FilterLexer(new StringReader(filter));

  	 	try
  	  	 {
  	 	    // The filter must open with "("; the " ( " emitted below is closed by the " ) " that
  	 	    // the operator or item method appends when it consumes the matching ")".
  	 	    if(m_lexer.nextToken() != FilterLexer.TOK_LPAREN)
  	 	        throw new UamsIllegalArgumentException("Illegal UAMS filter start.");
  	 	    
  	 	    tmpStr = STR_LPAREN + parseFilter(preStmtPrms, isPreparedStmt);
  	 	    
  	 	    // Anything left after the outermost closing parenthesis, such as a second top-level
  	 	    // filter, is rejected.
  	 	    if(m_lexer.nextToken() != FilterLexer.TOK_EOF)
  	 	        throw new UamsIllegalArgumentException("Illegal UAMS filter end.");
  	  	 }
  	 	catch (IOException e)
  	  	 {
  	 		// I/O errors from the lexer are rethrown as the same illegal-argument exception type
  	 		// that parsing errors use.
  	 		throw new UamsIllegalArgumentException(UamsException.getNestedMessage(null,e));
  	 	  }
  	 	
  	 	return tmpStr;
  	}
  	 
  	/**
  	 * Called just after a "(" has been consumed; the next token selects the construct, and a word
  	 * here is taken as the attribute name of a comparison. Any other token, including a nested
  	 * "(", raises an error.
  	 */
  	protected String parseFilter(List preStmtPrms, boolean isPreparedStmt) throws IOException, UamsIllegalArgumentException
  	{
        switch(m_lexer.nextToken())
        {
            case FilterLexer.TOK_AND:
                return parseAnd(preStmtPrms, isPreparedStmt);
            case FilterLexer.TOK_OR:
                return parseOr(preStmtPrms, isPreparedStmt);
            case FilterLexer.TOK_NOT:
                return parseNot(preStmtPrms, isPreparedStmt);
            case FilterLexer.TOK_WORD:
                return parseItem(preStmtPrms, isPreparedStmt);
            default:
                    throw new UamsIllegalArgumentException("Illegal filter");
        }
  	}
  	 
    /**
     * Parses the operands of "&": each must start with "(", and at least two are required, so
     * "(&(a=1))" is rejected through isSinglePart. For "(&(a=1)(b=2))" with no symbol table the
     * result is " ( a = '1' )  AND  ( b = '2' )  ) ", whose trailing " ) " closes the parenthesis
     * opened by the caller.
     */
    protected String parseAnd(List preStmtPrms, boolean isPreparedStmt) throws IOException, UamsIllegalArgumentException
    {
        String tmpStr = null;
        boolean isSinglePart = true;

        if(m_lexer.nextToken() != FilterLexer.TOK_LPAREN)
            throw new UamsIllegalArgumentException("Illegal filter");

        tmpStr = STR_LPAREN + parseFilter(preStmtPrms, isPreparedStmt);
        int tok = m_lexer.nextToken();
        
        // Each further "(" starts another operand; the loop ends on the first other token, which
        // must be the ")" closing the whole group.
        while(tok == FilterLexer.TOK_LPAREN)
        {
            isSinglePart = false;
            tmpStr += STR_AND + STR_LPAREN + parseFilter(preStmtPrms, isPreparedStmt);
            tok = m_lexer.nextToken();
        }
        
        if((tok != FilterLexer.TOK_RPAREN) || isSinglePart)
        {
            throw new UamsIllegalArgumentException("Illegal filter");
        }

        return tmpStr + STR_RPAREN;
    }

    /**
     * Parse open bracket and parses OR operator, the parenthesis and
     * then returns the encoded (mapped) equivalent.
     */
    protected String parseOr(List preStmtPrms, boolean isPreparedStmt) throws IOException, UamsIllegalArgumentException
    {
        String tmpStr = null;
        boolean isSinglePart = true;

        if(m_lexer.nextToken() != FilterLexer.TOK_LPAREN)
            throw new UamsIllegalArgumentException("Illegal filter");

        tmpStr = STR_LPAREN + parseFilter(preStmtPrms, isPreparedStmt);
        int tok = m_lexer.nextToken();
        
        // Same operand rule as parseAnd: two or more parenthesised operands joined with OR, then
        // the group's ")".
        while(tok == FilterLexer.TOK_LPAREN)
        {
            isSinglePart = false;
            tmpStr += STR_OR + STR_LPAREN + parseFilter(preStmtPrms, isPreparedStmt);
            tok = m_lexer.nextToken();
        }
        
        if((tok != FilterLexer.TOK_RPAREN) || isSinglePart)
        {
            throw new UamsIllegalArgumentException("Illegal filter");
        }

        return tmpStr + STR_RPAREN;
    }

    /**
     * Parse open bracket and parses NOT operator, the parenthesis and
     * then returns the encoded (mapped) equivalent.
     */
    protected String parseNot(List preStmtPrms, boolean isPreparedStmt) throws IOException, UamsIllegalArgumentException
    {
        String tmpStr = null;

        if(m_lexer.nextToken() != FilterLexer.TOK_LPAREN)
            throw new UamsIllegalArgumentException("Illegal filter");

        // Exactly one operand is allowed; a second "(" would fail the ")" check below.
        tmpStr = STR_NOT + STR_LPAREN + parseFilter(preStmtPrms, isPreparedStmt);

        if(m_lexer.nextToken() != FilterLexer.TOK_RPAREN)
            throw new UamsIllegalArgumentException("Illegal filter");
        
        return tmpStr + STR_RPAREN;
    }

    /**
     * Parse a criteria item
     */
    protected String parseItem(List preStmtPrms, boolean isPreparedStmt) throws IOException, UamsIllegalArgumentException
    {
        String tmpStr = null;
        // The word just read by parseFilter is the attribute; it is looked up before the operator
        // is read because later nextToken calls overwrite sval.
        String criteria = m_lexer.sval;
        SymbolInfo symInfo = null;
        
        if(m_SymTable != null)
            symInfo = m_SymTable.getInfo(criteria);
        
        // Unknown attributes, or any attribute when there is no symbol table, keep their filter
        // spelling as the column name.
        criteria = mapAttr(symInfo, criteria);
        
        switch(m_lexer.nextToken())
        {
            case FilterLexer.TOK_EQUAL:
                tmpStr = criteria + parseEqual(symInfo, preStmtPrms, isPreparedStmt);
                break;
            case FilterLexer.TOK_GREATER:
                tmpStr = criteria + parseGreater(symInfo, preStmtPrms, isPreparedStmt);
                break;
            case FilterLexer.TOK_LESS:
                tmpStr = criteria + parseLess(symInfo, preStmtPrms, isPreparedStmt);
                break;
            // "=*" is lexed as presence only when followed by a blank or ")", so no value token
            // follows and the next token is the item's ")".
            case FilterLexer.TOK_PRESENT:
                tmpStr = criteria + " IS NOT NULL ";
                break;
            default:
                throw new UamsIllegalArgumentException("Illegal filter");
        }
        
        // The item's own ")" is consumed here, and its " ) " closes the " ( " emitted by the
        // caller.
        if(m_lexer.nextToken() != FilterLexer.TOK_RPAREN)
            throw new UamsIllegalArgumentException("Illegal filter");

        return tmpStr + STR_RPAREN;
    }    
    
    protected String mapAttr(SymbolInfo symInfo, String name)
    {
        if(symInfo == null)
            return name;
        
        return symInfo.getName();
    }
    
    /**
     * Both paths read the value text from the lexer's current sval, which the caller has already
     * advanced to the value token.
     */
    protected String parseValue(SymbolInfo symInfo, List preStmtPrms, boolean isPreparedStmt) throws IOException, UamsIllegalArgumentException
    {
        if(isPreparedStmt)
        {
            return parsePreparedValue(symInfo, preStmtPrms, isPreparedStmt);
        }
        else
        {
            return parseSimpleValue(symInfo, preStmtPrms, isPreparedStmt);
        }
    }
    
    protected String parseSimpleValue(SymbolInfo symInfo, List preStmtPrms, boolean isPreparedStmt) throws IOException, UamsIllegalArgumentException
    {
        String tmpStr = m_lexer.sval;
        // Without symbol info the value is handled as type 1. Example: for a type 2 attribute "42"
        // stays 42 while "abc" becomes 'abc'; for type 1 "O'Neil" becomes 'O''Neil' through
        // unescapeString.
        int type = 1;
        
        if(symInfo != null)
            type = symInfo.getType();
        
        // Strings, and any non-numeric text for other types, are quoted so they can't alter the statement
        if(type == 1 || !tmpStr.trim().matches("[-+]?[0-9]+(\\.[0-9]*)?"))
            tmpStr = "'" + unescapeString(tmpStr) + "'";
        
        return tmpStr;
    }
    
    protected String parsePreparedValue(SymbolInfo symInfo, List preStmtPrms, boolean isPreparedStmt) throws IOException, UamsIllegalArgumentException
    {
        // Converts the value text to a boxed object of the attribute's type and appends it to
        // preStmtPrms; the returned "?" takes its place in the SQL.
        String tmpStr = m_lexer.sval;
        int type = 1;
        
        if(symInfo != null)
            type = symInfo.getType();
        
        try
        {
	        // Type 1 applies when there is no symbol info. Boolean gives true only for "true" in
	        // any letter case and false for any other text; type 5 takes the first non-blank
	        // character.
	        switch(type)
	        {
	            case 1:
	                preStmtPrms.add(unescapeString(tmpStr));
	                break;
	            case 2: 
	                preStmtPrms.add(new Integer(tmpStr));
	                break;
	            case 4: 
	                preStmtPrms.add(new Long(tmpStr));
	                break;
	            case 3: 
	                preStmtPrms.add(new Short(tmpStr));
	                break;
	            case 7: 
	                preStmtPrms.add(new Float(tmpStr));
	                break;
	            case 8: 
	                preStmtPrms.add(new Double(tmpStr));
	                break;
	            case 6:  
	                preStmtPrms.add(new Byte(tmpStr));
	                break;
	            case 9:  
	                preStmtPrms.add(new Boolean(tmpStr));
	                break;
	            case 5:  
	                preStmtPrms.add(new Character(tmpStr.trim().charAt(0)));
	                break;
	            default:  
	                throw new UamsIllegalArgumentException("Illegal type for " + symInfo.getName());
	        }
        }
        catch(NumberFormatException e)
        {
            // Malformed text for a numeric type surfaces as an illegal-argument exception naming
            // the mapped attribute.
            throw new UamsIllegalArgumentException("Illegal value for type of " + symInfo.getName());
        }
        
        return "?";
    }
    
    protected String parseGreater(SymbolInfo symInfo, List preStmtPrms, boolean isPreparedStmt) throws IOException, UamsIllegalArgumentException
    {
        // Consumes the value token; its text in sval is used as the value.
        m_lexer.nextToken();

        return STR_GREATER + parseValue(symInfo, preStmtPrms, isPreparedStmt);
    }

    protected String parseLess(SymbolInfo symInfo, List preStmtPrms, boolean isPreparedStmt) throws IOException, UamsIllegalArgumentException
    {
        m_lexer.nextToken();

        return STR_LESS + parseValue(symInfo, preStmtPrms, isPreparedStmt);
    }
    
    protected String parseEqual(SymbolInfo symInfo, List preStmtPrms, boolean isPreparedStmt) throws IOException, UamsIllegalArgumentException
    {
        String tmpStr = new String();
        String tmpVal;

        // A word containing "*" becomes a LIKE pattern with each "*" turned into "%", so "jo*n"
        // gives LIKE 'jo%n'; a word without "*" and any number give a plain "=".
        switch(m_lexer.nextToken())
        {
            case FilterLexer.TOK_WORD:
            	if((tmpVal = m_lexer.sval.replace('*','%')).compareTo(m_lexer.sval)==0)
            		tmpStr = STR_EQUAL + parseValue(symInfo, preStmtPrms, isPreparedStmt);
            	else
            	  {
            		// parseValue reads sval, so the rewritten pattern is stored back into the
            		// lexer before the call.
            		m_lexer.sval = tmpVal;
            		tmpStr = STR_LIKE + parseValue(symInfo, preStmtPrms, isPreparedStmt);
                  }
                break;
            case FilterLexer.TOK_FLOAT:
            case FilterLexer.TOK_NUMBER:
                tmpStr = STR_EQUAL + parseValue(symInfo, preStmtPrms, isPreparedStmt);
                break;
            default:
                throw new UamsIllegalArgumentException("Illegal filter");
        }

        return tmpStr;
    }
    
    protected String unescapeString(String tmpStr)
    {
    	if((tmpStr == null) || (tmpStr.trim().equals("")))
    		return tmpStr;
    	
    	StringBuffer converted = new StringBuffer();
    	int length = tmpStr.length();
    	boolean done = false;
    	int index = 0;
    	
    	while(!done)
    	{
    		if(index >= length)
    		{
    			done = true;
    			break;
    		}
    		char ch = tmpStr.charAt(index);
    		
    		if(ch == '\\' && index < length - 5 && tmpStr.charAt(index + 1) == 'u')
    		{
    			try
    			{
    				String hex = tmpStr.substring(index + 2, index + 6).toString();
    				char unichar = (char)Integer.parseInt(hex, 16);
    				index += 6;
    				converted.append(unichar);
    				if (unichar == '\'')
    					converted.append(unichar);
    				continue;
    			}
    			catch (NumberFormatException ex) { }
    		}
    		converted.append(tmpStr.charAt(index));
        	if (tmpStr.charAt(index) == '\'')
        		converted.append(tmpStr.charAt(index));
    		index++;
    	}
    	return converted.toString();
    }

    /**
     * Unit tests
     */
    static public void main(String[] args) throws Exception {
       // Builds a symbol table and prints the SQL for one sample filter after a ten-second pause.
       Thread.sleep (10 * 1000);

       String filString = "sid:UAMS_SID:String, uid:UAMS_UID:String, idle:IDLE:integer, expiration:EXPR:long";    
       SymbolTable st = new HashSymbolTable(filString);
       String filter = "(expiration <= 1234567890)";
       
       SQLFilterParser parser = new SQLFilterParser(st);
       String parsedFilter = parser.convert(filter);
       System.out.println("parsed: " + parsedFilter);
    }
}
