/*
 * Common contract for the operations a caller runs through a single service call.
 */
package com.ibm.tririga.webviewsync.service.domain;

public interface Service {
    void service();
}
