/*
 * Reads a fixed text file line by line, splits each line with StringArrayHelper.parseSpacedFields
 * and prints sentences built from the words. Words shorter than two characters are dropped; a word
 * containing '.', '!' or ':' closes the current sentence, which is printed with an "S= " prefix. A
 * sentence can span several input lines.
 */
package org.belnofen.stone.soup.stringhelper;

import java.io.BufferedReader;
import java.io.FileReader;

public class Textualizer{


	public static void main(String[] args) {
		
		Textualizer t = new Textualizer();
		t.textualize();

	}

	public void textualize() {
	
		try {
			BufferedReader reader  = new BufferedReader(new FileReader("./merry-wives-of-windsor.txt"));
			int lineno=1;

			String line=reader.readLine();
			// Declared outside the line loop so a sentence carries on across line breaks.
			StringBuffer sentance = new StringBuffer();

			while(line!=null) {
				String[] words = StringArrayHelper.parseSpacedFields(line);

				for(int loop=0;loop<words.length;loop++) {

					// Skipping one-character words also means a lone "." never ends a sentence.
					if(words[loop].length()>=2) {


						if(words[loop].indexOf('.')==-1 && words[loop].indexOf('!')==-1 && words[loop].indexOf(':')==-1) {
							
							sentance.append(words[loop]);
							sentance.append(' ');	
						}
						else {
							sentance.append(words[loop]);	
							System.out.println("S= "+sentance);	
							sentance = new StringBuffer();
						}
					}

				}
				line=reader.readLine();
				lineno++;
			}
			reader.close();

		}
		catch(Exception e) {

			// Any read failure ends the whole pass after printing the trace.
			e.printStackTrace();

		}
	}

}
