package com.lanlerel.store.iab;

/**
 * Stand-in for the in-app billing helper: a product of the store's catalogue.
 */
public class SkuDetails
{
	private final String m_Sku;
	private final String m_Price;
	private final String m_IsoPrice;
	private final String m_IsoCurrency;

	public SkuDetails(String sku, String price, String isoPrice, String isoCurrency)
	{
		m_Sku = sku;
		m_Price = price;
		m_IsoPrice = isoPrice;
		m_IsoCurrency = isoCurrency;
	}

	public String getSku()
	{
		return m_Sku;
	}

	public String getPrice()
	{
		return m_Price;
	}

	public String getIsoPrice()
	{
		return m_IsoPrice;
	}

	public String getIsoCurrency()
	{
		return m_IsoCurrency;
	}
}
