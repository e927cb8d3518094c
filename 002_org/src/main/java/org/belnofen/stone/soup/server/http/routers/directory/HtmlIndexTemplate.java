/*
 * Renders the directory index HTML as a run of string chunks by interpreting commands, a flat list
 * of opcode/operand pairs. Opcode 1 emits data[operand], 2 calls the controller method with that
 * number, 3 tests a controller boolean and skips the next pair when true, and 4 jumps. The
 * controller's init and next methods return null, so they step its cursors without adding text.
 */
package org.belnofen.stone.soup.server.http.routers.directory;

import org.belnofen.stone.soup.dfml.DfmlData;

public class HtmlIndexTemplate
extends DfmlData
{
	private HtmlIndexTemplateController controller;
	
	/**
	 * Jump targets count pairs: pair 4 is (3,0) hasMorePaths, pair 5's (4,13) leaves the
	 * breadcrumb loop and pair 12's (4,4) repeats it. Pair 19 tests isOddRow and pair 20 jumps to
	 * the even-row copy at 37; both copies reach nextFile at 52 and then (4,17) returns to the
	 * hasMoreFiles test.
	 */
	private static int[] commands = {1, 0, 2, 0, 1, 1, 2, 1, 
  		3, 0, 4, 13, 1, 2, 2, 2, 1, 3, 2, 3, 
  		1, 4, 2, 4, 4, 4, 1, 5, 2, 5, 
  		1, 6, 2, 6, 3, 1, 4, 54, 3, 2, 4, 37, 1, 7, 2, 7, 
  		1, 8, 2, 8, 1, 9, 2, 9, 1, 3, 2, 10, 1, 10, 2, 11, 1, 11, 2, 12, 1, 11, 2, 13,
  		1, 12, 4, 52, 1, 7, 2, 14, 1, 8, 2, 8, 1, 9, 2, 9, 1, 3, 2, 10, 1, 10, 2, 11, 1, 11, 2, 12, 1, 11, 2, 13,
            1, 12, 2, 15, 4, 17, 1, 13, 
            0,0};
	/**
	 * data[3] closes an href and is reused for breadcrumb and file links; data[11] separates
	 * cells.
	 */
	private static String[] data = {"<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 3.2 Final//EN\">\r\n<HTML>\r\n<HEAD>\r\n<TITLE>", 
		"</TITLE>\r\n<style type=\"text/css\" media=\"all\">@import url(\"/css/index-style.css\");</style>\r\n</HEAD>\r\n\r\n<BODY>\r\n\r\n<h3>","/<a href=\"",
	"\">","</a>","</h3>\r\n\r\n<form name=\"upload\" method=\"post\" action=\"",
	"\" enctype=\"multipart/form-data\">\r\n\t<input type=\"file\" name=\"newFile\"/>\r\n\t<input type=\"submit\" value=\"Upload\"/>\r\n</form>\r\n\r\n\t<table>\r\n\t\t<thead>\r\n\t\t\t<td>\r\n\t\t\t\t&nbsp;\r\n\t\t\t</td>\r\n\t\t\t<td>\r\n\t\t\t\tName\r\n\t\t\t</td>\r\n\t\t\t<td>\r\n\t\t\t\tSize\r\n\t\t\t</td>\r\n\t\t\t<td>\r\n\t\t\t\tModified\r\n\t\t\t</td>\r\n\t\t\t<td>\r\n\t\t\t\t&nbsp;\r\n\t\t\t</td>\r\n\t\t</thead>",
	"<tr class=\"","\">\r\n\t\t\t<td>","</td>\r\n\t\t\t<td>\r\n\t\t\t\t<a href=\"","</a>\r\n\t\t\t</td>\r\n\t\t\t<td>","</td>\r\n\t\t\t<td>","</td>\r\n\t\t</tr>",
	"</table>\r\n\r\n</BODY>\r\n</HTML>"};
	
	public HtmlIndexTemplate(HtmlIndexTemplateController controller)
	{
		this.controller = controller;
		init();
	}

	public String process()
	{
		// Once finished, every call returns an empty string.
		if (isFinished()) return new String();
		
		switch (command)
		{
			case 1: // export text from data
			stringResult = data[index];
			advance();
			return stringResult;

			case 2: // export property result from controller
			switch (index)
			{
			case 0:
			stringResult = controller.getIndexTitle();
			break;
			case 1:
			stringResult = controller.initPath();
			break;
			case 2:
			stringResult = controller.getPathLink();
			break;
			case 3:
			stringResult = controller.getPathName();
			break;
			case 4:
			stringResult = controller.nextPath();
			break;
			case 5:
			stringResult = controller.getFullPathName();
			break;
			case 6:
			stringResult = controller.initFiles();
			break;
			case 7:
			stringResult = controller.getOddRowStyle();
			break;
			case 8:
			stringResult = controller.getFileType();
			break;
			case 9:
			stringResult = controller.getFileLink();
			break;
			case 10:
			stringResult = controller.getFileName();
			break;
			case 11:
			stringResult = controller.getFileSize();
			break;
			case 12:
			stringResult = controller.getFileModified();
			break;
			case 13:
			stringResult = controller.getFileMessage();
			break;
			case 14:
			stringResult = controller.getEvenRowStyle();
			break;
			case 15:
			stringResult = controller.nextFile();
			break;
			}
			advance();
			// Null means the call only moved a cursor, so processing continues to the next command
			// and text is still returned; empty strings pass through as-is.
			if (stringResult == null) return process();
			return stringResult;

			case 3: // branch if property result from controller
			switch (index)
			{
			case 0:
			boolResult = controller.hasMorePaths();
			break;
			case 1:
			boolResult = controller.hasMoreFiles();
			break;
			case 2:
			boolResult = controller.isOddRow();
			break;
			}
			advance();
			// True skips the following goto so the loop body runs; false falls onto the goto and
			// leaves or switches branch.
			if (boolResult) advance();
			return process();

			case 4: // goto
			gotoIndex(index);
			return process();
		}
		// Unhandled opcodes, such as the trailing 0, are stepped over.
		advance();
		return process();
	}

	public int getCommand(int index)
	{
		return commands[index];
	}

	public int getCommandCount()
	{
		return commands.length;
	}
}
