/*
 * Walks the comment flow as user 1001. The test opens the detail of order 801, waits for its
 * comment button and taps it, then checks the order id is forwarded as the string "801" even
 * though the detail got an int extra. On MineToCommentAct, empty text and text with a surrogate
 * pair are each refused with a toast. Plain text finishes the screen with a success toast, after
 * which the detail hides its comment button.
 */
package com.telbelio.app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telbelio.app.R;
import com.telbelio.app.module.mine.activity.MineOrderDetailAct;
import com.telbelio.app.module.mine.activity.MineToCommentAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CommentTest extends MineTest {

    @Test
    public void commentFromTheDetailRefusesEmojiAndEmptyText() {
        login("13800000001", "123456");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MineOrderDetailAct.class).putExtra("orderId", 801);
        MineOrderDetailAct detail = Robolectric.buildActivity(MineOrderDetailAct.class, i).setup().get();
        View toComment = detail.findViewById(R.id.order_detail_comment);
        waitFor(() -> toComment.getVisibility() == View.VISIBLE);
        toComment.performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals("801", next.getStringExtra("orderId"));

        MineToCommentAct act = Robolectric.buildActivity(MineToCommentAct.class, next).setup().get();
        LinearLayout list = (LinearLayout) act.findViewById(R.id.mine_list);
        waitFor(() -> list.getChildCount() == 1);
        EditText content = (EditText) list.getChildAt(0).findViewById(R.id.mine_comment_item_content);
        act.findViewById(R.id.btn_comment).performClick();
        // Clicking with the text still empty must only show the prompt toast.
        waitFor(() -> "请填写评价内容".equals(ShadowToast.getTextOfLatestToast()));
        // The escape forms a surrogate pair, a character outside the Basic Multilingual Plane.
        content.setText("好用\uD83D\uDE00");
        act.findViewById(R.id.btn_comment).performClick();
        assertEquals("暂不支持表情回复", ShadowToast.getTextOfLatestToast());
        // Asserted without waiting: the refusal comes before any request, so the order still has
        // no COMMENT_ID.
        assertNull(row("orders", "ORDER_ID", 801).get("COMMENT_ID"));

        content.setText("机油很好，发货快");
        act.findViewById(R.id.btn_comment).performClick();
        waitFor(act::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        // The detail screen reloads after the comment and hides the button.
        waitFor(() -> toComment.getVisibility() == View.GONE);
    }
}
