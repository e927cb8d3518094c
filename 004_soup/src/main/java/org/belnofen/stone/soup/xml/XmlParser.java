/*
 * Reads XML-like markup one character at a time from a stream and builds a tree of XmlElement
 * nodes, optionally rooted in an XmlDocument. The public parseDocument and parseElement overloads
 * open a file or wrap a string, and all of them feed one private parseElement loop. That loop
 * alternates readToNextTag, which collects text, with readTag, which collects the text between the
 * start and end tag characters, and then acts on the tag's first character. Open elements wait on
 * a stack, while lineNo, value and rawTag are instance fields updated by the readers and by the
 * nested CDATA, comment and import parsers. Directives go to registered XmlProcessor objects, and
 * a tag whose start matches an XmlTagParser is handed over, together with the live stream, so that
 * parser reads the rest of it.
 */
package org.belnofen.stone.soup.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.Vector;

import org.belnofen.stone.soup.browser.Browser;
import org.belnofen.stone.soup.stringhelper.StringGenerator;
import org.belnofen.stone.soup.stringhelper.StringInputStream;

public class XmlParser
  {
  /**
   * Static, so it applies to every parser instance; when set, each parse writes the characters it
   * reads to a new trace file.
   */
  private static boolean    traceOn     = false;

  /**
   * Not part of any parsed tree; its TagTokens supply the start and end tag characters that
   * readTag and readToNextTag compare against on every character.
   */
  private XmlElement        ref         = new XmlElement( "REF" );
  /**
   * Used for the _src attribute of created nodes, for error messages, and as the base directory
   * for relative import paths; an empty string means there is no file.
   */
  private String            currentFileName = "";
  /**
   * Reset to 1 at the start of each parse and advanced on each newline, including newlines
   * consumed inside CDATA, comment and import tags by the nested parsers.
   */
  private int               lineNo      = 0;
  /**
   * Trimmed text read before the latest tag; it is attached to the current element only when it is
   * non-empty.
   */
  private String            value;
  private Vector valueVector;
  private int               valueLineNo;
  private String            rawTag;
  private int               tagLineNo;
  /**
   * Holds the open ancestors of the current element; the outermost element is never pushed, so an
   * empty stack on a closing tag means the outermost element has just closed.
   */
  private Stack             stack       = new Stack();
  private FileOutputStream  trace;

  public class XmlCDATAParser implements XmlTagParser
    {
    public boolean startMatch( StringBuffer data )
      {
      // readTag calls this after every character it appends, so the match fires as soon as a tag's
      // first eight characters are this prefix, before any end tag character is seen.
      if( data.length() == 8 && data.toString().equals( "![CDATA[" ) )
        {
        return true;
        }

      return false;
      }

    public boolean parseTag( XmlParser parser, String rawTag, XmlDocument doc, XmlElement currentElement, InputStream iStream ) throws XmlParseException
      {
      if( rawTag.length() >= 8 && rawTag.substring( 0, 8 ).equals( "![CDATA[" ) )
        {
        int in;
        // Seeded with anything after the prefix, which is normally empty because readTag stops
        // right at the prefix.
        StringBuffer buffer = new StringBuffer( rawTag.substring( 8 ) );
        boolean endFound = false;
        try
          {
          in = iStream.read();
          while( in != -1 )
            {
            char c = (char) in;
            switch( c )
              {
              // Reads two characters ahead to test for the terminator; for example, the input
              // "x]]]>" yields content "x]" because the run loop shifts the window until only
              // "]]>" remains.
              case ']':
                int inA = iStream.read();
                int inB = iStream.read();
                while( inA == ']' && inB == ']' )
                  {
                  buffer.append( (char) in );
                  in = inA;
                  inA = inB;
                  inB = iStream.read();
                  }
                if( inA == ']' && inB == '>' )
                  {
                  endFound = true;
                  break;
                  }
                buffer.append( (char) in );
                buffer.append( (char) inA );
                // A third ']' may begin the terminator, so it becomes the current character and
                // the loop continues without reading another one.
                if( inB == ']' )
                  {
                  in = inB;
                  continue;
                  }
                buffer.append( (char) inB );
                break;
              default:
                buffer.append( c );
              }
            if( endFound ) break;
            in = iStream.read();
            }

          // These characters never pass through readTag or readToNextTag, so newlines are counted
          // here to keep later line numbers right.
          for( int loop = 0; loop < buffer.length(); loop++ )
            if( buffer.charAt( loop ) == '\012' ) parser.lineNo++;
          currentElement.addValue( buffer.toString() );
          return true;
          }
        catch(Exception e)
          {
          // Any failure here, I/O included, is reported without a line number.
          throw new XmlParseException( -1, -1 );
          }
        }

      return false;
      }
    }


  public class XmlImportParser implements XmlTagParser
    {
    public boolean startMatch( StringBuffer data )
      {
      if( data.length() == 7 && data.toString().equals( "import " ) )
        {
        return true;
        }

      return false;
      }

    public boolean parseTag( XmlParser currentParser, String rawTag, XmlDocument doc, XmlElement currentElement, InputStream currentIStream ) throws XmlParseException
      {
      try
        {
        int in;
        boolean insideQuotes = false;
        int quoteChar = 0;
        // Reads up to the first '/' outside quotes, which ends an import written as a self-closing
        // tag; the character after the '/' (normally the end tag character) is then read and
        // dropped.
        for( in = currentIStream.read(); in != -1 && (in == '/' && !insideQuotes ? false : true); in = currentIStream.read() )
          {
          // Newlines are counted but not kept, and every other character is appended to rawTag,
          // which already starts with "import ", so the attribute text is parsed together with the
          // tag name.
          if( in == '\012' ) currentParser.lineNo++;
          else rawTag += (char) in;
          // A quote only closes the quoting when it matches the one that opened it, so an
          // apostrophe inside double quotes is kept as plain text.
          if( insideQuotes ? in == quoteChar : (in == '"' || in == '\'') )
            {
            insideQuotes = !insideQuotes;
            quoteChar = in;
            }
          }
        in = currentIStream.read();
        }
      catch( IOException e )
        {
        throw new XmlParseException( 2, currentParser.lineNo );
        }

      // Yields an element named "import" whose url or file attribute names the source; the start
      // line is -1 because the node is only read from and never added to the tree.
      XmlElement directive = currentParser.createElement( rawTag, -1 );
      String     fileName = directive.getAttributeValueByName( "url" );
      try
        {
        // A fresh parser, so compilers, empty-tag names and extra tag parsers registered on this
        // one do not apply to the imported text, and its line numbers count from 1 again.
        XmlParser parser = new XmlParser();
        XmlElement newElement = null;
        if( fileName != null )
          {
          InputStream iStream = null;

          iStream = Browser.getInputStream( fileName );
          try
            {
            // The imported parser records the resolved URL as its file name, so its nodes get that
            // value as _src.
            parser.setCurrentFileName( Browser.getURLFor( fileName ) );

            newElement = parser.parseDocument( iStream );
            }
          finally
            {
            iStream.close();
            }
          }
        else
          {
          fileName = directive.getAttributeValueByName( "file" );
          if( fileName == null ) throw new XmlParseException( 7, new Object[] { "" + lineNo, "in file " + currentFileName } );
          File parent = new File( currentFileName ).getParentFile();
          // A relative name is resolved against the importing file's directory; for example, main
          // file "/data/site/main.xml" with file "part.xml" gives "/data/site/part.xml", and with
          // no parent directory the name is used as given.
          File file = parent == null ? new File( fileName ) : new File( parent.getAbsolutePath() + "/" + fileName );
          newElement = parser.parseDocument( file );
          }

        // Only the imported root's contents are added, so its own name and attributes do not
        // appear in this tree.
        addImportedContent( newElement, currentElement );
        }
      catch( IOException e )
        {
        throw new XmlParseException( 4, new Object[] { fileName, "" + lineNo, e.toString() + " " + e.getMessage() + "in file" + currentFileName } );
        }

      return true;
      }
    }

  public class XmlCommentParser implements XmlTagParser
    {
    public boolean startMatch( StringBuffer data )
      {
      if( data.length() == 3 && data.toString().equals( "!--" ) )
        {
        return true;
        }

      return false;
      }

    public boolean parseTag( XmlParser parser, String rawTag, XmlDocument doc, XmlElement currentElement, InputStream iStream ) throws XmlParseException
      {
      // Unlike CDATA, the comment text is read only so it can be skipped and its newlines counted;
      // nothing is added to the tree.
      if( rawTag.length() >= 3 && rawTag.substring( 0, 3 ).equals( "!--" ) )
        {
        int in;
        StringBuffer buffer = new StringBuffer( rawTag.substring( 3 ) );
        boolean endFound = false;
        try
          {
          in = iStream.read();
          while( in != -1 )
            {
            char c = (char) in;
            switch( c )
              {
              // Looks two characters ahead for "->"; for "a--b-->", the first dash pair is
              // followed by 'b' and kept as text, and the second pair ends the comment.
              case '-':
                int inA = iStream.read();
                int inB = iStream.read();
                if( inA == '-' && inB == '>' )
                  {
                  endFound = true;
                  break;
                  }
                buffer.append( (char) in );
                buffer.append( (char) inA );
                if( inB == '-' )
                  {
                  in = inB;
                  continue;
                  }
                buffer.append( (char) inB );
                break;
              default:
                buffer.append( c );
              }
            if( endFound ) break;
            in = iStream.read();
            }
          for( int loop = 0; loop < buffer.length(); loop++ )
            if( buffer.charAt( loop ) == '\012' ) parser.lineNo++;
          return true;
          }
        catch(Exception e)
          {
          throw new XmlParseException( -1, -1 );
          }
        }

      return false;
      }
    }

  /**
   * Each parser instance owns its own copies, and the constructor registers them as the first
   * entries in tagParsers.
   */
  private XmlCDATAParser    cDataParser     = new XmlCDATAParser();
  private XmlCommentParser  commentParser   = new XmlCommentParser();
  private XmlImportParser   importParser    = new XmlImportParser();
  /**
   * Created on first use; stays null when no processor was ever added, which makes parseElement
   * skip the directive handling.
   */
  private Vector            compilers     = null;
  private Vector            tagParsers    = null;

  /**
   * Names of tags treated as self-closing even when written without a trailing '/'.
   */
  private String[]          emptyTags     = null;

  /**
   * Registration order is CDATA, comment, import, and both readTag and parseElement stop at the
   * first parser that matches.
   */
  public XmlParser()
    {
    ref.setTagTokens( new TagTokens() );

    tagParsers = new Vector();
    tagParsers.addElement( cDataParser );
    tagParsers.addElement( commentParser );
    tagParsers.addElement( importParser );
    }

  /**
   * After this, import tags are no longer caught early and are parsed as ordinary elements named
   * "import".
   */
  public void removeImportParser()
    {
    tagParsers.remove( importParser );
    }

  /**
   * Processors receive each directive in the order they were added, until one returns true.
   */
  public void addCompiler( XmlProcessor compiler )
    {
    if( compilers == null )
      {
      compilers = new Vector();
      }
    compilers.addElement( compiler );
    }

  /**
   * Adds the text and child elements of an imported document's root to the element that held
   * the import, in their order.
   */
  public static void addImportedContent( XmlElement imported, XmlElement parentElement )
    {
    for( int loop = 0; loop < imported.getElementCount(); loop++ )
      if( imported.dataTypeFor( loop ) == XmlElement.VALUE ) parentElement.addValue( imported.getValue( loop ) );
      else parentElement.addChild( imported.getElementByIndex( loop ) );
    }

  /**
   * Added parsers come after the built-in ones, so a prefix that a built-in parser also matches
   * never reaches them.
   */
  public void addTagParser( XmlTagParser tagParser )
    {
    if( tagParsers == null )
      {
      tagParsers = new Vector();
      }
    tagParsers.addElement( tagParser );
    }

  public String getCurrentFileName()
    {
    return currentFileName;
    }

  public String[] getEmptyTags()
    {
    return emptyTags;
    }

  public XmlElement getReferenceElement()
    {
    return ref;
    }

  public static boolean isTraceOn()
    {
    return traceOn;
    }

  public XmlDocument parseDocument( InputStream iStream ) throws XmlParseException
    {
    // The cast holds because isDocument set to true makes the loop return either an XmlDocument or
    // null.
    return (XmlDocument) parseElement( null, iStream, true );
    }

  public XmlDocument parseDocument( File file ) throws XmlParseException
    {
    XmlDocument doc = null;

    try
      {
      // Set before opening the file so that created nodes and error messages carry the absolute
      // path.
      setCurrentFileName( file.getAbsolutePath() );
      FileInputStream iStream = new FileInputStream( file.getAbsolutePath() );
      try
        {
        doc = parseDocument( iStream );
        }
      finally
        {
        iStream.close();
        }
      }
    catch( FileNotFoundException fnf )
      {
      throw new XmlParseException( 8, new Object[] { file.getAbsolutePath() } );
      }
    catch( IOException ioe )
      {
      }

    // An IOException raised while closing the stream is ignored, and the document parsed so far is
    // still returned.
    return doc;
    }

  public XmlDocument parseDocument( String data ) throws XmlParseException
    {
    return parseDocument( new StringInputStream( data ) );
    }

  /**
   * On a parse error the stream is closed here before the exception is passed on; on success the
   * caller keeps ownership of the stream.
   */
  public XmlElement parseElement( InputStream iStream ) throws XmlParseException
    {
    XmlElement element;

    try
      {
      element = parseElement( null, iStream, false );
      }
    catch( XmlParseException e )
      {
      try
        {
        iStream.close();
        }
      catch( Exception e2 )
        {
        }
      throw e;
      }

    return element;
    }

  /**
   * The root argument only carries the tree's top node to the directive processors; the return
   * value is the document, the self-closing top element, or the current element when the input
   * ends.
   */
  private XmlElement parseElement( XmlElement root, InputStream iStream, boolean isDocument ) throws XmlParseException
    {
    if( traceOn )
      {
      try
        {
        // Each parse opens a separate file named with a generated id, which the finally block
        // closes.
        trace = new FileOutputStream( "XmlParser." + StringGenerator.generateUniqueId() + ".trace" );
        }
      catch( IOException e )
        {
        }
      }
    lineNo = 1;

    XmlElement currentElement = null;
    XmlElement newElement     = null;
    // Stays true until the first opening tag has become the document, so only that tag is turned
    // into an XmlDocument.
    boolean    atRoot         = true;
    XmlDocument doc           = null;
    try
    {
    // Text before the first tag is read into value but is not attached, because no element is open
    // yet.
    boolean finished = readToNextTag( iStream );
    while( !finished )
      {
      finished = readTag( iStream );
      // An empty tag such as "<>" stops the parse with error 5, naming the line and file.
      if( rawTag.length() < 1 )
        {
        String lineSt = "" + lineNo;
        if( currentFileName != null && currentFileName.length() > 0 ) lineSt += " in file " + currentFileName;
        throw new XmlParseException( 5, new Object[] { lineSt } );
        }

      if( rawTag.length() >= 1 && rawTag.charAt( 0 ) == '?' )
        {
        // Strips the leading '?' and the last character; for example, "?xml version='1.0'?"
        // becomes an element named "xml" with attribute version.
        XmlElement directive = createElement( rawTag.substring( 1, rawTag.length() - 1 ), lineNo );
        directive.setEndLineNo( lineNo );
        if( compilers != null )
          {
          // Directives met before any document exists pass a null root.
          if( root == null ) root = doc;
          for( int loop = 0; loop < compilers.size(); loop++ )
            {
            if( ((XmlProcessor) compilers.elementAt( loop )).process( root, directive, currentElement, lineNo, currentFileName ) )
              break;
            }
          }
        }
      else if( rawTag.charAt( 0 ) == '/' )
        {
        // For "</b>", rawTag "/b" becomes "b", which must equal the open element's name or error 1
        // reports both names and the opening line.
        rawTag = rawTag.substring( 1 );
        if( !rawTag.equals( currentElement.getName() ) )
          {
          String lineSt = "" + lineNo;
          if( currentFileName != null && currentFileName.length() > 0 ) lineSt += " in file " + currentFileName;
          throw new XmlParseException( 1, new Object[] { lineSt, rawTag, currentElement.getName(), "" + currentElement.getStartLineNo() } );
          }
        currentElement.setEndLineNo( lineNo );
        // Closing the outermost element ends the parse; anything still left in the stream is not
        // read.
        if( stack.isEmpty() )
          {
          finished = true;
          break;
          }
        currentElement = (XmlElement) stack.pop();
        }
      else
        {
        if( emptyTags != null )
          {
          // For example, with empty tags {"br"} the tag "<br>" gets a '/' appended and is then
          // handled as the self-closing "<br/>".
          XmlElement testElement = createElement( rawTag, lineNo );
          for( int loop = 0; loop < emptyTags.length; loop++ )
            if( testElement.getName().equals( emptyTags[loop] ) ) rawTag += "/";
          }
        if( rawTag.charAt( rawTag.length() - 1 ) == '/' )
          {
          newElement = createElement( rawTag.substring( 0, rawTag.length() - 1 ), lineNo );
          newElement.setEndLineNo( lineNo );
          // A self-closing first tag is the whole result, so the method returns at once.
          if( currentElement == null )
            {
            if( atRoot && isDocument )
              {
              doc = createDocument( rawTag.substring( 0, rawTag.length() - 1 ), lineNo );
              if( root == null ) root = doc;
              return doc;
              }
            if( root == null ) root = newElement;
            return newElement;
            }
          currentElement.addChild( newElement );
          }
        else
          {
          boolean subParsed = false;
          if( tagParsers != null )
            {
            for( int loop = 0; loop < tagParsers.size(); loop++ )
              {
              XmlTagParser tagParser = (XmlTagParser) tagParsers.elementAt( loop );

              // readTag stops as soon as a prefix matches, so rawTag is then exactly that prefix
              // and the parser reads the tag body straight from the stream.
              if( tagParser.startMatch( new StringBuffer( rawTag ) ) )
                {
                if( tagParser.parseTag( this, rawTag, doc, currentElement, iStream ) )
                  {
                  subParsed = true;
                  break;
                  }
                }
              }
            }

          if( !subParsed )
            {
            if( atRoot && isDocument )
              {
              // The first opening tag of a document becomes the XmlDocument itself, so it is both
              // the result and the top of the tree.
              doc = createDocument( rawTag, lineNo );
              newElement = doc;
              atRoot = false;
              }
            else newElement = createElement( rawTag, lineNo );
            if( currentElement != null )
              {
              currentElement.addChild( newElement );
              // The parent is saved so that the matching closing tag can pop back to it.
              stack.push( currentElement );
              }
            currentElement = newElement;
            }
          }
        }
      // Text up to the next tag is attached to whichever element is open after this tag, which may
      // be the one just opened or, after a closing tag, its parent.
      finished = readToNextTag( iStream );
      if( currentElement != null )
        {
        if( valueVector == null )
          {
          if( value.length() > 0 ) currentElement.addValue( value );
          }
        else currentElement.addData( valueVector );
        }
      }
    }
    finally
    {
    if( traceOn )
      {
      try
        {
        trace.close();
        }
      catch( IOException ie )
        {
        }
      }
    }
    // If the input ends before the outermost element closes, a document is still returned, and for
    // plain elements the innermost element left open is returned, or null when there were no tags.
    if( isDocument )
      {
      if( root == null ) root = doc;
      return doc;
      }
    if( root == null ) root = currentElement;
    return currentElement;
    }

  /**
   * The stream is closed here only on success, because the InputStream overload already closes it
   * when parsing fails.
   */
  public XmlElement parseElement( File file ) throws XmlParseException
    {
    XmlElement element = null;

    try
      {
      setCurrentFileName( file.getAbsolutePath() );
      FileInputStream iStream = new FileInputStream( file );
      element = parseElement( iStream );
      iStream.close();
      }
    catch( FileNotFoundException fnf )
      {
      throw new XmlParseException( 8, new Object[] { file.getAbsolutePath() } );
      }
    catch( IOException ioe )
      {
      }

    return element;
    }

  public XmlElement parseElement( String data ) throws XmlParseException
    {
    return parseElement( new StringInputStream( data ) );
    }

  /**
   * Returns true when the end of input is reached or a tag parser matched; parseElement replaces
   * that result with readToNextTag's before the loop tests it again.
   */
  private boolean readTag( InputStream iStream ) throws XmlParseException
    {
    int in;
    StringBuffer buffer = new StringBuffer();
    tagLineNo = lineNo;
    boolean inQuotes = false;
    try
      {
      in = iStream.read();
      if( traceOn ) trace.write( (char) in );

      while( in != -1 )
        {
        // Only double quotes protect the end tag character, so '>' inside single quotes still ends
        // the tag.
        if( inQuotes || in != ref.getTagTokens().getEndTagChar() )
          {
          if( in == '"' ) inQuotes = !inQuotes;
          // Control characters become spaces so a tag may span lines, and each newline still
          // advances lineNo.
          if( in < 32 )
            {
            if( in == 10 ) ++lineNo;
            in = ' ';
            }
          buffer.append( (char) in );
          // Checked after every character, so a match returns the untrimmed buffer at once and
          // leaves the rest of the tag in the stream.
          for( int loop = 0; loop < tagParsers.size(); loop++ )
            {
            XmlTagParser tagParser = (XmlTagParser) tagParsers.elementAt( loop );

            if( tagParser.startMatch( buffer ) )
              {
              rawTag = buffer.toString();
              return true;
              }
            }

          in = iStream.read();
          if( traceOn ) trace.write( (char) in );
          }
        else
          {
          break;
          }
        }
      // Trimmed, so "< b >" gives rawTag "b".
      rawTag = buffer.toString().trim();
      if( in == -1 ) return true;
      return false;
      }
    catch( IOException e )
      {
      throw new XmlParseException( 2, new Object[] { buffer.toString(), "" + lineNo, e.getMessage() } );
      }
    }

  private boolean readToNextTag( InputStream iStream ) throws XmlParseException
    {
    int in;
    StringBuffer buffer = new StringBuffer();
    // Cleared for each text run; parseElement adds it as data only when it is not null, otherwise
    // it adds value.
    valueLineNo = lineNo;
    valueVector = null;
    try
      {
      in = iStream.read();
      while( in != -1 && in != ref.getTagTokens().getStartTagChar() )
        {
        if( in == '\012' ) ++lineNo;
        buffer.append( (char) in );
        in = iStream.read();
        if( traceOn ) trace.write( (char) in );
        }
      // Returns true when the input ended before another start tag character.
      value = buffer.toString().trim();
      if( in != -1 ) return false;
      return true;
      }
    catch( IOException e )
      {
      throw new XmlParseException( 2, new Object[] { buffer.toString(), "" + lineNo, e.getMessage() } );
      }
    }

  public void setCurrentFileName( String newCurrentFileName )
    {
    currentFileName = newCurrentFileName;
    }

  public void setEmptyTags( String[] newEmptyTags )
    {
    emptyTags = newEmptyTags;
    }

  public static void setTraceOn( boolean newTraceOn )
    {
    traceOn = newTraceOn;
    }

  /**
   * Reports where the parse stands, for diagnostics.
   */
  public String toString()
    {
    String state = super.toString() + " Parsing at line " + lineNo + "\n";
    state += " value=\"" + value + "\" line:" + valueLineNo + "\n";
    state += " raw tag=" + rawTag + " line:" + tagLineNo + "\n";
    if( currentFileName.length() > 0 ) state += " file:" + currentFileName + "\n";
    state += " stack height=" + stack.size() + "\n";
    return state;
    }

  private XmlDocument createDocument( String data, int lineNumber )
    {
    XmlDocument newDocument = new XmlDocument( "_not-set" );
    parseNode( newDocument, data );
    newDocument.setStartLineNo( lineNumber );
    // Every node read from a file gets an _src attribute naming it, unless the tag set _src
    // itself.
    if( newDocument.getAttributeValueByName( "_src" ) == null && currentFileName != null && currentFileName.length() > 0 ) newDocument.addAttribute( "_src", currentFileName );

    return newDocument;
    }

  private XmlElement createElement( String data, int lineNumber )
    {
    XmlElement newElement = new XmlElement( "_not-set" );
    parseNode( newElement, data );
    newElement.setStartLineNo( lineNumber );
    if( newElement.getAttributeValueByName( "_src" ) == null && currentFileName != null && currentFileName.length() > 0 ) newElement.addAttribute( "_src", currentFileName );

    return newElement;
    }

  /**
   * Splits tag text into a name and attributes; for example, "a x='1 2' y=3" gives name "a", x "1
   * 2" and y "3".
   */
  private void parseNode( XmlElement element, String data )
    {
    int startCursor = 0;
    int endCursor = 0;

    while( startCursor < data.length() && Character.isWhitespace( data.charAt( startCursor ) ) ) startCursor++;
    endCursor = startCursor;
    while( endCursor < data.length() && !Character.isWhitespace( data.charAt( endCursor ) ) ) endCursor++;
    element.setName( data.substring( startCursor, endCursor ) );

    startCursor = endCursor;
    while( startCursor < data.length() && Character.isWhitespace( data.charAt( startCursor ) ) ) startCursor++;
    endCursor = startCursor;
    while( endCursor < data.length() )
      {
      while( endCursor < data.length() && !Character.isWhitespace( data.charAt( endCursor ) ) && data.charAt( endCursor ) != '=' ) endCursor++;

      String attributeName = data.substring( startCursor, endCursor );
      startCursor = endCursor;
      while( startCursor < data.length() && (Character.isWhitespace( data.charAt( startCursor ) ) || data.charAt( startCursor ) == '=') ) startCursor++;
      endCursor = startCursor;
      boolean inQuotes = false;
      char end = ' ';
      // Either quote character may open a value, and only the same character closes it.
      if( startCursor < data.length() && (data.charAt( startCursor ) == '\'' || data.charAt( startCursor ) == '"') )
        {
        end = data.charAt( startCursor );
        inQuotes = true;
        startCursor++;
        endCursor = startCursor;
        }
      while( endCursor < data.length() && (inQuotes ? data.charAt( endCursor ) != end : !Character.isWhitespace( data.charAt( endCursor ) )) ) endCursor++;

      String attributeValue = data.substring( startCursor, endCursor );
      // Steps past the closing quote so the next attribute starts after it.
      if( inQuotes ) endCursor++;
      startCursor = endCursor;
      element.addAttribute( attributeName, attributeValue );

      while( startCursor < data.length() && Character.isWhitespace( data.charAt( startCursor ) ) ) startCursor++;
      endCursor = startCursor;
      }
    }
  }
