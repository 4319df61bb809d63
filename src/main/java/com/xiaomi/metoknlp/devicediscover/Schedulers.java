package com.xiaomi.metoknlp.devicediscover;

/** When the last Wi-Fi scan started and ended, in ms (0 before any), as ScanScheduler records. */
class Schedulers {

    static volatile long scheduleStart;
    static volatile long scheduleEnd;

    static long getScheduleStart() {
        return scheduleStart;
    }

    static long getScheduleEnd() {
        return scheduleEnd;
    }
}
