/*
 * Writes the Java sources for a compiled DFML definition by running three templates and feeding
 * them data through cursor callbacks. generate opens a writer for each enabled output, then lets
 * the code template, the stub template and the controller template each call process until
 * finished. The templates drive the other methods in init, hasMore, get and next cycles over the
 * call functions, clause functions, text data and instructions of the definition. Call and clause
 * listings share methodCursor, so one must finish before the other starts.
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

/**
This class controls the templates and provides the glue between template controller/provider 
and the data contained in the DFML definition.
*/
public class DfmlGenerator implements DfmlStubTemplateController, DfmlControllerTemplateController, DfmlTemplateController
{
	private DfmlDataDefinition dfml;
	private XmlElement currentTag;
	private String currentAttributeName;
	private String currentAttributeValue;
	/**
	 * Index into dfml.tags of the tag whose attributes are being listed as commands.
	 */
	private int methodTagCursor;
	/**
	 * Index of the current attribute within that tag.
	 */
	private int commandTagCursor;
	private int methodCursor;
	private int commandCursor;
	private int dataCursor;
	/**
	 * Counts hasMoreCommands calls since initCommands, so the first command reads 1.
	 */
	private int commandNumber;

	public DfmlGenerator(DfmlDataDefinition dfml)
	{
		this.dfml=dfml;
	}

	/**
	 * Flavour 0 writes files under targetPath. Any other flavour writes into the definition's
	 * target data objects. Writers exist only for enabled outputs. The writers are closed in all
	 * cases, and a write, flush or close error is thrown as an IOException afterwards.
	 */
	public void generate(boolean interfaceOn,boolean templateOn,boolean stubOn) throws IOException
	{
		PrintWriter out1 = null;
		PrintWriter out2 = null;
		PrintWriter out3 = null;

		try
		{
		if (dfml.flavour==0)
		{
			if (interfaceOn)
			{
				dfml.targetInterfaceFile=dfml.className+"Controller.java";
				// targetPath is joined to the file name as it stands, so a directory path needs
				// its trailing separator. A file that cannot be opened throws, and the finally
				// block closes any writers already opened.
				out1=new PrintWriter(new FileOutputStream(dfml.targetPath+dfml.targetInterfaceFile));
			}

			if (templateOn)
			{
				dfml.targetTemplateFile=dfml.className+".java";
				out2=new PrintWriter(new FileOutputStream(dfml.targetPath+dfml.targetTemplateFile));
			}

			if (stubOn)
			{
				dfml.targetStubFile=dfml.className+"Stub.java";
				out3=new PrintWriter(new FileOutputStream(dfml.targetPath+dfml.targetStubFile));
			}
		}
		else
		{
			if (interfaceOn)
			{
				dfml.targetInterfaceData.setName(dfml.className+"Controller.java");
				out1=new PrintWriter(dfml.targetInterfaceData);
			}

			if (templateOn)
			{
				dfml.targetTemplateData.setName(dfml.className+".java");
				out2=new PrintWriter(dfml.targetTemplateData);
			}

			if (stubOn)
			{
				dfml.targetStubData.setName(dfml.className+"Stub.java");
				out3=new PrintWriter(dfml.targetStubData);
			}
		}


		if (templateOn)
		{
			DfmlTemplate codeTemplate=new DfmlTemplate(this);
			while(!codeTemplate.isFinished())
			{
				out2.print(codeTemplate.process());
			}
		}

		if (stubOn)
		{
			DfmlStubTemplate stubTemplate=new DfmlStubTemplate(this);
			while(!stubTemplate.isFinished())
			{
				out3.print(stubTemplate.process());
			}
		}

		if (interfaceOn)
		{
			DfmlControllerTemplate interfaceTemplate=new DfmlControllerTemplate(this);
			while(!interfaceTemplate.isFinished())
			{
				out1.print(interfaceTemplate.process());
			}
		}

		try
		{
			if (templateOn)
			{
				out2.flush();
				out2.close();
			}

			if (interfaceOn)
			{
				out1.flush();
				out1.close();
			}

			if (stubOn)
			{
				out3.flush();
				out3.close();
			}
		}
		catch(Exception e)
		{

		}
		}
		finally
		{
			if (out1!=null) out1.close();
			if (out2!=null) out2.close();
			if (out3!=null) out3.close();
		}
		if ((out1!=null && out1.checkError()) || (out2!=null && out2.checkError()) || (out3!=null && out3.checkError()))
		{
			throw new IOException("Writing the generated files failed");
		}
	}  // end of generate

