/*
 * Connects the game to Google Play in-app billing through IabHelper and reports results to native
 * code with JniLib.onRequestCompleted: 0 on success, -1 on failure, with data or a detail code.
 * The store calls use the helper that init creates. queryInventory loads the Inventory that
 * isPurchased, consume, purchase and the owned or refunded listings read, and that purchase and
 * consume keep up to date. Helper calls that start store work are posted to the UI thread, and an
 * IllegalStateException from a disposed helper is reported as -1 with detail 1. SKU prices fetched
 * by querySkuListInfo are cached in skuInfos for single-SKU lookups.
 */
package com.lanlerel.Interfaces;

import android.content.Intent;

import com.lanlerel.ZenPinball.DownloadFileToFileJob;
import com.lanlerel.px.JniLib;
import com.lanlerel.px.Log;
import com.lanlerel.store.SkuInfo;
import com.lanlerel.store.iab.IabHelper;
import com.lanlerel.store.iab.IabResult;
import com.lanlerel.store.iab.Inventory;
import com.lanlerel.store.iab.Purchase;
import com.lanlerel.store.iab.SkuDetails;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class GoogleStoreInterface extends StoreInterface
{
	private static final String TAG = "GooglePlay";
	private static final boolean m_DEBUG = false;

	//--------------------------------------------

	private IabHelper m_IABHelper = null;
	
	/**
	 * Null until queryInventory succeeds; while null, isPurchased returns false, purchase and the
	 * callback queries report -1, and consume reports 0.
	 */
	private Inventory m_Inventory = null;	

	/**
	 * True only after a successful setup; until then, activity results are not forwarded to the
	 * helper.
	 */
	private boolean m_SetupDone = false;

	/**
	 * Cache of fetched SKU prices; filled by querySkuListInfo and emptied whenever querySkuInfo
	 * asks for several SKUs.
	 */
	private LinkedList<SkuInfo> skuInfos = new LinkedList<SkuInfo>();	
	
	//--------------------------------------------
	// IRequiresActivity Methods
	//--------------------------------------------
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Hands activity results to the helper, which needs them to finish the purchase flow
		// started in purchase.
		if (m_SetupDone)
		{
			m_IABHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	//--------------------------------------------
	// PXInterface Methods
	//--------------------------------------------
	
	@Override
	public void onDestroy()
	{
		// The helper is null both before init and after a failed setup, so only a helper that is
		// still held is disposed.
		if (m_IABHelper != null)
		{
			m_IABHelper.dispose();
		}		
	}		

	//--------------------------------------------
	// Store Methods
	//--------------------------------------------	
	
	public Purchase getPurchase(String sku)
	{
		// Returns null both when no inventory is loaded and when the SKU is not owned.
		return m_Inventory == null ? null : m_Inventory.getPurchase(sku);
	}

	@Override
	public boolean isPurchased(String sku)
	{
		return m_Inventory != null ? m_Inventory.isPurchased(sku) : false;
	}

	@Override
	public void isPurchased(String sku, int pCallbackID)
	{
		if (m_Inventory != null)
		{
			// An owned SKU reports 0 with a two-string array of the purchase's original JSON and
			// signature; an unowned SKU or a missing inventory reports -1 with no data.
			if (m_Inventory.isPurchased(sku))
			{
				Purchase pr = m_Inventory.getPurchase(sku);

				JniLib.onRequestCompleted(pCallbackID, 0, new String[]
				{
					pr.getOriginalJson(), pr.getSignature()
				});
			}
			else
			{
				JniLib.onRequestCompleted(pCallbackID, -1, null);
			}
		}
		else
		{
			JniLib.onRequestCompleted(pCallbackID, -1, null);
		}
	}

	@Override
	public void download(final int jobID, final int pCallbackID, String pUrl, String pBackupUrl, String pFileName, boolean append)
	{
		DownloadFileToFileJob job;
		// nvidia hosted files: the file name is appended to the url, without backup url or appending
		if(pUrl.contains("nvidia"))
		{				
			job = new DownloadFileToFileJob(jobID, pCallbackID, pUrl + pFileName, "", pFileName, false);
		}
		else
		{
			job = new DownloadFileToFileJob(jobID, pCallbackID, pUrl, pBackupUrl, pFileName, append);
		}

		// The download runs as a job of the job manager; this method reports nothing itself.
		JniLib.getJobManager().AddJob(job);
	}

	public void init(final String license, final int pCallbackID)
	{
		// A second init keeps the existing helper and reports 0; a callback ID of -1 means no
		// report is wanted.
		if (m_IABHelper != null)
		{
			Log.d(TAG, "already initialized");

			if (pCallbackID != -1)
			{
				JniLib.onRequestCompleted(pCallbackID, 0, null);
			}

			return;
		}

		m_IABHelper = new IabHelper(m_Activity, license);
		m_IABHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				if (!result.isSuccess())
				{					
					// Dropping the failed helper lets a later init try setup again.
					m_IABHelper = null;

					if (pCallbackID != -1)
					{
						JniLib.onRequestCompleted(pCallbackID, -1, null);
					}
				}
				else
				{
					m_SetupDone = true;

					if (pCallbackID != -1)
					{
						JniLib.onRequestCompleted(pCallbackID, 0, null);
					}
				}
			}
		});
	}

	@Override
	public void consume(final String sku, final int pCallbackID)
	{
		// With no inventory loaded, consume reports 0 without contacting the store; with an
		// inventory, an unknown SKU reports -1.
		if (m_Inventory == null)
		{			
			JniLib.onRequestCompleted(pCallbackID, 0, null);
			return;
		}

		final Purchase purchase = m_Inventory.getPurchase(sku);
		if (purchase == null)
		{			
			JniLib.onRequestCompleted(pCallbackID, -1, null);
			return;
		}

		m_Activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					m_IABHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener()
					{
						public void onConsumeFinished(Purchase purchase, IabResult result)
						{							
							if (result.isFailure())
							{
								JniLib.onRequestCompleted(pCallbackID, -1, null);
							}
							else
							{
								// Removing the consumed purchase makes isPurchased and purchase
								// treat the SKU as not owned again.
								m_Inventory.erasePurchase(sku);
								JniLib.onRequestCompleted(pCallbackID, 0, null);
							}
						}
					});
				}
				catch (IllegalStateException e)
				{
					// IabHelper has been disposed by the time the context is available
					JniLib.onRequestCompleted(pCallbackID, -1, 1);
				}
			}
		});
	}

	@Override
	public void queryInventory(final int pCallbackID)
	{
		Log.d(TAG, "queryInventory()");

		//if we already have the inventory
		if (m_Inventory != null)
		{
			//return the list of owned elements
			List<String> ownedSkus = m_Inventory.getAllOwnedSkus();
			// Owned SKUs are joined with a ';' after each one, e.g. two SKUs a and b give "a;b;",
			// and no SKUs give an empty string.
			String info = "";
			for (Iterator<String> iterator = ownedSkus.iterator(); iterator.hasNext(); )
			{
				String value = (String) iterator.next();
				info = info + value;
				info = info + ";";
			}
			JniLib.onRequestCompleted(pCallbackID, 0, info);
		}
		else // we need to ask google for the inventory
		{
			m_Activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					try
					{
						// Unlike querySkuListInfo, this passes false and no SKU list; on success
						// the inventory is kept in m_Inventory, so later calls answer from it
						// without asking the store.
						m_IABHelper.queryInventoryAsync(false, new IabHelper.QueryInventoryFinishedListener()
						{
							@Override
							public void onQueryInventoryFinished(IabResult result, Inventory inventory)
							{
								if (result.isFailure())
								{
									JniLib.onRequestCompleted(pCallbackID, -1, null);
								}
								else
								{
									m_Inventory = inventory;
									//return the list of owned elements
									List<String> ownedSkus = m_Inventory.getAllOwnedSkus();
									String info = "";
									for (Iterator<String> iterator = ownedSkus.iterator(); iterator.hasNext(); )
									{
										String value = (String) iterator.next();
										info = info + value;
										info = info + ";";
									}

									JniLib.onRequestCompleted(pCallbackID, 0, info);
								}
							}
						});
					}
					catch (IllegalStateException e)
					{
						// IabHelper has been disposed by the time the context is available
						JniLib.onRequestCompleted(pCallbackID, -1, 1);
					}
				}
			});
		}
	}

	@Override
	public void purchase(final String sku, final String developerPayload, final int pCallbackID)
	{
		// Purchasing needs the loaded inventory to detect SKUs that are already owned.
		if (m_Inventory == null)
		{
			JniLib.onRequestCompleted(pCallbackID, -1, null);
			return;
		}

		Purchase pur = m_Inventory.getPurchase(sku);
		// An owned SKU is not bought again: a refunded one reports -1 with -5, and any other is
		// answered with its stored purchase tagged RESTORE_PURCHASE.
		if (pur != null)
		{
			if (m_Inventory.isRefunded(sku) == true)
			{
				JniLib.onRequestCompleted(pCallbackID, -1, -5);
			}
			else
			{
				String[] result = {pur.getOriginalJson(), pur.getSignature(), "RESTORE_PURCHASE"};
				JniLib.onRequestCompleted(pCallbackID, 0, result);
			}
			return;
		}
		
		m_Activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					// On success the new purchase is added to the inventory, so isPurchased and
					// consume see it, and JSON, signature and NEW_PURCHASE are returned.
					m_IABHelper.launchPurchaseFlow(m_Activity, sku, 10101, new IabHelper.OnIabPurchaseFinishedListener()
					{
						public void onIabPurchaseFinished(IabResult result, Purchase purchase)
						{
							if (result.isFailure())
							{
								Log.d(TAG, "purchase failed. [" + sku + "] - " + result);

								// -1005: purchase flow cancelled by the user
								int errorCode = result.getResponse() == -1005 ? -3 : -1;
								JniLib.onRequestCompleted(pCallbackID, -1, errorCode);
							}
							else
							{
								Log.d(TAG, "purchase successful. [" + sku + "]");

								m_Inventory.addPurchase(purchase);
								String[] result2 = {purchase.getOriginalJson(), purchase.getSignature(), "NEW_PURCHASE"};
								
								JniLib.onRequestCompleted(pCallbackID, 0, result2);
							}
						}
					}, developerPayload);
				}
				catch (IllegalStateException e)
				{
					// IabHelper has been disposed by the time the context is available
					JniLib.onRequestCompleted(pCallbackID, -1, 1);
				}
			}
		});		
	}

	@Override
	public void querySkuInfo(String s_skus, int pCallbackID)
	{
		// split drops trailing empty parts, so "x;" still counts as one SKU and may be answered
		// from the cache.
		String[] skus = s_skus.split(";");
		if (skus.length == 1)
		{
			//check if we have it in the cache
			boolean found = false;
			Iterator<SkuInfo> iterator = skuInfos.iterator();
			while (iterator.hasNext())
			{
				SkuInfo si = (SkuInfo) iterator.next();
				// The cache match ignores case and is returned as a one-element array.
				if (si.getSKU().equalsIgnoreCase(skus[0]) == true)
				{
					//ok we found the element in the cache return it
					List<SkuInfo> results = new ArrayList<SkuInfo>();
					results.add(si);
					JniLib.onRequestCompleted(pCallbackID, 0, results.toArray());
					found = true;
					break;
				}
			}

			if (found == false)
			{
				//not in cache make the call as usual
				querySkuListInfo(skus, pCallbackID);
			}
		}
		else
		{			
			// if we ask for a list clean cache and update
			skuInfos.clear();
			// Asking for several SKUs empties the whole cache first, so afterwards it holds only
			// the SKUs returned by this query.
			querySkuListInfo(skus, pCallbackID);
		}
	}

	@Override
	public void querySkuListInfo(final String[] skus, final int pCallbackID)
	{
		m_Activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				List<String> skuList = new ArrayList<String>();
				for (String sku : skus)
				{
					skuList.add(sku);
				}

				try
				{
					// A missing helper, either before init or after a failed setup, reports -1
					// with detail 1, the same as a disposed one.
					if (m_IABHelper == null)
					{
						JniLib.onRequestCompleted(pCallbackID, -1, 1);
						return;
					}

					m_IABHelper.queryInventoryAsync(true, skuList, new IabHelper.QueryInventoryFinishedListener()
					{
						@Override
						public void onQueryInventoryFinished(IabResult result, Inventory inventory)
						{
							if (result.isFailure())
							{								
								JniLib.onRequestCompleted(pCallbackID, -1, null);
							}
							else
							{								
								List<SkuInfo> results = new ArrayList<SkuInfo>();
								// Results follow the order of skus and leave out any SKU without
								// details, so the array may be shorter than the request; each SKU
								// that is found is also added to the cache.
								for (int i = 0; i < skus.length; ++i)
								{
									SkuDetails skuInfo = inventory.getSkuDetails(skus[i]);

									if (skuInfo != null)
									{
										SkuInfo si = new SkuInfo(skuInfo.getSku());

										si.setPrice(skuInfo.getPrice(), skuInfo.getIsoPrice(), skuInfo.getIsoCurrency());
										results.add(si);
										skuInfos.add(si);
									}
								}

								JniLib.onRequestCompleted(pCallbackID, 0, results.toArray());
							}
						}
					});
				}
				catch (IllegalStateException e)
				{
					// IabHelper has been disposed by the time the context is available
					JniLib.onRequestCompleted(pCallbackID, -1, 1);
				}
			}
		});
	}

	/**
	 * Returns an Object[] of Purchase objects, one per owned SKU in the inventory's order, or null
	 * when no inventory is loaded.
	 */
	public Object getAllOwnedSKU()
	{
		Object result = null;
		if (m_Inventory == null)
		{
			return result;
		}

		List<String> ownedSkus = m_Inventory.getAllOwnedSkus();
		List<Purchase> results = new ArrayList<Purchase>();
		for (int i = 0; i < ownedSkus.size(); ++i)
		{
			Purchase purch = m_Inventory.getPurchase(ownedSkus.get(i));
			results.add(purch);
		}

		return results.toArray();

	}
	
	/**
	 * Reports the refunded SKUs as an array of strings, or -1 with no data before the inventory is
	 * loaded.
	 */
	public void getAllRefundedSkus(int pCallbackID)
	{
		if (m_Inventory == null)
		{
			JniLib.onRequestCompleted(pCallbackID, -1, null);
			return;
		}

		List<String> refundedSkus = m_Inventory.getAllRefundedSkus();

		JniLib.onRequestCompleted(pCallbackID, 0, refundedSkus.toArray());
	}
}
