// Stand-in for the network probe library (a native traceroute/ping library that no registry serves).
// It keeps the callbacks the SDK registers; the probe itself, which would call them with each
// traceroute and ping result, does not run here.
package com.obterex.sdk.net_probe;

public final class NetProbe {

    public static class Addr {
        public String ip;
    }

    public interface TraceRouteCallback {
        void onTraceRoute(Addr addr, String data);
    }

    public interface PingCallback {
        void onPing(Addr addr, int duration);
    }

    private static TraceRouteCallback traceRouteCallback;
    private static PingCallback pingCallback;

    public static void setTraceRouteCallback(TraceRouteCallback callback) {
        traceRouteCallback = callback;
    }

    public static void setPingCallback(PingCallback callback) {
        pingCallback = callback;
    }
}
