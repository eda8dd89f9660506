package com.valvoria.common.services.music;

/**
 * Holds only an id and a name; it has no byte-stream parser of its own.
 */
public class Copyright extends MusicObject
{
    private static final long serialVersionUID = 1L;

    public Copyright(String id, String name)
    {
        super(id, name);
    }
    
    @Override
    public final MusicObjectType getMusicObjectType()
    {
        return MusicObjectType.COPYRIGHT;
    }
    
    @Override
    public short getSearchSortOrder()
    {
        // Largest short value, the same one Creator, Genre and HistoryEntry return.
        return Short.MAX_VALUE;
    }
}
