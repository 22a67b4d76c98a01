package com.zenrimex.cloud.jrtc;

interface R {
    void onNetChange(int type, int status);
}
