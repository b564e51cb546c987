package com.privetor.activity;

import com.privetor.stub.server.StubServer;
import com.ralrevel.toc.nav.Router;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Starts the servers' stand-in before any test and points the app at it (surefire's listener). */
public class StubServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        System.setProperty("privetor.native.prefix", Router.nativeScheme);
        System.setProperty("privetor.server", "http://127.0.0.1:" + StubServer.start(0));
    }
}
