package com.calreria.language;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calreria.R;

/**
 * Lists every language with its flag and name. A pick hands the language to the activity, which
 * is an LDActivity, and closes the dialog.
 */
public class LanguageDialog extends Dialog {

	/** An activity that takes the language picked in this dialog. */
	public interface LDActivity {
		void SetNewLanguage(Languages.Language lang, boolean from);
	}

	private final Activity mActivity;
	/** true when the pick is the language to translate from, false for the one to translate into. */
	private boolean mFrom;

	public LanguageDialog(Activity activity) {
		super(activity);
		mActivity = activity;
		setContentView(R.layout.language_dialog);

		ListView list = (ListView) findViewById(R.id.languages);
		list.setAdapter(new ArrayAdapter<Languages.Language>(activity, R.layout.language_entry,
				Languages.Language.values()) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					view = LayoutInflater.from(getContext()).inflate(R.layout.language_entry, parent, false);
				}
				Languages.Language lang = getItem(position);
				((ImageView) view.findViewById(R.id.icon)).setImageResource(lang.getFlag());
				((TextView) view.findViewById(R.id.text)).setText(lang.getName());
				return view;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((LDActivity) mActivity).SetNewLanguage(Languages.Language.values()[position], mFrom);
				dismiss();
			}
		});
	}

	public void SetFrom(boolean from) {
		mFrom = from;
		setTitle(from ? R.string.languagedialog_translateFrom : R.string.languagedialog_translateIn);
	}
}
