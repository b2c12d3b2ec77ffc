/*
 * Tracks the battery temperature and charging state for the local service, and publishes a
 * displayed value through MemoryBoostApplication.launchCount. One instance registers
 * BatteryReceiver for battery broadcasts and starts one TemperatureTask thread that seeds the
 * value from DeviceUtil.readTemperature. Both feed adjustTemperature, which serializes updates to
 * the static fields that applyTemperature reads and writes. The receiver also posts each accepted
 * reading on EventBus as a SizeLevel.
 */
package com.gallabex.android.boost.inside.junk.clean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.gallabex.android.boost.common.MemoryBoostLocalService;
import com.gallabex.android.boost.common.support.SizeLevel;
import com.gallabex.android.boost.common.util.DeviceUtil;
import com.gallabex.android.boost.main.MemoryBoostApplication;

import org.greenrobot.eventbus.EventBus;

public final class BatteryMonitor {
    /**
     * Set to the current time whenever applyTemperature reaches mode 3's block, which modes 0 to 3
     * all do through the fall-through.
     */
    private long lastApplyTime;
    /**
     * 900000 ms is 15 minutes, the window applyTemperature uses.
     */
    private final int refreshIntervalMs = 900000;
    /**
     * Mode 0 compares against this to decide whether the 15-minute window has passed.
     */
    private long lastUpdateTime;
    /**
     * Zero means no reading yet, which makes the next mode 1 to 3 update take the incoming value.
     */
    private static int batteryTemperature;
    private static int lastBatteryTemperature;
    private MemoryBoostLocalService service;
    private static BatteryMonitor instance = null;
    private boolean charging = false;
    /**
     * Field initializers run before the constructor body, so the receiver already exists when it
     * is registered.
     */
    private final BroadcastReceiver receiver = new BatteryMonitor.BatteryReceiver(this);

    /**
     * Lazily creates the single instance; the service argument is only used on the first call and
     * is ignored afterwards.
     */
    public static BatteryMonitor getInstance(MemoryBoostLocalService service) {
        BatteryMonitor monitor;
        if(instance != null) {
            monitor = instance;
        } else {
            monitor = new BatteryMonitor(service);
            instance = monitor;
        }

        return monitor;
    }

    private BatteryMonitor(MemoryBoostLocalService service) {
        this.service = service;
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.BATTERY_CHANGED");
        // BATTERY_CHANGED is a sticky broadcast, so the current battery state reaches the receiver
        // right after registration as well as on later changes.
        this.service.registerReceiver(this.receiver, filter);
        (new Thread(new BatteryMonitor.TemperatureTask(this))).start();
    }

    /**
     * Synchronized because the receiver and TemperatureTask call it from different threads; step
     * is always 0 here, so the subtractions in applyTemperature leave nonzero stored values
     * unchanged.
     */
    private synchronized void adjustTemperature(int value, int mode) {
        this.applyTemperature(value, mode, 0);
    }

    /**
     * Through the fall-through, modes 0 to 2 all end with launchCount equal to batteryTemperature.
     * Mode 3 only updates lastBatteryTemperature and lastApplyTime.
     */
    private void applyTemperature(int value, int mode, int step) {
        // The cases fall through on purpose
        switch(mode) {
            case 0:
                // Mode 0 replaces batteryTemperature only when more than 15 minutes have passed
                // since lastUpdateTime; otherwise the stored value is kept.
                if(System.currentTimeMillis() - this.lastUpdateTime > refreshIntervalMs) {
                    batteryTemperature = value;
                    MemoryBoostApplication.launchCount = value;
                } else if(value > batteryTemperature) {
                    // Math.random() * 10 % 3 lies in [0, 3); adding 1 and truncating gives 1, 2 or
                    // 3 below batteryTemperature.
                    MemoryBoostApplication.launchCount = batteryTemperature - (int)(Math.random() * 10.0D % 3.0D + 1.0D);
                } else {
                    MemoryBoostApplication.launchCount = value;
                }
            case 1:
            case 2:
                // Example in mode 1 with both stored values 0 and value 35: both become 35; a
                // later mode 1 call with 38 keeps 35, because the stored value is nonzero and step
                // is 0.
                if(batteryTemperature != 0) {
                    batteryTemperature -= step;
                } else {
                    batteryTemperature = value - step;
                }

                MemoryBoostApplication.launchCount = batteryTemperature;
                this.lastUpdateTime = System.currentTimeMillis();
            case 3:
                if(lastBatteryTemperature != 0) {
                    lastBatteryTemperature -= step;
                } else {
                    lastBatteryTemperature = value - step;
                }

                this.lastApplyTime = System.currentTimeMillis();
            default:
        }
    }

    final class TemperatureTask implements Runnable {
        final BatteryMonitor owner;

        TemperatureTask(BatteryMonitor owner) {
            this.owner = owner;
        }

        @Override
        public final void run() {
            if(MemoryBoostLocalService.batteryMonitor != null) {
                // Runs once; does nothing while batteryMonitor is null.
                MemoryBoostLocalService.batteryMonitor.adjustTemperature(DeviceUtil.readTemperature(this.owner.service.getApplicationContext()), 0);
            }

        }
    }

    final class BatteryReceiver extends BroadcastReceiver {
        final BatteryMonitor owner;

        BatteryReceiver(BatteryMonitor owner) {
            this.owner = owner;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if("android.intent.action.BATTERY_CHANGED".equals(intent.getAction())) {
                int temperature = intent.getIntExtra("temperature", 0);
                if(temperature > 0) {
                    // Scale the reading down to at most 100
                    while(temperature > 100) {
                        // Example: 350 becomes 35; 1000 becomes 100 and stops, since the loop only
                        // runs while the value is above 100. Zero and negative readings are left
                        // as they are.
                        temperature /= 10;
                    }
                }

                // A missing extra gives 0 and is skipped here, as are readings equal to
                // MemoryBoostApplication.pendingCount. The SizeLevel carries the scaled reading
                // and, as its level, the launchCount that adjustTemperature has just set.
                if(temperature != 0 && MemoryBoostApplication.pendingCount != temperature && MemoryBoostLocalService.batteryMonitor != null) {
                    MemoryBoostLocalService.batteryMonitor.adjustTemperature(temperature, 1);
                    SizeLevel sizeLevel = new SizeLevel(temperature);
                    sizeLevel.setLevel(MemoryBoostApplication.launchCount);
                    EventBus.getDefault().post(sizeLevel);
                }

                // Values 1 and 2 are BatteryManager's AC and USB plug types; any other value,
                // including 0 for unplugged, clears charging, and a missing extra defaults to 1
                // and counts as charging.
                switch(intent.getIntExtra("plugged", 1)) {
                    case 1:
                    case 2:
                        this.owner.charging = true;
                        break;
                    default:
                        this.owner.charging = false;
                        break;
                }
            }
        }
    }
}
