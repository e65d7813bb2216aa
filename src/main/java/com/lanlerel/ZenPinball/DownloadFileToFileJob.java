/*
 * Downloads a URL into a temporary file under the app's external or internal files directory, and
 * renames it to its final name once the transfer succeeds. OnStart picks the directory and builds
 * the temp name, so it has to run before OnRun, OnCanceled or OnFinished, which all open
 * m_WorkFileName. OnRun resumes a partial temp file by appending to it, then hands off to
 * DownloadJob.OnRun, which passes each chunk back through OnDataReceived. GetResult reports the
 * file name, which OnFinished turns into a full path on success.
 */
package com.lanlerel.ZenPinball;

import android.content.Context;
import android.os.Environment;

import com.lanlerel.px.JniLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadFileToFileJob extends DownloadJob
{
	private static final String  m_TAG          = DownloadFileToFileJob.class.getSimpleName();
	private static final boolean m_DEBUG        = false;

	protected FileOutputStream   m_FOS          = null;
	protected String             m_FileName     = null;
	protected String             m_WorkFileName;
	protected String             m_Path;

	public DownloadFileToFileJob(
			int pID,
			int pProgressCallbackID,
			String pURL,
			String pPostData,
			String pFileName,
			boolean pWithHeader )
	{
		super( pID, pProgressCallbackID, pURL, pPostData, pWithHeader );
		m_FileName = pFileName;
	}

	@Override
	public JobRunResult GetResult()
	{
		Result res = new Result();
		res.m_JobID = m_ID;
		res.m_ErrorCode = m_ErrorCode;
		res.m_Header = m_Header != null ? m_Header.toByteArray() : null;
		res.m_HeaderSize = m_HeaderSize;
		res.m_FileName = m_FileName;
		return res;
	}

	@Override
	public void OnCanceled()
	{
		File file = new File( m_WorkFileName );
		if( file.exists() )
		{
			file.delete();
		}
	}

	@Override
	protected void OnDataReceived( byte[] pbuf, int pStart, int pRead ) throws IOException
	{
		m_FOS.write( pbuf, pStart, pRead );
	}

	@Override
	public void OnFinished()
	{
		super.OnFinished();
		File file = new File( m_WorkFileName );
		if( file.exists() )
		{
			if( m_ErrorCode == 0 )
			{
				// m_FileName becomes the full path, so GetResult reports e.g. "<files
				// dir>/table.pak" instead of "table.pak".
				m_FileName = m_Path + m_FileName;
				file.renameTo( new File( m_FileName ) );
			}
		}
		else
		{
			if( m_ErrorCode == 0 )
			{
				// A run that ended without error but left no temp file is reported as missing data
				// (-3).
				m_ErrorCode = -3;
			}
		}
	}

	@Override
	public void OnRun()
	{
		File file = new File( m_WorkFileName );

		try
		{
			m_ReadedByteNum.set( 0 );
			if( file.exists() && file.isFile() )
			{
				long fileSize = file.length();
				if( fileSize > 0 )
				{
					if( m_WithHeader )
					{
						int index = m_PostData.indexOf( "\"offset" );
						if( index != -1 )
						{
							int lineEnd = m_PostData.indexOf( "\n", index );
							if( lineEnd != -1 )
							{
								// Rewrites the "offset line up to its newline, so with a 1000-byte
								// temp file "offset": 0 becomes "offset": 1000, and anything after
								// the number on that line is dropped. Without a header, the base
								// class resumes with a Range header instead.
								m_PostData = m_PostData.substring( 0, index ) + "\"offset\": " + fileSize + m_PostData.substring( lineEnd );
							}
						}
					}
					// Counts the bytes already on disk, so progress and the Range request start
					// after them.
					m_ReadedByteNum.set( (int) fileSize );
					m_FOS = new FileOutputStream( file, true );
				}
			}
			if( m_FOS == null )
			{
				// No usable partial file: start over, truncating any existing empty file.
				m_FOS = new FileOutputStream( file, false );
			}
			super.OnRun();
		}
		catch( IOException e )
		{
			m_ErrorCode = -1;
		}
		finally
		{
			try
			{
				if( m_FOS != null )
				{
					m_FOS.close();
				}
			}
			catch( IOException e )
			{
			}
		}
	}

	@Override
	public void OnStart()
	{
		String state = Environment.getExternalStorageState();
		Context activity = JniLib.getActivity();
		if( Environment.MEDIA_MOUNTED.equals( state ) )
		{
			try
			{
				// getExternalFilesDir can return null, and the resulting exception falls back to
				// internal storage.
				m_Path = activity.getExternalFilesDir( null ).getAbsolutePath() + "/";
			}
			catch( Exception e )
			{
				m_Path = activity.getFilesDir().getAbsolutePath() + "/";
			}
		}
		else
		{
			m_Path = activity.getFilesDir().getAbsolutePath() + "/";
		}

		m_WorkFileName = m_Path + "tmp_" + m_FileName + ".tmp";
	}

	class Result extends JobRunResult
	{
		public byte[] m_Header;
		public int    m_HeaderSize;
		public String m_FileName;
	}
}
