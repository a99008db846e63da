/*
 * Receives a connection state code and a reason string from the service.
 */
package com.fenvafen.dealsub.service;

/**
 * service 中链接状态回调
 */
public interface IConnectionStatusCallback {
    void connectionStatusChanged(int connectedState, String reason);
}
