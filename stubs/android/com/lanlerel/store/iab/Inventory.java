package com.lanlerel.store.iab;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the in-app billing helper: the purchases an account holds and the details of the
 * products asked for.
 */
public class Inventory
{
	private final Map<String, SkuDetails> m_SkuMap = new LinkedHashMap<String, SkuDetails>();
	private final Map<String, Purchase> m_PurchaseMap = new LinkedHashMap<String, Purchase>();

	public synchronized SkuDetails getSkuDetails(String sku)
	{
		return m_SkuMap.get(sku);
	}

	public synchronized void addSkuDetails(SkuDetails details)
	{
		m_SkuMap.put(details.getSku(), details);
	}

	public synchronized Purchase getPurchase(String sku)
	{
		return m_PurchaseMap.get(sku);
	}

	public synchronized boolean isPurchased(String sku)
	{
		return m_PurchaseMap.containsKey(sku) && !isRefunded(sku);
	}

	public synchronized boolean isRefunded(String sku)
	{
		Purchase purchase = m_PurchaseMap.get(sku);
		return purchase != null && purchase.getPurchaseState() == Purchase.STATE_REFUNDED;
	}

	public synchronized void addPurchase(Purchase purchase)
	{
		m_PurchaseMap.put(purchase.getSku(), purchase);
	}

	public synchronized void erasePurchase(String sku)
	{
		m_PurchaseMap.remove(sku);
	}

	public synchronized List<String> getAllOwnedSkus()
	{
		List<String> skus = new ArrayList<String>();
		for (String sku : m_PurchaseMap.keySet())
		{
			if (!isRefunded(sku))
			{
				skus.add(sku);
			}
		}
		return skus;
	}

	public synchronized List<String> getAllRefundedSkus()
	{
		List<String> skus = new ArrayList<String>(m_PurchaseMap.keySet());
		skus.removeAll(getAllOwnedSkus());
		return skus;
	}
}
