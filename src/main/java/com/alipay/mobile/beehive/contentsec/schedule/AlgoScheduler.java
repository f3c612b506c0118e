/*
 * Runs a repeating timer on its own HandlerThread that tells a listener when to run the next frame
 * check, stretching or shrinking the gap between checks. Each tick of taskRunnable recomputes
 * nextTaskInterval from the previous interval, the activated flag the caller sets, the config
 * bounds and the latest CPU usage. It then calls onScheduled unless the CPU is over its limit, and
 * reposts itself. start and stop add and remove that chain; stop also quits the thread, and start
 * builds a fresh thread if one is needed.
 */
package com.alipay.mobile.beehive.contentsec.schedule;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alipay.mobile.beehive.contentsec.config.VideoPornDetectConfig;
import com.alipay.mobile.beehive.utils.LogUtils;

import java.util.Map;

/**
 * 检测任务调度
 *
 */
public class AlgoScheduler {
    /**
     * 任务调度监听
     */
    public interface IScheduleListener {
        /**
         * 任务被调度了
         */
        void onScheduled();
    }

    private IScheduleListener  listener;
    /**
     * stop sets this to null so that the next start knows to create a new thread and handler.
     */
    private HandlerThread      workerThread;
    private Handler            handler;

    /**
     * 下次任务执行的间隔
     */
    private long               nextTaskInterval = 10 * 1000;
    /**
     * 上次是否被激活
     */
    private boolean            activated;
    /**
     * 算法配置
     */
    private VideoPornDetectConfig config;

    /**
     * 是否要丢弃本次帧检测
     */
    private boolean            abandonFrame     = false;
    /**
     * CPU的使用率，大于config.maxCpuPercent的时候，跳过当前帧
     */
    private int                cpuUsage         = -1;

    /**
     * 构造方法
     * @param listener 调度监听
     */
    public AlgoScheduler(IScheduleListener listener) {
        this.listener = listener;
        // The worker thread starts during construction, but no task runs until start is called.
        startWorker();
    }

