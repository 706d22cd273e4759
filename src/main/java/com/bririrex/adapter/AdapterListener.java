/*
 * Callback through which a list cell sends a named action with data and receives an answer.
 */
package com.bririrex.adapter;

public interface AdapterListener {

	Object ask(String action, Object data);
}
