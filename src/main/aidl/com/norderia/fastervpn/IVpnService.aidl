package com.norderia.fastervpn;

interface IVpnService {
    boolean isRunning();

    void stop();
}
