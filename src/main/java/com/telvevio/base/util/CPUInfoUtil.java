/*
 * readLong reads single numbers from cpu0's cpufreq files and turns any read failure, parse
 * failure or empty file into 0. getNumberOfCPUCores prefers the runtime's processor count and
 * counts /sys entries only when that count is not positive.
 */
package com.telvevio.base.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * CPU figures from /sys: frequencies in kHz (0 when unreadable) and the core count.
 */
public class CPUInfoUtil {
    private static final String FREQ_DIR = "/sys/devices/system/cpu/cpu0/cpufreq/";

    public static long getMaxCpuFreq() {
        return readLong(FREQ_DIR + "cpuinfo_max_freq");
    }

    public static long getMinCpuFreq() {
        return readLong(FREQ_DIR + "cpuinfo_min_freq");
    }

    public static long getCurCpuFreq() {
        return readLong(FREQ_DIR + "scaling_cur_freq");
    }

    public static int getNumberOfCPUCores() {
        int cores = Runtime.getRuntime().availableProcessors();
        if (cores > 0) {
            return cores;
        }
        File[] cpus = new File("/sys/devices/system/cpu/").listFiles();
        int count = 0;
        if (cpus != null) {
            for (File f : cpus) {
                // The pattern matches names like cpu0 or cpu12 and skips entries such as cpufreq
                // and cpuidle.
                if (f.getName().matches("cpu[0-9]+")) count++;
            }
        }
        // The result is at least 1, even when the directory cannot be listed.
        return Math.max(count, 1);
    }

    private static long readLong(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line = reader.readLine();
            // Only the first line is read and trimmed, so "1804800\n" gives 1804800.
            return line == null ? 0 : Long.parseLong(line.trim());
        } catch (Exception e) {
            CMLog.d("CPUInfoUtil", "cannot read " + path);
            return 0;
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (Exception e) {
            }
        }
    }
}
