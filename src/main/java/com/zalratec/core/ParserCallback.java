/*
 * An interface with no methods, so implementing it adds no obligations.
 */
package com.zalratec.core;

public interface ParserCallback {
}