	public String getCallMethodName()
	{
		return (String)dfml.callFns.elementAt(methodCursor);
	}

	public String getCallMethodNumber()
	{
		return ""+this.methodCursor;
	}

	public String getClauseMethodName()
	{
		return (String)dfml.clauseFns.elementAt(methodCursor);
	}

	public String getClauseMethodNumber()
	{
		return ""+methodCursor;
	}

	public String getCommand()
	{
		return this.currentAttributeName;
	}

	public String getCommandAttribute()
	{
		return this.currentAttributeValue;
	}

	public String getCommandCode()
	{
		// Numeric code of the current attribute's name; a name that DfmlCommandSet does not know
		// maps to 0.
		return ""+DfmlCommandSet.command(this.currentAttributeName);
	}

	public String getCommandNumber()
	{
		return ""+this.commandNumber;
	}

	public String getData()
	{
		// Returns the current text run as a quoted Java string literal, escaped by
		// StringGenerator.
		return "\""+StringGenerator.convertToJavaCodeString(((String)dfml.data.elementAt(dataCursor)))+"\"";
	}

	public String getName()
	{
		return dfml.className;
	}

	public String getPackgeName()
	{
		return dfml.packageName;
	}

	public String getSourceFile()
	{
		return dfml.sourceFile;
	}

	public String getTimeStamp()
	{
		// Uses a 12-hour clock with an AM/PM marker and a zone name, taken at the moment of each
		// call.
		SimpleDateFormat f=new SimpleDateFormat("yyyy.MM.dd 'at' hh:mm:ss a zzz");
		return f.format(new Date());
	}

	public boolean hasMoreCallMethods()
	{
		if (methodCursor<dfml.callFns.size()) return true;
		return false;
	}

	public boolean hasMoreClauseMethods()
	{
		if (methodCursor<dfml.clauseFns.size()) return true;
		return false;
	}

	/**
	 * Walks every attribute of every tag in order, giving one command per attribute and skipping
	 * tags that have none. Example: tags [root with no attributes, IF with CLAUSE=0 and GOTO=4,
	 * DATA with DATA=0] give CLAUSE 0, GOTO 4, DATA 0 and then false, provided nextCommand is
	 * called after each.
	 */
	public boolean hasMoreCommands()
	{
		commandNumber++;
		if (commandCursor<this.currentTag.getAttributeCount())
		{
			currentAttributeName=this.currentTag.getAttributeNameByIndex(commandCursor);
			currentAttributeValue=this.currentTag.getAttributeValueByIndex(commandCursor);
			return true;
		}

		// The current tag is used up, so move on and restart the attribute cursor.
		commandTagCursor++;
		// Tags without attributes, such as the tag of a plain element, give no commands.
		while (commandTagCursor<dfml.tags.size() && ((XmlElement)dfml.tags.elementAt(commandTagCursor)).getAttributeCount()==0)
		{
			commandTagCursor++;
		}
		if (commandTagCursor<dfml.tags.size())
		{
			this.currentTag=(XmlElement)dfml.tags.elementAt(commandTagCursor);
			commandCursor=0;
			currentAttributeName=this.currentTag.getAttributeNameByIndex(commandCursor);
			currentAttributeValue=this.currentTag.getAttributeValueByIndex(commandCursor);
			return true;
		}

		return false;
	}

	public boolean hasMoreData()
	{
		if (dataCursor<dfml.data.size()) return true;
		return false;
	}

	/**
	 * Returns null; only the cursor reset matters to the template.
	 */
	public String initCallMethods()
	{
		methodCursor=0;
		return null;
	}

	public String initClauseMethods()
	{
		methodCursor=0;
		return null;
	}

	/**
	 * Starts at the first tag even if it has no attributes, and the first hasMoreCommands call
	 * then skips past it. At least one tag is needed, which createData always adds when the
	 * definition comes from DfmlCompiler.
	 */
	public String initCommands()
	{
		commandTagCursor=0;
		commandCursor=0;
		commandNumber=0;
		currentTag=(XmlElement)dfml.tags.elementAt(commandTagCursor);
		return null;
	}

	public String initData()
	{
		dataCursor=0;
		return null;
	}

	public String nextCallMethod()
	{
		methodCursor++;
		return null;
	}

	public String nextClauseMethod()
	{
		methodCursor++;
		return null;
	}

	public String nextCommand()
	{
		commandCursor++;
		return null;
	}

	public String nextData()
	{
		dataCursor++;
		return null;
	}
}
