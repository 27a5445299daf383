/*
 * Drives the on-screen pad of a real Re7Activity in landscape and checks the native calls it logs:
 * whole pad states for buttons, stick and triggers, taps versus look drags in the free area,
 * hiding when touch mode is off, and relative mouse input while captured. Positions are worked out
 * from the view's size with the same unit the pad places its controls by, an eighth of the height.
 */
package ch.plum.re7recomp;

import static ch.plum.re7recomp.Logs.game;
import static ch.plum.re7recomp.Logs.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PadViewTest {
    /**
     * Reads the activity's private padView field, so the tests touch exactly the view the activity
     * laid out.
     */
    private static PadView pad(Intent intent) {
        return ReflectionHelpers.getField(start(intent).get(), "padView");
    }

    private static void touch(View pad, int action, float x, float y) {
        // Each event has a single pointer with id 0, so DOWN, MOVE and UP all update one touch
        // record in the pad.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Scans from the end so the newest line with that prefix is returned; null means the call
     * never happened.
     */
    private static String lastNative(String name) {
        List<String> lines = Logs.natives();
        for (int i = lines.size() - 1; i >= 0; i--) if (lines.get(i).startsWith(name)) return lines.get(i);
        return null;
    }

    @Test
    public void buttonsStickAndTriggersSendTheWholePadState() {
        PadView pad = pad(game());
        float w = pad.getWidth(), h = pad.getHeight(), u = h / 8;
        // This point is the centre of the first button, at width − 2.5u and height − 1.2u, which
        // is A with bit 0, so the button mask sent is 1.
        touch(pad, MotionEvent.ACTION_DOWN, w - 2.5f * u, h - 1.2f * u);
        assertEquals("nativeSetPad 1 0 0 0 0 0 0", lastNative("nativeSetPad"));
        touch(pad, MotionEvent.ACTION_UP, w - 2.5f * u, h - 1.2f * u);
        assertEquals("nativeSetPad 0 0 0 0 0 0 0", lastNative("nativeSetPad"));

        // Pressing at the stick centre (2.5u, height − 2.5u) and moving one unit right and one
        // unit up gives a positive x and a negative y, since screen y grows downward; state[2] and
        // state[3] are lx and ly after the call name.
        touch(pad, MotionEvent.ACTION_DOWN, 2.5f * u, h - 2.5f * u);
        touch(pad, MotionEvent.ACTION_MOVE, 3.5f * u, h - 3.5f * u);
        String[] state = lastNative("nativeSetPad").split(" ");
        assertTrue(Integer.parseInt(state[2]) > 0 && Integer.parseInt(state[3]) < 0);
        touch(pad, MotionEvent.ACTION_UP, 3.5f * u, h - 3.5f * u);
        assertEquals("nativeSetPad 0 0 0 0 0 0 0", lastNative("nativeSetPad"));

        // (1.5u, 0.9u) is LT's centre, which sets the left trigger to 32767 instead of a button
        // bit.
        touch(pad, MotionEvent.ACTION_DOWN, 1.5f * u, 0.9f * u);
        assertEquals("nativeSetPad 0 0 0 0 0 32767 0", lastNative("nativeSetPad"));
    }

    @Test
    public void aShortTouchElsewhereTapsAndADragLooks() {
        PadView pad = pad(game());
        float x = pad.getWidth() / 2f, y = pad.getHeight() / 2f;
        touch(pad, MotionEvent.ACTION_DOWN, x, y);
        touch(pad, MotionEvent.ACTION_UP, x, y);
        // The free area reports a tap as fractions of the view size, so the centre gives 0.500 for
        // both.
        assertEquals("nativeTap 0.500 0.500", lastNative("nativeTap"));

        touch(pad, MotionEvent.ACTION_DOWN, x, y);
        // The 30-pixel move here goes past the touch slop, so the look delta is sent and the
        // release that follows sends no second tap.
        touch(pad, MotionEvent.ACTION_MOVE, x + 30, y + 10);
        touch(pad, MotionEvent.ACTION_UP, x + 30, y + 10);
        assertEquals("nativeLook 30.0 10.0", lastNative("nativeLook"));
        assertEquals(1, Logs.natives().stream().filter(l -> l.startsWith("nativeTap")).count());
    }

    @Test
    public void touchModeOffLeavesThePadHidden() {
        assertEquals(View.GONE, pad(game().putExtra("touch_mode", "off")).getVisibility());
    }

    /**
     * Builds a one-pointer event from the relative mouse source with the given position and
     * vertical scroll, the form captured pointer events take.
     */
    private static MotionEvent mouse(int action, float x, float y, float wheel) {
        MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
        pointer.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords at = new MotionEvent.PointerCoords();
        at.x = x;
        at.y = y;
        at.setAxisValue(MotionEvent.AXIS_VSCROLL, wheel);
        return MotionEvent.obtain(0, 0, action, 1, new MotionEvent.PointerProperties[] { pointer },
                new MotionEvent.PointerCoords[] { at }, 0, 0, 1, 1, 1, 0, InputDevice.SOURCE_MOUSE_RELATIVE, 0);
    }

    @Test
    public void theCapturedMouseReachesTheGame() {
        PadView pad = pad(game());
        assertTrue(pad.handleCapturedPointerEvent(mouse(MotionEvent.ACTION_MOVE, 5, -3, 0)));
        assertEquals("nativeMouseMove 5.0 -3.0 relative", lastNative("nativeMouseMove"));
        MotionEvent press = mouse(MotionEvent.ACTION_BUTTON_PRESS, 0, 0, 0);
        // The secondary button maps to SDL button 3.
        press.setActionButton(MotionEvent.BUTTON_SECONDARY);
        assertTrue(pad.handleCapturedPointerEvent(press));
        assertEquals("nativeMouseButton 3 down", lastNative("nativeMouseButton"));
        assertTrue(pad.handleCapturedPointerEvent(mouse(MotionEvent.ACTION_SCROLL, 0, 0, -1)));
        assertEquals("nativeMouseWheel -1", lastNative("nativeMouseWheel"));
        // A hover move is not among the handled actions, so false is returned and the event is
        // left to the caller.
        assertFalse(pad.handleCapturedPointerEvent(mouse(MotionEvent.ACTION_HOVER_MOVE, 0, 0, 0)));
    }
}
