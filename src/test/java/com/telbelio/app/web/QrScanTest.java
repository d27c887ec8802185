/*
 * Tests what the home screen does with a scanned QR code. scan opens the scanner through JSMgr's
 * QRCODE_ACT route, builds CaptureActivity from the captured intent, sets a 240 by 240 preview on
 * the camera and feeds it a frame drawn by frame, then passes the scanner's result back to home.
 * The tests check that different codes open a web page, the form of a new draft order, coupon
 * activation, or a toast.
 */
package com.telbelio.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telbelio.app.R;
import com.telbelio.app.activity.WebviewAct;
import com.telbelio.app.manager.JSMgr;
import com.telbelio.app.module.home.activity.HomeAct;
import com.telbelio.app.module.mine.activity.MineBonusActiveAct;
import com.telbelio.app.module.shop.activity.ShopOrderFormAct;
import com.telbelio.zxing.CaptureActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@SuppressWarnings("deprecation")
public class QrScanTest extends WebTest {
    /**
     * Width and height in pixels, used both for the camera preview size and for the drawn frame,
     * which must match.
     */
    private static final int SIZE = 240;

    /** Opens the scanner from home, shows it a camera frame of the code and hands its result back. */
    private HomeAct scan(String code) throws Exception {
        HomeAct act = startHome();
        new JSMgr(act).gotoAct("QRCODE_ACT", null);
        ShadowActivity.IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
        // Takes the scanner's start off the application's started queue, so the next started()
        // after the scan returns the screen the result opens.
        started();
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, req.intent).setup().get();
        // The scanner returns its result to its calling activity, which is set to home so the
        // result can be read and forwarded.
        shadowOf(scanner).setCallingActivity(act.getComponentName());
        Camera camera = Camera.open();
        Camera.Parameters p = camera.getParameters();
        p.setPreviewSize(SIZE, SIZE);
        camera.setParameters(p);
        // One decodable frame must finish the scanner with RESULT_CODE and the code's text.
        scanner.onPreviewFrame(frame(code), camera);
        assertTrue(scanner.isFinishing());
        ShadowActivity out = shadowOf(scanner);
        assertEquals(CaptureActivity.RESULT_CODE, out.getResultCode());
        assertEquals(code, out.getResultIntent().getStringExtra("result"));
        shadowOf(act).receiveResult(req.intent, out.getResultCode(), out.getResultIntent());
        return act;
    }

    /** An NV21 frame showing the QR code of text. */
    private static byte[] frame(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        // NV21 is a full luma plane followed by interleaved chroma at half its size: 240*240 =
        // 57600 bytes of Y plus 28800 of V and U, 86400 in total.
        byte[] f = new byte[SIZE * SIZE * 3 / 2];
        // 128 is neutral chroma, so the chroma part leaves the image grey; the loop below writes
        // only the luma plane.
        Arrays.fill(f, (byte) 128);
        for (int y = 0; y < SIZE; y++)
            for (int x = 0; x < SIZE; x++) f[y * SIZE + x] = (byte) (m.get(x, y) ? 0 : 255);
        return f;
    }

    @Test
    public void jumpCodeOpensItsPage() throws Exception {
        scan("WEB-0001");
        // The next screen opens only after the code has been resolved asynchronously, so the test
        // waits for a started activity.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent web = started();
        assertEquals(WebviewAct.class.getName(), web.getComponent().getClassName());
        assertEquals(base() + "/web/notice.html?title=门店公告&", web.getStringExtra("url"));
    }

    @Test
    public void stationOrderCodeOpensTheFormOfANewDraft() throws Exception {
        login("13800000001", "123456");
        scan("SA-0001");
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent form = started();
        assertEquals(ShopOrderFormAct.class.getName(), form.getComponent().getClassName());
        // The form's data JSON names an order id; the store must hold that order with
        // USER_ORDER_STATUS -1.
        String orderId = JSONObject.parseObject(form.getStringExtra("data")).getString("orderId");
        synchronized (server.store) {
            assertTrue(server.store.table("orders").stream()
                    .anyMatch(o -> orderId.equals(String.valueOf(o.get("ORDER_ID"))) && Integer.valueOf(-1).equals(o.get("USER_ORDER_STATUS"))));
        }
    }

    @Test
    public void couponCodeOpensActivationWithTheCodeFilledIn() throws Exception {
        login("13800000001", "123456");
        scan("BONUS-0001");
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = started();
        assertEquals(MineBonusActiveAct.class.getName(), next.getComponent().getClassName());
        MineBonusActiveAct act = Robolectric.buildActivity(MineBonusActiveAct.class, next).setup().get();
        // The activation screen opens with the coupon's serial already filled in.
        assertEquals("9900002", ((TextView) act.findViewById(R.id.mine_bonus_active_sn)).getText().toString());
    }

    @Test
    public void unknownCodeShowsTheServerMessage() throws Exception {
        scan("NOT-A-CODE");
        // An unknown code gives no new screen, only the server's message as a toast.
        waitFor(() -> "无法识别的二维码".equals(ShadowToast.getTextOfLatestToast()));
    }
}
