/*
 * Drives code generation from a parsed DFML definition. generate opens up to three outputs and
 * runs the matching template over each, and the templates pull their content back out of this
 * object through the controller methods. Besides names read straight from the definition, it keeps
 * cursor state for three walks: the call and clause method lists share one index, the data strings
 * have their own, and commands are walked across the attributes of every tag in order. Each walk
 * expects init first, then repeated hasMore, get and next calls.
 */
package org.belnofen.stone.soup.dfml;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.belnofen.stone.soup.dfml.template.DfmlControllerTemplate;
import org.belnofen.stone.soup.dfml.template.DfmlControllerTemplateController;
import org.belnofen.stone.soup.dfml.template.DfmlStubTemplate;
import org.belnofen.stone.soup.dfml.template.DfmlStubTemplateController;
import org.belnofen.stone.soup.dfml.template.DfmlTemplate;
import org.belnofen.stone.soup.dfml.template.DfmlTemplateController;
import org.belnofen.stone.soup.stringhelper.StringGenerator;
import org.belnofen.stone.soup.xml.XmlElement;

public class DfmlGenerator implements
	DfmlStubTemplateController,
	DfmlControllerTemplateController,
	DfmlTemplateController
{
	/**
	 * Source of every name, path, output target and list the templates read; generate also writes
	 * the chosen output file names back into it.
	 */
	private DfmlDataDefinition dfml;

	/**
	 * Tag whose attributes the command walk is reading; set by initCommands and moved on by
	 * hasMoreCommands.
	 */
	private XmlElement currentTag;
	/**
	 * Name and value of the attribute the command walk currently stands on, copied out of
	 * currentTag so the get methods need no index.
	 */
	private String currentAttributeName;
	private String currentAttributeValue;
	private int methodTagCursor;
	/**
	 * Index into the tag list for the command walk; commandCursor is the attribute index inside
	 * that tag.
	 */
	private int commandTagCursor;
	/**
	 * Shared by the call and clause walks, so starting one resets the other and the two lists
	 * cannot be walked at the same time.
	 */
	private int methodCursor;
	private int commandCursor;
	private int dataCursor;
	/**
	 * Counts calls to hasMoreCommands since initCommands, which gives the commands running numbers
	 * that start at 1.
	 */
	private int commandNumber;

	// ========================================================================
	public DfmlGenerator(
		DfmlDataDefinition dfml )
	{
		this.dfml = dfml;
	}

	// ========================================================================
	public void generate(
		boolean generateInterface,
		boolean generateTemplate,
		boolean generateStub )
		throws IOException
	{
		PrintWriter iOut = null;
		PrintWriter dOut = null;
		PrintWriter sOut = null;

		try {
		// Flavour 0 writes real files named from className under targetPath, joined by plain
		// concatenation, so the path needs its own trailing separator: for className Order and
		// targetPath gen/ the template goes to gen/Order.java. Any other flavour writes into the
		// target data objects held by the definition and only gives them those names.
		if( dfml.flavour == 0 ) {
			if( generateInterface ) {
				dfml.targetInterfaceFile = dfml.className + "Controller.java";
				iOut = new PrintWriter( new FileOutputStream( dfml.targetPath + dfml.targetInterfaceFile ) );
			}
			if( generateTemplate ) {
				dfml.targetTemplateFile = dfml.className + ".java";
				dOut = new PrintWriter( new FileOutputStream( dfml.targetPath + dfml.targetTemplateFile ) );
			}
			if( generateStub ) {
				dfml.targetStubFile = dfml.className + "Stub.java";
				sOut = new PrintWriter( new FileOutputStream( dfml.targetPath + dfml.targetStubFile ) );
			}
		} else {
			if( generateInterface ) {
				dfml.targetInterfaceData.setName( dfml.className + "Controller.java" );
				iOut = new PrintWriter( dfml.targetInterfaceData );
			}
			if( generateTemplate ) {
				dfml.targetTemplateData.setName( dfml.className + ".java" );
				dOut = new PrintWriter( dfml.targetTemplateData );
			}
			if( generateStub ) {
				dfml.targetStubData.setName( dfml.className + "Stub.java" );
				sOut = new PrintWriter( dfml.targetStubData );
			}
		}

		// Generate the data
		if( generateTemplate ) {
			// Each template is drained by calling process until it reports finished, printing
			// every piece in turn; template, stub and interface are produced in that order.
			DfmlTemplate template = new DfmlTemplate( this );
			while( !template.isFinished() ) {
				dOut.print( template.process() );
			}
		}

		if( generateStub ) {
			DfmlStubTemplate templateS = new DfmlStubTemplate( this );
			while( !templateS.isFinished() ) {
				sOut.print( templateS.process() );
			}
		}

		if( generateInterface ) {
			DfmlControllerTemplate templateC = new DfmlControllerTemplate( this );
			while( !templateC.isFinished() ) {
				iOut.print( templateC.process() );
			}
		}

		// Close of the files
		try {
			// Any exception from flushing or closing here is dropped; the finally block closes
			// again, and write failures are reported afterwards through checkError.
			if( generateTemplate ) {
				dOut.flush();
				dOut.close();
			}
			if( generateInterface ) {
				iOut.flush();
				iOut.close();
			}
			if( generateStub ) {
				sOut.flush();
				sOut.close();
			}
		}
		catch( Exception x ) {
		}
		} finally {
			// Runs even when a template throws, so every opened writer gets closed; closing a
			// PrintWriter a second time has no further effect.
			if( dOut != null ) dOut.close();
			if( iOut != null ) iOut.close();
			if( sOut != null ) sOut.close();
		}
		// PrintWriter records write errors instead of throwing them, so each opened writer is
		// checked after closing and any recorded failure becomes one IOException. This check is
		// not reached when an exception has already left the try block.
		if( ( dOut != null && dOut.checkError() ) || ( iOut != null && iOut.checkError() ) || ( sOut != null && sOut.checkError() ) ) {
			throw new IOException( "Writing the generated files failed" );
		}
	}

	// ========================================================================
	public String getCallMethodName()
	{
		// Reads the call list at the shared method cursor with no bounds test, so callers check
		// hasMoreCallMethods first.
		return (String)dfml.callFns.elementAt( methodCursor );
	}

	// ========================================================================
	public String getCallMethodNumber()
	{
		// Zero-based position of the current method as text: the third method gives "2".
		return "" + methodCursor;
	}

	// ========================================================================
	public String getClauseMethodName()
	{
		return (String)(dfml.clauseFns.elementAt( methodCursor ));
	}

	// ========================================================================
	public String getClauseMethodNumber()
	{
		return "" + methodCursor;
	}

	// ========================================================================
	public String getCommand()
	{
		return currentAttributeName;
	}

	// ========================================================================
	public String getCommandAttribute()
	{
		return currentAttributeValue;
	}

	// ========================================================================
	public String getCommandCode()
	{
		// Maps the current attribute name to its code through DfmlCommandSet and returns that
		// number as text.
		return "" + DfmlCommandSet.command( currentAttributeName );
	}

	// ========================================================================
	public String getCommandNumber()
	{
		// Running number set by hasMoreCommands; for tags holding attributes A, B and then C these
		// read 1, 2 and 3.
		return "" + commandNumber;
	}

	// ========================================================================
	public String getData()
	{
		// Escapes the current data string through StringGenerator and wraps it in double quotes,
		// giving a string literal to place in generated Java source.
		return "\"" + StringGenerator.convertToJavaCodeString( (String)dfml.data.elementAt( dataCursor ) ) + "\"";
	}

	// ========================================================================
	public String getName()
	{
		return dfml.className;
	}

	// ========================================================================
	public String getPackgeName()
	{
		return dfml.packageName;
	}

	// ========================================================================
	public String getSourceFile()
	{
		return dfml.sourceFile;
	}

	// ========================================================================
	public String getTimeStamp()
	{
		// A new formatter on each call; the pattern gives year.month.day, the word at, a
		// twelve-hour time with an AM/PM marker and the zone name.
		SimpleDateFormat formatter = new SimpleDateFormat( "yyyy.MM.dd 'at' hh:mm:ss a zzz" );
		Date currentTime = new Date();
		return formatter.format( currentTime );
	}

	// ========================================================================
	public boolean hasMoreCallMethods()
	{
		// Only tests the cursor; moving it is left to nextCallMethod.
		if( methodCursor < dfml.callFns.size() ) return true;
		return false;
	}

	// ========================================================================
	public boolean hasMoreClauseMethods()
	{
		if( methodCursor < dfml.clauseFns.size() ) return true;
		return false;
	}

	// ========================================================================
	public boolean hasMoreCommands()
	{
		// Counts up before the test, so the first call after initCommands yields 1, and every
		// later call adds one, including the final call that returns false.
		commandNumber++;
		// While the current tag still has attributes, loads the one at commandCursor; nextCommand
		// must move the cursor between calls or the same attribute comes back.
		if( commandCursor < currentTag.getAttributeCount() ) {
			currentAttributeName = currentTag.getAttributeNameByIndex( commandCursor );
			currentAttributeValue = currentTag.getAttributeValueByIndex( commandCursor );
			return true;
		}

		// The current tag is used up, so move to the next tag that has attributes. Trace with tag0
		// holding A and B, tag1 empty and tag2 holding C: after B, commandCursor 2 equals tag0's
		// count, the cursor passes tag1, stops at tag2, and C is loaded at index 0.
		commandTagCursor++;
		while( commandTagCursor < dfml.tags.size() && ((XmlElement)dfml.tags.elementAt( commandTagCursor )).getAttributeCount() == 0 ) commandTagCursor++;
		if( commandTagCursor < dfml.tags.size() ) {
			currentTag = (XmlElement)dfml.tags.elementAt( commandTagCursor );
			commandCursor = 0;

			// Tags with no attributes were skipped above, so this only guards the walk.
			if( currentTag.getAttributeCount() == 0 ) return false;

			currentAttributeName = currentTag.getAttributeNameByIndex( commandCursor );
			currentAttributeValue = currentTag.getAttributeValueByIndex( commandCursor );
			return true;
		}

		// Reached once the tag list is exhausted; the walk then reports false until initCommands
		// starts it again.
		return false;
	}

	// ========================================================================
	public boolean hasMoreData()
	{
		if( dataCursor < dfml.data.size() ) return true;
		return false;
	}

	// ========================================================================
	public String initCallMethods()
	{
		// Returns null; the init and next methods act only through the cursors.
		methodCursor = 0;
		return null;
	}

	// ========================================================================
	public String initClauseMethods()
	{
		methodCursor = 0;
		return null;
	}

	// ========================================================================
	public String initCommands()
	{
		commandTagCursor = 0;
		commandCursor = 0;
		commandNumber = 0;
		// Starts on the first tag without checking its attributes; if it has none, the first
		// hasMoreCommands finds index 0 not below its count and moves on to the next tag.
		currentTag = (XmlElement)dfml.tags.elementAt( commandTagCursor );
		return null;
	}

	// ========================================================================
	public String initData()
	{
		dataCursor = 0;
		return null;
	}

	// ========================================================================
	public String nextCallMethod()
	{
		methodCursor++;
		return null;
	}

	// ========================================================================
	public String nextClauseMethod()
	{
		methodCursor++;
		return null;
	}

	// ========================================================================
	public String nextCommand()
	{
		// Moves only within the current tag; crossing to the next tag happens in hasMoreCommands.
		commandCursor++;
		return null;
	}

	// ========================================================================
	public String nextData()
	{
		dataCursor++;
		return null;
	}
}
