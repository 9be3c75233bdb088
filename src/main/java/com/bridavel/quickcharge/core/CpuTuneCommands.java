/*
 * Holds shell command strings for CPU tuning. The first command remounts /system read-write. The
 * other nine write 99 to up_threshold, up_threshold_any_load and up_threshold_multi_core under
 * each of the ondemand, hotplug and interactive cpufreq directories.
 */
package com.bridavel.quickcharge.core;

public interface CpuTuneCommands {
    /**
     * As interface fields, both arrays are implicitly public, static and final. The array
     * reference is fixed, but its elements can still be reassigned.
     */
    String[] cpuTuneCommands = {
            "mount -o remount,rw /system",
            "echo 99 > /sys/devices/system/cpu/cpufreq/ondemand/up_threshold",
            "echo 99 > /sys/devices/system/cpu/cpufreq/hotplug/up_threshold",
            "echo 99 > /sys/devices/system/cpu/cpufreq/interactive/up_threshold",
            "echo 99 > /sys/devices/system/cpu/cpufreq/ondemand/up_threshold_any_load",
            "echo 99 > /sys/devices/system/cpu/cpufreq/hotplug/up_threshold_any_load",
            "echo 99 > /sys/devices/system/cpu/cpufreq/interactive/up_threshold_any_load",
            "echo 99 > /sys/devices/system/cpu/cpufreq/ondemand/up_threshold_multi_core",
            "echo 99 > /sys/devices/system/cpu/cpufreq/hotplug/up_threshold_multi_core",
            "echo 99 > /sys/devices/system/cpu/cpufreq/interactive/up_threshold_multi_core",

    };

    /**
     * Holds the same ten commands as cpuTuneCommands, in the same order.
     */
    String[] cpuTuneCommandsBackup = {
            "mount -o remount,rw /system",
            "echo 99 > /sys/devices/system/cpu/cpufreq/ondemand/up_threshold",
            "echo 99 > /sys/devices/system/cpu/cpufreq/hotplug/up_threshold",
            "echo 99 > /sys/devices/system/cpu/cpufreq/interactive/up_threshold",
            "echo 99 > /sys/devices/system/cpu/cpufreq/ondemand/up_threshold_any_load",
            "echo 99 > /sys/devices/system/cpu/cpufreq/hotplug/up_threshold_any_load",
            "echo 99 > /sys/devices/system/cpu/cpufreq/interactive/up_threshold_any_load",
            "echo 99 > /sys/devices/system/cpu/cpufreq/ondemand/up_threshold_multi_core",
            "echo 99 > /sys/devices/system/cpu/cpufreq/hotplug/up_threshold_multi_core",
            "echo 99 > /sys/devices/system/cpu/cpufreq/interactive/up_threshold_multi_core",

    };
}
