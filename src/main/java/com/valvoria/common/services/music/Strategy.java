/*
 * Holds process-wide commercial settings in one instance created when the class loads. Commercial
 * keeps raw integer codes in public mutable fields, and the static maps translate those codes to
 * enums; a code missing from a map yields null from get.
 */
package com.valvoria.common.services.music;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Strategy
{
	private static final Strategy mSelf=new Strategy();

	/**
	 * Returns the instance created at class load; the public constructor can still create separate
	 * instances that do not share its state.
	 */
	public final static Strategy getInstance()
	{
		return mSelf;
	}
	public final Commercial mCommercial;

	public static class Commercial
	{
		public static enum FeaturesRestrictions
		{
			NO_FULL_PLAY,
			NO_OFFLINE,
			NO_OFFLINE_FOR_THIS_DEVICE
		}
		public final static Map<Integer, FeaturesRestrictions> FEATURES_RESTRICTIONS_MAP;
		static
		{
			// The double-brace form makes an anonymous HashMap subclass, hence its
			// serialVersionUID; the unmodifiable wrapper makes any later put throw
			// UnsupportedOperationException.
			final Map<Integer, FeaturesRestrictions> map=new HashMap<Integer, FeaturesRestrictions>()
			{
				private static final long serialVersionUID=1L;
			{
				put( 2, FeaturesRestrictions.NO_FULL_PLAY );
				put( 8, FeaturesRestrictions.NO_OFFLINE );
				put( 64, FeaturesRestrictions.NO_OFFLINE_FOR_THIS_DEVICE );
			}
			};
			FEATURES_RESTRICTIONS_MAP=Collections.unmodifiableMap( map );
		}
		public static enum Mode
		{
			NOT_SET,
			LEGACY,
			PAID
		}
		public final static Map<Integer, Mode> MODE_MAP;
		static
		{
			final Map<Integer, Mode> map=new HashMap<Integer, Mode>()
			{
				private static final long serialVersionUID=1L;
			{
				put( 76, Mode.NOT_SET );
				put( 80, Mode.LEGACY );
				put( 33, Mode.PAID );
			}
			};
			MODE_MAP=Collections.unmodifiableMap( map );
		}
		public static enum Status
		{
			NOT_SET,
			VALID,
			EXPIRED
		}
		public final static Map<Integer, Status> STATUS_MAP;
		static
		{
			final Map<Integer, Status> map=new HashMap<Integer, Status>()
			{
				private static final long serialVersionUID=1L;
			{
				put( 44, Status.NOT_SET );
				put( 17, Status.VALID );
				put( 32, Status.EXPIRED );
			}
			};
			STATUS_MAP=Collections.unmodifiableMap( map );
		}
		public int mMode;
		public int mStatus;
		public int mFeaturesRestrictions;
		public int mValidity;

		public Commercial()
		{
			super();
			// 76 and 44 are the keys that MODE_MAP and STATUS_MAP map to NOT_SET.
			mMode=76;
			mStatus=44;
			mFeaturesRestrictions=0;
			mValidity=0;
		}
	}

	public Strategy()
	{
		super();
		mCommercial=new Commercial();
	}
}
