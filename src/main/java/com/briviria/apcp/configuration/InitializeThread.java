/*
 * Runs SDK start-up on a background thread as a chain of states, where each execute returns the
 * next state and null stops the loop. The normal path is reset, an ad-blocker DNS check, then the
 * init request, which moves to completion on success. Failures go to timed retries that reenter
 * the same request state, a wait for network events, or an error state that reports failure to the
 * init listener. The static thread field keeps a second run from starting while one is active and
 * is cleared when the loop ends, so initialize can start a fresh run afterwards.
 */
package com.briviria.apcp.configuration;

import android.os.ConditionVariable;

import com.briviria.apcp.APCPromo;
import com.briviria.apcp.ImageManager.ImageManager;
import com.briviria.apcp.Interstitial.InterstitialManager;
import com.briviria.apcp.MoreGames.MoreGamesManager;
import com.briviria.apcp.connectivity.ConnectivityMonitor;
import com.briviria.apcp.connectivity.IConnectivityListener;
import com.briviria.apcp.device.AdvertisingId;
import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.properties.ClientProperties;
import com.briviria.apcp.properties.SdkProperties;
import com.briviria.apcp.requestcontent.InitRequestContent;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;

public class InitializeThread extends Thread {
    private InitializeState _state;
    private boolean _stopThread = false;
    /**
     * Set only inside the synchronized initialize and cleared by the running thread when its loop
     * finishes.
     */
    private static InitializeThread _thread = null;

    private InitializeThread(InitializeState state) {
        _state = state;
    }

    @Override
    public void run() {
        while (_state != null && !_stopThread) {
            _state = _state.execute();
        }
        _thread = null;
    }

    public static synchronized void initialize() {
        if (_thread == null) {
            _thread = new InitializeThread(new InitializeStateReset());
            _thread.setName("APCPInitializeThread");
            _thread.start();
        }
    }

    private abstract static class InitializeState {
        public abstract InitializeState execute();
    }

    public static class InitializeStateReset extends InitializeState {
        @Override
        public InitializeState execute() {
            DeviceLog.debug("APCPromo init: starting init");
            // A rerun begins marked uninitialized, with connectivity listeners from any earlier
            // run stopped before a request is made.
            SdkProperties.setInitialized(false);
            ConnectivityMonitor.stopAll();
            AdvertisingId.init(ClientProperties.getApplicationContext());
            ImageManager.init();
            return new InitializeStateAdBlockerCheck();
        }
    }

    public static class InitializeStateAdBlockerCheck extends InitializeState {
        private InetAddress _address;

