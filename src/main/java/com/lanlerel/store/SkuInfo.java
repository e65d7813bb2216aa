package com.lanlerel.store;

/**
 * A store product's SKU with its prices, for the engine to read.
 */
public class SkuInfo
{
	public String m_SKU;
	public String m_Price;
	public String m_IsoPrice;
	public String m_IsoCurrency;

	public SkuInfo(String sku)
	{
		m_SKU = sku;
	}

	public String getSKU()
	{
		return m_SKU;
	}

	public void setPrice(String price, String isoPrice, String isoCurrency)
	{
		m_Price = price;
		m_IsoPrice = isoPrice;
		m_IsoCurrency = isoCurrency;
	}
}
