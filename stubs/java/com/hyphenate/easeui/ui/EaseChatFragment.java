// Stand-in for EaseChatFragment of EaseUI (the Easemob/Hyphenate UI kit): a chat screen for the "userId" argument,
// shown as a plain view made in code (no chat server here).
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hyphenate.easeui.EaseConstant;

public class EaseChatFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(getActivity());
		Bundle args = getArguments();
		view.setText(args == null ? "" : args.getString(EaseConstant.EXTRA_USER_ID, ""));
		return view;
	}

	public void onBackPressed() {
		getActivity().finish();
	}
}
