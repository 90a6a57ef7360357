package com.evtera;

public interface TipcDataInput {

    void readFully(byte dest[], int i, int j) throws TipcException;
}
