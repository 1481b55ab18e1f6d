/*
 * Lets a parent record a child's food allergies as comma-separated text, with a grid of preset
 * foods that can be tapped to toggle. On start it fetches the saved list and appends each entry's
 * content to sb, then builds the tag rows and colours the tags already in sb. Tag taps add or
 * remove "name," in sb and copy the result into et_food, and a TextWatcher copies any typing back,
 * so sb and the edit box hold the same text. Submit posts the edit box text.
 */
package com.Calvibex.parentApp.activitys;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.BaseActivity;
import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.customer.MyGridView;
import com.Calvibex.parentApp.entrys.Alleray;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 过敏源
 */
public class AllergyActivity extends BaseActivity {

	/**
	 * Shows the same text as sb; whatever it holds when Submit is pressed is sent as "content".
	 */
	private EditText et_food;
	private YouAnTongApp app;
	private ImageView foodback;
	private TextView submit;
	/**
	 * Container that receives one horizontal LinearLayout per row of tags.
	 */
	private LinearLayout food;
	private MyGridView gridview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allergy);

		// initViews must run first, because getAllergy's callback writes into sb and et_food,
		// which are created there.
		initViews();
		getAllergy();
	}

	private void initViews() {
		app = (YouAnTongApp) getApplication();
		et_food = (EditText) findViewById(R.id.et_food);
		gridview = (MyGridView) findViewById(R.id.gridView_allery);
		food = (LinearLayout) findViewById(R.id.food);
		submit = (TextView) findViewById(R.id.submit);
		foodback = (ImageView) findViewById(R.id.foodBack);
		foodback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.base_slide_left_in,
						R.anim.base_slide_right_out);
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				insertAllergy();
			}
		});
		sb = new StringBuilder();
		allerayList = new ArrayList<Alleray>();
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		et_food.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				try{
					sb.delete(0, sb.toString().length());
					sb.append(s.toString());
				}catch (Exception e) {
				}
			}
		});
	}

	private StringBuilder sb;
	private List<Alleray> allerayList;
	private static int LIEWIDTH;
	/**
	 * Fixed labels shown as toggle tags, one TextView each.
	 */
	private static String[] testName = new String[] { "牛奶", "鸡蛋", "海鲜", "芒果", "菠萝",
			"花生", "黄豆及豆制品", "菜豆", "芝麻", "小麦", "玉米", "荞麦", "核桃", "腰果", "茼蒿", "胡萝卜",
			"芹菜", "西红柿" };
	
	DisplayMetrics dm;
	
	/**
	 * Lays the tags out in rows whose weights add up to about five, and starts each tag blue if
	 * its name appears in sb.
	 */
	private void initViewss() {
		int numofLables = testName.length;
		final LinearLayout.LayoutParams parentllButtonsParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		parentllButtonsParams.setMargins(10, 8, 10, 8);

		ArrayList<TextView> childBtns = new ArrayList<TextView>();

		int totoalBtns = 0;
		for (int i = 0; i < numofLables; i++) {
			final String strTagTxt = testName[i];
			int width = LinearLayout.LayoutParams.WRAP_CONTENT;
			final LinearLayout.LayoutParams btnllParams = new LinearLayout.LayoutParams(
					width, LinearLayout.LayoutParams.WRAP_CONTENT);
			int lable_lenght = strTagTxt.length();

			// Weight grows with label length; in row order 牛奶, 鸡蛋, 海鲜, 芒果, 菠萝 each weigh 1 and
			// fill a row of five, while 黄豆及豆制品 (six characters) weighs 2.
			if (lable_lenght < 4) {
				btnllParams.weight = 1;
				totoalBtns = totoalBtns + 1;
			} else if (lable_lenght < 8) {
				btnllParams.weight = 2;
				totoalBtns = totoalBtns + 2;
			} else {
				btnllParams.weight = 3;
				totoalBtns = totoalBtns + 3;
			}
			// Zero width lets the row split its width by weight instead of by text size.
			btnllParams.width = 0;
			btnllParams.setMargins(5, 5, 5, 5);
			final TextView childBtn = (TextView) LayoutInflater.from(this).inflate(
					R.layout.item_tv, null);
			childBtn.setText(strTagTxt);
			childBtn.setBackgroundResource(R.drawable.huihui1);// 灰色
			try{
				// An exact match between the label and a comma-split part of sb marks the tag
				// selected.
				String[] split = sb.toString().split(",");
				for (int j = 0; j < split.length; j++) {
					if (strTagTxt.equals(split[j])) {
						childBtn.setBackgroundResource(R.drawable.lanlan1);// 蓝色
						childBtn.setTextColor(getResources().getColor(R.color.theme_color_green));
					}
				}
			}catch (Exception e) {
			}
			childBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String tagString = childBtn.getText().toString();
					// The containment check is a substring search on sb; a missing trailing comma
					// is added before appending "name,".
					if (!sb.toString().contains(tagString)) {
						if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ',') {
							sb.append(",");
						}
						sb.append(tagString + ",");
						et_food.setText(sb.toString());
						et_food.setSelection(sb.toString().length());
						childBtn.setTextColor(getResources().getColor(R.color.theme_color_green));
						childBtn.setBackgroundResource(R.drawable.lanlan1);// 蓝色
					} else {
						try {
							// Removes the label and its comma; with sb "牛奶,鸡蛋," tapping 鸡蛋 gives
							// index 3 and deletes three characters, leaving "牛奶,".
							int indexOf = sb.indexOf(tagString + ",");
							sb.delete(indexOf, indexOf + 1 + tagString.length());
							et_food.setText(sb.toString());
							et_food.setSelection(sb.toString().length());
							childBtn.setTextColor(getResources().getColor(R.color.black));
							childBtn.setBackgroundResource(R.drawable.huihui1);// 灰色
						} catch (Exception e) {
						}
					}
				}
			});
			childBtn.setTag(strTagTxt);
			childBtn.setLayoutParams(btnllParams);
			childBtns.add(childBtn);

			// The row is flushed once its weight reaches 5; the 18 labels give rows of 5, 4, 5 and
			// 4 tags, the last left for the block below.
			if (totoalBtns >= 5) {
				LinearLayout horizLL = new LinearLayout(this);
				horizLL.setOrientation(LinearLayout.HORIZONTAL);
				horizLL.setLayoutParams(parentllButtonsParams);
				for (TextView addTv : childBtns) {
					horizLL.addView(addTv);
				}
				food.addView(horizLL);
				childBtns.clear();
				totoalBtns = 0;
			}
		}
		
		// Adds the final partly filled row.
		if (!childBtns.isEmpty()) {
			LinearLayout horizLL = new LinearLayout(this);
			horizLL.setOrientation(LinearLayout.HORIZONTAL);
			horizLL.setLayoutParams(parentllButtonsParams);
			for (TextView tv : childBtns) {
				horizLL.addView(tv);
			}
			food.addView(horizLL);
			childBtns.clear();
		}
	}

	/**
	 * Loads the saved allergies for this baby; the grid is built only after the reply, on success
	 * or failure, so the highlighting can use sb.
	 */
	private void getAllergy() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("babyid", app.getUid());
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, "http://app.parentservice.example/LBBService.asmx/GetAllergyByBid", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						initViewss();
						Toast.makeText(getApplicationContext(),
								"网络异常，请稍后重试", 0).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// If there is no '{' then start is 0 and end is -1, so the guard yields ""
						// instead of a substring exception.
						int start = result.indexOf("{") + 1;
						int end = result.lastIndexOf("}");
						String string = end >= start ? result.substring(
								start,
								end) : "";
						if (string.indexOf("[") != -1) {
							try {
								// Everything from the first '[' to the last ']' is parsed as a
								// JSON array.
								String substring2 = string.substring(
										string.indexOf("["),
										string.lastIndexOf("]") + 1);
								JSONArray jsonArray = new JSONArray(substring2);
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									String content = jsonObject
											.getString("content");
									// Each content gets a trailing comma unless empty or already
									// ending in one, so "牛奶,芒果" is added as "牛奶,芒果,".
									sb.append(content.isEmpty() || content.endsWith(",") ? content : content + ",");
								}
								String result2 = sb.toString();
								et_food.setText(result2);
								et_food.setSelection(sb.toString().length());
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// No '[' in the reply is treated as having no saved allergies.
							et_food.setHint("您还未添加过敏源哦");
						}
						initViewss();
					}

				});
	}

	/**
	 * Sends the edit box text with the baby, class and company ids; the screen stays open
	 * afterwards.
	 */
	private void insertAllergy() {
		showProgressDialog("上传中，请稍后...");
		RequestParams params = new RequestParams();
		params.addBodyParameter("babyid", app.getUid());
		params.addBodyParameter("babyname", app.getUname());
		params.addBodyParameter("classid", app.getClassid());
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("content", et_food.getText().toString());
		params.addBodyParameter("synnum", app.getPassword());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.parentservice.example/LBBService.asmx/InsertAllergy", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(AllergyActivity.this, "网络异常，请稍后重试",
								0).show();
						dismissProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						String result2 = "";
						try {
							String substring2 = result.substring(result
									.indexOf(">") + 1);
							result2 = substring2.substring(substring2
									.indexOf(">") + 1, substring2
									.lastIndexOf("<"));
						} catch (Exception e) {
						}
						// The reply is parsed like the address calls: only a bare "1" counts as
						// success.
						if (!result2.equals("1")) {
							Toast.makeText(AllergyActivity.this,
									"服务器繁忙，请稍后重试", 0).show();
						} else {
							Toast.makeText(AllergyActivity.this, "提交成功！", 0)
									.show();
						}
						// Unlike the address screen, the dialog is closed here on both outcomes.
						dismissProgressDialog();
					}
				});
	}
}
