/*
 * Sink that takes a range of a byte array, failing with TipcException.
 */
package com.evtera;

public interface TipcDataOutput {

    void write(byte bytes[], int offset, int length) throws TipcException;
}
