package org.belnofen.stone.soup.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.stringhelper.StringGenerator;
import org.belnofen.stone.soup.stringhelper.StringParser;

/**A class to parse and process the doctype element from xml
 */
public class XmlDOCTYPEParser implements XmlTagParser
	{
	private XmlParser parser;
	private String root;
	private String name;
	private String data;
	
	
	
	/**Get the entities that apear inside the xml. A hashtable is returned with a key of the entity and 
	 * an element containing the value. These can be used to expand inside the xml. The data will
	 * be part of an xmlElement. &lt;data&gt;&lt;/data&gt;. The root element is flattened away
	 * @return A hashtable containing the entities
	 */
	public Hashtable getEntities()
		{
		Hashtable table=new Hashtable();
		// Splitting on '>' gives one declaration per field, each without its closing '>'.
		String[] entities=StringArrayHelper.parseFields(data,'>');
		for(int loop=0;loop<entities.length;loop++)
			{
			entities[loop]=entities[loop].trim();
			if(entities[loop].indexOf("<!ENTITY")==0)
				{
				// Index 9 skips the 8 characters of "<!ENTITY" and the space after them, so
				// "<!ENTITY a \"x\"" becomes "a \"x\"".
				entities[loop]=entities[loop].substring(9);
				String[] parts=StringArrayHelper.parseFields(entities[loop], ' ');
				parts=StringArrayHelper.removeEmptyStrings(parts);
				if(parts[1].equals("SYSTEM"))
					{
					try
						{
						// The first quoted string is the file name. A "file:" prefix is stripped
						// so the name resolves against root.
						String fileName=StringParser.getInside(entities[loop],'"','"');
						if(fileName.indexOf("file:")==0)
							{
							fileName=fileName.substring(5);
							}
						// If this throws, it is caught below and the entity is left out of the
						// table.
						checkInsideRoot(fileName);
						String fileData=FileHelper.readFile(root+"/"+fileName);
						
						// The wrapper lets a file with several top-level elements parse as one
						// document. Only its children are written back.
						fileData="<data>"+fileData+"</data>";
						XmlParser parser=new XmlParser();
						
						parser.setCurrentFileName(root+"/"+fileName);
						XmlDocument element=parser.parseDocument(fileData);
						fileData="";
						for(int loopE=0;loopE<element.getElementCount();loopE++)
							{
							fileData+=element.getElementByIndex(loopE).toXml(true,false)+"\n";
							}
						
						
						table.put(parts[0],fileData);
						}
					catch(Exception e)
						{
						e.printStackTrace();
						}
					
					}
				else
					{
					table.put(parts[0],StringParser.getInside(entities[loop],'"','"'));
					}
				}
			}
		return table;
		}
	
	/**
	 * Canonical paths resolve ".." and links. The trailing separator stops "/docs" from matching
	 * "/docs2".
	 */
	private void checkInsideRoot(String fileName) throws IOException
		{
		File base=new File(root).getCanonicalFile();
		File file=new File(root+"/"+fileName).getCanonicalFile();
		String basePath=base.getPath();
		if(!basePath.endsWith(File.separator))
			{
			basePath+=File.separator;
			}
		if(!file.getPath().startsWith(basePath))
			{
			throw new IOException("Entity file "+fileName+" is outside the document folder");
			}
		}
	
	/**Re-reads the current file, expands the entities into it and parses the result.
	 * @return The parsed document, the target if no doctype was parsed, or null on error
	 */
	public XmlElement embedEnitities(XmlElement target)
		{
		// parser is set only after parseTag has matched a DOCTYPE.
		if(parser==null)
			{
			return target;
			}
		else
			{
			try
				{
				// Entity values are put into the raw text, so the whole file is read and parsed
				// again.
				String data=FileHelper.readFile(parser.getCurrentFileName());
				data=StringGenerator.generateStringWithMask(data, getEntities());
				return parser.parseDocument(data);
				}
			catch(Exception e)
				{
				e.printStackTrace();
				return null;
				}
			}
		}
	
	@Override
	public boolean startMatch(StringBuffer data)
		{
		if(data.length()==8 && data.toString().equals("!DOCTYPE"))
			{
			return true;
			}
		return false;
		}

	@Override
	public boolean parseTag(XmlParser parser,String rawTag,XmlDocument doc,XmlElement currentElement, InputStream iStream)	throws XmlParseException
		{
		if(rawTag.length()>=8 && rawTag.substring(0,8).equals("!DOCTYPE"))
			{
			try
				{
				// The name runs up to '[' (internal subset) or '>' (no subset).
				int in=iStream.read();
				StringBuffer buffer;
				buffer=new StringBuffer(rawTag.substring(8));
				while(in!=-1 && in!='[' && in!='>')
					{
					buffer.append((char)in);
					in=iStream.read();
					}
				this.name=buffer.toString().trim();
				// This runs only when '[' was found. If '>' came first, data keeps its earlier
				// value.
				if(in!='>')
					{
					buffer=new StringBuffer(rawTag.substring(8));
					in=iStream.read();
					while(in!=-1 && in!=']')
						{
						buffer.append((char)in);
						in=iStream.read();
						}
					this.data=buffer.toString();
					}
				
				// Skips to the '>' that ends the declaration, so the stream resumes after it.
				while(in!=-1 && in!='>')
					{
					in=iStream.read();
					}
				
				}
			catch(Exception e)
				{
				throw new XmlParseException(-1,-1);
				}
			// SYSTEM entity paths resolve against the folder of the current file.
			root=new File(parser.getCurrentFileName()).getAbsoluteFile().getParentFile().getAbsolutePath();
			this.parser=parser;
			return true;
			}
		return false;
		}

	public String getData()
		{
		return data;
		}

	public String getName()
		{
		return name;
		}
	}
