/*
 * Tests the store interface against IabHelper.STORE, a shared store on which tests place purchases
 * and SKU details. Each call takes a callback id, and res reads the engine's recorded answer for
 * it: index 1 is the error code and index 2 the payload. The interface only knows owned purchases
 * after queryInventory. Before that, ownership questions fail or answer false, and a purchase
 * placed after the query is not reported by a later query.
 */
package com.lanlerel.Interfaces;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanlerel.Engine;
import com.lanlerel.px.JniLib;
import com.lanlerel.store.iab.*;

import host.ShadowJniLib;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreTest
{
	private GoogleStoreInterface store()
	{
		var s = (GoogleStoreInterface) Engine.startGame().getInterface("Store");
		// A callback id of -1 produces no onRequestCompleted; the init test shows the 2 and 3
		// calls answered but not the -1 one.
		s.init("k", -1);
		return s;
	}

	private Purchase own(String sku, int state) throws Exception
	{
		// In queryInventory, purchaseState 0 is reported as owned and state 2 appears among the
		// refunded SKUs.
		Purchase p = new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":" + state + "}", "sig");
		IabHelper.STORE.addPurchase(p);
		return p;
	}

	private Object res(int cb, int error)
	{
		Object[] call = Engine.request(cb);
		assertEquals(error, call[1]);
		return call[2];
	}

	private String query(GoogleStoreInterface s)
	{
		s.queryInventory(99);
		// The payload lists owned SKUs, each followed by ';', for example "q1;". It is empty when
		// nothing is owned.
		return (String) res(99, 0);
	}

	@Test
	public void init()
	{
		var s = (GoogleStoreInterface) Engine.startGame().getInterface("Store");
		// A request made before init is answered -1 with payload 1. Init can then run more than
		// once, answering each call with error 0 and payload null.
		s.querySkuInfo("n1", 1);
		s.init("k", 2);
		s.init("k", -1);
		s.init("k", 3);
		assertEquals("[onRequestCompleted(1, -1, 1), onRequestCompleted(2, 0, null), onRequestCompleted(3, 0, null)]",
				ShadowJniLib.calls("onRequestCompleted").toString());
		// A new device owns nothing, whatever an earlier test's device bought.
		assertEquals("", query(s));
	}

	@Test
	public void queryInventory() throws Exception
	{
		var s = store();
		s.getAllRefundedSkus(1);
		// Before any inventory query, the refunded list answers -1 and getAllOwnedSKU is null.
		res(1, -1);
		assertNull(s.getAllOwnedSKU());
		Purchase p = own("q1", 0);
		own("q2", 2);
		String owned = query(s);
		assertEquals("q1;", owned);
		own("q3", 0);
		// q3 was added after the first query, yet the second query still reports only "q1;".
		assertEquals(owned, query(s));
		assertSame(p, s.getPurchase("q1"));
		assertTrue(Arrays.asList((Object[]) s.getAllOwnedSKU()).contains(p));
		s.getAllRefundedSkus(2);
		assertTrue(Arrays.asList((Object[]) res(2, 0)).contains("q2"));
	}

	@Test
	public void isPurchased() throws Exception
	{
		var s = store();
		Purchase p = own("s1", 0);
		s.isPurchased("s1", 1);
		res(1, -1);
		assertFalse(s.isPurchased("s1"));
		query(s);
		assertTrue(s.isPurchased("s1"));
		s.isPurchased("s1", 2);
		s.isPurchased("s2", 3);
		// An owned SKU answers with its original JSON and signature; an unowned one answers -1.
		assertArrayEquals(new Object[] { p.getOriginalJson(), "sig" }, (Object[]) res(2, 0));
		res(3, -1);
	}

	@Test
	public void purchase() throws Exception
	{
		var s = store();
		s.purchase("p1", "d", 1);
		res(1, -1);
		own("p3", 2);
		query(s);
		s.purchase("p3", "d", 3);
		// Buying a SKU whose purchase has state 2 answers -1 with payload -5, without starting the
		// purchase screen.
		assertEquals(-5, res(3, -1));
		var a = shadowOf(JniLib.getActivity());
		String j = "{\"productId\":\"p1\"}";
		s.purchase("p1", "d", 4);
		// The purchase screen is started for a result. An OK result carrying purchase data and a
		// signature answers with that data tagged "NEW_PURCHASE".
		a.receiveResult(a.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
				.putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, j).putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, "s1"));
		assertArrayEquals(new Object[] { j, "s1", "NEW_PURCHASE" }, (Object[]) res(4, 0));
		// No screen result is given here: buying an SKU already bought answers at once with
		// "RESTORE_PURCHASE".
		s.purchase("p1", "d", 5);
		assertArrayEquals(new Object[] { j, "s1", "RESTORE_PURCHASE" }, (Object[]) res(5, 0));
		s.purchase("p4", "d", 6);
		a.receiveResult(a.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// A cancelled purchase screen answers -1 with payload -3.
		assertEquals(-3, res(6, -1));
	}

	@Test
	public void consume() throws Exception
	{
		var s = store();
		s.consume("c1", 1);
		res(1, 0);
		own("c1", 0);
		query(s);
		s.consume("c2", 2);
		// After the query, consuming an SKU that is not owned answers -1. Consuming an owned one
		// answers 0 and clears isPurchased.
		s.consume("c1", 3);
		res(2, -1);
		res(3, 0);
		assertFalse(s.isPurchased("c1"));
	}

	@Test
	public void querySkuInfo()
	{
		var s = store();
		IabHelper.STORE.addSkuDetails(new SkuDetails("k1", "1", "2", "E"));
		IabHelper.STORE.addSkuDetails(new SkuDetails("k2", "3", "4", "E"));
		s.querySkuInfo("k1;k2;k9", 1);
		// k9 has no details, so only 2 entries come back. k1 gives price "1", ISO price "2" and
		// currency "E", printed together as "12E".
		Object[] list = (Object[]) res(1, 0);
		var k1 = (com.lanlerel.store.SkuInfo) list[0];
		assertEquals("2 k1 12E", list.length + " " + k1.getSKU() + " " + k1.m_Price + k1.m_IsoPrice + k1.m_IsoCurrency);
		s.querySkuInfo("K1", 2);
		// "K1" returns the very same object as "k1", so lookup ignores case and reuses the earlier
		// result.
		assertSame(k1, ((Object[]) res(2, 0))[0]);
		s.querySkuInfo("k2;k9", 3);
		res(3, 0);
		s.querySkuInfo("k1", 4);
		// After a query for another list, k1 comes back as a new object.
		assertNotSame(k1, ((Object[]) res(4, 0))[0]);
	}

	@Test
	public void disposed() throws Exception
	{
		var s = store();
		// After onDestroy, every request is answered -1 with payload 1, and a new store() is
		// needed for later calls.
		s.onDestroy();
		s.queryInventory(1);
		assertEquals(1, res(1, -1));
		s = store();
		own("x1", 0);
		query(s);
		s.onDestroy();
		s.purchase("x2", "d", 2);
		s.consume("x1", 3);
		s.querySkuInfo("x3", 4);
		for (int cb = 2; cb < 5; cb++)
		{
			assertEquals(1, res(cb, -1));
		}
	}
}
