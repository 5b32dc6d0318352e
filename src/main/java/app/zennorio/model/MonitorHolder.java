/*
 * Holds the speed and latency queues that the monitor reporters read and clear.
 */
package app.zennorio.model;

import app.base.Model;
import app.util.LogQueue;

public class MonitorHolder implements Model {
    public LogQueue<String> speedMonitor = new LogQueue<>();
    public LogQueue<Long> latencyMonitor = new LogQueue<>();
}
