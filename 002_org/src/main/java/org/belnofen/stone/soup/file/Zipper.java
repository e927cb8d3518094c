/*
 * Writes ZIP archives: an instance holds one open archive, addEntry appends directory entries or
 * file contents to it, and close must come last to finish it. The static zip method builds a
 * complete one-entry archive in a single call. Archives are written at compression level 9 with
 * DEFLATED as the default method. crcOf supplies the checksum that a STORED entry needs before its
 * data are written.
 */
package org.belnofen.stone.soup.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Zipper
{
	private FileOutputStream out ;
	private ZipOutputStream  zOut ;

	public Zipper( String zipFilename )
	throws IOException
	{
		out = new FileOutputStream( zipFilename ) ;
		zOut = new ZipOutputStream( out ) ;
		zOut.setLevel( 9 ) ;
		zOut.setMethod( ZipOutputStream.DEFLATED ) ;
	}

	public void addEntry( String entryName, String realName )
	throws IOException
	{
		addEntry( entryName, realName, true ) ;
	}

	public void addEntry( String entryName, String realName, boolean deflate )
	throws IOException
	{
		// ZIP entry names use '/' as separator, so a Windows-style path such as a\b.txt becomes
		// a/b.txt.
		entryName = entryName.replace( '\\', '/' ) ;
		// A null realName adds an empty directory entry; the trailing slash marks the entry as a
		// directory, and an empty name becomes just "/".
		if( realName == null )
		{
			if( entryName.length() < 1 ||
			    entryName.charAt( entryName.length() - 1 ) != '/' )
			{
				entryName = entryName + '/' ;
			}
			ZipEntry entry = new ZipEntry( entryName ) ;
			// Any failure here, such as a name already in the archive, is dropped and the method
			// returns normally.
			try { zOut.putNextEntry( entry ) ; } catch( Exception e ) {}
			return ;
		}
		if( new File( realName ).isDirectory() )
		{
			if( entryName.length() < 1 ||
			    entryName.charAt( entryName.length() - 1 ) != '/' )
			{
				entryName = entryName + '/' ;
			}
			ZipEntry entry = new ZipEntry( entryName ) ;
			try { zOut.putNextEntry( entry ) ; } catch( Exception e ) {}
			return ;
		}

		FileInputStream in = new FileInputStream( realName ) ;
		try
		{
		ZipEntry entry = new ZipEntry( entryName ) ;
		if( deflate )
			entry.setMethod( ZipOutputStream.DEFLATED ) ;
		else
		{
			// ZipOutputStream needs the size and CRC of a STORED entry before its data, so the
			// file is read once for the checksum and again below for the copy.
			entry.setMethod( ZipOutputStream.STORED ) ;
			entry.setSize( new File( realName ).length() ) ;
			entry.setCrc( crcOf( realName ) ) ;
		}
		zOut.putNextEntry( entry ) ;

		byte[] buffer = new byte[ 10000 ] ;

		int n = in.read( buffer ) ;
		while( n != -1 )
		{
			zOut.write( buffer, 0, n ) ;
			n = in.read( buffer ) ;
		}

		zOut.closeEntry() ;
		}
		finally
		{
			in.close() ;
		}
	}

	public void close()
	throws IOException
	{
		// The ZIP stream is closed first so that it can write its trailing directory before the
		// file stream closes.
		zOut.close() ;
		out.close() ;
	}

	public static void zip( String filename, String zipFile, String entryName )
	throws IOException
	{
		FileInputStream in = new FileInputStream( filename ) ;
		try
		{
		FileOutputStream out = new FileOutputStream( zipFile ) ;
		ZipOutputStream zOut = new ZipOutputStream( out ) ;
		try
		{
		zOut.setLevel( 9 ) ;
		zOut.setMethod( ZipOutputStream.DEFLATED ) ;
		ZipEntry entry = new ZipEntry( entryName ) ;
		zOut.putNextEntry( entry ) ;

		byte[] buffer = new byte[ 10000 ] ;
		int n = in.read( buffer ) ;

		while( n != -1 )
		{
			zOut.write( buffer, 0, n ) ;
			n = in.read( buffer ) ;
		}

		zOut.closeEntry() ;
		}
		finally
		{
			// The nested finally closes the file stream even when closing the ZIP stream throws.
			try { zOut.close() ; } finally { out.close() ; }
		}
		}
		finally
		{
			in.close() ;
		}
	}

	private static long crcOf( String name )
	throws IOException
	{
		CRC32 crc = new CRC32() ;
		FileInputStream in = new FileInputStream( name ) ;
		try
		{
			byte[] buffer = new byte[ 10000 ] ;
			int n = in.read( buffer ) ;
			while( n != -1 )
			{
				crc.update( buffer, 0, n ) ;
				n = in.read( buffer ) ;
			}
		}
		finally
		{
			in.close() ;
		}
		return crc.getValue() ;
	}
}
