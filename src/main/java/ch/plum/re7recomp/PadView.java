package ch.plum.re7recomp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Arrays;

public class PadView extends View {
    // Buttons in the order of LABELS; BITS gives each one's bit in SDL's gamepad order. LT and RT
    // are triggers and set no bit.
    private static final String[] LABELS = { "A", "B", "X", "Y", "Back", "Start", "LB", "RB", "LT", "RT" };
    private static final int[] BITS = { 0, 1, 2, 3, 4, 6, 9, 10, -1, -1 };
    private static final int LT = 8, RT = 9, STICK = 10, FREE = -1;
    // Each centre is (ax * width + bx * u, ay * height + by * u), u being an eighth of the height.
    // The last row is the stick.
    private static final float[][] PLACE = {
        { 1, -2.5f, 1, -1.2f }, { 1, -1.2f, 1, -2.5f }, { 1, -3.8f, 1, -2.5f }, { 1, -2.5f, 1, -3.8f },
        { .5f, -1.2f, 0, .9f }, { .5f, 1.2f, 0, .9f },
        { 0, 1.5f, 0, 2.3f }, { 1, -1.5f, 0, 2.3f }, { 0, 1.5f, 0, .9f }, { 1, -1.5f, 0, .9f },
        { 0, 2.5f, 1, -2.5f },
    };
    // The stick's ring radius in units: the drawn ring is also the stick's full reach.
    private static final float RING = 1.6f;
    private static final int IDLE = 0x99404040, HELD = 0xCC2E7DFF;

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float slop;
    // Per pointer id: { control, down x, down y, last x, last y, moved past the slop }.
    private final SparseArray<float[]> touches = new SparseArray<>();
    // buttons, lx, ly, lt, rt as last sent to the game.
    private int[] pad = new int[5];
    private View gameSurface;

    public PadView(Context ctx, String touchMode) {
        super(ctx);
        slop = ViewConfiguration.get(ctx).getScaledTouchSlop();
        ring.setStyle(Paint.Style.STROKE);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        if ("off".equals(touchMode)) setVisibility(GONE);
    }

    void setGameSurface(View surface) {
        gameSurface = surface;
    }

    void hideForGamepad() {
        setVisibility(GONE);
    }

    static boolean hasHardwareMouse() {
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice d = InputDevice.getDevice(id);
            if (d != null && !d.isVirtual() && d.supportsSource(InputDevice.SOURCE_MOUSE)) return true;
        }
        return false;
    }

    void ensureMouseCapture() {
        if (gameSurface != null && !Re7Activity.nativeCursorShown()) gameSurface.requestPointerCapture();
    }

    // Captured events carry relative motion. Buttons follow SDL's numbering: primary 1, middle 2,
    // secondary 3.
    boolean handleCapturedPointerEvent(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                Re7Activity.nativeMouseMove(e.getX(), e.getY(), true);
                return true;
            case MotionEvent.ACTION_BUTTON_PRESS:
            case MotionEvent.ACTION_BUTTON_RELEASE:
                int b = e.getActionButton();
                Re7Activity.nativeMouseButton(b == MotionEvent.BUTTON_SECONDARY ? 3 : b == MotionEvent.BUTTON_TERTIARY ? 2 : 1,
                        e.getActionMasked() == MotionEvent.ACTION_BUTTON_PRESS);
                return true;
            case MotionEvent.ACTION_SCROLL:
                Re7Activity.nativeMouseWheel(Math.round(e.getAxisValue(MotionEvent.AXIS_VSCROLL)));
                return true;
        }
        return false;
    }

    private float unit() { return getHeight() / 8f; }
    private float cx(int c) { return PLACE[c][0] * getWidth() + PLACE[c][1] * unit(); }
    private float cy(int c) { return PLACE[c][2] * getHeight() + PLACE[c][3] * unit(); }

    // The control under a point: a button within 0.8u of its centre, the stick within 2u, else
    // the free area that looks and taps.
    private int controlAt(float x, float y) {
        if (Math.hypot(x - cx(STICK), y - cy(STICK)) <= 2 * unit()) return STICK;
        for (int c = 0; c < LABELS.length; c++)
            if (Math.hypot(x - cx(c), y - cy(c)) <= 0.8f * unit()) return c;
        return FREE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked(), i = e.getActionIndex(), id = e.getPointerId(i);
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            float x = e.getX(i), y = e.getY(i);
            touches.put(id, new float[] { controlAt(x, y), x, y, x, y, 0 });
        } else if (action == MotionEvent.ACTION_MOVE) {
            for (int p = 0; p < e.getPointerCount(); p++) {
                float[] t = touches.get(e.getPointerId(p));
                if (t == null) continue;
                float x = e.getX(p), y = e.getY(p);
                if (t[0] == FREE && (x != t[3] || y != t[4])) {
                    Re7Activity.nativeLook(x - t[3], y - t[4]);
                    if (Math.hypot(x - t[1], y - t[2]) > slop) t[5] = 1;
                }
                t[3] = x;
                t[4] = y;
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
            float[] t = touches.get(id);
            touches.remove(id);
            if (t != null && t[0] == FREE && t[5] == 0)
                Re7Activity.nativeTap(e.getX(i) / getWidth(), e.getY(i) / getHeight());
        } else if (action == MotionEvent.ACTION_CANCEL) {
            touches.clear();
        }
        sendPad();
        return true;
    }

    // The whole pad state is rebuilt from the held pointers and sent when it changed.
    private void sendPad() {
        int[] now = new int[5];
        float r = RING * unit();
        for (int k = 0; k < touches.size(); k++) {
            float[] t = touches.valueAt(k);
            int c = (int) t[0];
            if (c == STICK) {
                float dx = t[3] - cx(STICK), dy = t[4] - cy(STICK);
                float d = (float) Math.hypot(dx, dy), s = d > r ? r / d : 1f;
                now[1] = Math.round(dx * s / r * 32767);
                now[2] = Math.round(dy * s / r * 32767);
            } else if (c == LT) now[3] = 32767;
            else if (c == RT) now[4] = 32767;
            else if (c >= 0) now[0] |= 1 << BITS[c];
        }
        if (Arrays.equals(now, pad)) return;
        pad = now;
        Re7Activity.nativeSetPad(pad[0], pad[1], pad[2], 0, 0, pad[3], pad[4]);
        invalidate();
    }

    private boolean held(int c) {
        return c == LT ? pad[3] != 0 : c == RT ? pad[4] != 0 : (pad[0] & (1 << BITS[c])) != 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float u = unit(), r = RING * u;
        boolean stickHeld = pad[1] != 0 || pad[2] != 0;
        ring.setStrokeWidth(u / 8);
        ring.setColor(stickHeld ? HELD : IDLE);
        canvas.drawCircle(cx(STICK), cy(STICK), r, ring);
        fill.setColor(stickHeld ? HELD : IDLE);
        canvas.drawCircle(cx(STICK) + pad[1] * r / 32767, cy(STICK) + pad[2] * r / 32767, 0.7f * u, fill);
        text.setTextSize(0.45f * u);
        for (int c = 0; c < LABELS.length; c++) {
            fill.setColor(held(c) ? HELD : IDLE);
            canvas.drawCircle(cx(c), cy(c), 0.6f * u, fill);
            canvas.drawText(LABELS[c], cx(c), cy(c) - (text.ascent() + text.descent()) / 2, text);
        }
    }
}
