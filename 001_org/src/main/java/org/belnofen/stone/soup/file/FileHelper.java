package org.belnofen.stone.soup.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import org.belnofen.stone.soup.stringhelper.FileNameHelper;

/**
 * This holds static helpers to read, write, copy and back up files.<br>
 * Text is read and written in the platform's default encoding.
 */
public class FileHelper {

    private static final int BUFFER_SIZE = 8192;

    /**
     * Reads a whole file as text.
     *
     * @param fileName the file to read
     * @return the text of the file
     * @throws IOException if the file cannot be read
     */
    public static String readFile(String fileName) throws IOException {
        InputStream stream = new FileInputStream(fileName);
        try {
            return new String(readFile(stream));
        } finally {
            stream.close();
        }
    }

    /**
     * Reads a stream to its end. The stream is left open.
     *
     * @param stream the stream to read
     * @return the bytes read
     * @throws IOException if the stream fails
     */
    public static byte[] readFile(InputStream stream) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        copy(stream, data, null, -1);
        return data.toByteArray();
    }

    /**
     * Reads the last bytes of a file; a shorter file is read whole.
     *
     * @param fileName the file to read
     * @param size the most bytes to return
     * @return the end of the file, or no bytes (after printing the error) if it cannot be read
     */
    public static byte[] readTail(String fileName, int size) {
        try {
            RandomAccessFile file = new RandomAccessFile(fileName, "r");
            try {
                long start = Math.max(0, file.length() - size);
                byte[] data = new byte[(int) (file.length() - start)];
                file.seek(start);
                file.readFully(data);
                return data;
            } finally {
                file.close();
            }
        } catch (IOException e) {
            System.out.println("Could not read " + fileName + ": " + e);
            return new byte[0];
        }
    }

    /**
     * Writes text to a file, replacing what was there.
     *
     * @return true if the file was written
     */
    public static boolean buildFile(String fileName, String data) {
        return buildFile(fileName, data.getBytes());
    }

    /**
     * Writes text to a file and, if asked, backs the new file up with a history entry.
     *
     * @param backup true to back the written file up
     * @param comment the history message for the backup
     * @return true if the file was written
     */
    public static boolean buildFile(String fileName, String data, boolean backup, String comment) {
        if (!buildFile(fileName, data)) {
            return false;
        }
        if (backup) {
            backupFile(fileName, true, comment);
        }
        return true;
    }

    /**
     * Writes bytes to a file, replacing what was there.
     *
     * @return true if the file was written, false (after printing the error) if not
     */
    public static boolean buildFile(String fileName, byte[] data) {
        return writeFile(fileName, data, false);
    }

    /**
     * Adds bytes to the end of a file, creating it if needed.
     */
    public static void appendFile(String fileName, byte[] data) {
        writeFile(fileName, data, true);
    }

    private static boolean writeFile(String fileName, byte[] data, boolean append) {
        try {
            OutputStream stream = new FileOutputStream(fileName, append);
            try {
                stream.write(data);
                stream.flush();
            } finally {
                stream.close();
            }
            return true;
        } catch (IOException e) {
            System.out.println("Could not write " + fileName + ": " + e);
            return false;
        }
    }

    /**
     * Copies a file.
     *
     * @return the number of bytes copied, or -1 if the copy failed
     */
    public static long copy(File from, File to) {
        try {
            InputStream in = new FileInputStream(from);
            try {
                return copy(in, to.getPath(), null, from.length());
            } finally {
                in.close();
            }
        } catch (IOException e) {
            System.out.println("Could not copy " + from + " to " + to + ": " + e);
            return -1;
        }
    }

    /**
     * Copies a file.
     *
     * @return the number of bytes copied, or -1 if the copy failed
     */
    public static long copy(String from, String to) {
        return copy(new File(from), new File(to));
    }

    /**
     * Sends a whole file to a stream, which is left open.
     *
     * @param listener told of the progress, or null
     * @return the number of bytes sent
     */
    public static long copy(String fileName, OutputStream out, ProgressListener listener) throws IOException {
        File file = new File(fileName);
        InputStream in = new FileInputStream(file);
        try {
            return copy(in, out, listener, file.length());
        } finally {
            in.close();
        }
    }

    /**
     * Writes a number of bytes from a stream to a file. The stream is left open and nothing past
     * size is read from it.
     *
     * @param listener told of the progress, or null
     * @param size the number of bytes to copy, or -1 for all up to the end of the stream
     * @return the number of bytes copied
     */
    public static long copy(InputStream in, String fileName, ProgressListener listener, long size) throws IOException {
        OutputStream out = new FileOutputStream(fileName);
        try {
            return copy(in, out, listener, size);
        } finally {
            out.close();
        }
    }

    /**
     * Copies a number of bytes from one stream to another; both are left open and nothing past
     * size is read.
     *
     * @param listener told of the progress, or null
     * @param size the number of bytes to copy, or -1 for all up to the end of the stream
     * @return the number of bytes copied
     */
    public static long copy(InputStream in, OutputStream out, ProgressListener listener, long size) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long position = 0;
        while (size < 0 || position < size) {
            int length = BUFFER_SIZE;
            if (size >= 0 && size - position < length) {
                length = (int) (size - position);
            }
            int read = in.read(buffer, 0, length);
            if (read == -1) {
                break;
            }
            out.write(buffer, 0, read);
            position += read;
            if (listener != null) {
                listener.progress(position, size);
            }
        }
        out.flush();
        if (listener != null) {
            listener.finished();
        }
        return position;
    }

    /**
     * Backs a file up beside itself (see backupFile(File,String,boolean,String)).
     */
    public static boolean backupFile(String fileName, boolean history, String message) {
        File file = new File(fileName).getAbsoluteFile();
        return backupFile(file, file.getParent(), history, message);
    }

    /**
     * Copies a file into a folder as name.1, name.2 and so on, the next free number. With history
     * set the copy is recorded in the folder's name.history file (see appendHistory).
     *
     * @param file the file to back up
     * @param folder the folder to hold the backups and the history
     * @param history true to add a history entry
     * @param message the history message
     * @return true if the backup was made
     */
    public static boolean backupFile(File file, String folder, boolean history, String message) {
        int version = 1;
        File backup = new File(folder, file.getName() + "." + version);
        while (backup.exists()) {
            version++;
            backup = new File(folder, file.getName() + "." + version);
        }
        if (copy(file, backup) == -1) {
            return false;
        }
        backup.setLastModified(file.lastModified());
        if (history) {
            appendHistory(folder, file.getName(), backup.getAbsolutePath(), message);
        }
        return true;
    }

    /**
     * Adds the line "reference:message" to folder/fileName.history. The reference is the backup's
     * path, or a marker such as "[deleted]".
     */
    public static void appendHistory(String folder, String fileName, String reference, String message) {
        String entry = reference + ":" + message + "\n";
        appendFile(new File(folder, fileName + ".history").getPath(), entry.getBytes());
    }

    /**
     * Deletes a file, or a folder with all it holds.
     *
     * @return true if it was deleted
     */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (int loop = 0; loop < children.length; loop++) {
                delete(children[loop]);
            }
        }
        return file.delete();
    }

    /**
     * Returns the extension of a file name without the dot, or "" if it has none.
     */
    public static String getFileExtension(String fileName) {
        return FileNameHelper.getExt(fileName);
    }

    /**
     * Returns the folder part of a path, with its trailing separator: "/a/b/c.txt" gives "/a/b/".
     * A bare name gives "".
     */
    public static String getPath(String fileName) {
        int separator = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        return fileName.substring(0, separator + 1);
    }
}
