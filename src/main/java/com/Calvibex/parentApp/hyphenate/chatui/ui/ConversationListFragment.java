/*
 * Shows the chat conversation list beneath a header of fixed entries for notices, attendance
 * notices, groups and car location, and keeps that header in step with a local notice table and a
 * remote car lookup. On each resume, getSchoolCarList asks the server for cars, and either
 * callback posts message 3 to the handler, which runs getNotice to reload notices from the
 * database, set unread badges and last-line text, and show or hide the car entry from canLoction.
 * A receiver registered in setUpView and unregistered in onDestroyView triggers either a
 * conversation refresh or the same getNotice reload. Long clicks on the two notice entries delete
 * every notice of that type for the current uid after a confirmation dialog.
 */
package com.Calvibex.parentApp.hyphenate.chatui.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.activitys.CarLocationActivity;
import com.Calvibex.parentApp.activitys.NoticeActivity;
import com.Calvibex.parentApp.customer.CustomDialog;
import com.Calvibex.parentApp.entrys.ChatKeng;
import com.Calvibex.parentApp.entrys.SchoolCar;
import com.Calvibex.parentApp.hyphenate.chatui.db.InviteMessgeDao;
import com.Calvibex.parentApp.utils.Timeutil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.hyphenate.easeui.widget.EaseConversationList;
import com.hyphenate.util.NetUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ConversationListFragment extends EaseConversationListFragment {

	private YouAnTongApp app;
	private RelativeLayout layout_car, layout_group, layout_notice,
			layout_cardnotice;
	/**
	 * Written by the car lookup callbacks and read by getNotice to show or hide the car entry; it
	 * becomes true only when the first car's type is 0, 1 or 2.
	 */
	private boolean canLoction = false;
	/**
	 * Car type of the first car in the server reply, passed on as the sorx extra; stays null until
	 * a reply with type 0, 1 or 2 arrives.
	 */
	private String sorx;
	/**
	 * Type 3 rows for the current uid, newest first; null until the first getNotice call.
	 */
	private ArrayList<ChatKeng> notices = null;
	private TextView notice_lastinfo, notice_time, notice_littlecurcle,
			cardnotice_lastinfo, cardnotice_time, cardnotice_littlecurcle;
	/**
	 * Unread row counts for noticeType 3 and 4, shown as the header badges.
	 */
	private int unReadNoticeCount = 0, unReadCardNoticeCount = 0;
	private DbUtils db;
	/**
	 * Type 4 rows for the current uid, newest first.
	 */
	private List<ChatKeng> cardNotice;

	private TextView errorText;

    private Activity mActivity;
    private Context mContext;

    /**
     * The framework recreates fragments through a public no-argument constructor; this one leaves
     * mContext and mActivity null.
     */
    public ConversationListFragment(){};

    /**
     * Keeps the hosting context so initView can fall back to its Application; the cast requires
     * the context to be an Activity.
     */
    @SuppressLint("ValidFragment")
    public ConversationListFragment(Context context){
        mContext = context;
        mActivity = (Activity) context;
    }

	@Override
	protected void initView() {
		super.initView();
        try {
            // If getActivity() fails here, the Activity given to the two-argument constructor
            // supplies the Application instead.
            app = (YouAnTongApp) getActivity().getApplication();
        } catch(Exception e){
            app = (YouAnTongApp)mActivity.getApplication();
        }

		// Reads the shared handle, asks the application to create it when absent, then reads it
		// again so db holds the created instance.
		db = app.db;
		if (db == null) {
			app.createDbUtil();
		}
		db = app.db;

		// Inflated only to obtain errorText, which onConnectionDisconnected writes to.
		LinearLayout errorLayout = (LinearLayout) View.inflate(getActivity(),
				R.layout.em_chat_neterror_item, null);
		errorText = (TextView) errorLayout
				.findViewById(R.id.tv_connect_errormsg);

	}

	@Override
	protected void setUpView() {

		hideSoftKeyboard();
		hideTitleBar();

		// The first two actions make the receiver reload notices; refreshconversation makes it
		// refresh the conversation list.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.lebaobeiapp.services.GetNewMessageFromBackground");
		intentFilter.addAction("com.example.lebaobeiapp.services.youhavenewmessage");
		intentFilter.addAction("refreshconversation");
        // Registered on the activity; onDestroyView unregisters it, so each setUpView call pairs
        // with one onDestroyView.
        getActivity().registerReceiver(receiver, intentFilter);
		// Enables long-press menus on list rows, built in onCreateContextMenu and handled in
		// onContextItemSelected.
		registerForContextMenu(conversationListView);
		View layout = View.inflate(getActivity(), R.layout.em_chat_header, null);
		layout_car = (RelativeLayout) layout.findViewById(R.id.layout_car);
		layout_notice = (RelativeLayout) layout.findViewById(R.id.layout_notice);
		layout_cardnotice = (RelativeLayout) layout.findViewById(R.id.layout_cardNotice);
		layout_group = (RelativeLayout) layout.findViewById(R.id.layout_group);
		notice_lastinfo = (TextView) layout.findViewById(R.id.notice_lastinfo);
		cardnotice_lastinfo = (TextView) layout.findViewById(R.id.cardnotice_lastinfo);
		notice_time = (TextView) layout.findViewById(R.id.notice_time);
		cardnotice_time = (TextView) layout.findViewById(R.id.cardnotice_time);
		notice_littlecurcle = (TextView) layout.findViewById(R.id.notice_littlecurcle);
		cardnotice_littlecurcle = (TextView) layout.findViewById(R.id.cardnotice_littlecurcle);
		HeaderItemClickListener listener = new HeaderItemClickListener();
		layout_group.setOnClickListener(listener);
		layout_car.setOnClickListener(listener);
		layout_notice.setOnClickListener(listener);
		layout_cardnotice.setOnClickListener(listener);
		// 3 and 4 are the noticeType values used in the database queries; returning false leaves
		// the long click unconsumed.
		layout_notice.setOnLongClickListener( new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				deleteNotice(3);
				return false;
			}
		});
		layout_cardnotice.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				deleteNotice(4);
				return false;
			}
		});
		// The header takes adapter position 0, so the item click and context menu handlers
		// subtract 1 to reach the conversation.
		conversationListView.addHeaderView(layout);
		conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				// position 0 is the header view
				EMConversation conversation = conversationListView
						.getItem(position - 1);
				String username = conversation.getUserName();
				// Opening a chat with the logged-in user is refused with a toast.
				if (username.equals(EMClient.getInstance().getCurrentUser())) {
					Toast.makeText(getActivity(),
							R.string.Cant_chat_with_yourself, Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(getActivity(), ChatActivity.class);
					// chatType 3 marks chat rooms and 2 other group conversations; one-to-one
					// chats get no chatType extra.
					if (conversation.isGroup()) {
						if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
							intent.putExtra("chatType", 3);
						} else {
							intent.putExtra("chatType", 2);
						}

					}
					intent.putExtra("userId", username);
					startActivity(intent);
				}
			}
		});

		// Supplies a custom digest only for red-packet messages; for any other last message it
		// returns null.
		conversationListView.setConversationListHelper( new EaseConversationList.EaseConversationListHelper() {

			@Override
			public String onSetItemSecondaryText(EMMessage lastMessage) {
				String digest = null;
				if (lastMessage.getBooleanAttribute("is_open_money_msg", false)) {
					String sendNick = lastMessage.getStringAttribute("money_sender", "");
					String recevieNick = lastMessage.getStringAttribute("money_receiver", "");
					// Received: names the receiver nick; sent to oneself: a fixed text; sent to
					// someone else: names the sender nick.
					if (lastMessage.direct() == EMMessage.Direct.RECEIVE) {
						digest = String.format(getResources().getString(R.string.msg_someone_take_red_packet), recevieNick);
					} else {
						if (sendNick.equals(recevieNick)) {
							digest = getResources().getString(R.string.msg_take_red_packet);
						} else {
							digest = String.format(getResources().getString(R.string.msg_take_someone_red_packet), sendNick);
						}
					}
				}
				return digest;
			}
		});

		super.setUpView();
	}

	@Override
	protected void onConnectionDisconnected() {
		super.onConnectionDisconnected();
		// The error text is replaced only when the device has no network at all.
		if (!NetUtils.hasNetwork(getActivity())) {
			errorText.setText(R.string.the_current_network);
		}
	}

	/**
	 * Opens the screen matching the clicked header entry by view id; NoticeActivity gets type "3"
	 * for notices and "2" for attendance entries, plus a title.
	 */
	protected class HeaderItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_notice:
				Intent intent = new Intent(getActivity(), NoticeActivity.class);
				intent.putExtra("type", "3");
				intent.putExtra("title", "通知列表");
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.base_slide_right_in,
						R.anim.base_slide_left_out);
				break;
			case R.id.layout_cardNotice:
				Intent intent1 = new Intent(getActivity(), NoticeActivity.class);
				intent1.putExtra("type", "2");
				intent1.putExtra("title", "考勤信息列表");
				startActivity(intent1);
				getActivity().overridePendingTransition(R.anim.base_slide_right_in,
						R.anim.base_slide_left_out);
				break;
			case R.id.layout_group:
				startActivity(new Intent(getActivity(), GroupsActivity.class));
				break;
			case R.id.layout_car:
				Intent i = new Intent(getActivity(), CarLocationActivity.class);
				// sorx is null here if no car lookup has set it yet.
				i.putExtra("sorx", sorx);
				getActivity().startActivity(i);
				getActivity().overridePendingTransition(R.anim.base_slide_right_in,
						R.anim.base_slide_left_out);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Rows whose adapter id is -1, such as the header, get no menu.
		if (((AdapterView.AdapterContextMenuInfo) menuInfo).id != -1L) {
			getActivity().getMenuInflater().inflate(R.menu.em_delete_message, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// delete_message passes true to deleteConversation and delete_conversation passes false;
		// any other item returns false so other handlers can take it.
		boolean deleteMessage = false;
		if (item.getItemId() == R.id.delete_message) {
			deleteMessage = true;
		} else if (item.getItemId() == R.id.delete_conversation) {
			deleteMessage = false;
		} else {
			return false;
		}

		EMConversation tobeDeleteCons = conversationListView
				.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position
						-1);
		if (tobeDeleteCons == null) {
			return true;
		}
		// Group chats are also dropped from the @-me tracking before the conversation is deleted.
		if (tobeDeleteCons.getType() == EMConversation.EMConversationType.GroupChat) {
			EaseAtMessageHelper.get().removeAtMeGroup(tobeDeleteCons.getUserName());
		}
		// A failure in either delete is only printed; the list is still refreshed and the
		// broadcast still sent.
		try {
			EMClient.getInstance().chatManager().deleteConversation(tobeDeleteCons.getUserName(), deleteMessage);
			InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(getActivity());
			inviteMessgeDao.deleteMessage(tobeDeleteCons.getUserName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		refresh();
        getActivity().sendBroadcast(new Intent("refreshUIWithMessage"));

		return true;
	}

	private void getSchoolCarList() {
		// carid=0 is sent together with the company id from the application.
		String url = "http://api.example/LBBService.asmx/GetAllCarByComid?comid="
				+ app.getComid() + "&carid=0";
		HttpUtils httputils = new HttpUtils();
		httputils.send(HttpRequest.HttpMethod.GET, url, null,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Failure hides the car entry but still reloads notices through the
						// handler.
						canLoction = false;
						handler.sendEmptyMessage(3);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String result = responseInfo.result;
							// Keeps the text between the first { and last }, then from the first [
							// on; for example {"d":[{"cartype":"1"}]} becomes
							// "d":[{"cartype":"1"}] and then [{"cartype":"1"}].
							result = result.substring(
									result.indexOf("{") + 1,
									result.lastIndexOf("}"));
							if (result.contains("[")) {
								result = result.substring(result.indexOf("["));
								Gson gson = new Gson();
								Type jsone = new TypeToken<List<SchoolCar>>() {
								}.getType();
								List<SchoolCar> carlist = gson.fromJson(result,
										jsone);
								// Only the first car decides: 0, 1 or 2 enable the entry, 3 or
								// empty disable it, any other value leaves canLoction as it was;
								// an empty list throws and the catch disables it.
								String cartype = carlist.get(0).getCartype();
								if ("0".equals(cartype) || "1".equals(cartype)
										|| "2".equals(cartype)) {
									canLoction = true;
									sorx = cartype;
								} else if ("3".equals(cartype)
										|| "".equals(cartype)) {
									canLoction = false;
								}
							} else {
								canLoction = false;
							}
						} catch (Exception e) {
							canLoction = false;
						}
						// Posting through handler runs getNotice on the thread that built the
						// fragment, away from the network callback.
						handler.sendEmptyMessage(3);
					}
				});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3:

				getNotice();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Fallback title and body shown when no row of that type exists; the body at index 1 becomes
	 * the last-info text.
	 */
	private String[] defaultNoticeTexts = {"通知助手", "暂无信息"};
	private String[] defaultCardNoticeTexts = {"接送助手", "暂无信息"};
	private void getNotice() {
		try {
			// Creating the table first keeps the queries below from failing on a fresh database.
			db.createTableIfNotExist(ChatKeng.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Both lists are rebuilt on every call, so earlier results never linger.
		cardNotice = new ArrayList<>();
		notices = new ArrayList<>();
		List<ChatKeng> tmp;
		int noticeCount = 0;
		try {
			// The query orders by sendtime descending; sortnotices then reorders by parsed
			// seconds, putting unparseable times last.
			tmp = db.findAll(Selector.from(ChatKeng.class).where("uid", "=", app.getUid()).and("noticeType","=",3).orderBy("sendtime", true));
			notices.addAll(tmp);
            sortnotices(notices);

			tmp=db.findAll(Selector.from(ChatKeng.class).where("uid", "=", app.getUid()).and("noticeType","=",4).orderBy("sendtime", true));
			cardNotice.addAll(tmp);
            sortnotices(cardNotice);
			// Counts every row in the table, regardless of uid or type; it only gates the second
			// text and time pass below.
			noticeCount = (int) db.count(Selector.from(ChatKeng.class));
			unReadNoticeCount = (int) db.count(Selector.from(ChatKeng.class).where("readFlag", "=", 0).and("uid", "=", app.getUid()).and("noticeType","=",3));
			unReadCardNoticeCount = (int) db.count(Selector.from(ChatKeng.class).where("readFlag", "=", 0).and("uid", "=", app.getUid()).and("noticeType","=",4));
			if (unReadCardNoticeCount > 0) {
				cardnotice_littlecurcle.setVisibility(View.VISIBLE);
				cardnotice_littlecurcle.setText("" + unReadCardNoticeCount);
			} else {
				cardnotice_littlecurcle.setVisibility(View.GONE);
			}
			if (unReadNoticeCount > 0) {
				notice_littlecurcle.setVisibility(View.VISIBLE);
				notice_littlecurcle.setText("" + unReadNoticeCount);
			} else {
				notice_littlecurcle.setVisibility(View.GONE);
			}
		} catch (DbException e) {
			Log.e("ChatFragment", e.getMessage());
			e.printStackTrace();
		}


        // A single space is shown when the newest row has null content.
        String[] s = {" "};
        String[] s2 = {" "};

        // Content is split on |, and the part after the first | is shown, else the whole; for
        // example "a|b" gives ["a","b"] and shows b.
        try {
            if (notices.size() > 0) {
                if(notices.get(0).getScontent() != null)
                    s = notices.get(0).getScontent().split("\\|");
            } else s = defaultNoticeTexts;

            if (cardNotice.size() > 0) {
                if(cardNotice.get(0).getScontent() != null)
                    s2 = cardNotice.get(0).getScontent().split("\\|");
            } else s2 = defaultCardNoticeTexts;
        }catch(Exception e){}

        if (s.length > 1){
            notice_lastinfo.setText(s[1]);
        }else
            notice_lastinfo.setText(s[0] );

        if(s2.length>1){
            cardnotice_lastinfo.setText(s2[1]);
        }else{
            cardnotice_lastinfo.setText(s2[0]);
        }

		// With any rows in the table, the texts are set again and the newest entry's time is
		// shown, or a space when its uid differs from the current one.
		if (noticeCount != 0) {

            if (s.length > 1){
                notice_lastinfo.setText(s[1]);
            }else
                notice_lastinfo.setText(s[0] );

            if (notices.size() > 0) {
				ChatKeng chatKeng = notices.get(0);
				if (chatKeng != null) {
					if (chatKeng.getUid().equals(app.getUid())) {
						notice_time.setText(Timeutil.parseTime(chatKeng.getSendtime()));
					} else {
						notice_time.setText(" ");
					}
				}
			}
			if(s2.length>1){
                cardnotice_lastinfo.setText(s2[1]);
            }else{
                cardnotice_lastinfo.setText(s2[0]);
            }
			if (cardNotice.size() > 0) {
				ChatKeng chatKeng = cardNotice.get(0);
				if (chatKeng != null) {
					if (chatKeng.getUid().equals(app.getUid())) {
						cardnotice_time.setText(Timeutil.parseTime(chatKeng.getSendtime()));
					} else {
						cardnotice_time.setText(" ");
					}
				}
			}
		}
		// Car entry visibility follows the latest lookup result.
		if (canLoction) {
			layout_car.setVisibility(View.VISIBLE);
		} else {
			layout_car.setVisibility(View.GONE);
		}
	}

    private void sortnotices(List<ChatKeng> list){

        // Sorts newest first by parsed seconds. Entries whose time fails to parse go last.
        Collections.sort(list, new Comparator<ChatKeng>() {
            @Override
            public int compare(ChatKeng ChatKeng1, ChatKeng ChatKeng2) {
                // If both times parse, the later one sorts first; if either parse throws or yields
                // null, parseRank decides: parsed 0 before unparsed 1, two unparsed compare equal.
                int i = 1;
                try {
                    i = Timeutil.dateParseToSeconds(ChatKeng2.getSendtime()).compareTo(
                            Timeutil.dateParseToSeconds(ChatKeng1.getSendtime()));
                }catch(Exception e){
                    i = parseRank(ChatKeng1) - parseRank(ChatKeng2);
                }
                return i;
            }
        });

    }

    /**
     * 0 when the send time parses to a non-null value, 1 when it is null or parsing throws.
     */
    private static int parseRank(ChatKeng chatKeng) {
        try {
            return Timeutil.dateParseToSeconds(chatKeng.getSendtime()) != null ? 0 : 1;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * refreshconversation refreshes the conversation list; every other registered action reloads
     * the notices.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("refreshconversation")) {
				refresh();
			} else {
				getNotice();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Each resume starts a car lookup, which in turn reloads the notices.
		getSchoolCarList();
	}

	/**
	 * type is 3 for notices or 4 for attendance entries; confirming deletes every row of that type
	 * for the current uid and sets a placeholder text, while badges and times stay until the next
	 * getNotice.
	 */
	private void deleteNotice(final int type){
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle("提示");
		if (type == 3) {
			builder.setMessage("是否删除所有通知");
		} else if(type == 4){
			builder.setMessage("是否删除所有考勤信息");
		}
		builder.setPositiveButton("删除", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					db.delete(ChatKeng.class, WhereBuilder.b("uid","=",app.getUid()).and("noticeType","=",type));
				} catch (DbException e) {
					Log.e("ChatFragment", e.getMessage());
					e.printStackTrace();
				}
				if (type == 4) {
					cardnotice_lastinfo.setText("暂无消息");
				} else {
					notice_lastinfo.setText("暂无消息");
				}
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		CustomDialog dialog = builder.create();
		dialog.show();

	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in setUpView.
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

}
