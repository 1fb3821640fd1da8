package com.belribex.prettygirls;

/**
 * The page callbacks WebActivity takes; they are the calls RouterActivity makes through NativeBridge.
 */
public interface WebPageCallback extends NativeBridge {
}
