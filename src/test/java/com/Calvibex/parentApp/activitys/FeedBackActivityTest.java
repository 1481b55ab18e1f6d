/*
 * Checks the feedback screen in the two modes chosen by the "where" extra: 1 for opinion feedback
 * and 2 for a profile change request. Both send the typed text with InsertOpinion and show a
 * thanks toast; mode 1 also clears the box. Empty text is refused with a toast and nothing is
 * sent.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import android.content.Intent;
import android.widget.TextView;

import com.Calvibex.parentApp.AppTest;
import com.Calvibex.parentApp.R;

public class FeedBackActivityTest extends AppTest {

	@Test
	public void sendsFeedbackAndProfileChangeRequest() {
		login();
		FeedBackActivity screen = launch(FeedBackActivity.class, new Intent().putExtra("where", 1));
		assertEquals("意见反馈", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		type(screen, R.id.feedback_content, "希望增加晚托班");
		click(screen, R.id.feedback_send);
		waitForRequest("InsertOpinion");
		assertEquals("您的意见我们已经收到，感谢您的合作！", toast());
		assertEquals("", ((TextView) screen.findViewById(R.id.feedback_content)).getText().toString());

		screen = launch(FeedBackActivity.class, new Intent().putExtra("where", 2));
		assertEquals("资料修改", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		type(screen, R.id.feedback_content, "生日应为2019-05-02");
		click(screen, R.id.feedback_send);
		// The second send adds a second opinions row, index 1, holding the user id and the text.
		waitFor(() -> server.table("opinions").size() == 2);
		waitFor(() -> "您的信息已提交,正在等待受理".equals(toast()));
		assertEquals("3001", server.table("opinions").get(1).get("uid"));
		assertEquals("生日应为2019-05-02", server.table("opinions").get(1).get("content"));
	}

	@Test
	public void refusesEmptyFeedback() {
		login();
		FeedBackActivity screen = launch(FeedBackActivity.class, new Intent().putExtra("where", 1));
		click(screen, R.id.feedback_send);
		assertEquals("还什么都没说呢！", toast());
		// The log must hold no InsertOpinion line at all, so the refusal happens before any
		// request is made.
		assertFalse(server.log().stream().anyMatch(l -> l.startsWith("InsertOpinion")));
	}
}
