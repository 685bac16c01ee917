/*
 * Defers one of two SecurityWatchdog actions: opcode 0 runs the scheduled check, and any other
 * value reports that the device is compromised.
 */
package app.handlers;

import ir.norsalor.omnichannel.SecurityWatchdog;

public final class WatchdogRunnable implements Runnable {
    /**
     * Only 0 has its own case; every other value, negative ones included, calls notifyCompromised.
     */
    public final int opcode;
    public final SecurityWatchdog watchdog;

    public WatchdogRunnable(SecurityWatchdog watchdog, int opcode) {
        this.opcode = opcode;
        this.watchdog = watchdog;
    }

    @Override
    public final void run() {
        switch (this.opcode) {
            case 0:
                SecurityWatchdog.runScheduledCheck(this.watchdog);
                return;
            default:
                SecurityWatchdog.notifyCompromised(this.watchdog);
                return;
        }
    }
}
