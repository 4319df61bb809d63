package com.xiaomi.metoknlp;

/** Implemented by the Context passed to DeviceDiscover.start, to take each JSON report. */
public interface ResultSink {

    void deliverResult(String result);
}
