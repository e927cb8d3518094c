package org.belnofen.stone.soup.server.http.routers.directory;

import org.belnofen.stone.soup.dfml.DfmlData;

public class HtmlIndexTemplate extends DfmlData
{
	private HtmlIndexTemplateController controller;

	private final static int IDX_CSS_URL = 0;
	private final static int IDX_POST_URL = 1;
	private final static int IDX_INIT_FILES = 2;
	private final static int IDX_HAS_MORE_FILES = 0;
	private final static int IDX_ROW_CSS_CLASS = 3;
	private final static int IDX_FILE_ICON = 4;
	private final static int IDX_FILE_URL = 5;
	private final static int IDX_FILE_NAME = 6;
	private final static int IDX_FILE_SIZE = 7;
	private final static int IDX_FILE_MODIFIED_DATE = 8;
	private final static int IDX_FILE_MESSAGE = 9;
	private final static int IDX_NEXT_FILE = 10;

	public HtmlIndexTemplate(HtmlIndexTemplateController controller)
	{
		this.controller = controller;
		init();
	}

	public String process()
	{
		if (isFinished())
		{
			return new String();
		}

		// Commands: 1 = data, 2 = string call, 3 = boolean test, 4 = jump
		switch (command)
		{
			case 1 :
				stringResult = data[index];
				advance();
				return stringResult;
			case 2 :
				switch (index)
				{
					case IDX_CSS_URL :
						stringResult = controller.getCssURL();
						break;
					case IDX_POST_URL :
						stringResult = controller.getFormPostURL();
						break;
					case IDX_INIT_FILES :
						stringResult = controller.initFiles();
						break;
					case IDX_ROW_CSS_CLASS :
						stringResult = controller.getRowCssClass();
						break;
					case IDX_FILE_ICON :
						stringResult = controller.getFileIcon();
						break;
					case IDX_FILE_URL :
						stringResult = controller.getFileURL();
						break;
					case IDX_FILE_NAME :
						stringResult = controller.getFileName();
						break;
					case IDX_FILE_SIZE :
						stringResult = controller.getFileSize();
						break;
					case IDX_FILE_MODIFIED_DATE :
						stringResult = controller.getFileModifiedDate();
						break;
					case IDX_FILE_MESSAGE :
						stringResult = controller.getFileMessage();
						break;
					case IDX_NEXT_FILE :
						stringResult = controller.nextFile();
						break;
				}

				advance();
				if (stringResult == null)
				{
					return process();
				}

				return stringResult;
			case 3 :
				switch (index)
				{
					case IDX_HAS_MORE_FILES :
						boolResult = controller.hasMoreFiles();
						break;
				}

				advance();
				if (boolResult)
				{
					advance();
				}
				return process();
			case 4 :
				gotoIndex(index);
				return process();
		}

		advance();
		return process();
	}

	private static int[] commands = { 
		 1, 0
		,2, IDX_CSS_URL
		,1, 1
		,2, IDX_POST_URL
		,1, 2
		,2, IDX_INIT_FILES
		,3, IDX_HAS_MORE_FILES
		,4, 31
		,1, 3
		,2, IDX_ROW_CSS_CLASS
		,1, 4
		,2, IDX_FILE_ICON
		,1, 5
		,2, IDX_FILE_URL
		,1, 6
		,2, IDX_FILE_NAME
		,1, 7
		,2, IDX_FILE_SIZE
		,1, 8
		,2, IDX_FILE_MODIFIED_DATE
		,1, 8
		,2, IDX_FILE_MESSAGE
		,1, 9
		,2, IDX_FILE_NAME
		,1, 10
		,2, IDX_POST_URL
		,1, 11
		,2, IDX_FILE_NAME
		,1, 12
		,2, IDX_NEXT_FILE
		,4, 6
		,1, 13
		,2, IDX_POST_URL
		,1, 14
		,0, 0
	};

	private static String[] data = { 
	 "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 3.2 Final//EN\">\r\n" +
"<HTML>\r\n" +
"<HEAD>\r\n" +
"<TITLE>Index | Styles</TITLE>\r\n" +
"<style type=\"text/css\" media=\"all\">@import url(\""

	,"\");</style>\r\n" +
"</HEAD>\r\n" +
"<BODY>\r\n" +
"<form name=\"upload\" method=\"post\" action=\""

	,"\" enctype=\"multipart/form-data\">\r\n" +
"	<input type=\"file\" name=\"newFile\"/>\r\n" +
"	<input type=\"submit\" value=\"Upload\"/>\r\n" +
"</form>\r\n" +
"	<table>\r\n" +
"		<thead>\r\n" +
"			<td>\r\n" +
"				&nbsp;\r\n" +
"			</td>\r\n" +
"			<td class=\"fileColumnTitle\">\r\n" +
"				Name\r\n" +
"			</td>\r\n" +
"\r\n" +
"			<td class=\"fileColumnTitle\">\r\n" +
"				Size\r\n" +
"			</td>\r\n" +
"			<td class=\"fileColumnTitle\">\r\n" +
"				Modified\r\n" +
"			</td>\r\n" +
"			<td>\r\n" +
"				&nbsp;\r\n" +
"			</td>\r\n" +
"			<td>\r\n" +
"				&nbsp;\r\n" +
"			</td>\r\n" +
"		</thead>"

	,"<tr class=\""

	,"\">\r\n" +
"			<td>"

	,"</td>\r\n" +
"			<td><a href=\""

	,"\">"

	,"</a></td>\r\n" +
"			<td>"

	,"</td>\r\n" +
"			<td>"

	,"</td>\r\n" +
"			<td>\r\n" +
"				<form name=\"delete"

	,"\" method=\"post\" action=\""

	,"/Delete\">\r\n" +
"					<input type=\"hidden\" name=\"path\" value=\"\"/>\r\n" +
"					<input type=\"hidden\" name=\"fileName\" value=\""

	,"\"/>\r\n" +
"					<input type=\"submit\" value=\"Delete\"/>\r\n" +
"				</form>\r\n" +
"			</td>\r\n" +
"		</tr>"

	,"</table>\r\n" +
"<form name=\"newFolder\" method=\"post\" action=\""

	,"/CreateFolder\">\r\n" +
"	<input type=\"hidden\" name=\"path\" value=\"\"/>\r\n" +
"	<input type=\"text\" name=\"folderName\"/>\r\n" +
"	<input type=\"submit\" value=\"Create New Folder\"/>\r\n" +
"</form>\r\n" +
"</BODY>\r\n" +
"</HTML>"

	};



	public int getCommand(int pos)
	{
		return commands[pos];
	}

	public int getCommandCount()
	{
		return commands.length;
	}

}
