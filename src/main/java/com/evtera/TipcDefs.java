/*
 * Declares no members, so implementing it adds nothing to a class.
 */
package com.evtera;

public interface TipcDefs {
}
