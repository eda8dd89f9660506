package com.valvoria.common.base;

/**
 * Asset class representation for resource paths.
 */
public class AssetPaths extends AbstractAsset {
    // Paths
    private final String[] mPaths;

    /**
     * Constructor.
     * 
     * @param aPaths
     *            List of filePaths to be added as assets to this asset class.
     */
    public AssetPaths(String[] aPaths) {
        // The array is stored as given, so later changes by the caller show through getPaths.
        mPaths = aPaths;
    }

    public final String[] getPaths() {
        return mPaths;
    }
}
