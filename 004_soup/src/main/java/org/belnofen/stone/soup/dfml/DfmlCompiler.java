package org.belnofen.stone.soup.dfml;

import java.io.IOException;
import java.util.Vector;

import org.belnofen.stone.soup.xml.XmlElement;

/**
 * DFML compiler.
 * 
 * Takes an XML DOM and creates a compiled version of the DFML.
 * 
 *
 */
public class DfmlCompiler 
{
	private int NOT_FOUND=-1;
	
	private DfmlDataDefinition dfmlData;	
	/**
	 * Number of lines emitted so far. Every jump target in a GOTO attribute is a value taken from
	 * this counter.
	 */
	private int tagCount;
	private int callFnCount;
	private int clauseFnCount;
	private int dataCount;
	
	private boolean generateInterface;
	private boolean generateTemplate;
	private boolean generateStub;
	
	/**
	 * New compiler
	 * @param generateInterface
	 * @param generateTemplate
	 * @param generateStub
	 */
	public DfmlCompiler(boolean generateInterface, 
									boolean generateTemplate, 
									boolean generateStub)
	{
		this.generateInterface = generateInterface;
		this.generateTemplate = generateTemplate;
		this.generateStub = generateStub;
	}
	
	/**
	 * Compile the XML DOM
	 * @param doc
	 * @param newPackageName
	 * @param newClassName
	 * @return DfmlDataDefinition
	 */
	public DfmlDataDefinition compile(XmlElement doc, String newPackageName, String newClassName)
	{
        // String flavour sets no source file or target path. An IOException from generation is
        // dropped, and the definition is still returned.
        dfmlData = new DfmlDataDefinition(DfmlDataDefinition.STRING_FLAVOUR);
        tagCount = callFnCount = clauseFnCount = dataCount = 0;
		dfmlData.packageName = newPackageName;
		dfmlData.className = newClassName;		
	
		createData(doc);
		
		DfmlGenerator gen = new DfmlGenerator(dfmlData);
		try 
		{
			gen.generate(generateInterface, generateTemplate, generateStub);
		}
		catch (IOException ie)
		{
    		
		}
		
		return dfmlData;
	}
	

    /**
     * Compile the XML DOM to the target path and java source file
     * @param doc
     * @param newPackageName
     * @param newClassName
     * @param targetPath
     * @param sourceFile
     * @return DfmlDataDefinition
     */
    public DfmlDataDefinition compile(XmlElement doc, String newPackageName, String newClassName,
                                        String targetPath, String sourceFile) throws IOException
     {
        // File flavour lets generation errors reach the caller.
        dfmlData = new DfmlDataDefinition();
        tagCount = callFnCount = clauseFnCount = dataCount = 0;
        
        dfmlData.sourceFile = sourceFile; 
        dfmlData.targetPath = targetPath;
        dfmlData.packageName = newPackageName;
        dfmlData.className = newClassName;        
    
        createData(doc);    	
    	
		DfmlGenerator gen = new DfmlGenerator(dfmlData);
    	gen.generate(generateInterface, generateTemplate, generateStub);
		
		return dfmlData;		
	}
	
