/*
 * Keeps page history as backup copies listed in a side file named after the page with ".history"
 * appended. getVersions parses that list into WikiPageVersion entries, getDifferences compares the
 * files two entries point at, and revertTo records a backup of the current page before copying an
 * older version over it.
 */
package org.belnofen.stone.soup.wiki.version.control;

import java.io.File;

import org.belnofen.stone.soup.entity.KeyValuePair;
import org.belnofen.stone.soup.file.FileDifferenceEngine;
import org.belnofen.stone.soup.file.FileHelper;
import org.belnofen.stone.soup.stringhelper.StringArrayHelper;
import org.belnofen.stone.soup.wiki.builder.WikiBuilder;

public class WikiSimpleVersionController implements WikiVersionController {

    public String getDifferences(WikiPageVersion version1, WikiPageVersion version2) {
        try {
            return FileDifferenceEngine.getDifferences(FileHelper.readFile(version1.reference),
                    FileHelper.readFile(version2.reference));
        } catch (Exception e) {
            // Any read or compare failure comes back as this message string, not as an exception.
            return "  ERROR Reading file";
        }
    }

    public void revertTo(String pagePath, WikiPageVersion version, String user) {
        // The backup runs first, so the content being overwritten stays in the history and the
        // revert itself can be undone.
        backup(pagePath, user, new StringBuffer().append("Reverted to version ").append(version.reference).toString());
        FileHelper.copy(version.reference, pagePath);
    }

    public boolean backup(String pagePath, String user, String message) {
        FileHelper.backupFile(pagePath, true, new StringBuffer().append(message).append(" by ").append(user).append(" ")
                .append(WikiBuilder.getCurrentTimestamp()).toString());
        // Returns true on every call, whatever backupFile did.
        return true;
    }

    public WikiPageVersion[] getVersions(String pagePath) {
        try {
            String[] lines = StringArrayHelper.parseFields(
                    FileHelper.readFile(new StringBuffer().append(pagePath).append(".history").toString()), '\n');
            WikiPageVersion[] versions = new WikiPageVersion[lines.length];

            for (int loop = 0; loop < versions.length; loop++) {
                // The colon search skips the first two characters, so a colon there does not split
                // the line. For example, "C:\w\p.1:msg" gives index 6 in the rest, plus 2 is 8, so
                // the key is "C:\w\p.1" and the message is "msg".
                int separatorIndex = (lines[loop].substring(2)).indexOf(':') + 2;
                KeyValuePair pair = new KeyValuePair(lines[loop].substring(0, separatorIndex),
                        lines[loop].substring(separatorIndex + 1));
                versions[loop] = new WikiPageVersion();
                versions[loop].reference = pair.key;
                versions[loop].message = pair.value;
                // File.lastModified gives 0 when the backup file does not exist.
                versions[loop].timeStamp = new File(pair.key).lastModified();
            }
            return versions;
        } catch (Exception e) {
            // Any failure, such as a missing history file or a line shorter than two characters,
            // yields null rather than an empty array.
            return null;
        }
    }

}
