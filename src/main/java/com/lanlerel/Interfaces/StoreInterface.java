package com.lanlerel.Interfaces;

import com.lanlerel.px.PXInterface;

/**
 * The in-app store as the engine calls it. Results reach the engine through
 * JniLib.onRequestCompleted with the given callback id.
 */
public abstract class StoreInterface extends PXInterface
{
	@Override
	public String getTypeName()
	{
		return "Store";
	}

	public abstract boolean isPurchased(String sku);

	public abstract void isPurchased(String sku, int pCallbackID);

	public abstract void download(int jobID, int pCallbackID, String pUrl, String pBackupUrl, String pFileName, boolean append);

	public abstract void consume(String sku, int pCallbackID);

	public abstract void queryInventory(int pCallbackID);

	public abstract void purchase(String sku, String developerPayload, int pCallbackID);

	public abstract void querySkuInfo(String s_skus, int pCallbackID);

	public abstract void querySkuListInfo(String[] skus, int pCallbackID);
}
