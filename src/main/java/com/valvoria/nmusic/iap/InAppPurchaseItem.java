/*
 * Value holder for one purchasable product: its id, name, description, numeric price and display
 * price string. All five are set once in the constructor and exposed through getters only.
 */
package com.valvoria.nmusic.iap;

public class InAppPurchaseItem {
	private String mItemId = null;
	private String mItemName = null;
	private String mItemDescription = null;
	/**
	 * The field defaults are always replaced by the constructor.
	 */
	private double mItemPrice = -1;
	private String mItemPriceString = null;

	
	public InAppPurchaseItem(
			String aItemId, 
			String aItemName, 
			String aItemDescription,
			double aItemPrice,
			String aItemPriceString)
	{
		mItemId = aItemId;
		mItemName = aItemName;
		mItemDescription = aItemDescription;
		// The numeric price and the price string are stored separately, and nothing checks that
		// they match.
		mItemPrice = aItemPrice;
		mItemPriceString = aItemPriceString;
	}
	
	
	public String getItemId() {
	    return mItemId;
    }

	
	public String getItemName() {
	    return mItemName;
    }
	
	public String getItemDescription() {
	    return mItemDescription;
    }

	public double getItemPrice() {
	    return mItemPrice;
    }

	public String getItemPriceString() {
	    return mItemPriceString;
    }
	

}