    /**
     * 创建工作线程及其handler
     */
    private void startWorker() {
        workerThread = new HandlerThread("PornDetectorThread");
        workerThread.start();
        // The handler is bound to the worker looper, so taskRunnable and listener.onScheduled run
        // on that thread, not on the caller's thread.
        handler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                LogUtils.debug("[ConSecurity]AlgoScheduler", "handleMessage, msg=" + msg);
                super.handleMessage(msg);
            }
        };
    }

    /**
     * 开启调度
     */
    public void start() {
        LogUtils.debug("[ConSecurity]AlgoScheduler", "start");
        if (workerThread == null) {
            startWorker();
        }
        if (handler != null) {
            // Removing first keeps repeated start calls from running two self-reposting chains at
            // once. The first tick comes one second later.
            handler.removeCallbacks(taskRunnable);
            handler.postDelayed(taskRunnable, 1000);
        }
    }

    /**
     * 关闭调度
     */
    public void stop() {
        LogUtils.debug("[ConSecurity]AlgoScheduler", "stop");
        if (handler != null) {
            handler.removeCallbacks(taskRunnable);
        }
        if (workerThread != null) {
            // quit drops any messages still queued. The old handler stays in its field, but the
            // next start replaces it because workerThread is now null.
            workerThread.quit();
            workerThread = null;
        }
    }

    /**
     * 设置统计数据
     *
     * @param cpuData CPU使用率信息
     */
    public void setStatisticsData(Map<String, Object> cpuData) {
        LogUtils.debug("[ConSecurity]AlgoScheduler", "setStatisticsData, data=" + cpuData);
        if (cpuData != null) {
            Object o = cpuData.get("cpu-usage");
            // Only an Integer value is taken. Any other type or a missing key leaves the previous
            // cpuUsage, which starts at -1, a value that turns CPU-based pacing off.
            if (o != null && o instanceof Integer) {
                this.cpuUsage = (Integer) o;
                LogUtils.info("[ConSecurity]AlgoScheduler", "setStatisticsData, cpuUsage=" + cpuUsage);
            }
        }
    }

    /**
     * 设置算法配置
     *
     * @param config 算法配置
     */
    public void setConfig(VideoPornDetectConfig config) {
        this.config = config;
        LogUtils.debug("[ConSecurity]AlgoScheduler", "setConfig, mConfig=" + this.config);

        if (this.config != null) {
            // The interval restarts from the configured minimum. The tick that is already queued
            // keeps its old delay, and the new value is used when that tick runs.
            this.nextTaskInterval = this.config.captureMinInterval;
            LogUtils.debug("[ConSecurity]AlgoScheduler", "setConfig, mNextTaskInterval=" + nextTaskInterval);
        }
    }

    /**
     * 设置算法运行状态
     *
     * @param activated 是否被激活
     */
    public void setActivated(boolean activated) {
        LogUtils.warn("[ConSecurity]AlgoScheduler", "setActivated, isActivated=" + activated);
        // The next tick reads this flag to decide whether to shorten or lengthen the gap.
        this.activated = activated;
    }

    /**
     * 调整调度任务的间隔
     *
     * @param interval 上次任务的执行间隔
     * @return 任务间隔，单位ms
     */
    private long adjustInterval(long interval) {
        LogUtils.debug("[ConSecurity]AlgoScheduler", "adjustInterval, currentInterval=" + interval);
        //根据上次是否被激活设置抽帧的间隔
        abandonFrame = false;
        // After an activated round, a random 2000–3999 ms is subtracted; otherwise 1000–3999 ms is
        // added. Example with bounds 5000 and 15000: 6000 minus 3000 gives 3000, which the clamp
        // below raises to 5000.
        if (activated) { //上次被激活则缩短间隔
            int adjustValue = (int) (2000 * Math.random()) + 2000;
            interval = interval - adjustValue;
            LogUtils.debug("[ConSecurity]AlgoScheduler", "adjustInterval, last time activated, interval=" + interval);

        } else { //上次未被激活则延长间隔
            int adjustValue = (int) (3000 * Math.random()) + 1000;
            interval = interval + adjustValue;
            LogUtils.debug("[ConSecurity]AlgoScheduler", "adjustInterval, last time not activated, interval=" + interval);
        }

        // Without a config no clamp applies, and the interval moves only by the random steps.
        if (config != null) {
            if (interval > config.captureMaxInterval) {
                interval = config.captureMaxInterval;
            } else if (interval < config.captureMinInterval) {
                interval = config.captureMinInterval;
            }
        }
        LogUtils.debug("[ConSecurity]AlgoScheduler", "adjustInterval, after adjusted, interval=" + interval);

        //根据cpu的使用率进行调整
        LogUtils.debug("[ConSecurity]AlgoScheduler", "adjustInterval, mCpuUsage=" + cpuUsage + ", maxCpuPercent="
                + (config != null ? config.maxCpuPercent : null));
        // The CPU step runs after the clamp, so it can push the result above captureMaxInterval.
        // Example with maxCpuPercent 50: usage 45 exceeds 40 and 12000 becomes 21600; usage 35
        // exceeds 30 and adds 30%; usage 20 exceeds 15 and adds 10%; usage 15 or less changes
        // nothing. A usage of zero or below skips this whole block.
        if (cpuUsage > 0 && config != null) {
            // Above the limit the interval is left as it is, and only this tick's callback is
            // skipped through abandonFrame.
            if (cpuUsage > config.maxCpuPercent) {
                //当前CPU占用率已经超出最大阈值，本次调度丢弃
                abandonFrame = true;
                LogUtils.debug("[ConSecurity]AlgoScheduler", "adjustInterval, adjust by cpu, abandon frame");
            } else if (cpuUsage > (int) (config.maxCpuPercent * 0.8f)) {
                //当前CPU占用率已经超过配置CPU最大阈值80%，下一次执行的间隔时间变长80%
                interval += (int) (interval * 0.8f);
                LogUtils.debug("[ConSecurity]AlgoScheduler", "adjustInterval, adjust by 80% cpu, interval=" + interval);
            } else if (cpuUsage > (int) (config.maxCpuPercent * 0.6f)) {
                //当前CPU占用率已经超过配置CPU最大阈值60%，下一次执行的间隔时间变长30%
                interval += (int) (interval * 0.3f);
                LogUtils.debug("[ConSecurity]AlgoScheduler", "adjustInterval, adjust by 60% cpu, interval=" + interval);
            } else if (cpuUsage > (int) (config.maxCpuPercent * 0.3f)) {
                //当前CPU占用率已经超过配置CPU最大阈值30%，下一次执行的间隔时间变长10%
                interval += (int) (interval * 0.1f);
                LogUtils.debug("[ConSecurity]AlgoScheduler", "adjustInterval, adjust by 30% cpu, interval=" + interval);
            }
        }

        LogUtils.debug("[ConSecurity]AlgoScheduler", "adjustInterval finished, interval=" + interval + ", abandon=" + abandonFrame);
        return interval;
    }

    /**
     * 任务调度runnable
     */
    private Runnable taskRunnable = new Runnable() {
        @Override
        public void run() {
            // adjustInterval resets abandonFrame and sets it again, so the check below sees the
            // decision made for this tick.
            nextTaskInterval = adjustInterval(nextTaskInterval);
            LogUtils.warn("[ConSecurity]AlgoScheduler", "TaskRunnable Activated， nextInterval=" + nextTaskInterval + ", mAbandon="
                    + abandonFrame);
            if (null != listener && !abandonFrame) {
                listener.onScheduled();
            }
            // The task reposts itself even on skipped ticks, so the chain keeps running until stop
            // removes it.
            handler.postDelayed(taskRunnable, nextTaskInterval);
        }
    };
}
