/*
 * A marker interface for payment results that declares no methods.
 */
package com.lannoria.platform.common;

public interface PayCallback {
}