   /**
   * Private method used to compile the dfml.
   *
   */
	private XmlElement createData(XmlElement element)
	{
		// Traces each element and its source line range to standard output.
		System.out.println(new StringBuffer().append("element :").append(element.getName()).append(" lines:").append(element.getStartLineNo()).append(" to ").append(element.getEndLineNo()).toString());
		
		// Upper-casing lets DFML tag names match in any case. The stored tag carries the
		// upper-case name.
		String name = element.getName().toUpperCase();	
		XmlElement currentTag = new XmlElement(name);					
		XmlElement newTag=null;
		
		// The tag is added before its children are compiled, so a parent always comes before its
		// contents in tags.
		dfmlData.tags.addElement(currentTag);
		
		// Only FOR reads this, after replacing it with the position of its loop test.
		int startTagCount = tagCount;
		int elsePos=0;
		XmlElement elseTag=null;
		
		if (name.equals("DFML:IF"))
		{	
			/*
			 * <DFML:IF TRUE="menuCount > 0"> 
			 */
			int found=findClauseFn(element.getAttributeValueByName("TRUE"));


			// add fn to clause fns
			if (found == NOT_FOUND)
			{		
				// An identical TRUE expression reuses its earlier clause index, so each expression
				// is stored once in clauseFns.
				currentTag.addAttribute(DfmlCommandSet.CLAUSE_NAME, new StringBuffer().append("").append(clauseFnCount).toString());
				dfmlData.clauseFns.addElement(element.getAttributeValueByName("TRUE"));
				clauseFnCount++;
			}
			else
			{
				currentTag.addAttribute(DfmlCommandSet.CLAUSE_NAME, new StringBuffer().append("").append(found).toString());
			}
			
		
			
			
			/*
			 * line dfmlline="CLAUSE menuCount_GT_0"
			 */			
			tagCount++;
	
			// add exit point for this if
			tagCount++;
		}
		else if (name.equals("DFML:FOR"))
		{	
			/*
	  		<DFML:FOR INIT="startIndex=0" WHILE="startIndex < 10" NEXT="startIndex++"> 
			*/
			int found=findCallFn(element.getAttributeValueByName("INIT"));
			
			// add fn to call fns
			if (found == NOT_FOUND)
			{	
				// An identical INIT expression reuses its earlier call index.
				currentTag.addAttribute(DfmlCommandSet.CALL_NAME, new StringBuffer().append("").append(callFnCount).toString());
				dfmlData.callFns.addElement(element.getAttributeValueByName("INIT"));
				callFnCount++;
			}
			else
			{
				currentTag.addAttribute(DfmlCommandSet.CALL_NAME, new StringBuffer().append("").append(found).toString());

			}
			
			
			/*
			 * line dfmlline="CALL startIndex=0"
			 */	
			// new while
			tagCount++;
			
			/*
			 * line add dfmlline="CALL startIndex++"
			 */		
			// note startTagCount=this location so startIndex++ will be inserted at "NEXT" tag
			startTagCount = tagCount;
			
			// add fn to clause fns
			found=findClauseFn(element.getAttributeValueByName("WHILE"));

			// startTagCount now holds the loop test position, which is the line that NEXT jumps
			// back to.
			if (found == NOT_FOUND)
			{
				currentTag.addAttribute(DfmlCommandSet.CLAUSE_NAME, new StringBuffer().append("").append(clauseFnCount).toString());
				dfmlData.clauseFns.addElement(element.getAttributeValueByName("WHILE"));
				clauseFnCount++;
			}
			else
			{
				currentTag.addAttribute(DfmlCommandSet.CLAUSE_NAME, new StringBuffer().append("").append(found).toString());
			}
			
			/*
			 * line add dfmlline="NEXT if (startIndex < 10) GOTO insert"
			 */
			tagCount++;	
							
			// IF continuation			
			tagCount++;
			
		}
		else if (name.equals("DFML:INSERT"))
		{
			/*
	  		<DFML:INSERT from="currentMenu.getMenu(loop2)"/> 
			*/	
			int found=findCallFn(element.getAttributeValueByName("FROM"));
			
			// add fn to call fns
			if (found == NOT_FOUND)
			{
				// INSERT takes one line that calls the FROM expression. Identical expressions
				// share one callFns entry.
				currentTag.addAttribute(DfmlCommandSet.CALL_NAME, new StringBuffer().append("").append(callFnCount).toString());
				dfmlData.callFns.addElement(element.getAttributeValueByName("FROM"));
				callFnCount++;			
			}
			else
			{
				currentTag.addAttribute(DfmlCommandSet.CALL_NAME, new StringBuffer().append("").append(found).toString());

			}

			/*
			 * line dfmlline="CALL allowedForGroup=MsConfig().isMenuAllowed(currentMenu,"
			 */	
			tagCount++;		
		}
		else if (name.equals("DFML:ELSE"))
		{
			// ELSE itself takes one line, and an enclosing IF later gives it a jump past the ELSE
			// body.
			tagCount++;
		}
		
		if (element.getElementCount() > 0)
		{
			// All data items, text and child elements, in document order.
			Vector elements = new Vector();
			for (int item=0; item < element.getElementCount(); item++)
			{
				elements.addElement(element.getData(item));
			}
		
			for (int loop=0; loop < elements.size(); loop++)
			{
				// Text children become DATA lines. Identical text shares one data entry but still
				// takes its own line.
				if ((elements.elementAt(loop) instanceof String))
				{
					/*					
					 * line dfmlline="DATA bran"
					*/
	
					newTag = new XmlElement(DfmlCommandSet.DATA_NAME, new StringBuffer().append("").append(elements.elementAt(loop)).toString());
					dfmlData.tags.addElement(newTag);
	
					int found=findData((String)elements.elementAt(loop));				
					if (found == NOT_FOUND)
					{
						newTag.addAttribute(DfmlCommandSet.DATA_NAME, new StringBuffer().append("").append(dataCount).toString());
						dfmlData.data.addElement(elements.elementAt(loop));
						dataCount++;	
					}
					else
					{
						newTag.addAttribute(DfmlCommandSet.DATA_NAME, new StringBuffer().append("").append(found).toString());
					}
				
					tagCount++;
				}
				else if (((XmlElement)elements.elementAt(loop)).getName().toUpperCase().equals("DFML:ELSE"))
				{										
					// elsePos is the first line after the ELSE line itself. A later ELSE
					// child replaces both elseTag and elsePos.
					elsePos = tagCount + 1;
					
					// create the else so that we can get it to skip if true		
					elseTag = createData((XmlElement)elements.elementAt(loop));
				}
				else
				{
					createData((XmlElement)elements.elementAt(loop));
				}
			}
		}
	
		// An IF takes two lines, its test and its exit. For an IF at 0 with one text child,
		// tagCount is 3 here and a false test jumps to 3. elsePos stays 0 without an ELSE child
		// and is at least 2 with one.
		if (name.equals("DFML:IF"))
		{
			
		   // if there was an else jump to it otherwise skip to the new location
		   if (elsePos > 0)
		   {
		   		/*
		   		 * line double dfmlline="GOTO elsepos"
				 */					
				 
				// jump to else if don't meet condition
				currentTag.addAttribute(DfmlCommandSet.GOTO_NAME, new StringBuffer().append("").append(elsePos).toString());
				
				/*
		   		 * line double dfmlline="GOTO insert"
				 */				
				
				// add exit point for else the first tag after the else
				elseTag.addAttribute(DfmlCommandSet.GOTO_NAME, new StringBuffer().append("").append(tagCount).toString());
			}
			else
			{
				/*
		  		 * line dfmlline="GOTO insert"
				 */		
				 
				// jump to end if don't meet condition
				currentTag.addAttribute(DfmlCommandSet.GOTO_NAME, new StringBuffer().append("").append(tagCount).toString());
			}
		}
		else if (name.equals("DFML:FOR"))
		{	
			// Worked example for a FOR starting at 0: INIT is line 0 and the loop test is line 1.
			// The test and continuation bring tagCount to 3, and one text child brings it to 4.
			// NEXT is line 4 and jumps back to 1, and the FOR exit is 6.
			newTag = new XmlElement("NEXT");					
			dfmlData.tags.addElement(newTag);
			
			int found=findCallFn(element.getAttributeValueByName("NEXT"));

			// add fn to call fns
			if (found == NOT_FOUND)
			{
				newTag.addAttribute(DfmlCommandSet.CALL_NAME, new StringBuffer().append("").append(callFnCount).toString());
				dfmlData.callFns.addElement(element.getAttributeValueByName("NEXT"));
				callFnCount++;
			}
			else
			{	
				newTag.addAttribute(DfmlCommandSet.CALL_NAME, new StringBuffer().append("").append(found).toString());

			}
		
			/*
			 * line dfmlline="NEXT startIndex++"
			 */	
			 
			 
			tagCount++;
			
			/*
			 * line dfmlline="NEXT IF (startIndex < 10) GOTO WHILE"
			 */	
			 
			// yields to "NEXT" tag if continues, otherwise goes to next lot of data
			newTag.addAttribute(DfmlCommandSet.GOTO_NAME, new StringBuffer().append("").append(startTagCount).toString());
			
			// add exit point for this if
			tagCount++;

			// for to for finish goes to new code
			currentTag.addAttribute(DfmlCommandSet.GOTO_NAME, new StringBuffer().append("").append(tagCount).toString());
		}
		
		// The tag is returned so the caller can attach a jump to it, as IF does for its ELSE.
		return currentTag;
	}
    
