/*
 * Source that fills a given range of a byte array, failing with TipcException.
 */
package com.evtera;

public interface TipcDataInput {

    void readFully(byte dest[], int offset, int length) throws TipcException;
}
