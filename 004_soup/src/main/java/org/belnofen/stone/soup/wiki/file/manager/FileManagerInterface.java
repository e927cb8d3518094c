/*
 * Declares the storage contract the wiki uses for pages and their attachments: reading page source
 * and page text, checking existence, sizes and timestamps, saving strings, bytes or streams, and
 * installing, zipping, copying and deleting them. Most operations take a Login for the caller and
 * declare AuthenticationException, so a caller passes its login with the page and attachment names
 * and must handle a refused access. The interface also hands out shared collaborators: a version
 * controller, an authenticator, a system login and the domain name. markLastSaved is paired with
 * getLastSavedTimeStamp to record and read a last-saved time.
 */
package org.belnofen.stone.soup.wiki.file.manager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.belnofen.stone.soup.authentication.client.AuthenticationException;
import org.belnofen.stone.soup.authentication.client.Authenticator;
import org.belnofen.stone.soup.authentication.server.Login;
import org.belnofen.stone.soup.wiki.WikiException;
import org.belnofen.stone.soup.wiki.WikiStream;
import org.belnofen.stone.soup.wiki.version.control.VersionController;
import org.belnofen.stone.soup.xml.XmlElement;

public interface FileManagerInterface {


    /**
     * The page-source variant appends to the page itself, while appendStringToFile below targets a
     * named attachment of that page; both need a login.
     */
    public void appendStringToPageSource(String pageName, String sourceText, Login login) throws IOException, AuthenticationException;

    public void appendStringToFile(String pageName, String attachmentName, String sourceText, Login login) throws IOException, AuthenticationException;

    public  VersionController getVersionController();

    public Login getSystemLogin();

    public String getPageSourceAsString(String pageName, Login login) throws IOException, AuthenticationException;

    public String getPageAsString(String pageName, Login login) throws IOException, AuthenticationException;

    public long getPageTimeStamp(String pageName, Login login) throws IOException, AuthenticationException;

    public long getAttachmentTimeStamp(String pageName, String pageAttachmentName, Login login) throws IOException, AuthenticationException;

    public long getAttachmentSize(String pageName, String pageAttachmentName, Login login) throws IOException, AuthenticationException;

    /**
     * This overload names the attachment with one string instead of a page name and an attachment
     * name; how that string is resolved is left to the implementation.
     */
    public long getAttachmentSize(String attachment, Login login) throws IOException, AuthenticationException;

    /**
     * Unlike most lookups here, pageExists and pageAttachmentExists declare only IOException, so
     * an access failure cannot reach the caller as a checked AuthenticationException.
     */
    public boolean pageExists(String pageName, Login login) throws IOException;

    public boolean folderExists(String folderPath, Login login) throws IOException, AuthenticationException;

    public boolean attachmentExists(String pageName, String pageAttachmentName, Login login) throws IOException, AuthenticationException;

    public boolean attachmentExists(String attachment, Login login) throws IOException, AuthenticationException;

    /**
     * The author lookups declare no checked exceptions, so callers need no try block for I/O or
     * authentication errors.
     */
    public String getAuthorForPage(String pageName, Login login);

    public Login getLoginForPageAuthor(String pageName, Login login);

    /**
     * The result is a raw Hashtable, so callers cast its keys and values to whatever types the
     * implementation stores.
     */
    public Hashtable getPageAttachments(String pageName, Login login) throws IOException, AuthenticationException;

    public InputStream getPageAttachmentAsInputStream(String pageName, String attachmentName, Login login) throws IOException, AuthenticationException;

    public String getPageInheritedFileAsString(String pageName, String attachmentFolder, String attachmentName, Login login) throws IOException, AuthenticationException;

    public String getPageInheritedFilePath(String pageName, String attachmentFolder, String attachmentName, Login login) throws IOException, AuthenticationException;

    public String getPageAttachmentAsString(String pageName, String pageAttachmentName, Login login) throws IOException, AuthenticationException;