        @Override
        public InitializeState execute() {
            DeviceLog.debug("APCPromo init: checking for ad blockers");
            String configHost;
            try {
                configHost = new URL(SdkProperties.getDefaultUrl()).getHost();
            } catch (MalformedURLException e) {
                // Malformed default URL, skip ad blocker detection
                return new InitializeStateInitialization();
            }
            // The lookup runs on its own thread so this state waits at most two seconds; the
            // condition opens whether the lookup succeeds or fails.
            final ConditionVariable cv = new ConditionVariable();
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        _address = InetAddress.getByName(configHost);
                        cv.open();
                    } catch (Exception e) {
                        DeviceLog.exception("Couldn't get address. Host: ", e);
                        cv.open();
                    }
                }
            };
            thread.start();
            // Only a lookup that finishes in time and yields a loopback address halts init; a
            // timeout, a failed lookup or any other address goes on to the init request.
            if (cv.block(2000) && _address != null && _address.isLoopbackAddress()) {
                DeviceLog.error("APCPromo init: halting init because APCPromo default resolves to loopback address " +
                        "(due to ad blocker?)");
                APCPromo.sendToInitListener(false, "AD_BLOCKER_DETECTED");
                return null;
            } else {
                return new InitializeStateInitialization();
            }
        }
    }

    public static class InitializeStateInitialization extends InitializeState {
        /**
         * Retries hand this same object back, so the counters persist across attempts: delays go
         * 10, 20, 40, 80, 160 and 320 seconds, and the seventh failure stops retrying.
         */
        private int _retries = 0, _maxRetries = 6, _retryDelay = 5;

        @Override
        public InitializeState execute() {
            DeviceLog.debug("APCPromo init: "+SdkProperties.getInitUrl());
            try {
                // Without an advertising id no request is sent; the attempt counts as a failure
                // and uses the same backoff.
                if (!AdvertisingId.isAdvertisingIdDone()) {
                    DeviceLog.debug("Error In Initialization: IdentifierId Not yet fetched! ");
                    if (_retries < _maxRetries) {
                        _retryDelay *= 2;
                        _retries++;
                        return new InitializeStateRetry(this, _retryDelay);
                    }
                } else {
                    InitRequestContent initRequestContent = new InitRequestContent(SdkProperties.getInitUrl());
                    initRequestContent.makeRequest();
                    // A null error message signals success: the session token is stored, the SDK
                    // marked initialized and the listener told before moving to completion.
                    if (initRequestContent.getErrorMessage() == null) {
                        DeviceLog.debug("Initialization Success: " + initRequestContent.getSessionToken());
                        ClientProperties.setSessionToken (initRequestContent.getSessionToken());
                        SdkProperties.setInitialized(true);
                        APCPromo.sendToInitListener(true, null);
                        return new InitializeStateComplete();
                    } else {
                        DeviceLog.debug("Error In Initialization: " + initRequestContent.getErrorMessage());
                        if (_retries < _maxRetries) {
                            _retryDelay *= 2;
                            _retries++;
                            return new InitializeStateRetry(this, _retryDelay);
                        }
                        return new InitializeStateError("init", new Exception(initRequestContent.getErrorMessage()));
                    }
                }
            } catch (Exception e) {
                DeviceLog.debug("Error In Initialization: " + e.getMessage());
                if (_retries < _maxRetries) {
                    _retryDelay *= 2;
                    _retries++;
                    return new InitializeStateRetry(this, _retryDelay);
                } else {
                    // The wait reruns this same state, whose retry count is already at its limit,
                    // so another exception after reconnecting goes straight back to waiting.
                    return new InitializeStateNetworkError(e, this);
                }
            }
            // Once retries run out, a missing advertising id reaches here and an error reply ends
            // above, both reported as a failed init. Only an exception leads to the network-error wait.
            return new InitializeStateError("init", new Exception("IdentifierId Not yet fetched!"));
        }
    }

    /**
     * Extends the error state only for its name and exception; execute instead waits up to ten
     * minutes for a counted connected event, then reruns the failed state, or on timeout hands
     * over to a plain error state that reports failure.
     */
    public static class InitializeStateNetworkError extends InitializeStateError implements IConnectivityListener {
        private InitializeState _erroredState;
        private ConditionVariable _conditionVariable;
        /**
         * Both are static, so the throttle time and event count carry over between instances and
         * runs.
         */
        private static long _lastConnectedEventTimeMs;
        private static int _receivedConnectedEvents = 0;

        public InitializeStateNetworkError(Exception exception, InitializeState erroredState) {
            super("network error", exception);
            _erroredState = erroredState;
        }

        @Override
        public InitializeState execute() {
            DeviceLog.error("APCPromo init: network error, waiting for connection events");
            _conditionVariable = new ConditionVariable();
            ConnectivityMonitor.addListener(this);
            if (_conditionVariable.block(10 * 60 * 1000)) {
                // The listener is removed on both paths so a finished wait gets no more callbacks.
                ConnectivityMonitor.removeListener(this);
                return _erroredState;
            } else {
                ConnectivityMonitor.removeListener(this);
                return new InitializeStateError("network error",
                        new Exception("No connected events within the timeout!"));
            }
        }

        @Override
        public void onConnected() {
            _receivedConnectedEvents++;
            DeviceLog.debug("APCPromo init got connected event");
            if (shouldHandleConnectedEvent()) {
                _conditionVariable.open();
            }
            if (_receivedConnectedEvents > 500) {
                ConnectivityMonitor.removeListener(this);
            }
            // Updated after the check, so the check compares against the previous event rather
            // than this one.
            _lastConnectedEventTimeMs = System.currentTimeMillis();
        }

        @Override
        public void onDisconnected() {
            DeviceLog.debug("APCPromo init got disconnected event");
        }

        /**
         * An event counts only if at least ten seconds have passed since the previous one and no
         * more than 500 have arrived; the first event ever received qualifies because the last
         * time starts at zero.
         */
        private boolean shouldHandleConnectedEvent() {
            return System.currentTimeMillis() - _lastConnectedEventTimeMs >= 10 * 1000 &&
                    _receivedConnectedEvents <= 500;
        }
    }

    public static class InitializeStateComplete extends InitializeState {
        @Override
        public InitializeState execute() {
            DeviceLog.debug("InitializeStateComplete");

            // Reached only after a successful init request; interstitial locations are always
            // determined, while both caches depend on client settings.
            if (ClientProperties.isAutoCacheMoreGame()) {
                MoreGamesManager.getInstance().cacheMoreGames();
            }

            InterstitialManager.getInstance().determineLocations();
            if (ClientProperties.isAutoCacheInterstitial()) {
                InterstitialManager.getInstance().cacheAllInterstitials();
            }

            // Null ends the loop, which then clears the static thread.
            return null;
        }
    }

    public static class InitializeStateError extends InitializeState {
        String _state;
        Exception _exception;

        public InitializeStateError(String state, Exception exception) {
            _state = state;
            _exception = exception;
        }

        @Override
        public InitializeState execute() {
            DeviceLog.exception("InitializeStateError", _exception);
            // The exception's message is the failure reason the init listener receives.
            APCPromo.sendToInitListener(false, _exception.getMessage());
            return null;
        }
    }

    public static class InitializeStateRetry extends InitializeState {
        InitializeState _state;
        int _delay;

        public InitializeStateRetry(InitializeState state, int delay) {
            _state = state;
            _delay = delay;
        }

        @Override
        public InitializeState execute() {
            DeviceLog.debug("APCPromo init: retrying in " + _delay + " seconds");
            try {
                // The delay is in seconds; an interrupt is only logged and the wrapped state is
                // returned early.
                Thread.sleep(_delay * 1000L);
            } catch (InterruptedException e) {
                DeviceLog.exception("InitializeStateRetry", e);
            }
            return _state;
        }
    }
}
