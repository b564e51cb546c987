package com.privetor.net;

import c.g_2;

public class RxTransformers {

    /**
     * A reusable transformer that sends every stream through applySchedulers.
     */
    public static <T> g_2.c_2<T, T> transformer() {
        return observable -> applySchedulers(observable);
    }

    private static g_2 applySchedulers(g_2 observable) {
        return observable
                .d(c.i.c_2.e())
                .g(c.i.c_2.e())
                .a(c.a.b.a_2.a());
    }

}
