/*
 * Its performInternal does nothing and returns null, so any effect of running this operation comes
 * from the base class around that call.
 */
package com.ibm.tririga.webviewsync.serveroperation.testconnection;

import com.ibm.tririga.webviewsync.properties.WebViewSyncProperties;
import com.ibm.tririga.webviewsync.serveroperation.domain.AbstractServerOpteration;
import com.ibm.tririga.webviewsync.serveroperation.domain.ServerOperationException;

public class TestConnectionServerOperation extends AbstractServerOpteration<Void> {

    public TestConnectionServerOperation(WebViewSyncProperties properties) {
        super(properties);
    }

    @Override
    protected Void performInternal() throws ServerOperationException {
        return null;
    }
}
