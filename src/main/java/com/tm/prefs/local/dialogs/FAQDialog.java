/*
 * Shows a FAQ list in an AlertDialog that showDialog builds itself: it prepares the builder,
 * creates the dialog, inflates the FAQ layout, binds it and shows it. Binding wires the OK button,
 * the title and an adapter-backed list, then starts a TextLoader for "FAQ.txt". The loader reports
 * back through a Handler whose callback is this class. handleMessage parses the JSON reply into
 * question/answer items in the adapter.
 */
package com.tm.prefs.local.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tm.prefs.local.TextLoader;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;

import org.json.JSONArray;
import org.json.JSONObject;

public class FAQDialog extends DialogPreference implements Handler.Callback {

	public FAQDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private ListView listView;

	FAQAdapter adapter;

	private Handler handler;

	private AlertDialog alertDialog;

	/**
	 * Returns the dialog created in showDialog, which is null until the first show.
	 */
	@Override
	public Dialog getDialog() {
		return alertDialog;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// 200: the FAQ text has been loaded
		if (msg.what == 200) {
			// The payload is expected as {"faq":[{"q":...,"a":...}]}. A missing "q" or "a" becomes
			// an empty string, and a missing or non-array "faq" adds nothing. Any exception ends
			// parsing silently, and items added before it stay in the adapter.
			String data = msg.getData().getString("KEY_FAQ_DATA");
			try {
				JSONObject root = new JSONObject(data);
				if (root.has("faq")) {
					JSONArray faqs = root.optJSONArray("faq");
					if (faqs != null) {
						for (int xItem = 0; xItem < faqs.length(); xItem++) {
							JSONObject faq = faqs.getJSONObject(xItem);
							String question = "";
							String answer = "";
							if (faq.has("q")) {
								question = faq.getString("q");
							}
							if (faq.has("a")) {
								answer = faq.getString("a");
							}

							adapter.add(new FAQItem(this, question, answer));
						}
						adapter.notifyDataSetChanged();
					}
				}

			} catch (Exception ex) {
				ex.getMessage();
			}

		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}

	@Override
	public void onBindDialogView(View contentView) {
		super.onBindDialogView(contentView);
		Button btn = (Button) contentView.findViewById(ResourceIds.info_ok);
		btn.setOnClickListener(new FAQDismissListener(this));
		((TextView) contentView.findViewById(ResourceIds.title)).setText(getDialogTitle());

		listView = (ListView) contentView.findViewById(ResourceIds.list);
		adapter = new FAQAdapter(getContext(), LayoutIds.elem_faq_item);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new FAQItemClickListener(this));
		// The Handler binds to the calling thread's looper, so the loaded text is handled on the
		// UI thread. The adapter has to exist before the loader starts because handleMessage
		// writes into it.
		handler = new Handler(this);
		new TextLoader(handler, getContext(), "FAQ.txt").execute();
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		// An empty title and null buttons leave only the layout's own title view and OK button
		// visible.
		builder.setTitle("");
		builder.setNeutralButton(null, null);
		builder.setPositiveButton(null, null);
		builder.setNegativeButton(null, null);
	}

	@Override
	public void showDialog(Bundle state) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		onPrepareDialogBuilder(builder);
		alertDialog = builder.create();

		LayoutInflater inflater = LayoutInflater.from(getContext());
		View contentView = inflater.inflate(LayoutIds.dialog_settings_faq, null);

		onBindDialogView(contentView);
		// Zero spacing lets the custom view fill the dialog edge to edge.
		alertDialog.setView(contentView, 0, 0, 0, 0);

		alertDialog.show();
	};
}
