/*
 * Lists expired vouchers, using the same layout and adapter flow as the used list. The constructor
 * supplies a context and the voucher list, onCreateView looks up the views, and onResume attaches
 * the adapter or, for an empty list, hides the progress bar and shows a no-vouchers message. Rows
 * show the discount and threshold from the first gz2 entry, remarks from the first gz1 and gz3
 * entries, a validity range from the creation time and expiry days, and the expired background and
 * icon.
 */
package com.Calvibex.parentApp.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.entrys.VoluncherDetail;
import com.Calvibex.parentApp.entrys.VoluncherGz;
import com.Calvibex.parentApp.utils.Timeutil;
import com.Calvibex.parentApp.utils.Util;

import java.util.List;

public class OutTimeFragment extends Fragment {
	private Context c;
	private LinearLayout pl;
	private ProgressBar bar;
	private TextView tx;
	private View v;
	private ListView lv_unUsed;

	/**
	 * Vouchers to show. Both onResume and the adapter read it, so it must not be null.
	 */
	private List<VoluncherDetail> voluncherList;
	
	public OutTimeFragment(Context con,List<VoluncherDetail> list){
		this.c = con;
		this.voluncherList = list;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.layout_unused, container, false);
		initView();
		return v;
	}
	
	private void initView() {
		pl = (LinearLayout) v.findViewById(R.id.v_pl);
		bar = (ProgressBar) v.findViewById(R.id.v_pb);
		tx = (TextView) v.findViewById(R.id.v_tx);
		lv_unUsed = (ListView) v.findViewById(R.id.voucherListview);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The adapter is rebuilt on each resume from the current list contents.
		if (voluncherList.size() > 0) {
			pl.setVisibility(View.GONE);
			lv_unUsed.setAdapter(new VoucherAdapter());
		}else{
			bar.setVisibility(View.GONE);
		    tx.setText("暂无优惠券╮(╯▽╰)╭");
		}
	}
	
	
	
	class VoucherAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return voluncherList.size();
		}

		@Override
		public Object getItem(int position) {
			return voluncherList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(c, R.layout.item_vouncher, null);
				holder.voluncherMoney = (TextView) convertView.findViewById(R.id.voluncherMoney);
				holder.voluncher_gz1  = (TextView) convertView.findViewById(R.id.voluncher_gz1);
				holder.voluncher_gz2  = (TextView) convertView.findViewById(R.id.voluncher_gz2);
				holder.voluncher_gz3  = (TextView) convertView.findViewById(R.id.voluncher_gz3);
				holder.voluncher_gz4  = (TextView) convertView.findViewById(R.id.voluncher_gz4);
				holder.vouncherBg=(LinearLayout) convertView.findViewById(R.id.vouncherBg);
				holder.typeicon=(ImageView) convertView.findViewById(R.id.typeicon);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();	
			}
			try {
				String nowTime=voluncherList.get(position).getCreattime();
			// The amount comes from the first gz2 entry here; the threshold text comes from the
			// same entry further down.
			if (voluncherList.get(position).getGz2().size() > 0) {
				holder.voluncherMoney.setText(Util.subZeroAndDot(voluncherList.get(position).getGz2().get(0).getUsmoney()));
			} else {
				holder.voluncherMoney.setText("");
			}
				/**
				 * 使用条件1 优惠券的条件
				 */
				if (voluncherList.get(position).getGz1().size() > 0) {
					// The remarks are set only when a gz1 entry exists; there is no else branch.
					holder.voluncher_gz3.setText(voluncherList.get(position).getGz1().get(0).getRemarks());
				}
				/**
				 * 使用条件2
				 */
				if (voluncherList.get(position).getGz3().size() > 0) {
					// gz4 collapses when there is no gz3 entry.
					holder.voluncher_gz4.setVisibility(View.VISIBLE);
					holder.voluncher_gz4.setText(voluncherList.get(position).getGz3().get(0).getRemarks());
				} else {
					holder.voluncher_gz4.setVisibility(View.GONE);
				}
				/**
				 * 使用条件
				 */
				if (voluncherList.get(position).getGz2().size() > 0) {
					holder.voluncher_gz1.setText("满"+Util.subZeroAndDot(voluncherList.get(position).getGz2().get(0).getMoney())+"可用");
				} else {
					holder.voluncher_gz1.setText("");
				}
				// Joins characters 5 to 9 of the creation time with the date Timeutil.getlasttime
				// gives for that time and the parsed expireday, with dashes replaced by dots. A
				// creation time shorter than ten characters or a non-numeric expireday throws into
				// the empty catch.
				holder.voluncher_gz2.setText(nowTime
						.substring(5, 10).replace("-", ".")
						+ "-"
						+ Timeutil.getlasttime(
								nowTime,
								Integer.parseInt(voluncherList.get(position)
										.getExpireday())).replace(
										"-", "."));
				// The background and expired icon are set last inside the try, so they are applied
				// only when every step above succeeds.
				holder.vouncherBg.setBackgroundResource(R.drawable.vouncher4);
				holder.typeicon.setVisibility(View.VISIBLE);
				holder.typeicon.setImageResource(R.drawable.outtimeicon);
			} catch (Exception e) {
				
			}
			return convertView;
		}
		class ViewHolder{
			ImageView typeicon;
			LinearLayout vouncherBg;
			TextView voluncherMoney;
			TextView voluncher_gz1;
			TextView voluncher_gz2;
			TextView voluncher_gz3;
			TextView voluncher_gz4;
		}
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
