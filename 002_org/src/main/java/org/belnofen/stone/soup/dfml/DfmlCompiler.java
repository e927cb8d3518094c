/*
 * Flattens a DFML XML tree into a numbered instruction list and hands it to DfmlGenerator to write
 * source. createData walks the tree depth first and appends one tag per element and per text run
 * to dfmlData.tags; each attribute it puts on a tag is one instruction, numbered in order by
 * tagCount. Call function names, clause function names and text runs go into shared tables, and an
 * index is reused when an equal string is already there. The counters and dfmlData belong to the
 * compiler and are reset by each compile call, so one instance must not compile two trees at once.
 */
package org.belnofen.stone.soup.dfml;

import java.io.IOException;
import java.util.Vector;

import org.belnofen.stone.soup.xml.XmlElement;

/**
This class translates a parse tree into indexing arrays and instructions.
*/
public class DfmlCompiler
{
	private int NOT_FOUND=-1;
	private DfmlDataDefinition dfmlData;
	/**
	 * Number of the next instruction to be emitted; each CLAUSE, CALL, DATA or GOTO attribute
	 * added to a tag takes one number.
	 */
	private int tagCount;
	private int callFnCount;
	private int clauseFnCount;
	private int dataCount;
	private boolean generateInterface;
	private boolean generateTemplate;
	private boolean generateStub;
	
	public DfmlCompiler(boolean generateInterface,boolean generateTemplate,boolean generateStub)
	{
		this.generateInterface=generateInterface;
		this.generateTemplate=generateTemplate;
		this.generateStub=generateStub;
	}

	public DfmlDataDefinition compile(XmlElement xmlElement,String packageName,String interfaceName)
	{
		// Unlike the other overload, this one sets neither the source file nor the target path,
		// and it drops an IOException from generation so the definition is still returned.
		dfmlData=new DfmlDataDefinition(1);
		tagCount=callFnCount=clauseFnCount=dataCount=0;
		dfmlData.packageName=packageName;
		dfmlData.className=interfaceName;
		createData(xmlElement);
		DfmlGenerator generator=new DfmlGenerator(dfmlData);
		try
		{
			generator.generate(generateInterface,generateTemplate,generateStub);
		} catch (IOException e)
		{
		}
		return dfmlData;
	}
	
	public DfmlDataDefinition compile(XmlElement xmlElement,String packageName,String interfaceName,String targetPath,String sourceFile) throws IOException
	{
		dfmlData=new DfmlDataDefinition();
		tagCount=callFnCount=clauseFnCount=dataCount=0;
		dfmlData.sourceFile=sourceFile;
		dfmlData.targetPath=targetPath;
		dfmlData.packageName=packageName;
		dfmlData.className=interfaceName;
		createData(xmlElement);
		DfmlGenerator generator=new DfmlGenerator(dfmlData);
		generator.generate(generateInterface,generateTemplate,generateStub);
		return dfmlData;
	}
	
