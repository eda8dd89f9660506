/*
 * Carries the outcome of a session request: a success flag plus, on failure, an Error with a code,
 * messages, an optional url and token, and a presentation string. The Error constructor maps that
 * string, ignoring case, onto EPresentationType through the PRESENTATION_TYPE_ constants, so
 * callers branch on the enum instead of on raw text.
 */
package com.valvoria.common.services.music;

public class SessionObject
{
	/**
	 * Inside SessionObject, and in code that imports it, this name hides java.lang.Error.
	 */
	public static class Error
	{
		public final static String ERROR_LOGIN_REQUIRE_TC="require_tc";
		public final static String ERROR_LOGIN_USER_NOT_ON_DATABASE="user_not_on_database";
		public final static String ERROR_SUBSCRIPTION_REQUIRED="subscription_required";
		public final String mErrorCode;
		/**
		 * Holds the varargs array as passed; when no messages are given it is an empty array, not
		 * null.
		 */
		public final String[] mErrorMessages;
		public final String mPresentation;
		public final EPresentationType mPresentationType;
		/**
		 * Unlike the other fields, url and token stay writable after construction.
		 */
		public String mUrl;
		public String mToken;
		
		public Error( final String code , final String presentation , final String url , final String token , final String ... messages )
		{
			super();
			mErrorCode=code;
			mErrorMessages=messages;
			mPresentation=presentation;
			mPresentationType=getPresentationTypeForPresentation( presentation );
			mUrl=url;
			mToken=token;
		}

		/**
		 * Null, "none" and any unrecognized string all give PresentationType_None; for example
		 * "OK_POP_UP" matches "ok_pop_up" ignoring case and gives PresentationType_OkPopUp.
		 */
		private EPresentationType getPresentationTypeForPresentation( final String presentation )
		{
			EPresentationType res=EPresentationType.PresentationType_None;
			if ( presentation!=null )
			{
				if ( !presentation.equalsIgnoreCase( PRESENTATION_TYPE_NONE ) )
				{
					if ( presentation.equalsIgnoreCase( PRESENTATION_TYPE_OK_POP_UP ) )
					{
						res=EPresentationType.PresentationType_OkPopUp;
					}else if ( presentation.equalsIgnoreCase( PRESENTATION_TYPE_OK_CANCEL_POP_UP ) )
					{
						res=EPresentationType.PresentationType_OkCancelPopUp;
					}else if ( presentation.equalsIgnoreCase( PRESENTATION_TYPE_NON_CLOSEABLE_PAGE ) )
					{
						res=EPresentationType.PresentationType_NonCloseablePage;
					}else if ( presentation.equalsIgnoreCase( PRESENTATION_TYPE_CLOSEABLE_PAGE ) )
					{
						res=EPresentationType.PresentationType_CloseablePage;
					}else if ( presentation.equalsIgnoreCase( PRESENTATION_TYPE_FORCE_LOGIN_PAGE ) )
					{
						res=EPresentationType.PresentationType_ForceLoginPage;
					}else if ( presentation.equalsIgnoreCase( PRESENTATION_TYPE_NAG_PAGE ) )
					{
						res=EPresentationType.PresentationType_NagPage;
					} else if ( presentation.equalsIgnoreCase( PRESENTATION_TYPE_NON_SUPPORTED_API_ROUTE ) )
					{
						res=EPresentationType.PresentationType_NonSupportedApiRoute;
					}
				}
			}
			return res;
		}
	}
	public enum EPresentationType{
		PresentationType_None,
		PresentationType_OkPopUp,
		PresentationType_OkCancelPopUp,
		PresentationType_NonCloseablePage,
		PresentationType_CloseablePage,
		PresentationType_ForceLoginPage,
		PresentationType_NagPage,
		PresentationType_NonSupportedApiRoute
	}

	public final static String PRESENTATION_TYPE_CLOSEABLE_PAGE="closeabe_page";
	public final static String PRESENTATION_TYPE_FORCE_LOGIN_PAGE="force_login_page";
	public final static String PRESENTATION_TYPE_NAG_PAGE="nag_page";

	public final static String PRESENTATION_TYPE_NON_CLOSEABLE_PAGE="non_closeabe_page";

	public final static String PRESENTATION_TYPE_NON_SUPPORTED_API_ROUTE = "non_supported_api_route";

	public final static String PRESENTATION_TYPE_NONE="none";

	public final static String PRESENTATION_TYPE_OK_CANCEL_POP_UP="ok_cancel_pop_up";

	public final static String PRESENTATION_TYPE_OK_POP_UP="ok_pop_up";

	/**
	 * Leaves mError null whether success is true or false.
	 */
	public SessionObject( final boolean success )
	{
		super();
		mSuccess=success;
		mError=null;
	}

	/**
	 * Always records a failure, so an Error implies that mSuccess is false.
	 */
	public SessionObject( final Error error )
	{
		super();
		mSuccess=false;
		mError=error;
	}
	/**
	 * Boxed but never null, since both constructors assign it from a primitive.
	 */
	public final Boolean mSuccess;
	public final Error mError;
}
