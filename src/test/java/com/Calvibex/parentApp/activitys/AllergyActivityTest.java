/*
 * Drives the allergy screen end to end. It opens the screen from the kindergarten tab and checks
 * the loaded allergens against both the text field and the tag colours. It then toggles preset
 * tags, submits, and checks the stored row for baby 3001. A second pass mixes typed text with a
 * tag, submits, and reopens the screen to see how the saved value comes back. The chip helper
 * finds a preset tag by its text in the two-level row layout.
 */
package com.Calvibex.parentApp.activitys;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Calvibex.parentApp.R;

public class AllergyActivityTest extends SchoolTest {

	@Test
	public void showsTheAllergensAndDeclaresANewOne() {
		login();
		AllergyActivity screen = fromKindergartenTab(R.id.youer_allergy, AllergyActivity.class);
		waitForRequest("GetAllergyByBid");
		// The loaded content is shown as comma-terminated entries, one per allergen.
		assertEquals("牛奶,鸡蛋,", text(screen, R.id.et_food));
		int green = screen.getResources().getColor(R.color.theme_color_green);
		assertEquals(green, chip(screen, "鸡蛋").getCurrentTextColor());

		// Clicking 海鲜 appends it and clicking 牛奶 removes it, so "牛奶,鸡蛋," becomes "鸡蛋,海鲜,".
		chip(screen, "海鲜").performClick();
		chip(screen, "牛奶").performClick();
		assertEquals("鸡蛋,海鲜,", text(screen, R.id.et_food));
		click(screen, R.id.submit);
		waitForRequest("InsertAllergy");
		assertEquals("提交成功！", toast());
		assertEquals("鸡蛋,海鲜,", server.first("allergies", "babyid", "3001").get("content"));

		// 手写的过敏源不带逗号：再点标签时接在后面，不粘在一起
		type(screen, R.id.et_food, "芒果");
		chip(screen, "菠萝").performClick();
		assertEquals("芒果,菠萝,", text(screen, R.id.et_food));
		type(screen, R.id.et_food, "牛奶");
		click(screen, R.id.submit);
		// Text typed by hand is stored exactly as typed, with no trailing comma, unlike text built
		// by tag clicks.
		waitFor(() -> "牛奶".equals(server.first("allergies", "babyid", "3001").get("content")));
		AllergyActivity again = launch(AllergyActivity.class, new Intent());
		// Reloaded from the server, "牛奶" comes back as "牛奶,", so the next tag click appends
		// cleanly.
		waitFor(() -> "牛奶,".equals(text(again, R.id.et_food)));
		chip(again, "海鲜").performClick();
		assertEquals("牛奶,海鲜,", text(again, R.id.et_food));
	}

	/** The preset allergen tag with the text. */
	private static TextView chip(AllergyActivity screen, String name) {
		// Walks each row of the tag container, then each tag in that row. Throwing instead of
		// returning null makes a missing tag fail the test with its name.
		ViewGroup food = (ViewGroup) screen.findViewById(R.id.food);
		for (int i = 0; i < food.getChildCount(); i++) {
			ViewGroup line = (ViewGroup) food.getChildAt(i);
			for (int j = 0; j < line.getChildCount(); j++) {
				if (name.equals(((TextView) line.getChildAt(j)).getText().toString())) {
					return (TextView) line.getChildAt(j);
				}
			}
		}
		throw new AssertionError("no tag " + name);
	}
}
