/*
 * Subscribers such as UpdateDialog and NetUnavailableDialog register in onCreate and unregister in
 * dismiss. Senders call post for no-argument receivers or send for one-argument ones. Each
 * dispatch is queued to the main looper. There, for every subscriber, it finds a public method
 * with the mapped name and matching arity, converts a numeric argument to an int or long
 * parameter, and invokes it. Subscribers without such a method are skipped.
 */
package lib.android.utils.common;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 应用内事件总线（唯一的注册表）。
 * 事件按 tag 查表找到接收方法名，在每个注册对象上找同名 public 方法，在主线程调用。
 */
public class StatsReporter {

    public static final class Holder {
        public static final StatsReporter INSTANCE = new StatsReporter();
    }

    /** tag -> name of the receiving method */
    public static final Map<String, String> RECEIVERS;

    static {
        Map<String, String> m = new HashMap<>();
        m.put("download_progress", "receiveDownloadProgress");
        m.put("download_speed", "receiveDownloadSpeed");
        m.put("verify_fail", "showVerifyFailDialog");
        m.put("no_disk_space", "showNoDiskSpaceDialog");
        m.put("network_change", "receiverNetChange");
        m.put("install_apk", "installApk");
        m.put("start_download", "startDownloadTask");
        m.put("update_progress", "receiveUpdateProgress");
        m.put("net_unavailable_progress", "receiveNetUnavailableProgress");
        RECEIVERS = Collections.unmodifiableMap(m);
    }

    /**
     * Copy-on-write, so a receiver that registers or unregisters during a dispatch does not
     * disturb the loop, which walks the list as it was when iteration began.
     */
    public final List<Object> subscribers = new CopyOnWriteArrayList<>();

    public void register(Object subscriber) {
        // Registering the same object twice is ignored, so each subscriber gets each event once.
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public static void post(String tag) {
        // No argument, so only zero-parameter receivers match.
        Holder.INSTANCE.dispatch(tag, null, false);
    }

    public void send(String tag, Object arg) {
        // One argument, so only single-parameter receivers match.
        dispatch(tag, arg, true);
    }

    void dispatch(final String tag, final Object arg, final boolean hasArg) {
        final String methodName = RECEIVERS.get(tag);
        // Unknown tags are logged as a warning and dropped.
        if (methodName == null) {
            Logger.log(Log.WARN, "--StatsReporter", "no receiver for tag " + tag);
            return;
        }
        // Always queued, even from the main thread, so receivers run later and never inside the
        // caller.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Object subscriber : subscribers) {
                    Method method = findMethod(subscriber.getClass(), methodName, hasArg);
                    if (method != null) {
                        // For example, send("update_progress", 37L) calls
                        // receiveUpdateProgress(37) on a registered UpdateDialog, after convert
                        // turns the Long into an int.
                        invoke(subscriber, method, hasArg ? new Object[]{convert(arg, method.getParameterTypes()[0])} : new Object[0]);
                    }
                }
            }
        });
    }

    static Method findMethod(Class<?> type, String name, boolean hasArg) {
        // getMethods covers public methods, inherited ones included; the first one with the right
        // name and arity wins.
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == (hasArg ? 1 : 0)) {
                return m;
            }
        }
        return null;
    }

    static Object convert(Object arg, Class<?> type) {
        // Only long and int targets are converted; for example, a Double 99.6 becomes 99 for an
        // int parameter.
        if (arg instanceof Number) {
            Number n = (Number) arg;
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == int.class || type == Integer.class) return n.intValue();
        }
        return arg;
    }

    static void invoke(Object subscriber, Method method, Object[] args) {
        try {
            method.setAccessible(true);
            method.invoke(subscriber, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // The receiver's own unchecked exception or error is rethrown unwrapped on the main
            // thread; checked ones are wrapped in IllegalStateException.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new IllegalStateException(cause);
        }
    }
}
