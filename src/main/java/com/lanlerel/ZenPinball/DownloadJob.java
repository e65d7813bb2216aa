/*
 * Base job that makes one HTTP GET or POST and streams the response body to OnDataReceived in
 * chunks of up to 1024 bytes, keeping m_ReadedByteNum and m_FileByteNum current for the progress
 * callbacks sent by Tick. In header mode the body follows a framed header whose size line sets the
 * expected total. Otherwise the total comes from Content-Length and resuming uses an HTTP Range.
 * Failures are recorded in m_ErrorCode: -1 for I/O errors, -2 for interruption and -3 for an
 * incomplete stream.
 */
package com.lanlerel.ZenPinball;

import com.lanlerel.px.JniLib;
import com.lanlerel.px.Job;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class DownloadJob extends Job
{
	private static final boolean     m_DEBUG                 = false;

	protected AtomicInteger          m_ReadedByteNum         = new AtomicInteger( 0 );
	/**
	 * Expected total size in bytes; 0 means unknown.
	 */
	protected AtomicInteger          m_FileByteNum           = new AtomicInteger( 0 );
	protected String                 m_URL                   = null;
	protected boolean                m_WithHeader            = false;

	protected String                 m_PostData              = null;

	protected ByteArrayOutputStream m_Header                = null;
	protected int                   m_HeaderSize            = 0;

	protected int                   m_ProgressCallbackID;

	public DownloadJob( int pID, int pProgressCallbackID, String pURL, String pPostData, boolean pWithHeader )
	{
		super( pID );
		m_URL = pURL;
		m_WithHeader = pWithHeader;
		if( m_WithHeader )
		{
			m_Header = new ByteArrayOutputStream( 1024 );
		}
		m_PostData = pPostData;
		m_ProgressCallbackID = pProgressCallbackID;

	}

	public int GetFileByteNum()
	{
		return m_FileByteNum.get();
	}

	public int GetReadedByteNum()
	{
		return m_ReadedByteNum.get();
	}

	protected abstract void OnDataReceived( byte[] buf, int offset, int count ) throws IOException;

	@Override
	protected void OnFinished()
	{
	}

	protected void OnHeaderReceived()
	{
		try
		{
			String s = new String( m_Header.toByteArray(), "UTF-8" );
			// Expects a line such as "size = 5000" ended by a newline, which sets the total to
			// 5000. Without such a line the total is left unchanged.
			int index = s.indexOf( "size = " );
			if( index != -1 )
			{
				index += 7;
				int lineEnd = s.indexOf( "\n", index );
				if( lineEnd != -1 )
				{
					int size = Integer.parseInt( s.substring( index, lineEnd ) );
					m_FileByteNum.set( size );
				}
			}
		}
		catch( UnsupportedEncodingException e )
		{
			e.printStackTrace();
		}
	}

	@Override
	public void OnRun()
	{
		InputStream is = null;
		BufferedInputStream input = null;
		HttpURLConnection conn = null;
		try
		{
			// create a url object
			URL url = new URL( m_URL );

			// create a urlconnection object
			conn = (HttpURLConnection) url.openConnection();

			// set up some things on the connection
			if( !m_WithHeader )
			{
				// Plain mode only: a job resuming at 1000 bytes asks for "bytes=1000-". Header
				// mode resumes through the post data instead.
				if( m_ReadedByteNum.get() > 0 )
				{
					conn.setRequestProperty( "Range", "bytes=" + m_ReadedByteNum.get() + "-" );
				}
			}
			conn.setConnectTimeout( 120000 );
			conn.setReadTimeout( 100000 );

			// Any non-empty post data turns the request into a POST with that data as the raw
			// body.
			if( m_PostData.length() > 0 )
			{
				conn.setDoInput( true );
				conn.setDoOutput( true );
				conn.setRequestMethod( "POST" );
				conn.setRequestProperty( "Content-Type", "application/octet-stream" );

				DataOutputStream wr = new DataOutputStream( conn.getOutputStream() );
				// writeBytes sends only the low byte of each char.
				wr.writeBytes( m_PostData );
				wr.flush();
				wr.close();
			}

			// and connect!
			is = conn.getInputStream();

			// create a buffered input stream for efficency
			input = new BufferedInputStream( is );

			{
				// read bytes off that stream
				byte[] buffer = new byte[1024];
				int size = 0;
				if( m_WithHeader )
				{
					// The stream starts with 8 little-endian bytes: a magic value in the low word
					// and the header size in the high word, followed by the header itself.
					long headerSize = 0;
					int bufferIndex = 0;
					int prefixBytes = 0;
					do
					{
						if( m_Thread.isInterrupted() ) { m_ErrorCode = -2; break; }
						size = input.read( buffer, 0, 1024 );
						if( size != -1 )
						{
							bufferIndex = 0;
							// The 8-byte prefix may be split across reads. prefixBytes and headerSize
							// carry the partial value over to the next read.
							while( bufferIndex < size && prefixBytes < 8 )
							{
								long data = buffer[bufferIndex];
								// Java bytes are signed; adding 256 maps e.g. -1 back to 255
								// before it is shifted into bits 8n to 8n+7 of the prefix.
								if( data < 0 ) data += 256;
								headerSize = headerSize | data << 8 * prefixBytes;
								prefixBytes++;
								bufferIndex++;
								if( prefixBytes == 8 )
								{
									final long mask = ( 1L << 32 ) - 1;
									// The low 32 bits must equal the expected magic value, else
									// the stream is rejected as an I/O error (-1).
									if( ( (int) ( headerSize & mask ) ) != 0xAF173990 )
									{
										throw new IOException( "Invalid stream: " + ( headerSize & mask ) );
									}
									m_HeaderSize = (int) ( headerSize >> 32 );
									break;
								}
							}
							while( bufferIndex < size )
							{
								// Copies header bytes one at a time until m_HeaderSize are
								// buffered; whatever is left of this read is body data.
								if( m_Header.size() >= m_HeaderSize )
									break;
								m_Header.write( buffer, bufferIndex, 1 );
								bufferIndex++;
							}
							if( m_Header.size() == m_HeaderSize )
							{
								OnHeaderReceived();
							}
							// The first body bytes in this buffer are delivered here, and the loop
							// hands over to the plain read loop below.
							if( bufferIndex < size )
							{
								m_ReadedByteNum.addAndGet( size - bufferIndex );
								OnDataReceived( buffer, bufferIndex, size - bufferIndex );
								break;
							}
							continue;
						}
						// The stream ended before any body arrived. An empty, zero-sized or
						// truncated header is an error, while a complete header with no body
						// leaves the code at 0.
						if( m_Header.size() < m_HeaderSize || m_Header.size() == 0 || m_HeaderSize == 0 )
						{
							m_ErrorCode = -3;
						}
						break;
					} while( true );
				}
				else
				{
					// getContentLength is -1 when unknown, and the total stays 0. With 1000 bytes
					// resumed and 4000 remaining, the total is 5000.
					int contentRemaining = conn.getContentLength();
					int total = m_ReadedByteNum.get() + contentRemaining;
					if( contentRemaining != -1 && total > 0 )
					{
						m_FileByteNum.set( total );
					}
					else
					{
						m_FileByteNum.set( 0 );
					}
				}
				// size is -1 only when header mode reached the end of the stream, so this skips
				// reading when nothing is left or an error is already set.
				if( size != -1 && m_ErrorCode == 0 )
				{
					do
					{
						if( m_Thread.isInterrupted() ) { m_ErrorCode = -2; break; }
						do
						{
							size = input.read( buffer, 0, 1024 );
							if( size > 0 )
							{
								OnDataReceived( buffer, 0, size );
								m_ReadedByteNum.addAndGet( size );
							}
						} while( size > 0 && !m_Thread.isInterrupted() );
						if( size != -1 )
						{
							Thread.sleep( 10 );
						}
						else
						{
							break;
						}
					} while( true );
				}
			}

			conn.disconnect();
		}
		catch( final java.io.IOException e )
		{ // there was some connection problem, or the file did not exist on the server,
		  // or your URL was not in the right format.
			m_ErrorCode = -1;
		}
		catch( final InterruptedException e )
		{
			m_ErrorCode = -2;
		}
		finally
		{
			try
			{
				if( input != null )
				{
					input.close();
				}
				if( is != null )
				{
					is.close();
				}
				if( conn != null )
				{
					conn.disconnect();
				}
			}
			catch( final java.io.IOException e )
			{
			}
		}
	}

	@Override
	public void Tick()
	{
		// A callback ID of -1 turns progress reporting off.
		if( m_ProgressCallbackID != -1 )
		{
			JniLib.onJobTick( m_ProgressCallbackID, this );
		}
	}
}
