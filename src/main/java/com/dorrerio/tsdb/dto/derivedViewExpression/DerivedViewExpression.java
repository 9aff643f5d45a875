/*
 * Empty class with no fields or methods; its instances carry no state.
 */
package com.dorrerio.tsdb.dto.derivedViewExpression;

public class DerivedViewExpression {

}
