/*
 * Holds one scanned process or service: its pid, app label, package name, memory and flags, filled
 * through the setters by BoostManager's scans.
 */
package com.gallabex.android.boost.inside.progress.bean;

import java.io.Serializable;

public class ProcessItem implements Serializable {
    public long startTime = 0L;
    public long endTime = 0L;
    boolean flagged = false;
    boolean selected = false;
    boolean system = false;
    float cpu = 0.0f;
    /**
     * Stays -1 until a scan sets it.
     */
    int pid = -1;
    String processName = "";
    String packageName = "";
    long memory = 0L;

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setMemory(long memory) {
        this.memory = memory;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public boolean isSystem() {
        return this.system;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return this.selected;
    }

    /**
     * No method in this class changes cpu, so it stays 0.0 unless code in this package sets the
     * field.
     */
    public float getCpu() {
        return this.cpu;
    }

    public long getMemory() {
        return this.memory;
    }

    public String getProcessName() {
        return this.processName;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public int getPid() {
        return this.pid;
    }

    /**
     * Returns memory widened to float, which is exact only up to 16,777,216; for example,
     * 16,777,217 comes back as 16,777,216.
     */
    public float getSize() {
        return this.memory;
    }

    /**
     * Returns packageName, just as getSubtitle does.
     */
    public String getPath() {
        return this.packageName;
    }

    public String getLabel() {
        return this.processName;
    }

    /**
     * Returns flagged, which no method in this class sets.
     */
    public boolean isHidden() {
        return this.flagged;
    }

    public String getSubtitle() {
        return this.packageName;
    }

    public String getExtra() {
        return this.processName;
    }

    /**
     * Includes only the package name and cpu.
     */
    public String toString() {
        return "packagename:" + this.packageName + "\n" + "Cpu:" + this.cpu;
    }
}
