/*
 * Builds a case-insensitive map from filter attribute names to SymbolInfo records (a mapped name
 * plus a numeric type code) out of one specification string, and answers lookups against it. The
 * constructor splits the spec into entries on ";" and each entry into name, mapped name and type
 * on ":", so "uid:UAMS_UID:int" stores key "UID" with mapped name "UAMS_UID" and type 2.
 */
package mellano.uamsimpl.shared.filter;

import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class HashSymbolTable implements SymbolTable
{
    static final public String TOKENS_DELIMITER = ";";
    static final public String NAMES_DELIMITER = ":";
    protected Hashtable m_SymTab = null;
    
    public HashSymbolTable(String symbolsSpec)
    {
        if((symbolsSpec != null) && (! symbolsSpec.trim().equals("")))
        {
            // The table is created only for a non-blank spec; otherwise it stays null and every
            // getInfo call returns null.
            m_SymTab = new Hashtable();
            StringTokenizer symbolsTokens = new StringTokenizer(symbolsSpec,TOKENS_DELIMITER);
            while(symbolsTokens.hasMoreTokens())
            {
                StringTokenizer namesTokens = new StringTokenizer(symbolsTokens.nextToken(),NAMES_DELIMITER,false);  
                SymbolInfo symInfo = null;
                // Keys are upper-cased here and again in getInfo, which is what makes lookups
                // case-insensitive.
                String fltrName = namesTokens.nextToken().trim().toUpperCase();
                boolean isProperSymbolInfo = true;

                try
                {
                    // An entry with a name but fewer than three parts throws
                    // NoSuchElementException on one of these reads and is skipped; parts after the
                    // third are ignored.
                    String mappedName = namesTokens.nextToken().trim();
                    String typeStr = namesTokens.nextToken().trim();
                    symInfo = new SymbolInfo(mappedName,getType(typeStr));
                }
                catch(NoSuchElementException e)
                {
                    isProperSymbolInfo = false;
                }

                try
                {
                    if(isProperSymbolInfo)
                    {
                        // A later entry whose upper-cased name matches an earlier one replaces it.
                        m_SymTab.put(fltrName,symInfo);
                    }
                }
                catch(NullPointerException e)
                {
                }
                
                if(! symbolsTokens.hasMoreTokens())
                    break;
            }
        }
    }
    
    public SymbolInfo getInfo(String tokenName)
    {
        if(m_SymTab == null)
            return null;
        else 
            return (SymbolInfo)m_SymTab.get(tokenName.toUpperCase());
    }
    
    // Type codes: 1 string, 2 integer, 3 short, 4 long, 5 char, 6 byte, 7 float, 8 double, 9 boolean
    protected int getType(String type)
    {
        // Matching is case-insensitive and exact; any name not listed below falls through to code
        // 1.
        String typeName = type.toUpperCase();
        
        if((typeName.compareTo("INTEGER")) == 0 || (typeName.compareTo("INT")) == 0)
            return 2;
        else
        if((typeName.compareTo("LONG")) == 0)
            return 4;
        else
        if((typeName.compareTo("SHORT")) == 0)
            return 3;
        if((typeName.compareTo("CHAR")) == 0)
            return 5;
        if((typeName.compareTo("BYTE")) == 0)
            return 6;
        if((typeName.compareTo("FLOAT")) == 0)
            return 7;
        if((typeName.compareTo("DOUBLE")) == 0)
            return 8;
        if((typeName.compareTo("BOOLEAN")) == 0  || (typeName.compareTo("BOOL")) == 0)
            return 9;
            
        return 1;
    }
}
