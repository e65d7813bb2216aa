/*
 * Tests downloadFileToFile against a local HTTP server. serve records each request's method, path,
 * Range header and body in m_Seen. It answers with BODY from the Range offset, or, for paths
 * starting "/h", with a 28-byte block. It writes one byte and flushes first, and for paths ending
 * "wait" it holds the rest until m_Release completes, so a test can see a partial download.
 * Results are read with done, which scans onJobFinished calls in order because jobs may finish in
 * any order. stop releases any held handler and resets the static JniLib.amazon.
 */
package com.lanlerel.ZenPinball;

import static org.junit.Assert.*;

import com.lanlerel.Engine;
import com.lanlerel.px.JniLib;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import host.ShadowJniLib;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest
{
	static final String BODY = "0123456789";
	StringBuffer m_Seen = new StringBuffer();
	CompletableFuture<Void> m_Release = new CompletableFuture<>();
	HttpServer m_Server;
	String m_Url;
	MainActivity m_Game;

	@Before
	public void start() throws Exception
	{
		// Port 0 takes any free port. The real port is read back to build m_Url.
		m_Server = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		m_Server.createContext("/", this::serve);
		m_Server.start();
		m_Url = "http://127.0.0.1:" + m_Server.getAddress().getPort();
		m_Game = Engine.startGame();
	}

	@After
	public void stop()
	{
		JniLib.amazon = false;
		m_Release.complete(null);
		m_Server.stop(0);
	}

	void serve(HttpExchange x) throws java.io.IOException
	{
		String path = x.getRequestURI().getPath(), range = x.getRequestHeaders().getFirst("Range");
		m_Seen.append(x.getRequestMethod() + " " + path + " " + range + " " + new String(x.getRequestBody().readAllBytes()) + ";");
		// charAt(6) reads the one digit after "bytes=", so "bytes=3-" sends "3456789". Only
		// single-digit offsets work.
		byte[] out = BODY.substring(range == null ? 0 : range.charAt(6) - '0').getBytes();
		if (path.startsWith("/h"))
		{
			// The block is 4 + 4 + 10 + 10 = 28 bytes, little-endian. The first int is 1 for "bad"
			// paths. The second declares 100 bytes for "short" paths but 10 otherwise, while only
			// 10 body bytes follow.
			out = java.nio.ByteBuffer.allocate(28).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(path.endsWith("bad") ? 1 : 0xAF173990)
				.putInt(path.endsWith("short") ? 100 : 10).put(("size = 10\n" + BODY).getBytes()).array();
		}
		// A length of 0 makes the response chunked, so it can be sent in two parts.
		x.sendResponseHeaders(path.equals("/err") ? 500 : 200, 0);
		java.io.OutputStream o = x.getResponseBody();
		o.write(out, 0, 1);
		o.flush();
		if (path.endsWith("wait"))
		{
			m_Release.join();
		}
		o.write(out, 1, out.length - 1);
		o.close();
	}

	File file(String name)
	{
		return new File(m_Game.getFilesDir(), name);
	}

	String read(String name) throws Exception
	{
		return new String(Files.readAllBytes(file(name).toPath()));
	}

	static Object[] done(int id)
	{
		for (int n = 1; ; n++)
		{
			// Engine.await returns the n-th onJobFinished call. The loop keeps counting until one
			// has the wanted job id as its first argument.
			Object[] a = Engine.await("onJobFinished", n).args;
			if ((Integer) a[0] == id)
			{
				return a;
			}
		}
	}

	@Test
	public void getWithTicksAndCancel() throws Exception
	{
		m_Game.downloadFileToFile(1, -1, m_Url + "/wait", "", "a.bin", false);
		// Waits up to 5 s until job 1 has written its first byte. This shows that data goes to
		// "tmp_" + name + ".tmp" before the final file exists.
		for (int i = 0; file("tmp_a.bin.tmp").length() == 0 && i < 500; i++)
		{
			Thread.sleep(10);
		}
		m_Game.downloadFileToFile(2, 77, m_Url + "/wait", "", "b.bin", false);
		m_Game.downloadFileToFile(3, -1, m_Url + "/hwait", "", "c.bin", true);
		Engine.await("onJobTick", 1);
		JniLib.getJobManager().CancelJob(1);
		JniLib.getJobManager().CancelJob(3);
		m_Release.complete(null);
		// Cancelled jobs finish with -2, and the check at the end shows job 1's temp file was
		// deleted.
		assertEquals(-2, done(1)[1]);
		assertEquals(-2, done(3)[1]);
		assertEquals(file("b.bin").getPath(), ((DownloadFileToFileJob.Result) done(2)[2]).m_FileName);
		assertFalse(ShadowJniLib.calls("onJobTick").toString().contains("(-1"));
		assertEquals(BODY, read("b.bin"));
		assertFalse(file("tmp_a.bin.tmp").exists());
	}

	@Test
	public void postAndResume() throws Exception
	{
		// A 3-byte temp file makes the job resume with "bytes=3-". The server then sends
		// "3456789", which completes BODY.
		Files.write(file("tmp_d.bin.tmp").toPath(), "012".getBytes());
		m_Game.downloadFileToFile(1, -1, m_Url + "/f", "q", "d.bin", false);
		done(1);
		assertEquals(BODY, read("d.bin"));
		Files.write(file("tmp_e.bin.tmp").toPath(), "01234".getBytes());
		// For this header download no Range is sent. Instead the body's "offset" is rewritten from
		// 0 to 5, the temp file's length, and the full BODY is appended after "01234".
		m_Game.downloadFileToFile(2, -1, m_Url + "/h", "{\n\"offset\": 0\n}", "e.bin", true);
		assertEquals("size = 10\n", new String(((DownloadFileToFileJob.Result) done(2)[2]).m_Header));
		assertEquals("01234" + BODY, read("e.bin"));
		// A non-empty body makes the request a POST.
		assertEquals("POST /f bytes=3- q;POST /h null {\n\"offset\": 5\n};", "" + m_Seen);
	}

	@Test
	public void nvidiaAndStoreRouting() throws Exception
	{
		// The file name is appended to a "/nvidia/" URL, which is fetched with GET and no body
		// even though "q" was passed.
		m_Game.downloadFileToFile(1, -1, m_Url + "/nvidia/", "q", "n.bin", true);
		done(1);
		assertEquals(BODY, read("n.bin"));
		JniLib.amazon = true;
		m_Game.downloadFileToFile(2, -1, m_Url + "/f", "", "s.bin", false);
		assertEquals(0, done(2)[1]);
		// With JniLib.amazon set and the Store interface removed, job 3 answers [3, -1, null].
		// m_Seen shows no request for it ever reached the server.
		ReflectionHelpers.<java.util.List<?>>getField(m_Game, "m_Interfaces").remove(m_Game.getInterface("Store"));
		m_Game.downloadFileToFile(3, -1, m_Url + "/f", "", "t.bin", false);
		assertArrayEquals(new Object[] { 3, -1, null }, done(3));
		assertEquals("GET /nvidia/n.bin null ;GET /f null ;", "" + m_Seen);
	}

	@Test
	public void failuresLeaveNoFile() throws Exception
	{
		m_Game.downloadFileToFile(1, -1, m_Url + "/err", "", "w.bin", false);
		m_Game.downloadFileToFile(2, -1, m_Url + "/hbad", "", "x.bin", true);
		m_Game.downloadFileToFile(3, -1, m_Url + "/hshort", "", "y.bin", true);
		assertEquals(-1, done(1)[1]);
		assertEquals(-1, done(2)[1]);
		// A 500 status and a bad header block both give -1. A block declaring more data than
		// arrives gives -3.
		assertEquals(-3, done(3)[1]);
		m_Server.stop(0);
		m_Game.downloadFileToFile(4, -1, m_Url, "", "z.bin", false);
		assertEquals(-1, done(4)[1]);
		// After every failure, including an unreachable server, no .bin file is left behind.
		assertEquals(0, m_Game.getFilesDir().list((d, n) -> n.endsWith(".bin")).length);
	}
}
