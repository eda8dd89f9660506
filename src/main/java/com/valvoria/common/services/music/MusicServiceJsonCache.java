package com.valvoria.common.services.music;

import com.valvoria.common.base.network.JsonCacheObject;

/**
 * Static wrappers over CatalogAPIJsonCache. Each one forwards the listener together with its own
 * delegate, which is the object cancelAllRequestFor later takes to cancel requests.
 */
public class MusicServiceJsonCache extends CatalogAPIJsonCache {
	/**
	 * Adds nothing to DelegateI. It only gives the parse and error callbacks a name in this class.
	 */
	public static interface Delegate extends MusicServiceDefinitions.DelegateI {}
	
	/**
	 * Sends a request for a JSON cache to perform a GET request. This call is for a request which
	 * will retrieve only one entry and as such, the listener and the object it returns is a SingleEntryListener.
	 * 
	 * @param id An identifier used to distinguish responses and to cancel requests.
	 * @param method A GET request to the API backend.
	 * @param listener A listener to receive execution status and the retrieved object.
	 * @param parseableID An optional parser identifier.
	 * 
	 * @return Returns the result of the cache request.
	 */
	public static final boolean getForSingleResult(int id, String method, MusicServiceDefinitions.SingleEntryListener<? extends JsonCacheObject> listener, short parseableID) {
		// listener.mDelegate is read before the cache is called, so a null listener throws
		// NullPointerException and no request is sent. The listener's element type must be a
		// JsonCacheObject as well as a MusicObject.
		return CatalogAPIJsonCache.get(id, method, listener, parseableID, listener.mDelegate);
	}
	
	/**
	 * Sends a request for a JSON cache to perform a GET request. This call is for a request which
	 * will retrieve multiple entries and as such, the listener and the object it returns are MultipleEntriesListener .
	 * 
	 * @param id An identifier used to distinguish responses and to cancel requests.
	 * @param method A GET request to the API backend.
	 * @param listener A listener to receive execution status and the retrieved objects.
	 * @param parseableID An optional parser identifier.
	 * 
	 * @return Returns the result of the cache request.
	 */
	public static final boolean getForMultipleResults(int id, String method, MusicServiceDefinitions.MultipleEntriesListener <? extends JsonCacheObject> listener, short parseableID) {
		// Same as getForSingleResult, but for a MultipleEntriesListener. Results arrive as one
		// ArrayList per reference.
		return CatalogAPIJsonCache.get(id, method, listener, parseableID, listener.mDelegate);
	}
	
	/**
	 * Sends a request for a JSON cache to perform a GET request, in the context of a Catalog user,
	 * and analyzing a single result.
	 * 
	 * @param id An identifier used to distinguish responses and to cancel requests.
	 * @param method A GET request to the API backend.
	 * @param listener A listener to receive execution status and the retrieved objects.
	 * @param parseableID An optional parser identifier.
	 * 
	 * @return Returns the result of the cache request.
	 */
	public static final boolean getCatalogUserDataForSingleResult(int id, String method, MusicServiceDefinitions.SingleEntryListener <? extends JsonCacheObject> listener, short parseableID) {
		// Routes through getCatalogUserData instead of get. The listener and owner are passed the
		// same way as in the plain GET wrappers.
		return CatalogAPIJsonCache.getCatalogUserData(id, method, listener, parseableID, listener.mDelegate);
	}
	
	/**
	 * Sends a request for a JSON cache to perform a GET request, in the context of a Catalog user,
	 * and analyzing multiple results.
	 * 
	 * @param id An identifier used to distinguish responses and to cancel requests.
	 * @param method A GET request to the API backend.
	 * @param listener A listener to receive execution status and the retrieved objects.
	 * @param parseableID An optional parser identifier.
	 * 
	 * @return Returns the result of the cache request.
	 */
	public static final boolean getCatalogUserDataForMultipleResults(int id, String method, MusicServiceDefinitions.MultipleEntriesListener <? extends JsonCacheObject> listener, short parseableID) {
		// The multiple-entry counterpart of getCatalogUserDataForSingleResult.
		return CatalogAPIJsonCache.getCatalogUserData(id, method, listener, parseableID, listener.mDelegate);
	}
	
	/**
	 * Sends a request for a JSON cache to retrieve user data, analyzing multiple results.
	 * 
	 * @param id An identifier used to distinguish responses and to cancel requests.
	 * @param method A request to the API backend.
	 * @param listener A listener to receive execution status and the retrieved objects.
	 * @param parseableID An optional parser identifier.
	 * 
	 * @return Returns the result of the cache request.
	 */	
	public static final boolean getUserDataForMultipleResults(int id, String method, MusicServiceDefinitions.MultipleEntriesListener <? extends JsonCacheObject> listener, short parseableID) {
		// Routes through getUserData. Only a multiple-entry variant is offered here.
		return CatalogAPIJsonCache.getUserData(id, method, listener, parseableID, listener.mDelegate);
	}

	/**
	 * Sends a search request for a JSON cache to perform.
	 * 
	 * @param id An identifier used to distinguish responses and to cancel requests.
	 * @param method A GET request to the API backend.
	 * @param listener A listener to receive execution status and the retrieved objects.
	 * @param parseableID An optional parser identifier.
	 * 
	 * @return Returns the result of the cache request.
	 */
	public static final boolean search(int id, String method, MusicServiceDefinitions.MultipleEntriesListener <? extends JsonCacheObject> listener, short parseableID) {
		// Routes through CatalogAPIJsonCache.search with the listener's delegate as owner, like
		// the GET wrappers.
		return CatalogAPIJsonCache.search(id, method, listener, parseableID, listener.mDelegate);
	}
	
	/**
	 * Cancels all request invoked by a given delegate.
	 * 
	 * @param delegate The owner of all the task to be cancelled, if any.
	 * 
	 * @return Returns true if a request has been cancelled, false otherwise.
	 */
	public static final boolean cancelAllRequestFor(MusicService.Delegate delegate) {
		// Returns what CatalogAPIJsonCache.cancel reports for this delegate, matched against the
		// delegate each wrapper passed in.
		return CatalogAPIJsonCache.cancel(delegate);
	}
	
	/**
	 * Removes cached contents for the given api url calls.
	 * 
	 * @param method The api url calls which should be deleted.
	 * 
	 * @return Returns true if the cache was cleaned, false otherwise.
	 */
	public static final boolean flushCache(String method) {
		// The return value is whatever CatalogAPIJsonCache.flush reports for this method string.
		return CatalogAPIJsonCache.flush(method);
	}
}
