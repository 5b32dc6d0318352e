/*
 * Controls the soft keyboard of whichever activity is currently resumed and converts input-method
 * JSON messages into bean objects. The activity is found by reflection into the framework's
 * ActivityThread record map. One shared instance comes from getInstance. Show, hide and toggle
 * look up the activity afresh on each call, catch their exceptions and return true once a request
 * has been handed to InputMethodManager, not once the keyboard is confirmed to have moved. The
 * mIsShwoInput flag is set from the listener installed by setKeyBoardListener, cleared by
 * hideInput and read by isShowInput.
 */
package com.privilin.hmcp.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.privilin.hmcp.beans.IMEListMessage;
import com.privilin.hmcp.beans.IMESwitchMessage;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.json.JSONObject;

/**
 * 输入法管理类
 */
public class HmIMEManager {

    public static int LOCAL_TYPING = 1;
    public static int LOCAL_TYPE_IDLE = 0;
    public static String TAG = HmIMEManager.class.getSimpleName();
    /**
     * Holds what the code last requested or was told, not a measurement of the window.
     */
    public boolean mIsShwoInput = false;//键盘是否已经弹出 true 弹出  false 收起
    /**
     * Static, so every caller of isFastCall shares one timestamp. It starts at 0, so the first
     * call sees an elapsed time equal to the current epoch millis and is never fast.
     */
    public static long lastCallTime;
    public static final int MIN_CALL_INTERVAL = 500;//快速连续调用的时间间隔阈值，单位为毫秒
    public static final int IME_SWITCHING = 2; //输入法切换中
    public static final int IME_SWITCH_SUCCESS = 1;// 输入法切换成功
    public static final int IME_SWITCH_FAIL = 0;// 输入法切换失败
    public static final String ERROR_CODE_NOT_ENABLE = "1001";//没有启用  1001
    public static final String ERROR_CODE_NOT_SUPPORT = "1002";//不支持 1002
    public static final String ERROR_CODE_OTHER = "1003";// 其他 1003
    public static final String CODE_SUCCESS = "1";// 成功
    public static final String CODE_FAIL = "0";// 失败
    private HmIMEManager() {
    }

    /**
     * Holder idiom: INSTANCE is created when InputMethodUtilHolder is first loaded, which happens
     * on the first getInstance call. Class initialization runs once even when several threads make
     * that first call together.
     */
    public static HmIMEManager getInstance() {
        return InputMethodUtilHolder.INSTANCE;
    }

    public static class InputMethodUtilHolder {
        public static HmIMEManager INSTANCE = new HmIMEManager();
    }


    /**
     * Returns true when less than 500 ms have passed since the previous call from anywhere. It
     * records now as the last call even on a fast call, so calls spaced 300 ms apart keep
     * returning true. Example: calls at t=1000 and t=1300 give elapsed 300 < 500, so true; a next
     * call at t=2000 gives 700, so false.
     */
    public boolean isFastCall() {
        long now = System.currentTimeMillis();
        long elapsed = now - lastCallTime;
        lastCallTime = now;
        return elapsed < MIN_CALL_INTERVAL;
    }

