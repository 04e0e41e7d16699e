package mellano.uamsimpl.shared.filter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * FilterLexer is a simple filter language lexer. Comparing to StreamTokenizer,
 * this one is able to read "*" inside a word as part of a single word.
 */
public class FilterLexer
  	 {
  	    // tokens
  	    static final public int TOK_ERROR    = -1;
  	    static final public int TOK_EOF      = 0;
  	    static final public int TOK_WORD     = 1;
  	    static final public int TOK_NUMBER   = 2;
  	    static final public int TOK_FLOAT   = 3;

  	    static final public int TOK_AND      = 10;
  	    static final public int TOK_OR       = 11;
  	    static final public int TOK_NOT      = 12;
  	    static final public int TOK_EQUAL    = 13; // =
  	    static final public int TOK_APPROX   = 14; // ~=
  	    static final public int TOK_GREATER  = 15; // >=
  	    static final public int TOK_LESS     = 16; // <=
  	    static final public int TOK_STAR     = 17; // *
  	    static final public int TOK_LPAREN   = 18; // (
  	    static final public int TOK_RPAREN   = 19; // )
  	    static final public int TOK_PRESENT  = 20; // =*

  		static final public int TOK_COLONS = 21; // used for LDAP controls
  		static final public int TOK_DN = 22; // used for LDAP controls
  		static final public int TOK_GET = 23; // used for LDAP controls

		static final public String WIDE_CHARS = ".*";
		
  	    // Internal constants for characters
  	    protected final int  CH_EOF     = -1;
  	    protected final char CH_TAB     = '\t';
  	    protected final char CH_NL      = '\n';
  	    protected final char CH_SPC     = ' ';
  	    protected final char CH_AND     = '&';
  	    protected final char CH_OR      = '|';
  	    protected final char CH_NOT     = '!';
  	    protected final char CH_EQUAL   = '=';
  	    protected final char CH_APPROX  = '~';
  	    protected final char CH_GREATER = '>';
  	    protected final char CH_LESS    = '<';
  	    protected final char CH_STAR    = '*';
  	    protected final char CH_COLONS = ':'; // used for LDAP controls
  	    protected final char CH_LPAREN  = '(';
  	    protected final char CH_RPAREN  = ')';

  	    // Buffered reader to read from : this is our source
  	    protected BufferedReader reader;
  	    // Last read character
  	    protected int            ch;
  	    // First done flag
  	    protected boolean        first;
        // Used to store non-operator string
        protected StringBuffer strbuf;

  	    // Useful members which contain internal information about current token.
  	    // For TOK_WORD : contains the parsed word (sanitized)
  	    // For TOK_NUMBER : contains the parsed number
  	    // For TOK_FLOAT : contains the parsed float
  	    // For all others : contains a String object which has the correct value
  	    // corresponding to the token itself
  	    public String sval;
  	    public long   nval;
  	    public double fval;

  	    // --------------------
  	    // --- Constructors ---
  	    // --------------------

  	    /**
  	     * Default constructor
  	     */
  	    public FilterLexer(Reader r)
  	      {
  	        reader = new BufferedReader(r);
  	        first  = true;
  	      }

  	    /**
  	     * Constructor with buffer size specification
  	     */
  	    public FilterLexer(Reader r, int size)
  	      {
  	        reader = new BufferedReader(r, size);
  	        first = true;
  	      }

  	    // ---------------------------
  	    // --- Token parsing utils ---
  	    // ---------------------------

  	    /**
  	     * Gets the next token in the current filter
  	     */
  	    public int nextToken() throws IOException
  	      {
  	        // At first, read the very first character
  	        if (first)
  	          {
  	            first = false;
  	            ch = reader.read();
  	          }

  	        // Remove all blank characters from stream
  	        while ((ch == CH_SPC) || (ch == CH_TAB) || (ch == CH_NL))
  	          ch = reader.read();

  	        // Then, act based on the new character
  	        switch (ch)
  	          {
  	            case CH_EOF :
  	                         // If EOF has been reached, notify parser
  	                         return TOK_EOF;

  	                         case CH_OR :
  	                         	// If '|' is found, return OR token
  	                         	ch   = reader.read();
  	                         	sval = CH_OR + "";
  	                         	return TOK_OR;

  	                         case CH_AND :
  	                         	// If '&' is found, return AND token
  	                         	ch   = reader.read();
  	                         	sval = CH_AND + "";
  	                         	return TOK_AND;

  	                         case CH_NOT :
  	                         	// If '!' is found, return NOT token
  	                         	ch   = reader.read();
  	                         	sval = CH_NOT + "";
  	                         	return TOK_NOT;

  	                         case CH_LPAREN :
  	                         	// If '(' is found, return LPAREN token
  	                         	ch   = reader.read();
  	                         	sval = "" + CH_LPAREN;
  	                         	return TOK_LPAREN;

  	                         case CH_RPAREN :
  	                         	// If ')' is found, return RPAREN token
  	                         	ch   = reader.read();
  	                         	sval = "" + CH_RPAREN;
  	                         	return TOK_RPAREN;

  	                         case CH_EQUAL :
  	                         	reader.mark(3);
  	                         	ch = reader.read();
  	                         	
  	                         	if (ch == CH_STAR) // Maybe ok
  	                          	{
  	                         		ch = reader.read();
  	                         		
  	                         		if ((ch == CH_TAB) ||
  		                          		(ch == CH_NL)  ||
  		                          		(ch == CH_SPC) ||
  		                          		(ch == CH_RPAREN))
  		                          		{
  		                          			sval = CH_EQUAL + "" + CH_STAR;
  		                          			return TOK_PRESENT;
  		                          		}
  	                          	}

	                         	reader.reset();
	                         	ch = reader.read();
  	                         	sval = CH_EQUAL + "";
  	                         	return TOK_EQUAL;

  	            case CH_APPROX :
  	                         	// If '~' is found, maybe return APPROX token
  	                         	ch   = reader.read();
  	                         	sval = CH_APPROX + "";

  	                         	if (ch == CH_EQUAL)
  	                           {
  	                         		// Yes, ok
  	                         		ch = reader.read();
  	                         		sval += CH_EQUAL + "";
  	                         		return TOK_APPROX;
  	                           }

  	                         // No, error
  	                         return TOK_ERROR;

  	            case CH_GREATER :
  	                         	// If '>' is found, maybe return GREATER token
  	                         	ch   = reader.read();
  	                         	sval = CH_GREATER + "";

  	                         	if (ch == CH_EQUAL)
  	                           {
  	                         		// Yes, ok
  	                         		ch = reader.read();
  	                         		sval += CH_EQUAL + "";
  	                         		return TOK_GREATER;
  	                           }

  	                         // No, error
  	                         return TOK_ERROR;

  	            case CH_LESS :
  	                         	// If '<' is found, maybe return LESS token
  	                         	ch   = reader.read();
  	                         	sval = CH_LESS + "";

  	                         	if (ch == CH_EQUAL)
  	                           {
  	                         		// Yes, ok
  	                         		ch = reader.read();
  	                         		sval += CH_EQUAL + "";
  	                         		return TOK_LESS;
  	                           }

  	                         // No, error
  	                         return TOK_ERROR;

  	                        case CH_COLONS : //COLONS, DN, GET - special tokens for LDAP:
  	                        		ch   = reader.read();
  	                             	sval = CH_COLONS + "";
  	                         	if (ch == CH_EQUAL) {
  	                         		ch   = reader.read();
  	                         		sval += CH_EQUAL+ "";
  	                         		return TOK_GET;
  	                         	} else if (ch == 'd') {
  	                         		ch   = reader.read();
  	                         		if (ch == 'n') {
  	                         			ch   = reader.read();
  	                         			sval += "dn" ;
  	                         			return TOK_DN;
  	                         		} else return TOK_ERROR;
  	                         	} else
  	                         		return TOK_COLONS;
  	            case '+' :
	            case '-' :
	            case '0' :
	            case '1' :
	            case '2' :
	            case '3' :
	            case '4' :
	            case '5' :
	            case '6' :
	            case '7' :
	            case '8' :
	            case '9' :
  	                         	// If alphanumeric is found, return WORD, NUMBER or
  	                         	// FLOAT token
  	                         	strbuf = new StringBuffer();
	                         	boolean isfloat   = false;
	                         	boolean endtoken  = false;

	                         	// Append first character
	                         	strbuf.append((char)ch);

	                         	// Read next character
	                         	ch = reader.read ();

	                         	// First parsing, integer part of float number
	                         	while ((ch >= '0') && (ch <= '9'))
	                         	  {
	                         	  	strbuf.append((char)ch);

	                         	  	// Read next character
	                         	  	ch = reader.read();
	                         	  }

	                         	// Second parsing, float part of float number
	                         	if (ch == '.')
	                         	  {
	                         	  	strbuf.append((char)ch);
	                         	  	ch        = reader.read();
	                         	  	isfloat   = true;

	                         	  	// Read fractional part of float number
	                         	  	while ((ch >= '0') && (ch <= '9'))
	                         	  	  {
	                         	  		strbuf.append((char)ch);
	                         	  		ch = reader.read();
	                         	  	    }
	                         	  }

	                         	// Check if number ends well
	                         	if ((ch == CH_TAB) || (ch == CH_NL) || (ch == CH_SPC) || (ch == CH_RPAREN) || (ch == CH_EOF))
	                         	  endtoken = true;

	                         	// If everything ended well, we may have read a numeric token
	                         	//
	                         	// If not, that means that we have read a text description.
	                         	if (endtoken)
	                         	  {
	                         		sval = strbuf.toString();

	                         		try
	                         	  	  {
	                         			if (isfloat)
	                         			  {
	                         				fval = Double.valueOf(strbuf.toString()).doubleValue();
	                         				return TOK_FLOAT;
	                         			  }
	                         			else
	                         			  {
	                         				nval = Long.parseLong(strbuf.toString());
	                         				return TOK_NUMBER;
	                         			  }
	                         		  }
	                         		catch (NumberFormatException e)
	                         	      {
	                         			return TOK_ERROR;
	                         	      }
	                         	  }
	                         	else
	                         	  {
	                         		// Read string until a last operator is encountered
	                         		strbuf.append((char)ch);
	                         		ch = reader.read();

	                         		while ((ch != CH_EOF)  && (ch != CH_EQUAL)   && (ch != CH_APPROX) &&
	                         			  (ch != CH_GREATER) && (ch != CH_LESS)   && (ch != CH_LPAREN) &&
	                         			  (ch != CH_RPAREN)  && (ch != CH_AND)    && (ch != CH_OR)     &&
	                         			  (ch != CH_NOT)    && (ch != CH_COLONS))
	                         	      {
	                         			strbuf.append((char)ch);
	                         			ch = reader.read();
	                         	  	  }

	                         		sval = strbuf.toString().trim();
	                         		return TOK_WORD;
	                         	  }
  	            case CH_STAR : 
  	             			
  	                         default :
	                         	// If alphabetical is found, return WORD
	                         	strbuf = new StringBuffer();
	                         	// Read string until a last operator is encountered
	                         	strbuf.append((char)ch);
	                         	ch = reader.read();

	                         	while ((ch != CH_EOF)  && (ch != CH_EQUAL) && (ch != CH_APPROX) &&
	                         		  (ch != CH_GREATER) && (ch != CH_LESS) && (ch != CH_LPAREN) &&
	                         		  (ch != CH_RPAREN)  && (ch != CH_AND)  && (ch != CH_OR)     &&
	                         		  (ch != CH_NOT)     && (ch != CH_COLONS))
	                         	  {
	                         		// '*' inside a word is kept as part of the word
	                         		strbuf.append((char)ch);
	                         		ch = reader.read();
	                         	  }

	                         	sval = strbuf.toString().trim();
	                         	return TOK_WORD;

  	          }
  	      }
  	  }
