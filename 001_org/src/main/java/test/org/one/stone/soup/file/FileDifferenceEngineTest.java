package test.org.one.stone.soup.file;

import junit.framework.TestCase;

import org.belnofen.stone.soup.file.FileDifferenceEngine;

/**
 * This is the test class for the difference engine.<br>
 */
public class FileDifferenceEngineTest extends TestCase {

    /**
     * Test Changes are marked for additions and removals in both buffers.
     */
    public void testDoesMarkMixedChanges() {
        String fileContentA = "a\nc\nd";
        String fileContentB = "a\nb\nc";

        // Each output line has a two-character prefix and ends with \n. A space pair means the
        // line is in both inputs, "+ " means only in the first argument, and "- " means only in
        // the second.
        String linesExpected = "  a\n- b\n  c\n+ d\n";

        String result = FileDifferenceEngine.getDifferences(fileContentA, fileContentB);
        assertEquals(linesExpected, result);
    }

    /**
     * Test Added lines are marked additions.
     */
    public void testDoesMarkAdditions() {
        String fileContentA = "a\nb\nc\nb\ne";
        String fileContentB = "a\nb\nc";

        String linesExpected = "  a\n  b\n  c\n+ b\n+ e\n";

        String result = FileDifferenceEngine.getDifferences(fileContentA, fileContentB);
        assertEquals(linesExpected, result);
    }

    /**
     * Test Removed lines are marked removals.
     */
    public void testDoesMarkDeletions() {
        String fileContentB = "a\nb\nc\nb\ne";
        String fileContentA = "a\nb\nc";

        String linesExpected = "  a\n  b\n  c\n- b\n- e\n";

        String result = FileDifferenceEngine.getDifferences(fileContentA, fileContentB);
        assertEquals(linesExpected, result);
    }

    /**
     * Test a terminating new line does not count as a difference.
     */
    public void testDoesIgnorTerminatingNewLine() {
        // CRLF input still gives LF-only output. The extra line break at the end of the second
        // input does not count as a difference.
        String fileContentA = "a\r\nb\r\nc";
        String fileContentB = "a\r\nb\r\nc\r\n";

        String linesExpected = "  a\n  b\n  c\n";

        String result = FileDifferenceEngine.getDifferences(fileContentA, fileContentB);
        assertEquals(linesExpected, result);
    }

}
