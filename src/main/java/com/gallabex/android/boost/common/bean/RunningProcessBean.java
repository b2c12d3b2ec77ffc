package com.gallabex.android.boost.common.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 进程信息对象
 * 
 */
public class RunningProcessBean implements Serializable, Cloneable {

    // package name of the service
    public String packageName;

    // displayed service label
    public String appLabel = ""; // 显示的程序名

    // flag indicate whether it checked or not
    public boolean checked = false;// 是否选中

    // text colour of the row
    private int textColor;

    // 进程ID
    public int pid;

    // memory size shown for the process, e.g. "12.5MB"
    String sizeText;

    // the CPU utilization for the service
    private float cpuUsage;

    //服务使用的内存大小
    String memoryUsed = "0";

    // 服务占用的缓存大小
    String cacheSize = "0";

    // 服务占用的SWAp空间大小
    String swapSize = "0";

    boolean system = false;// 是否为系统服务

    boolean hidden = false; // 是否允许被隐藏

    public boolean killed = false; // 是否已被停止

    public boolean locked = false; // 是否已被锁定

    long memory;

    public String reason = null;

    public int score = 0;

    public Map extras = null;

    public int flags = 0;

    long totalMemory = 0;// 运行内存的总大小
    long availMemory = 0;// 空闲内存的大小

    boolean serviceRunning = false;

    int oomAdj = 0;
    //Android 将运行的进程分类，并给与一个adj值
    //adj值越大，进程被杀死的可能性越大
    //Android 系统就是依据这个adj值来判断该杀谁不该杀谁

    long lastSeen = 0;
    long rss = 0;
    long pss = 0;
    boolean foreground = false;
    //判断是否在前台运行
    public String summary = "";
    boolean important = false;
    //一个重要的
    public int importance;
    //重要性
    boolean cached = false;
    boolean empty = false;
    //程序是否为空的
    boolean persistent = false;
    //持久的
	
    /**
     * 进程占用物理内存大小
     */
    public long sizeBytes = 0;

    /**
     * 进程占用CPU的总时间，包括进程在用户态的执行时间和在内核线程中的执行时间
     */
    public long cpuTime = 0;

    /**
     * 进程在用户态（用户层）的执行时间，与内核态共同构成进程占用CPU总时间cpuTime
     */
    public long userTime = 0;

    /**
     * 进程在内核态（指内核代码执行）的执行时间，与用户态共同构成进程占用CPU总时间cpuTime
     */
    public long sysTime = 0;

    /**
     * 进程累积磁盘读取字节数
     */
    public long ioRead = 0;

    /**
     * 进程累积磁盘写操作字节数
     */
    public long ioWrite = 0;

    /**
     * 进程累积网络接收字节数
     */
    public long netRx = 0;

    /**
     * 进程累积网络发送字节数
     */
    public long netTx = 0;

    /**
     * 统计时间
     */
    public long timestamp = 0;

    /**
     * 线程数量，进程内线程数量
     */
    public int threadCount = 0;

    /**
     * 是否允许开机自启动：是/否
     */
    public boolean autoStart = false;

    /**
     * 进程的描述
     */
    public String description = "";

    /**
     * 进程排名或者进程的份额信息
     */
    public int rank = 0;

    /**
     * a shallow copy of this process bean instance
     *
     * @return a process bean copy
     */
    public final RunningProcessBean copy() {
        // super.clone makes a shallow copy: extras and every string are shared with the original.
        // A change made to the extras map through one bean therefore shows in both.
        RunningProcessBean ret = null;
        try {
            ret = (RunningProcessBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * All fields keep their declared defaults: numbers and flags are zero or false, the size
     * strings hold "0", and label and summary are empty. packageName and sizeText stay null
     * until assigned.
     */
    public RunningProcessBean() {

    }

    /**
     * The value is stored as given, with no range check.
     */
    public final void setCpuUsage(float cpuUsage) {
        this.cpuUsage = cpuUsage;
    }

    public final void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public final void setMemory(long memory) {
        this.memory = memory;
    }

    public final void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    /**
     * Delegating to copy drops the checked exception from the signature, so clone and copy always
     * return the same kind of shallow copy.
     */
    @Override
    public Object clone() {
        return copy();
    }

    /**
     * @return the sizeText
     */
    public final String getSizeText() {
        return sizeText;
    }

    /**
     * @return the packageName
     */
    public final String getPackageName() {
        return packageName;
    }

    /**
     * @return the appLabel
     */
    public final String getAppLabel() {
        return appLabel;
    }

    /**
     * @param appLabel the appLabel to set
     */
    public final void setAppLabel(final String appLabel) {
        this.appLabel = appLabel;
    }

    /**
     * @return the textColor
     */
    public final int getTextColor() {
        return textColor;
    }

    /**
     * @return the memory in bytes
     */
    public final long getMemory() {
        return memory;
    }

    /**
     * @return the pid
     */
    public final int getPid() {
        return pid;
    }

}
