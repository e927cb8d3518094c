/*
 * Generates a build file as a stream of text pieces by interpreting a static table of command and
 * index values against a controller. Each call to process returns the next piece: command 1 emits
 * a fixed fragment from data, command 2 asks the controller for a value, command 3 asks the
 * controller a yes or no question that decides whether the next command runs, and command 4 jumps
 * elsewhere in the table. The current command and index fields come from DfmlData and move through
 * init, advance and gotoIndex, while getCommand and getCommandCount expose the table by position
 * and length.
 */
package templates.org.one.stone.soup.xapp.build;

import org.belnofen.stone.soup.dfml.DfmlData;

public class ProjectBuildFormTemplate
    extends DfmlData
{
    /**
     * Source of every dynamic value and every loop test; process dereferences it for commands 2
     * and 3, so it must be non-null before those steps run.
     */
    private ProjectBuildFormTemplateController controller;

    /**
     * Flat table written as command code and index pairs matching the cases in process: for code 1
     * the index is a position in data, for codes 2 and 3 it selects a controller method, and for
     * code 4 it is a jump target.
     */
    private static int[] commands =
        new int[] {
            1,0,
            2,0,
            1,1,
            2,1,
            3,0,
            4,15,
            1,2,
            2,2,
            1,3,
            2,0,
            1,4,
            2,3,
            1,5,
            2,4,
            4,4,
            1,6,
            2,5,
            3,1,
            4,24,
            1,7,
            2,6,
            1,8,
            2,7,
            4,17,
            1,9,
            2,8,
            3,2,
            4,33,
            1,10,
            2,9,
            1,11,
            2,10,
            4,26,
            1,12,
            2,11,
            1,13,
            2,11,
            1,14,
            0,
            0
    };

    /**
     * Fixed fragments of an Ant build file, split wherever the controller inserts a value such as
     * a title, jar URL or file name; command 1 returns the entry at its index unchanged, embedded
     * CRLF line breaks and tabs included.
     */
    private static String[] data = 
        new String[] {
            "<project name=\"One Stone Soup",
            "\" default=\"build-all\">\r\n\r\n<target name=\"initialise\">\r\n   \t<loadproperties srcFile=\"build.properties\"/>    \r\n\t<setproxy proxyhost=\"${proxy.host}\" proxyport=\"${proxy.port}\"/>\r\n\t<tstamp>\r\n\t  <format property=\"TODAY\" pattern=\"dd-MM-yyyy-hh-mm\"/>\r\n\t</tstamp>\r\n\t\r\n\t<splash imageurl=\"http://www.brothkit.example/Images/logo.png\"\r\n           useproxy=\"${use.proxy}\"\r\n           proxy=\"${proxy.host}\" port=\"${proxy.port}\"\r\n           showduration=\"5000\"/>\r\n</target>\r\n\r\n<target name=\"get-latest-jars\" depends=\"initialise\">",
            "<get src=\"", 
            "\" dest=\"../", 
            "/lib/", 
            "\"/>", 
            "</target>\r\n\r\n<target name=\"build-all\" depends=\"initialise\">\r\n\r\n\t<delete dir=\"./work\"/>\r\n\r\n\t<copy todir=\"./work\">", 
            "<fileset dir=\"../", 
            "\">\r\n\t\t\t<exclude name=\"**/*.class\"/>\r\n\t\t\t<exclude name=\"**/.classpath\"/>\r\n\t\t\t<exclude name=\"**/.project\"/>\r\n\t\t</fileset>", 
            "</copy>\r\n\r\n\t<delete dir=\"./classes\"/>\r\n\t<mkdir dir=\"./classes\"/>\r\n\r\n\t<echo message=\"Compiling\"/>\r\n\r\n\t<javac srcdir=\"./work\"\r\n\t\t destdir=\"./classes\"\r\n\t\t classpath=\"",
            "./work/lib/", 
            ";", "\"\r\n\t\t debug=\"on\" debuglevel=\"lines,vars,source\"\r\n\t\t source=\"1.2\" />\r\n\r\n\t<unzip dest=\"./work\">\r\n\t\t<fileset dir=\"./work\">\r\n\t\t\t<include name=\"*.jar\"/>\r\n\t\t\t<include name=\"lib/*.jar\"/>\r\n\t\t</fileset>\r\n\t</unzip>\r\n\t<delete>\r\n\t\t<fileset dir=\"./work\">\r\n\t\t\t<include name=\"*.jar\"/>\r\n\t\t\t<include name=\"lib/*.jar\"/>\r\n\t\t</fileset>\r\n\t</delete>\r\n\t\r\n\t<mkdir dir=\"../release\"/>\t\r\n\t\r\n\t<jar destfile=\"../release/", 
            ".jar\">\r\n\t    <fileset dir=\"./classes\">\r\n\t    \t<exclude name=\"test/**\"/>\r\n\t    \t<exclude name=\"**/*.java\"/>\r\n\t    </fileset>\r\n\t    <fileset dir=\"./work/\">\r\n\t    \t<exclude name=\"Test Data/**\"/>\r\n\t    \t<exclude name=\"test/**\"/>\r\n\t    \t<exclude name=\"**/*.java\"/>\r\n\t    </fileset>\r\n  \t</jar>\r\n  \t\r\n\t<jar destfile=\"../release/", 
            "-with-source.jar\">\r\n\t    <fileset dir=\"./classes\"/>\r\n\t    <fileset dir=\"./work/\"/>\r\n  \t</jar>\r\n</target>\r\n\t\r\n<target name=\"test-all\">\r\n\t<delete dir=\"./test-results\"/>\r\n\t<mkdir dir=\"./test-results\"/>\r\n\t<delete dir=\"./test-report\"/>\r\n\t<mkdir dir=\"./test-report\"/>\r\n\r\n\t<junit printsummary=\"yes\" haltonfailure=\"no\" failureproperty=\"TESTS_FAILED\">\r\n\t\t<formatter type=\"xml\"/>\r\n\t  \r\n\t\t<classpath>\r\n\t\t      <pathelement location=\"./classes\"/>\r\n\t\t</classpath>\r\n\r\n\t\t<batchtest fork=\"yes\" todir=\"./test-results\">\r\n\t\t\t<fileset dir=\"./work\">\r\n\t\t\t\t<include name=\"test/**/*.java\"/>\r\n\t\t\t</fileset>\r\n\t\t</batchtest>\r\n\t  \r\n\t</junit>\r\n\t\r\n\t<junitreport todir=\"./test-report\">\r\n\t\t<fileset dir=\"./test-results\">\r\n\t\t\t<include name=\"TEST-*.xml\"/>\r\n\t\t</fileset>\r\n\t\t<report format=\"frames\" todir=\"./test-report\"/>\r\n\t</junitreport>\r\n\t\r\n\t<fail if=\"TESTS_FAILED\" message=\"Tests Failed\"/>\r\n</target>\r\n\r\n</project>"
               };

    public ProjectBuildFormTemplate( ProjectBuildFormTemplateController controller )
    {
        this.controller = controller;
        init();
    }

    public String process()
    {
        // Returns an empty string, not null, once isFinished is true, so a caller appending
        // results gets nothing extra.
        if( isFinished() )
        {
            return new String();
        }

        switch( command )
        {
            case 1: // static text from data
                // Captured before advance so the returned text belongs to the current step.
                stringResult = data[ index ];
                advance();
                return stringResult;
            case 2: // text supplied by the controller
                // The index selects which controller method supplies the text; the init and next
                // calls let the controller position its own lists of jar URLs, sub-projects and
                // required jars, and any of these may return null, handled below.
                switch( index )
                {
                    case 0:
                        stringResult = controller.getTitle();
                        break;

                    case 1:
                        stringResult = controller.initJarURLs();
                        break;

                    case 2:
                        stringResult = controller.getJarUrl();
                        break;

                    case 3:
                        stringResult = controller.getJarFileName();
                        break;

                    case 4:
                        stringResult = controller.nextJarURL();
                        break;

                    case 5:
                        stringResult = controller.initSubProjects();
                        break;

                    case 6:
                        stringResult = controller.subProjectTitle();
                        break;

                    case 7:
                        stringResult = controller.nextSubProject();
                        break;

                    case 8:
                        stringResult = controller.initRequiredJars();
                        break;

                    case 9:
                        stringResult = controller.requiredJarFileName();
                        break;

                    case 10:
                        stringResult = controller.nextRequiredJar();
                        break;

                    case 11:
                        stringResult = controller.getFileTitle();
                        break;
                }
                advance();
                // A null from the controller means emit nothing for this step, so processing
                // recurses straight to the next command instead of returning null; for example, if
                // initJarURLs returns null, this call yields whatever the following step produces.
                if( stringResult == null )
                {
                    return process();
                }
                return stringResult;
            case 3: // controller test; skips the next command when true
                // The index picks which controller list is asked whether items remain.
                switch( index )
                {
                    case 0:
                        boolResult = controller.hasMoreJarURLs();
                        break;

                    case 1:
                        boolResult = controller.hasMoreSubProjects();
                        break;

                    case 2:
                        boolResult = controller.hasMoreRequiredJars();
                        break;
                }
                advance();
                // Paired with a following jump this forms a branch: a true result steps over the
                // jump so the commands after it run, a false result lands on the jump.
                if( boolResult )
                {
                    advance();
                }
                // Tests produce no text, so the method recurses until a step yields a string or
                // the table is finished.
                return process();
            case 4: // jump
                // gotoIndex moves to the position given by index; a jump emits nothing, so the
                // method recurses to produce the next piece.
                gotoIndex( index );
                return process();
            default:
                // Codes other than 1 to 4, such as 0, are passed over without output.
                advance();
                return process();
        }
    }

    /**
     * Returns the raw table entry at pos; pos must lie between 0 and getCommandCount minus one, or
     * the array access throws ArrayIndexOutOfBoundsException.
     */
    public int getCommand( int pos )
    {
        return commands[ pos ];
    }

    public int getCommandCount()
    {
        return commands.length;
    }
}
