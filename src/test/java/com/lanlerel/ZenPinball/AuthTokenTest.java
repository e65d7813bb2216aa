/*
 * Tests the user auth token service against GoogleAuthUtil. That GoogleAuthUtil issues a random
 * token per account and scope, keeps it until clearToken, and can be made to require consent on
 * the next request. Before each test a new game is started and the service is looked up by name.
 * Answers for a callback id are read with Engine.request: index 1 is the error code and index 2 a
 * UserInfo.
 */
package com.lanlerel.ZenPinball;

import static android.app.Activity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.lanlerel.Engine;
import com.lanlerel.TWDPinball.MainActivity;

import host.ShadowJniLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AuthTokenTest
{
	MainActivity game;
	GoogleUserAuthTokenService service;

	@Before
	public void start()
	{
		game = Engine.startGame();
		service = (GoogleUserAuthTokenService) game.getService("GoogleUserAuthToken");
	}

	void addAccount()
	{
		shadowOf(AccountManager.get(game)).addAccount(new Account("ann@b.com", "com.google"));
	}

	/** The token that the engine got for cb, with the account's e-mail and name. */
	String token(int cb)
	{
		Object[] answer = Engine.request(cb);
		assertEquals(0, answer[1]);
		GoogleUserAuthTokenService.UserInfo info = (GoogleUserAuthTokenService.UserInfo) answer[2];
		// The name is the part of the e-mail before '@'.
		assertEquals("ann@b.com ann", info.m_Email + " " + info.m_Name);
		assertNotNull(info.m_Token);
		return info.m_Token;
	}

	/** Waits for the consent screen that the request's thread starts; it comes back with result. */
	void consent(int result) throws Exception
	{
		ShadowActivity.IntentForResult screen = null;
		// The consent screen is started from the request's own thread, so this polls up to 500 ×
		// 20 ms, about 10 s. If nothing appears, screen stays null and the next line fails.
		for (int i = 0; i < 500 && (screen = shadowOf(game).getNextStartedActivityForResult()) == null; i++)
		{
			Thread.sleep(20);
		}
		assertEquals(1234, screen.requestCode);
		// No answer may reach the engine while consent is still pending.
		assertTrue(ShadowJniLib.calls("onRequestCompleted").isEmpty());
		shadowOf(game).receiveResult(screen.intent, result, null);
	}

	@Test
	public void getsToken()
	{
		service.getToken(1);
		// With no account on the device, the engine gets -1 with a null payload.
		assertEquals("[onRequestCompleted(1, -1, null)]", ShadowJniLib.calls("onRequestCompleted").toString());
		addAccount();
		service.getAuthToken(2);
		token(2);
	}

	@Test
	public void asksConsent() throws Exception
	{
		addAccount();
		GoogleAuthUtil.askConsentOnNextRequest();
		service.getToken(1);
		consent(RESULT_OK);
		token(1);
		// Clears the recorded calls so that consent's empty-answer check holds for the second
		// request.
		ShadowJniLib.reset();
		GoogleAuthUtil.askConsentOnNextRequest();
		service.getToken(2);
		consent(RESULT_CANCELED);
		// A cancelled consent screen gives the engine -1 with payload 64.
		assertArrayEquals(new Object[] { 2, -1, 64 }, Engine.request(2));
	}

	@Test
	public void clearsToken()
	{
		addAccount();
		service.getToken(1);
		String token = token(1);
		// clearToken drops the token from GoogleAuthUtil's map, so the next request is issued a
		// new random token.
		assertTrue(service.clearToken(token));
		service.getToken(2);
		assertNotEquals(token, token(2));
	}
}