    //注册键盘弹起的高度监听
    public void setKeyBoardListener(final HmKeyBoardListener listener) {
        // Any exception from finding the activity or installing the listener is printed and
        // reported through onError; nothing is rethrown.
        try {
            SoftKeyBoardListener.setListener(getGlobleActivity(), new
                    SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                        @Override
                        public void keyBoardShowHeight(int height) {
                            // The listener's boolean answer becomes the shown flag, so the
                            // listener decides whether a given height counts as the keyboard being
                            // up.
                            mIsShwoInput = listener.onKeyBoardShowHeight(height);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError();
        }
    }


    /**
     * Reads the framework's private ActivityThread.mActivities map by reflection and returns the
     * activity of the first record, in the map's iteration order, whose paused field is false. It
     * returns null when the map is empty or every record is paused. A renamed or missing private
     * member surfaces as one of the declared exceptions, which each caller in these files catches.
     */
    public static Activity getGlobleActivity() throws ClassNotFoundException, IllegalArgumentException, SecurityException, IllegalAccessException,
            InvocationTargetException, NoSuchMethodException, NoSuchFieldException {
        //获取ActivityThread
        Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
        // currentActivityThread is static, so it is invoked with a null receiver.
        Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
        //拿到原始的 mActivities变量
        Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
        // The field is private to the framework class, so reading it needs setAccessible first.
        activitiesField.setAccessible(true);
        Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(activityThread);
        for (Object activityRecord : activities.values()) {//遍历
            Class activityRecordClass = activityRecord.getClass();
            Field pausedField = activityRecordClass.getDeclaredField("paused");
            pausedField.setAccessible(true);
            // With several unpaused activities, the one returned depends on map order.
            if (!pausedField.getBoolean(activityRecord)) {
                Field activityField = activityRecordClass.getDeclaredField("activity");
                activityField.setAccessible(true);
                return (Activity) activityField.get(activityRecord);              //返回当前Activity
            }
        }
        return null;
    }


    //弹出键盘
    public boolean showInput(EditText editText) {
        LogUtils.i(TAG, "键盘 弹出开始============>");
        try {
            // A null activity makes getSystemService throw a NullPointerException, which the catch
            // below turns into a false result.
            Activity activity = getGlobleActivity();
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (editText != null) {
                // The EditText is made focusable and given focus before the request, since
                // showSoftInput acts on the focused view.
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                if (imm != null) {
                    // SHOW_FORCED asks that the keyboard stay up until it is explicitly hidden.
                    imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                    final View rootView = activity.getWindow().getDecorView();
                    // The decor view is re-laid out 500 ms later, once the keyboard has had time
                    // to appear; true is returned at once without waiting for that.
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (rootView != null) {
                                rootView.requestLayout();
                            }
                        }
                    }, 500L);
                    return true;
                } else {
                    return false;
                }
            } else {
                // Without an EditText, the window's decor view takes focus and receives the show
                // request instead.
                View decorView = activity.getWindow().getDecorView();
                decorView.setFocusable(true);
                decorView.setFocusableInTouchMode(true);
                decorView.requestFocus();
                if (imm != null) {
                    imm.showSoftInput(decorView, InputMethodManager.SHOW_FORCED);
                    return true;
                } else {
                    LogUtils.e(TAG, "弹出键盘失败：InputMethodManager=null");
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "弹出键盘报错:" + e.getMessage());
            return false;
        }
    }

    //弹出键盘
    public boolean showInputNoFocus() {
        // Hiding first leaves the keyboard closed, so the following toggle opens it rather than
        // closing it. The hide result is discarded, and the return value is toggleInput's alone.
        hideInput();
        return toggleInput();
    }


    //切换键盘显示/隐藏状态
    public boolean toggleInput() {
        try {
            Activity activity = getGlobleActivity();
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // toggleSoftInput flips the current state without naming a view, which is why
                // showInputNoFocus can rely on it.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //收起键盘
    public boolean hideInput() {
        LogUtils.i(TAG, "键盘 收起开始============>");
        boolean state = false;
        try {
            Activity activity = getGlobleActivity();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // peekDecorView returns null when no decor view exists yet, instead of creating one as
            // getDecorView would. In that case nothing is hidden and false is returned.
            View decorView = activity.getWindow().peekDecorView();
            if (decorView != null && imm != null) {
                imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
                // The flag is cleared only when the hide request was actually sent.
                mIsShwoInput = false;
                state = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "弹出收起报错:" + e.getMessage());
        }
        return state;
    }

    //查看键盘弹出收起状态
    public boolean isShowInput() {
        LogUtils.i(TAG, "键盘弹出状态:" + mIsShwoInput);
        return mIsShwoInput;
    }

    /**
     * The result of onKeyBoardShowHeight is stored as the shown flag. onKeyBoardHide is called by
     * HmcpInputConnection when its height check decides the keyboard is gone, and that caller
     * ignores its result. onError signals that listener registration threw.
     */
    public interface HmKeyBoardListener {
        boolean onKeyBoardShowHeight(int height);//键盘的高度
        boolean onKeyBoardHide();//键盘隐藏

        void onError();
    }


    /**
     * 输入法列表消息体转换
     */
    public IMEListMessage toIMEListBean(JSONObject jsonObject) {
        // optString with a null fallback turns any absent key into a null field, so callers must
        // null-check each field, not only the returned object.
        if (jsonObject == null) return null;
        IMEListMessage imeListMessage = new IMEListMessage();
        imeListMessage.type = jsonObject.optString("type", null);
        imeListMessage.event = jsonObject.optString("event", null);
        imeListMessage.payload = jsonObject.optString("payload", null);
        imeListMessage.code = jsonObject.optString("code", null);
        imeListMessage.message = jsonObject.optString("message", null);
        return imeListMessage;
    }

    /**
     * 输入法切换消息体转换
     */
    public IMESwitchMessage toIMESwitchBean(JSONObject jsonObject) {
        // Unlike the list conversion, this one does not read payload, and it sets event, code and
        // message through setters.
        if (jsonObject == null) return null;
        IMESwitchMessage imeSwitchMessage = new IMESwitchMessage();
        imeSwitchMessage.type = jsonObject.optString("type", null);
        imeSwitchMessage.setEvent(jsonObject.optString("event", null));
        imeSwitchMessage.setCode(jsonObject.optString("code", null));
        imeSwitchMessage.setMessage(jsonObject.optString("message", null));
        return imeSwitchMessage;
    }
}
