package com.briviria.apcp.Analytics;

import com.briviria.apcp.log.DeviceLog;
import com.briviria.apcp.properties.SdkProperties;
import com.briviria.apcp.request.WebRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// This class handle the thread functionality and sending of Analytics
public class AnalyticsThread extends Thread {
    /**
     * Bodies that wait while another one is being sent or retried. They are taken from the front,
     * so they go out in arrival order.
     */
    protected List<String> mListOfSubmission = new ArrayList<>();
    protected AnalyticsBasicOperation mCurrentState;
    private static AnalyticsThread mAnalyticsOnlyThread;
    private boolean _stopThread = false;

    @Override
    public void run() {
        DeviceLog.debug("Analytics Thread Start!");

        // main loop
        while (mCurrentState != null && !_stopThread) {
            // The loop ends once a state returns null and the queue is empty. An idle thread
            // therefore exits, and the next addNewOperation starts a new one.
            AnalyticsBasicOperation nextState = mCurrentState.execute();
            // Under addNewOperation's lock, so that a body added meanwhile is either taken here or
            // starts a fresh thread.
            synchronized (AnalyticsThread.class) {
                mCurrentState = nextState;
                if (mCurrentState == null) {
                    // if there's a task in the queue.  It might be ready to be executed
                    if (mListOfSubmission.size() > 0) {
                        mCurrentState = new AnalyticsObjectOperation(mListOfSubmission.get(0));
                        mListOfSubmission.remove(0);
                    } else {
                        // Cleared so that the next addNewOperation creates and starts a fresh thread.
                        mAnalyticsOnlyThread = null;
                    }
                }
            }
        }
        DeviceLog.debug("Analytics Thread Done!");
    }

    // method to add a new analyticsbody for the thread.
    public void addNewAnalyticsBody(String body) {
        // When the thread has no current state, the body becomes its first state. Otherwise the
        // body is queued behind the current one.
        if (mCurrentState == null) {
            mCurrentState = new AnalyticsObjectOperation(body);
        } else {
            mListOfSubmission.add(body);
        }
    }

    // this static method is to add a new message body to the Analytics Thread
    public static synchronized void addNewOperation(String msgBody) {
        // Only one analytics thread is kept. A thread that has finished, or was never made, is
        // replaced by a new one.
        if (mAnalyticsOnlyThread != null && mAnalyticsOnlyThread.isAlive()) {
            mAnalyticsOnlyThread.addNewAnalyticsBody(msgBody);
        } else {
            mAnalyticsOnlyThread = new AnalyticsThread();
            mAnalyticsOnlyThread.setName("APCPAnalyticsThread");
            mAnalyticsOnlyThread.addNewAnalyticsBody(msgBody);
            mAnalyticsOnlyThread.start();
        }
    }

    private abstract class AnalyticsBasicOperation {
        // the basic abstract class for a state.
        public abstract AnalyticsBasicOperation execute();
    }

    public class AnalyticsObjectOperation extends AnalyticsBasicOperation {
        protected String mBody;

        private int mRetryCount = 0;
        private int mRetryDelay = 5;//Default delay in second

        public AnalyticsObjectOperation(String body) {
            mBody = body;
        }

        @Override
        public AnalyticsBasicOperation execute() {
            // making the web request of the message
            // Check if the request should retry
            AnalyticsBasicOperation nextState = null;
            boolean shouldRetry = false;
            try {
                // initialize the webrequest
                List<String> contentTypes = new ArrayList<>();
                contentTypes.add("application/json; charset=utf-8");
                Map<String, List<String>> headers = new HashMap<>();
                headers.put("Content-Type", contentTypes);

                // make the request and read the response
                WebRequest webRequest = new WebRequest(SdkProperties.getAnalyticsUrl(), "POST", headers);
                webRequest.setBody(mBody);

                webRequest.makeRequest();
                // Any status outside 2xx counts as a failure and is retried, the same as an
                // exception.
                if (webRequest.getResponseCode() < 200 ||
                        webRequest.getResponseCode() >= 300) {
                    shouldRetry = true;
                }
            } catch (Exception e) {
                DeviceLog.exception("AnalyticsBasicOperation::Execute", e);
                shouldRetry = true;
            }

            // If the request should retry, do a retry after some wait.
            if (shouldRetry && (mRetryCount < 6)) {
                mRetryDelay = mRetryDelay * 2;
                mRetryCount ++;
                // The retry state sleeps and then hands back this same object, so the count and
                // delay carry over to the next attempt.
                nextState = new AnalyticsRetryOperation(this, mRetryDelay);
            }

            return nextState;
        }
    }

    public class AnalyticsRetryOperation extends AnalyticsBasicOperation {
        // Sleep implementation as a state.
        // This implementation simply wait.  It does not check for timing and wait the delta
        AnalyticsBasicOperation _state;
        int _delay;

        public AnalyticsRetryOperation(AnalyticsBasicOperation state, int delay) {
            _state = state;
            _delay = delay;
        }

        @Override
        public AnalyticsBasicOperation execute() {
            DeviceLog.debug("AnalyticsRetryOperation: retrying in " + _delay + " seconds");
            try {
                sleep((long) _delay * 1000);
            } catch (InterruptedException e) {
                // An interrupt only cuts the wait short. The request is still retried afterwards.
                DeviceLog.exception("AnalyticsRetryOperation", e);
            }
            return _state;
        }
    }
}
