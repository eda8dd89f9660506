/*
 * A named summary entry whose id is always "0"; it reports the SUMMARY type and sort order 0.
 */
package com.valvoria.common.services.music;

public class SummaryObject extends MusicObject
{
	private static final long serialVersionUID = 1L;

	public SummaryObject( final String name )
	{
		super( String.valueOf( 0L ) , name );
	}

	@Override
	public MusicObjectType getMusicObjectType()
	{
		return MusicObjectType.SUMMARY;
	}

	@Override
	public short getSearchSortOrder()
	{
		return 0;
	}
}
