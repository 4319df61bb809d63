package com.xiaomi.metoknlp.devicediscover;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Collects the values of a discovery run into its report. */
class DiscoverReporter {

    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    DiscoverReporter setModel(String model) {
        return set("model", model);
    }

    DiscoverReporter setVersion(String version) {
        return set("version", version);
    }

    DiscoverReporter setImei(String imei) {
        return set("imei", imei);
    }

    DiscoverReporter setInIp(String inIp) {
        return set("inIp", inIp);
    }

    DiscoverReporter setLanIp(String lanIp) {
        return set("lanIp", lanIp);
    }

    DiscoverReporter setScheduleStart(long scheduleStart) {
        return set("scheduleStart", scheduleStart);
    }

    DiscoverReporter setScheduleEnd(long scheduleEnd) {
        return set("scheduleEnd", scheduleEnd);
    }

    void setZid(String zid) {
        set("zid", zid);
    }

    void setZidResult(String zidResult) {
        set("zidResult", zidResult);
    }

    void setResults(List<String> results) {
        set("results", results);
    }

    void setOutIp(String outIp) {
        set("outIp", outIp);
    }

    DiscoverReporter getReport() {
        return this;
    }

    /** A key for each value set; the results list becomes a JSON array. */
    JSONObject toJson() {
        return new JSONObject(values);
    }

    private DiscoverReporter set(String key, Object value) {
        values.put(key, value);
        return this;
    }
}