    /**
     * Same as the three-argument form plus a readOnly flag; the three-argument overload takes no
     * such flag.
     */
    public String getPageAttachmentAsString(String pageName, String pageAttachmentName, Login login, boolean readOnly) throws IOException, AuthenticationException;

    public XmlElement getPageAttachmentAsXml(String pageName, String pageAttachmentName, Login login) throws IOException, AuthenticationException;

    /**
     * The daysToKeepParameter array is an extra input only this overload accepts; the next
     * overload installs without it.
     */
    public void installPageAttachment(String path, String pageAttachmentName, String[] daysToKeepParameter, Login login) throws IOException, AuthenticationException;

    public void installPageAttachment(String path, String pageAttachmentName, Login login) throws IOException, AuthenticationException;

    public void unInstallPageAttachment(String path, String pageAttachmentName, Login login) throws IOException, AuthenticationException;

    public void unZipPageAttachment(String path, String pageAttachmentName, Login login) throws IOException, AuthenticationException;

    public void zipPage(String pageName, Login login) throws IOException, AuthenticationException;

    public boolean pageAttachmentExists(String pageName, String pageAttachmentName, Login login) throws IOException;

    public String getTimestampForAttachment(String fullPageAttachmentPath, Login login);

    public  String getTimestampForPage(String pageName, Login login);

    /**
     * Both page-list methods return a raw Vector; the overload with a directory and extension
     * declares no checked exception, while this one can refuse the login.
     */
    public Vector getPageList(Login login) throws AuthenticationException;

    public  Vector getPageList(File dir, String extension, Login login);

    public boolean saveStringAsPageSource(String pageName, String source, Login login) throws IOException, AuthenticationException;

    public boolean saveStringAsHtmlPage(String pageName, String html, Login login) throws IOException, AuthenticationException;

    /**
     * The stream is handed to the caller open, so the caller writes the attachment bytes and
     * closes it.
     */
    public OutputStream getAttachmentOutputStream(String pageName, String attachmentName, Login login) throws IOException, AuthenticationException;

    public void saveStringAsAttachment(String pageName, String attachmentName, String source, Login login, boolean keepCopies) throws IOException, AuthenticationException;

    public void saveAsAttachment(byte[] byteArray, String pageName, String attachmentName, Login login) throws IOException, AuthenticationException;

    public long saveWikiStreamAsAttachment(WikiStream stream, String pageName, String attachmentName, Login login) throws IOException, AuthenticationException;

    public void copyAttachment(String existingPageName, String existingName, String attachmentFolderName, Login login) throws IOException, AuthenticationException;

    /**
     * deletePage is the only member that names WikiException, so its callers handle that in
     * addition to I/O and authentication failures.
     */
    public void deletePage(String pageName, Login login) throws IOException, AuthenticationException, WikiException;

    public void deleteAttachment(String pageName, String attachmentName, Login login) throws IOException, AuthenticationException;

    public File getFile(String pageName, String attachmentName, Login login) throws IOException, AuthenticationException;

    public File getFolder(String pageName, Login login) throws IOException, AuthenticationException;

    public Authenticator getAuthenticator();

    public String getDomainName();

    /**
     * updateJarManager and getApi declare Throwable, so any caller must catch or rethrow
     * Throwable; getApi returns a plain Object that the caller casts to the expected API type.
     */
    public void updateJarManager() throws Throwable;

    public Object getApi(String apiName) throws Throwable;

    public void markLastSaved();

    public long getLastSavedTimeStamp();

    /**
     * getFileTemplate takes no Login, unlike the neighbouring file reads, yet still declares
     * AuthenticationException.
     */
    public String getFileTemplate(String fileName, String templateName, String pageName, String extenstion) throws IOException, AuthenticationException;

    /**
     * Declares plain Exception, so callers cannot narrow the failure by type.
     */
    public XmlElement getPageManifestAsXml(String pageName, Login login) throws Exception;


}
