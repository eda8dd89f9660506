/*
 * Lazily created singleton that chooses an in-app purchase provider from the type string in Mib
 * settings. It dispatches item-list and purchase requests on that type. Only IAP_TYPE_NONE is
 * handled, and it reports a runtime error through the listener's onError. Every other type throws
 * UnsupportedOperationException.
 */
package com.valvoria.nmusic.iap;

import android.content.Context;

import com.valvoria.nmusic.MibEnums;
import com.valvoria.nmusic.mib.Mib;

import java.util.ArrayList;

public class InAppPurchaseProxy {

	public interface InAppPurchaseListener {
		public void onItemsReceived(ArrayList<InAppPurchaseItem> aItems, InAppPurchaseError aReceivedError);
		public void onPayment(InAppPurchaseError aPaymentError);
		public void onError(InAppPurchaseError aError);
	}

	private static InAppPurchaseProxy mInstance = null;
	private InAppPurchaseListener mListener = null;
	private Context mContext = null;
	private MibEnums.E_IAP_TYPE mIAPType;

	private InAppPurchaseProxy(Context aContext, InAppPurchaseListener aListener) {

		mContext = aContext;
		mListener = aListener;
		try {
			// Enum.valueOf requires the exact constant name. A null settings chain or type string,
			// or an unknown name, falls back to IAP_TYPE_NONE.
			mIAPType = Enum.valueOf(MibEnums.E_IAP_TYPE.class, Mib.settings.inAppPurchase.getType());
		} catch (NullPointerException ex) {
			mIAPType = MibEnums.E_IAP_TYPE.IAP_TYPE_NONE;
		} catch (IllegalArgumentException ex) {
			mIAPType = MibEnums.E_IAP_TYPE.IAP_TYPE_NONE;
		}

	}

	/**
	 * The first call fixes the context and listener, and later calls return that instance and
	 * ignore their arguments. The check is not synchronized.
	 */
	public static InAppPurchaseProxy getIAPProxyInstance(Context aContext, InAppPurchaseListener aListener) {
		if (mInstance == null) {
			mInstance = new InAppPurchaseProxy(aContext, aListener);
		}

		return mInstance;
	}
	
	/**
	 * With no listener the error is dropped silently. The error message is empty.
	 */
	private void handleInnerError() {
		if (mListener != null) {
			InAppPurchaseError error = new InAppPurchaseError(
					InAppPurchaseError.E_IAPErrorCode.kIAPErrorRuntime, "");
			mListener.onError(error);
		}
	}

	public void getItemList() {
		
		switch (mIAPType) {

		case IAP_TYPE_NONE:
			// No in-app purchase provider configured: report a runtime error
			handleInnerError();
			return;
		default:
			// Any other provider type has no implementation here
			throw new UnsupportedOperationException(String.format("%s's In App Billing hasn't been implemented", mIAPType.name()));
		}
	}
	
	public void doPurchase(InAppPurchaseItem aItem) {
		
		switch (mIAPType) {

			case IAP_TYPE_NONE:
				// No in-app purchase provider configured: report a runtime error
				handleInnerError();
				return;
			default:
				// Any other provider type has no implementation here
				throw new UnsupportedOperationException(String.format("%s's In App Billing hasn't been implemented yet", mIAPType.name()));
		}
	}
}
