/*
 * Tests the pieces of IME switching. These are the enable and timeout rules of
 * IMEConfig.parseConfig, the parsing of IME list and switch messages by the HmIMEManager
 * singleton, and the keyboard listener, which is driven by shrinking the display. They also cover
 * HmcpInputConnection, which wraps a proxy InputConnection that records each call. The one
 * keyboard listener field counts heights, hides and errors within a test.
 * Constants.CONFIG_IME_TYPE is static and is restored after each test.
 */
package com.privilin.hmcp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;

import com.alibaba.fastjson.JSON;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.beans.IMEBean;
import com.privilin.hmcp.beans.IMEConfig;
import com.privilin.hmcp.beans.IMEListMessage;
import com.privilin.hmcp.beans.IMESwitchMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** IME switching: config rules, IME list and switch messages, the keyboard listener, the input connection. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HmIMEManagerTest {
    private final List<Integer> heights = new ArrayList<>();
    private int hides;
    private int errors;
    /**
     * Accepts a height only when it is positive, and records every height it is given.
     */
    private final HmIMEManager.HmKeyBoardListener keyboard = new HmIMEManager.HmKeyBoardListener() {
        @Override
        public boolean onKeyBoardShowHeight(int height) {
            heights.add(height);
            return height > 0;
        }

        @Override
        public boolean onKeyBoardHide() {
            hides++;
            return true;
        }

        @Override
        public void onError() {
            errors++;
        }
    };

    @After
    public void tearDown() {
        // The IME type is static, so it is set back to the instance type for later tests.
        Constants.CONFIG_IME_TYPE = IMEConfig.IME_TYPE_INSTANCE;
    }

    @Test
    public void parseConfigAppliesTheEnableAndTimeoutRules() {
        IMEConfig config = new IMEConfig();
        // An enable value of "2" turns switching on, and a timeout of 3 comes back as 5.
        config.parseConfig(map("2", "3"));
        assertTrue(config.isEnableSwitchIME());
        assertEquals(5, config.getSwitchIMEAckTimeout());
        // "0" turns switching off, and a timeout of 8 is kept.
        config.parseConfig(map("0", "8"));
        assertFalse(config.isEnableSwitchIME());
        assertEquals(8, config.getSwitchIMEAckTimeout());
        // Values that are not numbers leave switching off and give a timeout of 5.
        config.parseConfig(map("on", "soon"));
        assertFalse(config.isEnableSwitchIME());
        assertEquals(5, config.getSwitchIMEAckTimeout());
        // With an empty IME list, switching is reported off.
        config.setIMEList(new ArrayList<>());
        assertFalse(config.isEnableSwitchIME());
    }

    @Test
    public void imeListMessageEnablesSwitchingOnlyForTheLocalType() throws Exception {
        HmIMEManager manager = HmIMEManager.getInstance();
        // The payload is a JSON array held inside a JSON string, so its quotes are escaped twice.
        IMEListMessage list = manager.toIMEListBean(new JSONObject("{\"type\":\"ime\",\"event\":\"imeList\","
                + "\"payload\":\"[{\\\"name\\\":\\\"a/.A\\\",\\\"isDefault\\\":0},{\\\"name\\\":\\\"b/.B\\\",\\\"isDefault\\\":1}]\"}"));
        IMEConfig config = new IMEConfig();
        config.setIMEList(new ArrayList<>(JSON.parseArray(list.payload, IMEBean.class)));
        // The entry with isDefault 1 becomes the instance IME.
        assertEquals("b/.B", config.getInstanceIMEName());
        // Switching is unsupported while the IME type is the instance type, and supported once it
        // is local.
        assertFalse(config.isSupportSwitchIME());
        Constants.CONFIG_IME_TYPE = IMEConfig.IME_TYPE_LOCAL;
        assertTrue(config.isSupportSwitchIME());

        // Code "1" maps to CODE_SUCCESS, and an absent message stays null.
        IMESwitchMessage ack = manager.toIMESwitchBean(new JSONObject("{\"type\":\"ime\",\"event\":\"switch\",\"code\":\"1\"}"));
        assertEquals(HmIMEManager.CODE_SUCCESS, ack.code);
        assertNull(ack.message);
    }

    @Test
    public void keyboardListenerReportsHeightsAndFailsWithoutAnActivity() {
        HmIMEManager manager = HmIMEManager.getInstance();
        // No activity exists yet, so registering reports one error.
        manager.setKeyBoardListener(keyboard);
        assertEquals(1, errors);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With an activity present, registering again attaches the listener.
        manager.setKeyBoardListener(keyboard);
        showKeyboard(activity, 200);
        assertEquals(200, (int) heights.get(0));
        assertTrue(manager.isShowInput());
        // Restoring the full height reports 0 and marks the input hidden.
        showKeyboard(activity, 0);
        assertEquals(0, (int) heights.get(1));
        assertFalse(manager.isShowInput());
    }

    @Test
    public void inputConnectionSendsDeleteKeysForDeletesAndReportsAHideOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        // Records the method name and first argument. A key event is recorded as action:keycode,
        // where 0 means down and 1 means up. Boolean methods return true.
        InputConnection target = (InputConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{InputConnection.class}, (proxy, method, args) -> {
                    Object arg = args == null ? "" : args[0] instanceof KeyEvent
                            ? ((KeyEvent) args[0]).getAction() + ":" + ((KeyEvent) args[0]).getKeyCode() : args[0];
                    calls.add(method.getName() + " " + arg);
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        HmcpInputConnection connection = new HmcpInputConnection(target, true, keyboard, activity);
        // A delete of one character before the cursor becomes a DEL down and up pair.
        connection.deleteSurroundingText(1, 0);
        // A delete of (3, 2) is passed through as deleteSurroundingText, and only its first
        // argument is recorded.
        connection.deleteSurroundingText(3, 2);
        assertEquals(List.of("sendKeyEvent 0:" + KeyEvent.KEYCODE_DEL, "sendKeyEvent 1:" + KeyEvent.KEYCODE_DEL,
                "deleteSurroundingText 3"), calls);
        calls.clear();
        // (2, 0) gives two DEL pairs, and (0, 1) gives one FORWARD_DEL pair.
        connection.deleteSurroundingText(2, 0);
        connection.deleteSurroundingText(0, 1);
        String del = "sendKeyEvent 0:" + KeyEvent.KEYCODE_DEL, delUp = "sendKeyEvent 1:" + KeyEvent.KEYCODE_DEL;
        assertEquals(List.of(del, delUp, del, delUp, "sendKeyEvent 0:" + KeyEvent.KEYCODE_FORWARD_DEL,
                "sendKeyEvent 1:" + KeyEvent.KEYCODE_FORWARD_DEL), calls);

        connection.finishComposingText();
        // The hide is reported after a delay, and advancing the clock 300 ms lets it fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, hides);
        connection.finishComposingText();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // A second finishComposingText does not report another hide.
        assertEquals(1, hides);
    }

    /**
     * Builds a config map with the two IME switch keys.
     */
    private static HashMap<String, String> map(String enable, String timeout) {
        HashMap<String, String> config = new HashMap<>();
        config.put("ime_switch_enable", enable);
        config.put("ime_switch_ack_timeout", timeout);
        return config;
    }

    /** Shrinks the visible display by {@code height} pixels at the bottom, as a soft keyboard does. */
    private static void showKeyboard(Activity activity, int height) {
        View decor = activity.getWindow().getDecorView();
        // The display becomes shorter than the decor view by the given height.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setHeight(decor.getHeight() - height);
        // Dispatching global layout makes the manager measure the change and call the keyboard
        // listener.
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
    }
}
