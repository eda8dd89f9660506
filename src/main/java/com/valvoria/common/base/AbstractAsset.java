package com.valvoria.common.base;

/**
 * An abstract base class for all assets outside of what's native to Java and Android.
 */
public abstract class AbstractAsset {

}
