package org.belnofen.stone.soup.dfml;

import java.util.Vector;

import org.belnofen.stone.soup.stringhelper.StringOutputStream;

/**
 * Holds the raw data created during compilation.
 * 
 *
 */
public class DfmlDataDefinition
{
    public final static int FILE_FLAVOUR = 0;
    /**
     * STRING flavour is used when compiling without a source file or target path.
     */
    public final static int STRING_FLAVOUR = 1;

    //flavour determines what type of data we are dealing with
    public int flavour;
	
	// where the raw data came from
	public String sourceFile;
	
	// target folder for data
	public String targetPath;
	
	// data to process
     public String sourceData;
	
	// java source with initialisation & compiled dfml
	public StringOutputStream targetTemplateData = new StringOutputStream();
	
	// the initialisation part of the target template data
    public StringOutputStream targetInterfaceData = new StringOutputStream();
	
    // stub for implementing interface.
    public StringOutputStream targetStubData = new StringOutputStream();
    
	// target files
	public String targetTemplateFile;
	public String targetInterfaceFile;
	public String targetStubFile;
	
	
	// package and class name used when creating java file
	public String packageName;
	public String className;
	
	// the commands and their data (if any)
	public Vector tags;
	/**
	 * The CALL, CLAUSE and DATA attributes on tags hold indexes into callFns, clauseFns and data,
	 * where each distinct expression or text is stored once.
	 */
	public Vector data;
	public Vector callFns;
	public Vector clauseFns;
	
	public DfmlDataDefinition()
	{
        this(FILE_FLAVOUR);
	}
	
    /**
     * Every Vector starts empty and non-null, whatever the flavour.
     */
    public DfmlDataDefinition(int flavour)
    {
        this.tags = new Vector();
        this.data = new Vector();
        this.callFns = new Vector();
        this.clauseFns = new Vector();
        this.flavour = flavour;
    }
}
