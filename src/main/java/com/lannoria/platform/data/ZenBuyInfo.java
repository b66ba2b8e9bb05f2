/*
 * An empty data holder passed to adapter payments; it declares no fields.
 */
package com.lannoria.platform.data;

public class ZenBuyInfo {
}
