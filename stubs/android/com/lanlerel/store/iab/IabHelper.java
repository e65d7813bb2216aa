package com.lanlerel.store.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the in-app billing helper and the store behind it. It answers unpaid: the account
 * (STORE) owns nothing and the catalogue is empty unless a test's own calls add products or
 * purchases. The purchase flow starts the store's buy screen for result and ends in
 * handleActivityResult. It checks no key. After dispose its calls throw IllegalStateException.
 */
public class IabHelper
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

	/** The store's side: what the account owns and the catalogue's products. */
	public static Inventory STORE = new Inventory();

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	private boolean m_Disposed = false;
	private int m_RequestCode;
	private OnIabPurchaseFinishedListener m_PurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey)
	{
	}

	private void checkNotDisposed()
	{
		if (m_Disposed)
		{
			throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
		}
	}

	public void startSetup(OnIabSetupFinishedListener listener)
	{
		checkNotDisposed();
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void dispose()
	{
		m_Disposed = true;
	}

	public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener)
	{
		queryInventoryAsync(querySkuDetails, Collections.<String>emptyList(), listener);
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener)
	{
		checkNotDisposed();
		Inventory inv = new Inventory();
		for (String sku : STORE.getAllOwnedSkus())
		{
			inv.addPurchase(STORE.getPurchase(sku));
		}
		for (String sku : STORE.getAllRefundedSkus())
		{
			inv.addPurchase(STORE.getPurchase(sku));
		}
		for (String sku : moreSkus)
		{
			if (querySkuDetails && STORE.getSkuDetails(sku) != null)
			{
				inv.addSkuDetails(STORE.getSkuDetails(sku));
			}
		}
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
	{
		checkNotDisposed();
		if (STORE.getPurchase(purchase.getSku()) == null)
		{
			listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned."));
			return;
		}
		STORE.erasePurchase(purchase.getSku());
		listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		checkNotDisposed();
		m_RequestCode = requestCode;
		m_PurchaseListener = listener;
		act.startActivityForResult(new Intent("com.android.vending.billing.BUY").putExtra("sku", sku).putExtra("developerPayload", extraData), requestCode);
	}

	/**
	 * The buy screen's result: RESULT_OK with purchase data is a purchase, which the account then
	 * owns; anything else is cancelled by the user.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		checkNotDisposed();
		if (requestCode != m_RequestCode || m_PurchaseListener == null)
		{
			return false;
		}
		OnIabPurchaseFinishedListener listener = m_PurchaseListener;
		m_PurchaseListener = null;
		String purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		if (resultCode != Activity.RESULT_OK || purchaseData == null)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
			return true;
		}
		try
		{
			Purchase purchase = new Purchase(purchaseData, data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
			STORE.addPurchase(purchase);
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		}
		catch (JSONException e)
		{
			listener.onIabPurchaseFinished(new IabResult(-1002, "Failed to parse purchase data."), null);
		}
		return true;
	}
}
