package com.lanlerel.store.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the in-app billing helper: a purchase, read from the store's purchase data (JSON
 * with productId and purchaseState: 0 purchased, 2 refunded) and its signature.
 */
public class Purchase
{
	public static final int STATE_REFUNDED = 2;

	private final String m_OriginalJson;
	private final String m_Signature;
	private final String m_Sku;
	private final int m_PurchaseState;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException
	{
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		m_OriginalJson = jsonPurchaseInfo;
		m_Signature = signature;
		m_Sku = o.getString("productId");
		m_PurchaseState = o.optInt("purchaseState", 0);
	}

	public String getSku()
	{
		return m_Sku;
	}

	public int getPurchaseState()
	{
		return m_PurchaseState;
	}

	public String getOriginalJson()
	{
		return m_OriginalJson;
	}

	public String getSignature()
	{
		return m_Signature;
	}
}
