/*
 * Turns a bit mask of parser options into one boolean field per option and can print the result.
 */
package org.belnofen.stone.soup.xml;

public class XmlParserSettings
  {
  /**
   * Each option is a distinct power of two, so options combine with '|'; for example, TRIM |
   * ALLOW_IMPORT_TAGS is 17.
   */
  public static int TRIM              = 1,
                    REMOVE_QUOTES     = 2,
                    ADD_END_OF_LINE   = 4,
                    DISCARD_COMMENTS  = 8,
                    ALLOW_IMPORT_TAGS = 16,
                    XML_COMPLIENT     = 32,
                    AUTO_CLOSE_TAGS   = 64,
                    REPLACE_TABS      = 128;

  public boolean trim;
  public boolean removeQuotes;
  public boolean addEndOfLine;
  public boolean discardComments;
  public boolean allowImportTags;
  public boolean xmlComplient;
  public boolean autoCloseTags;
  public boolean replaceTabs;


  /**
   * The mask exactly as given; the boolean fields are derived from it only once, in the
   * constructor.
   */
  public int mask;

  /**
   * Each flag is true exactly when its bit is set; mask 17 turns on trim and allowImportTags and
   * leaves the rest off.
   */
  public XmlParserSettings( int mask )
    {
    this.mask = mask;

    if( (mask & TRIM) == 0 ) trim = false;
    else trim = true;

    if( (mask & REMOVE_QUOTES) == 0 ) removeQuotes = false;
    else removeQuotes = true;
    
    if( (mask & ADD_END_OF_LINE) == 0 ) addEndOfLine = false;
    else addEndOfLine = true;

    if( (mask & DISCARD_COMMENTS) == 0 ) discardComments = false;
    else discardComments = true;
        
    if( (mask & ALLOW_IMPORT_TAGS) == 0 ) allowImportTags = false;
    else allowImportTags = true;
        
    if( (mask & XML_COMPLIENT) == 0 ) xmlComplient = false;
    else xmlComplient = true;
        
    if( (mask & AUTO_CLOSE_TAGS) == 0 ) autoCloseTags = false;
    else autoCloseTags = true;

    if( (mask & REPLACE_TABS) == 0 ) replaceTabs = false;
    else replaceTabs = true;
        
    }

  /**
   * Lists every option on its own line as ON or OFF.
   */
  public String toString()
    {
    String state = "Xml Settings:\n";

    if( trim ) state += " trim              ON\n";
    else state += " trim              OFF\n";

    if( removeQuotes ) state += " remove quotes     ON\n";
    else state += " remove quotes     OFF\n";
    
    if( addEndOfLine ) state += " add end of line   ON\n";
    else state += " add end of line   OFF\n";
    
    if( discardComments ) state += " discard comments  ON\n";
    else state += " discard comments  OFF\n";
    
    if( allowImportTags ) state += " allow import tags ON\n";
    else state += " allow import tags OFF\n";
    
    if( xmlComplient ) state += " xml complient     ON\n";
    else state += " xml complient     OFF\n";

    if( autoCloseTags ) state += " auto close tags   ON\n";
    else state += " auto close tags   OFF\n";

    if( replaceTabs ) state += " replace tabs   ON\n";
    else state += " replace tabs   OFF\n";

    return state;
    }
  }
