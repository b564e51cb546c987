package com.privetor.activity;

import com.privetor.stub.server.StubServer;
import com.ralrevel.toc.nav.Router;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;
import sun.misc.Unsafe;

/** Starts the servers' stand-in before any test and points the app at it (surefire's listener). */
public class StubServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        openJavaIo();
        System.setProperty("privetor.native.prefix", Router.nativeScheme);
        System.setProperty("privetor.server", "http://127.0.0.1:" + StubServer.start(0));
    }

    /**
     * Lets reflection reach into java.io, as it can on Android: Gson reads the app's beans that
     * hold a File (VinInfo, NewVinInfo) by reflecting over File's fields, which Java 17 refuses
     * unless the package is open (the same as --add-opens java.base/java.io=ALL-UNNAMED).
     */
    private static void openJavaIo() throws Exception {
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Unsafe unsafe = (Unsafe) theUnsafe.get(null);
        Field implLookup = MethodHandles.Lookup.class.getDeclaredField("IMPL_LOOKUP");
        MethodHandles.Lookup lookup = (MethodHandles.Lookup) unsafe.getObject(
                unsafe.staticFieldBase(implLookup), unsafe.staticFieldOffset(implLookup));
        try {
            lookup.findVirtual(Module.class, "implAddOpens", MethodType.methodType(void.class, String.class))
                    .invoke(Object.class.getModule(), "java.io");
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
    }
}
