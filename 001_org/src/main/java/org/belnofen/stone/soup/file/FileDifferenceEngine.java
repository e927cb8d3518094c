package org.belnofen.stone.soup.file;

/**
 * This finds the line differences between two texts.<br>
 */
public class FileDifferenceEngine {

    /**
     * Lists every line of the two texts in order, each with a two character
     * prefix: two spaces for a line in both, "+ " for a line only in the
     * first text and "- " for a line only in the second. Line ends are
     * normalised to \n and a terminating line end is not a difference.
     *
     * @param textA the first text
     * @param textB the second text
     * @return the marked lines, each ending with \n
     */
    public static String getDifferences(String textA, String textB) {
        String[] linesA = textA.replace("\r\n", "\n").replace('\r', '\n').split("\n");
        String[] linesB = textB.replace("\r\n", "\n").replace('\r', '\n').split("\n");
        if (textA.length() == 0) {
            linesA = new String[0];
        }
        if (textB.length() == 0) {
            linesB = new String[0];
        }

        // common[a][b] is the length of the longest common run of lines from a and b on.
        int[][] common = new int[linesA.length + 1][linesB.length + 1];
        for (int a = linesA.length - 1; a >= 0; a--) {
            for (int b = linesB.length - 1; b >= 0; b--) {
                if (linesA[a].equals(linesB[b])) {
                    common[a][b] = common[a + 1][b + 1] + 1;
                } else {
                    common[a][b] = Math.max(common[a + 1][b], common[a][b + 1]);
                }
            }
        }

        StringBuffer result = new StringBuffer();
        int a = 0;
        int b = 0;
        while (a < linesA.length || b < linesB.length) {
            if (a < linesA.length && b < linesB.length && linesA[a].equals(linesB[b])) {
                result.append("  ").append(linesA[a]).append('\n');
                a++;
                b++;
            } else if (b < linesB.length && (a == linesA.length || common[a][b + 1] >= common[a + 1][b])) {
                result.append("- ").append(linesB[b]).append('\n');
                b++;
            } else {
                result.append("+ ").append(linesA[a]).append('\n');
                a++;
            }
        }
        return result.toString();
    }
}
