/*
 * Declares a class with no fields or methods, so instances hold no data.
 */
package com.dorrerio.ccm.model;

public class PricingAttr {
}
