/*
 * Builds a non-cancelable consent dialog in code and forwards each action to one OnClickListener.
 * The links call onProtocol and onPrivacy, agree passes the check box state to onAgree, refuse
 * calls onRefuse, and the back key calls onBackPressed. The dialog never dismisses itself; the
 * listener decides what each action does.
 */
package com.u8.control;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The privacy consent: the text, the two links, a check box, agree and refuse. */
public class PrivacyDialog extends Dialog {

	public interface OnClickListener {
		void onRefuse();

		void onPrivacy();

		void onProtocol();

		void onBackPressed();

		void onAgree(boolean isChecked);
	}

	/**
	 * Must be set before any click or back press, since each of them calls it without a null
	 * check.
	 */
	private OnClickListener listener;

	public PrivacyDialog(Context context) {
		super(context);
		// addView order fixes child indexes: text 0, links 1 and 2, check box 3, agree 4, refuse
		// 5. ExampleRun.agreeToPrivacy finds the box and the agree button by position, so
		// reordering breaks it.
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(32, 32, 32, 32);
		TextView text = new TextView(context);
		text.setText("欢迎使用本游戏。请阅读并同意《用户协议》和《隐私政策》后开始游戏。");
		layout.addView(text);
		layout.addView(link(context, "《用户协议》", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onProtocol();
			}
		}));
		layout.addView(link(context, "《隐私政策》", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onPrivacy();
			}
		}));
		final CheckBox checkBox = new CheckBox(context);
		checkBox.setText("我已阅读并同意用户协议和隐私政策");
		layout.addView(checkBox);
		Button agree = new Button(context);
		agree.setText("同意");
		agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Agree is reported even when the box is unticked; the listener gets false and
				// must handle it.
				listener.onAgree(checkBox.isChecked());
			}
		});
		layout.addView(agree);
		Button refuse = new Button(context);
		refuse.setText("拒绝");
		refuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onRefuse();
			}
		});
		layout.addView(refuse);
		setContentView(layout);
		setCancelable(false);
	}

	private static TextView link(Context context, String text, View.OnClickListener onClick) {
		TextView link = new TextView(context);
		link.setText(text);
		link.setTextColor(Color.BLUE);
		link.setOnClickListener(onClick);
		return link;
	}

	public void setOnClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onBackPressed() {
		listener.onBackPressed();
	}
}
