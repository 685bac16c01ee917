/*
 * Repeats the lightweight runtime check on a background HandlerThread every 45 seconds until
 * stopped or until a compromise is found. When a compromise is found, the callback is posted to
 * the main looper, and no further check is scheduled after that. The running flag is volatile
 * because it is read on the worker thread and written by whichever thread calls start and stop.
 */
package ir.norsalor.omnichannel

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

import app.handlers.WatchdogRunnable

class SecurityWatchdog(
    private val securityChecks: SecurityChecks,
    private val onCompromised: () -> Unit,
) {
    private var workerThread = HandlerThread("SecurityWatchdog")
    private var workerHandler: Handler? = null

    @Volatile
    private var running = false

    private val intervalMs = 45000L

    fun start() {
        // Calling start again while running is a no-op, which prevents double scheduling.
        if (running) return
        running = true

        if (!workerThread.isAlive) {
            workerThread.start()
        }
        // The handler is rebuilt on each start because stop may have replaced the thread.
        workerHandler = Handler(workerThread.looper)
        scheduleNext()
    }

    fun stop() {
        running = false
        // Passing null removes every pending runnable and message on this handler.
        workerHandler?.removeCallbacksAndMessages(null)
        if (workerThread.isAlive) {
            workerThread.quitSafely()
            // A quit thread cannot start again, so the next start() gets a fresh one.
            workerThread = HandlerThread("SecurityWatchdog")
        }

    }

    // Runs the lightweight check on the worker thread and reports a compromise on the main thread
    private fun scheduleNext() {
        val h = workerHandler ?: return
        // The integer argument is 0 for a scheduled check, and 1 when a compromise is posted.
        h.postDelayed(WatchdogRunnable(this, 0), intervalMs)
    }

    companion object {
        /**
         * The running check drops a callback that was already dequeued when stop ran. A thrown
         * check counts as clean. The chain is rescheduled only on a clean result, so after a
         * compromise the checks stop until start is called again.
         */
        @JvmStatic
        fun runScheduledCheck(watchdog: SecurityWatchdog) = with(watchdog) {
            if (!running) return@with
            val compromised = try {
                securityChecks.isRuntimeCompromisedLightweight()
            } catch (_: Exception) {
                false
            }
            if (compromised) {
                Handler(Looper.getMainLooper()).post(WatchdogRunnable(this, 1))
            } else {
                scheduleNext()
            }
        }

        @JvmStatic
        fun notifyCompromised(watchdog: SecurityWatchdog) = watchdog.onCompromised()
    }


}
