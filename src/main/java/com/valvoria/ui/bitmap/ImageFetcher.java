package com.valvoria.ui.bitmap;

/**
 * Fetches the images for a gallery's views. The gallery only keeps a reference to one (it loads
 * its covers through CachedImageView), so this type has no members yet.
 */
public class ImageFetcher {
}