	private XmlElement createData(XmlElement xmlElement)
	{
		System.out.println("element :"+xmlElement.getName()+" lines:"+xmlElement.getStartLineNo()+" to "+xmlElement.getEndLineNo());
		String tagName=xmlElement.getName().toUpperCase();
		XmlElement newXmlTag;
		int clauseFn=NOT_FOUND;
		int callFn=NOT_FOUND;
		int dataItem=NOT_FOUND;
		XmlElement elseTag=null;
		int elseGoto=0;
		
		newXmlTag=new XmlElement(tagName);
		dfmlData.tags.addElement(newXmlTag);

		// Index of this tag's first instruction; for FOR it is moved to the WHILE test, which is
		// the target the loop jumps back to.
		int firstGoto=tagCount;
		if (tagName.equals("DFML:IF"))
		{
			clauseFn=findClauseFn(xmlElement.getAttributeValueByName("TRUE"));
			if (clauseFn==NOT_FOUND)
			{
				newXmlTag.addAttribute(DfmlCommandSet.CLAUSE_NAME,""+clauseFnCount);
				dfmlData.clauseFns.addElement(xmlElement.getAttributeValueByName("TRUE"));
				clauseFnCount++;
			}
			else
			{
				newXmlTag.addAttribute(DfmlCommandSet.CLAUSE_NAME,""+clauseFn);
			}
			// Two slots: the CLAUSE test, then the GOTO whose target is filled in once the body's
			// size is known.
			tagCount++;
			tagCount++;
		}
		else
		if (tagName.equals("DFML:FOR"))
		{
			callFn=findCallFn(xmlElement.getAttributeValueByName("INIT"));
			if (callFn==NOT_FOUND)
			{
				newXmlTag.addAttribute(DfmlCommandSet.CALL_NAME,""+callFnCount);
				dfmlData.callFns.addElement(xmlElement.getAttributeValueByName("INIT"));
				callFnCount++;
			}
			else
			{
				newXmlTag.addAttribute(DfmlCommandSet.CALL_NAME,""+callFn);
			}
			tagCount++;
			firstGoto=tagCount;
			clauseFn=findClauseFn(xmlElement.getAttributeValueByName("WHILE"));
			if (clauseFn==NOT_FOUND)
			{
				newXmlTag.addAttribute(DfmlCommandSet.CLAUSE_NAME,""+clauseFnCount);
				dfmlData.clauseFns.addElement(xmlElement.getAttributeValueByName("WHILE"));
				clauseFnCount++;
			}
			else
			{
				newXmlTag.addAttribute(DfmlCommandSet.CLAUSE_NAME,""+clauseFn);
			}
			tagCount++;
			tagCount++;
		}
		else
		if (tagName.equals("DFML:INSERT"))
		{
			callFn=findCallFn(xmlElement.getAttributeValueByName("FROM"));
			if (callFn==NOT_FOUND)
			{
				newXmlTag.addAttribute(DfmlCommandSet.CALL_NAME,""+callFnCount);
				dfmlData.callFns.addElement(xmlElement.getAttributeValueByName("FROM"));
				callFnCount++;
			}
			else
			{
				newXmlTag.addAttribute(DfmlCommandSet.CALL_NAME,""+callFn);
			}
			tagCount++;
		}
		else
		if (tagName.equals("DFML:ELSE"))
		{
			// ELSE takes one slot, for the GOTO that its parent IF adds later.
			tagCount++;
		}
		Vector elements=xmlElement.getElements();

		if (xmlElement.getElements()!=null)
		{
			for (int i=0;i<elements.size();i++)
			{
				if (elements.elementAt(i) instanceof String)
				{
					XmlElement dataElement=new XmlElement(DfmlCommandSet.DATA_NAME,""+elements.elementAt(i));
					dfmlData.tags.addElement(dataElement);
					dataItem=findData(((String)elements.elementAt(i)));
					if (dataItem==NOT_FOUND)
					{
						dataElement.addAttribute(DfmlCommandSet.DATA_NAME,""+dataCount);
						dfmlData.data.addElement(elements.elementAt(i));
						dataCount++;
					}
					else
					{
						dataElement.addAttribute(DfmlCommandSet.DATA_NAME,""+dataItem);
					}
					tagCount++;
				}
				else
				if (((XmlElement)elements.elementAt(i)).getName().toUpperCase().equals("DFML:ELSE"))
				{		
					// The ELSE tag's own GOTO will occupy slot tagCount, so its body starts one
					// slot later.
					elseGoto=tagCount+1;
					elseTag=createData(((XmlElement)elements.elementAt(i)));
				}
				else
				{
					createData(((XmlElement)elements.elementAt(i)));
				}
			}
		}
		// Example: an IF at 0 holding text x, then an ELSE holding text y, gives CLAUSE 0, GOTO 1
		// -> 4, DATA 2, ELSE GOTO 3 -> 5, DATA 4. The IF's GOTO enters the else body, and the
		// ELSE's GOTO skips past it.
		if (tagName.equals("DFML:IF"))
		{
			if (elseGoto>0)
			{
				newXmlTag.addAttribute(DfmlCommandSet.GOTO_NAME,""+elseGoto);
				elseTag.addAttribute(DfmlCommandSet.GOTO_NAME,""+tagCount);
			}
			else
			{
				newXmlTag.addAttribute(DfmlCommandSet.GOTO_NAME,""+tagCount);
			}
		}
		else
		if (tagName.equals("DFML:FOR"))
		{
			// A FOR closes with a NEXT tag holding the NEXT call and a GOTO back to the WHILE
			// test. For a FOR at 0 with one text run: CALL 0, CLAUSE 1, GOTO 2 -> 6, DATA 3, NEXT
			// CALL 4, GOTO 5 -> 1.
			XmlElement gotoElement=new XmlElement("NEXT");
			dfmlData.tags.addElement(gotoElement);
			callFn=findCallFn(xmlElement.getAttributeValueByName("NEXT"));
			if (callFn==NOT_FOUND)
			{
				gotoElement.addAttribute(DfmlCommandSet.CALL_NAME,""+callFnCount);
				dfmlData.callFns.addElement(xmlElement.getAttributeValueByName("NEXT"));
				callFnCount++;
			}
			else
			{
				gotoElement.addAttribute(DfmlCommandSet.CALL_NAME,""+callFn);
			}
			tagCount++;
			gotoElement.addAttribute(DfmlCommandSet.GOTO_NAME,""+firstGoto);
			tagCount++;
			// Added last, so the FOR tag's attributes stay in slot order CALL, CLAUSE, GOTO.
			newXmlTag.addAttribute(DfmlCommandSet.GOTO_NAME,""+tagCount);
		}
				
		return newXmlTag;
	}
	

	/**
	 * Linear search that returns the first equal entry. A missing attribute gives null, which
	 * never matches, so each one adds its own null entry.
	 */
	private int findCallFn(String callFn)
	{
		for (int i=0;i<dfmlData.callFns.size();i++)
		{
			if (dfmlData.callFns.elementAt(i) instanceof String && ((String)dfmlData.callFns.elementAt(i)).equals(callFn))
				return i;
		}

		return NOT_FOUND;
	}
		
	private int findClauseFn(String clauseFn)
	{
		for (int i=0;i<dfmlData.clauseFns.size();i++)
		{
			if (dfmlData.clauseFns.elementAt(i) instanceof String && ((String)dfmlData.clauseFns.elementAt(i)).equals(clauseFn))
				return i;
		}
		return NOT_FOUND;
	}
	
	private int findData(String data)
	{
		for (int i=0;i<dfmlData.data.size();i++)
		{
			if (((String)dfmlData.data.elementAt(i)).equals(data))
				return i;
		}
		
		return NOT_FOUND;
	}
	
}
