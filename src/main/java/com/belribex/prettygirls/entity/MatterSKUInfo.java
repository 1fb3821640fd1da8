package com.belribex.prettygirls.entity;

/**
 * A shop SKU; the shop only declares a list of them and never fills it.
 */
public class MatterSKUInfo {
}
