/*
 * Defines grfxML warning and error codes, each an index into the message table that the static
 * block fills. warning prints a formatted message to standard output without throwing, while the
 * constructor passes the code and tokens to ExceptionTemplate.
 */
package org.belnofen.stone.soup.grfxML;

import org.belnofen.stone.soup.exception.ExceptionTemplate;
import org.belnofen.stone.soup.stringhelper.StringGenerator;

public class GrfxMLException extends ExceptionTemplate
{
     public static final int UNKNOWN_CODE = 0;
   
     public static final int WARNING_UNRECOGNISED_TAG_CODE = 1;
     public static final int WARNING_UNRECOGNISED_ATTRIB_CODE = 2;
     
     public static final int WARNING_BAD_PLUGIN_CODE = 3;
     
     public static final int WARNING_BAD_PROTOTYPE_CODE = 4;
     
    static
    {
        // Fills the inherited message table when the class loads; each array index must match one
        // of the code constants above, and each '#' marks a place for a token.
        message = new String[5];
        
        message[0] = "Unknown exception code #.";    
        
        message[1] = "WARNING: An element with name # is not recognized in a <#> tag. At line #";    
        message[2] = "WARNING: An attribute of name # is not recognized in a <#> tag. At line #";  
        
        message[3] = "WARNING: A plugin class with the name # was not found. At line #";
        
        message[4] = "WARNING: A prototype with the name # was not found to build node id=\"#\"";
    }

    /**
     * code must be between 0 and 4, or the array lookup throws; the tokens are matched to the
     * message by StringGenerator.generateStringWithMask.
     */
    public static void warning(int code, Object warningTokens[])
    {
        System.out.println(StringGenerator.generateStringWithMask(message[code], 
                                                                  warningTokens));
    }
    
    public GrfxMLException(int code, Object systemTokens[])
    {
        super(code, systemTokens);
    }

   
}
