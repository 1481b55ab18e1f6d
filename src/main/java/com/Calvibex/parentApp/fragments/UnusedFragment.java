/*
 * Shows a list of vouchers supplied by the host and, in mode 2, lets the user tick up to canUseNum
 * of them and pass the ticked ones back through ccallBack. Mode 1 hides the confirm button and the
 * check boxes, and taps do nothing. Check state lives in each VoluncherDetail, and selectedList
 * mirrors the ticked items. The adapter reads the check flag to draw each box. On the first resume
 * with a non-empty list, the first selecedNum vouchers are ticked; the preselected flag keeps
 * later resumes from re-ticking items the user cleared.
 */
package com.Calvibex.parentApp.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Calvibex.parentApp.R;
import com.Calvibex.parentApp.entrys.VoluncherDetail;
import com.Calvibex.parentApp.utils.DisplayUtil;
import com.Calvibex.parentApp.utils.Timeutil;
import com.Calvibex.parentApp.utils.ToastUtil;
import com.Calvibex.parentApp.utils.Util;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class UnusedFragment extends Fragment {

	private LinearLayout pl;
	private ProgressBar bar;
	private TextView tx;
	private View v;
	private Context c;
	private ListView lv;
	private List<VoluncherDetail> voluncherList;
	private VoucherAdapter adapter;
	private List<VoluncherDetail> selectedList;
	private TextView sureSelect;
	private ccallBack callback;
	private RelativeLayout ll_lv;
	private int tag1;
	private int canUseNum;
	private int selecedNum;
	private boolean preselected;
	/**
	 * The context is also cast to ccallBack, so a host that does not implement it throws
	 * ClassCastException. tag picks the mode, num is the selection limit and num2 is how many
	 * leading vouchers start ticked.
	 */
	public UnusedFragment(Context con,List<VoluncherDetail> list,int tag,int num,int num2) {
		c = con;
		voluncherList = list;
		callback = (ccallBack) con;
		tag1 = tag;
		canUseNum = num;
		selecedNum = num2;
	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	        v = inflater.inflate(R.layout.layout_unused,container,false);
	        initView();
	        return v;
	 }
	 private void initView() {
		 pl = (LinearLayout) v.findViewById(R.id.v_pl);
		 bar = (ProgressBar) v.findViewById(R.id.v_pb);
		 tx = (TextView) v.findViewById(R.id.v_tx);
		 lv = (ListView) v.findViewById(R.id.voucherListview);
		 // A fresh selectedList is made on each view creation; onResume refills it from the check
		 // flags that persist on the vouchers.
		 selectedList = new ArrayList<VoluncherDetail>();
		 sureSelect = (TextView) v.findViewById(R.id.sureSelect);
		 ll_lv = (RelativeLayout) v.findViewById(R.id.ll_lv);
		 // A tag1 other than 1 or 2 leaves the confirm button as the layout declares it.
		 if(tag1==1){
			 sureSelect.setVisibility(View.GONE);
		 }else if(tag1==2){
			 RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_lv.getLayoutParams();
			 // Lifts the list 50dp above its bottom edge while the confirm button is visible in
			 // mode 2.
			 params.bottomMargin = DisplayUtil.dip2px(50, DisplayUtil.GetDisplayMetrics(c).density);
			 ll_lv.setLayoutParams(params);
			 sureSelect.setVisibility(View.VISIBLE);
		 }
		 
		 sureSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirming with nothing ticked only shows a toast and does not call the host.
				if(selectedList.size()==0){
					ToastUtil.showText(c, "请选择要使用的优惠券");
				}else {
					callback.postSelectedList(selectedList);
				}
				
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		if(voluncherList.size()>0){
			pl.setVisibility(View.GONE);
			 // The adapter is rebuilt on every resume, so the list redraws from the current check
			 // flags.
			 adapter = new VoucherAdapter();
			 lv.setAdapter(adapter);
			 for(int i=0;i<voluncherList.size();i++){
				 // With selecedNum 2 and five vouchers, items 0 and 1 are ticked on the first
				 // resume only.
				 if(i<selecedNum && !preselected){
					 voluncherList.get(i).setCheck(true);
				 }
				 // onResume can run many times for one selectedList, so the contains check keeps
				 // an item from being added twice.
				 if(voluncherList.get(i).isCheck() && !selectedList.contains(voluncherList.get(i))){
					 selectedList.add(voluncherList.get(i));
				 }
				
			 }
			 preselected = true;
		 }
		 else{
			 // Only the spinner is hidden; the placeholder layout stays visible and shows the
			 // no-vouchers text.
			 bar.setVisibility(View.GONE);
			 tx.setText("暂无优惠券╮(╯▽╰)╭");
		 }
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if(tag1==2){
					// At the limit, a tap can only untick. With canUseNum 3 and three ticked,
					// tapping a ticked voucher drops the count to 2, while tapping an unticked one
					// only shows the over-limit toast.
					if(selectedList.size()>=canUseNum){
						if(voluncherList.get(position).isCheck()){
							voluncherList.get(position).setCheck(false);
							selectedList.remove(voluncherList.get(position));
						}
						else{
							ToastUtil.showText(c, "选择数量超过最大优惠金额");
						}
						adapter.notifyDataSetChanged();
					}
					else{
						if(voluncherList.get(position).isCheck()){
							voluncherList.get(position).setCheck(false);
							selectedList.remove(voluncherList.get(position));
						}
						else{
							voluncherList.get(position).setCheck(true);
							selectedList.add(voluncherList.get(position));
						}
						adapter.notifyDataSetChanged();
					}
					
				}
				
				
			}
		});
	}
	 @Override
	    public void onPause() {
	        super.onPause();
	    }

	    @Override
	    public void onDestroy() {
	        super.onDestroy();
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

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if(convertView==null){
					holder = new ViewHolder();
					convertView = View.inflate(c, R.layout.item_vouncher, null);
					holder.voluncherMoney = (TextView) convertView.findViewById(R.id.voluncherMoney);
					holder.voluncher_gz1 = (TextView) convertView.findViewById(R.id.voluncher_gz1);
					holder.voluncher_gz2 = (TextView) convertView.findViewById(R.id.voluncher_gz2);
					holder.voluncher_gz3 = (TextView) convertView.findViewById(R.id.voluncher_gz3);
					holder.voluncher_gz4 = (TextView) convertView.findViewById(R.id.voluncher_gz4);
					holder.vouncherBg = (LinearLayout) convertView.findViewById(R.id.vouncherBg);
					holder.typeicon = (ImageView) convertView.findViewById(R.id.typeicon);
					holder.voluncherCheckBox = (ImageView) convertView.findViewById(R.id.voluncher_item_check);
					convertView.setTag(holder);
				}
				else{
					holder  = (ViewHolder) convertView.getTag();
				}
				// Check boxes appear only in selection mode, and their image follows the voucher's
				// check flag.
				if(tag1 == 1){
					holder.voluncherCheckBox.setVisibility(View.GONE);
				}else if(tag1 == 2){
					holder.voluncherCheckBox.setVisibility(View.VISIBLE);
					if(voluncherList.get(position).isCheck()){
						holder.voluncherCheckBox.setImageResource(R.drawable.order_new_check_checked);
					}else{
						holder.voluncherCheckBox.setImageResource(R.drawable.order_new_check_unchecked);
					}
				}
				String nowTime = voluncherList.get(position).getCreattime();
				// The amount comes from the first gz2 entry's usmoney and is blank when gz2 is
				// empty.
				if(voluncherList.get(position).getGz2().size()>0){
					holder.voluncherMoney.setText(Util.subZeroAndDot(voluncherList.get(position).getGz2().get(0).getUsmoney()));
				}else{
					holder.voluncherMoney.setText("");
				}
				if(voluncherList.get(position).getGz1().size()>0){
					holder.voluncher_gz3.setText(voluncherList.get(position).getGz1().get(0).getRemarks());
				}else{
					holder.voluncher_gz3.setText("");
				}
				if(voluncherList.get(position).getGz3().size()>0){
					holder.voluncher_gz4.setVisibility(View.VISIBLE);
					holder.voluncher_gz4.setText(voluncherList.get(position).getGz3().get(0).getRemarks());
				}else{
					holder.voluncher_gz4.setVisibility(View.GONE);
					holder.voluncher_gz4.setText("");
				}
				if(voluncherList.get(position).getGz2().size()>0){
					// The minimum-spend line uses the first gz2 entry's money field, formatted by
					// Util.subZeroAndDot.
					holder.voluncher_gz1.setText("满"+Util.subZeroAndDot(voluncherList.get(position).getGz2().get(0).getMoney())+"可用");
				}else{
					holder.voluncher_gz1.setText("");
				}
				// Takes characters 5 to 9 of creattime, the month-day part of a yyyy-MM-dd prefix,
				// joined to the end from Timeutil.getlasttime, with dashes shown as dots. parseInt
				// throws if expireday is not an integer.
				holder.voluncher_gz2.setText(nowTime.substring(5,10).replace("-", ".")+"-"+Timeutil.getlasttime(nowTime,Integer.parseInt(voluncherList.get(position).getExpireday())).replace("-", "."));
				// The background is chosen by the first gz1 entry's id: "4" gives vouncher2, "2"
				// gives vouncher3, and anything else, or an empty gz1, gives vouncher1.
				if(voluncherList.get(position).getGz1().size()>0 && voluncherList.get(position).getGz1().get(0).getId().equals("4")){
					holder.vouncherBg.setBackgroundResource(R.drawable.vouncher2);
				}
				else if(voluncherList.get(position).getGz1().size()>0 && voluncherList.get(position).getGz1().get(0).getId().equals("2")){
					holder.vouncherBg.setBackgroundResource(R.drawable.vouncher3);
				}
				else{
					holder.vouncherBg.setBackgroundResource(R.drawable.vouncher1);
				}
				holder.typeicon.setVisibility(View.GONE);
				return convertView;
			}
			class ViewHolder{
				TextView voluncherMoney;
				TextView voluncher_gz1;
				TextView voluncher_gz2;
				TextView voluncher_gz3;
				TextView voluncher_gz4;
				LinearLayout vouncherBg;
				ImageView typeicon;
				ImageView voluncherCheckBox;
			}
			
		}
	    /**
	     * Implemented by the host context, which receives the live selectedList when the user
	     * confirms.
	     */
	    public interface ccallBack{
	    	void postSelectedList(List<VoluncherDetail> list);
	    }
}
