/*
 * Operations that a CloudDataSource carries and that authentication calls take as an argument.
 */
package com.dorrerio.common.constant;

public enum OperationType {
    CREATE, UPDATE, DELETE, NOOP
}
