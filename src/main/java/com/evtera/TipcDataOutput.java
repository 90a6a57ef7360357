package com.evtera;

public interface TipcDataOutput {

    void write(byte bytes[], int i, int j) throws TipcException;
}
