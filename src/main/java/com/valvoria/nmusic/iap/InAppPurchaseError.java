/*
 * Immutable pair of an error code and a message, handed to the InAppPurchaseListener callbacks.
 */
package com.valvoria.nmusic.iap;

public class InAppPurchaseError {
	
	/**
	 * The only constructor always overwrites both defaults, so a null argument stays null.
	 */
	private E_IAPErrorCode mErrorCode = E_IAPErrorCode.kIAPErrorNone;
	private String mErrorString = "";
	
	public InAppPurchaseError(E_IAPErrorCode aErrorCode, String aErrorString) {
		mErrorCode = aErrorCode;
		mErrorString = aErrorString;
	}
	
	public E_IAPErrorCode getErrorCode() {
		return mErrorCode;
	}
	
	public String getErrorString() {
		return mErrorString;
	}
	
	/**
	 * kIAPErrorRuntime is the code the proxy sends when no provider is configured.
	 */
	public enum E_IAPErrorCode {
		kIAPErrorNone,
		kIAPErrorPaymentCanceled,
		kIAPErrorInitialization,
		kIAPErrorNeedAppUpgrade,
		kIAPErrorCommon,
		kIAPErrorAlreadyPurchased,
		kIAPErrorWhileRunning,
		kIAPErrorProductDoesNotExist,
		kIAPErrorConfirmInbox,
		kIAPErrorRuntime
	}
}