    /**
     * Look up existing call fn
     * @param data
     * @return index
     */    
	private int findCallFn(String data)
	{
		for (int loop=0; loop < dfmlData.callFns.size(); loop++)
		{   		
		        // Entries that are not strings, including null, are skipped.
		        if ((dfmlData.callFns.elementAt(loop) instanceof String) &&                
					((String)dfmlData.callFns.elementAt(loop)).equals(data))
			{
				return loop;
			}
		}
		
		return NOT_FOUND;
	}
    
    /**
     * Look up existing clause fn
     * @param data
     * @return index
     */    
	private int findClauseFn(String data)
	{
		for (int loop=0; loop < dfmlData.clauseFns.size(); loop++)
		{
			// Entries that are not strings, including null, are skipped.
			if ((dfmlData.clauseFns.elementAt(loop) instanceof String) &&
				((String)dfmlData.clauseFns.elementAt(loop)).equals(data))
			{
				return loop;
			}
		}
		
		return NOT_FOUND;
	}

		
		
    /**
     * Look up existing data
     * @param string
     * @return index
     */
	private int findData(String string)
	{
		for (int loop=0; loop < dfmlData.data.size(); loop++)
		{
			// Every entry is expected to be a non-null String.
			if (((String)dfmlData.data.elementAt(loop)).equals(string))
			{
				return loop;
			}
		}
		
		return NOT_FOUND;
	}
		
}
