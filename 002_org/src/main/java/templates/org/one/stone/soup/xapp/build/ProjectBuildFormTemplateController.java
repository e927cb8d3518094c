package templates.org.one.stone.soup.xapp.build;

public interface ProjectBuildFormTemplateController
{
	public String getTitle();

	public String initJarURLs();

	public String getJarUrl();

	public String getJarFileName();

	public String nextJarURL();

	public String initSubProjects();

	public String subProjectTitle();

	public String nextSubProject();

	public String initRequiredJars();

	public String requiredJarFileName();

	public String nextRequiredJar();

	public String getFileTitle();

	public boolean hasMoreJarURLs();

	public boolean hasMoreSubProjects();

	public boolean hasMoreRequiredJars();
}
