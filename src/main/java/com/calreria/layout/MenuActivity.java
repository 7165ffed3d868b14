/*
 * Shares the recognized text and a stored image from an options menu, or shows a help dialog. The
 * menu comes from a menu resource. Each send item builds a body from the two public result strings
 * plus a signature string, then fires a send intent with the file at the configured path attached.
 * Help goes through the activity's managed dialogs, which call onCreateDialog with the help id.
 */
package com.calreria.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.calreria.R;
import com.calreria.util.OcrConfig;

import java.io.File;

public class MenuActivity extends Activity {
	private static final String TAG = "menuActivity";
	private Menu mMenu;
	/**
	 * Both result strings are public and start empty; whatever they hold when a send item is
	 * chosen is what gets sent.
	 */
	public String ocrresult = "";
	public String m_sResult = "";
	/**
	 * Resolved once when the activity object is constructed, so a later change to the configured
	 * path is not seen here.
	 */
	private String fileUrl = OcrConfig.getFilePath();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		mMenu = menu;
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.title_only, menu);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem) {

		switch (menuitem.getItemId()) {

		case R.id.sendemail: {

			String emailBody;
			// Only a null m_sResult drops its line: with ocrresult "abc", the body is "abc", a
			// blank line, then the signature. The initial "" still takes the else branch and adds
			// one more line break.
			if (null == m_sResult) {
				emailBody = ocrresult + "\n\n" + getText(R.string.byauthor)
						.toString();

			} else {
				emailBody = ocrresult + "\n" + m_sResult + "\n\n"
						+ getText(R.string.byauthor).toString();
			}
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
			emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fileUrl)));
			startActivity(emailIntent);
			break;
		}
		case R.id.sendpictomsm: {

			String msmBody;
			if (null == m_sResult) {
				msmBody = ocrresult + "\n\n" + getText(R.string.byauthor)
						.toString();

			} else {
				msmBody = ocrresult + "\n" + m_sResult + "\n\n"
						+ getText(R.string.byauthor).toString();
			}
			final Intent msmIntent = new Intent(android.content.Intent.ACTION_SEND);
			// Names the stock messaging composer directly, so no app chooser is shown where it
			// exists.
			msmIntent.setClassName("com.android.mms","com.android.mms.ui.ComposeMessageActivity");
			// The body goes in the "sms_body" extra here, rather than in EXTRA_TEXT as for email.
			msmIntent.putExtra("sms_body", msmBody);
			msmIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fileUrl)));
			msmIntent.setType("image/jpeg");
			try {
				startActivity(msmIntent);
			} catch (ActivityNotFoundException e) {
				// No stock composer on this device: the user picks an app that sends it.
				startActivity(Intent.createChooser(msmIntent.setComponent(null), null));
			}
			break;
		}
		case R.id.help:
			// The activity builds this dialog through onCreateDialog on first use and reuses it
			// afterwards.
			showDialog(DIALOG_HELP_MESSAGE);

			break;
		}
		// False is returned for every item, whether it was handled or not.
		return false;
	}

	private static final int DIALOG_YES_NO_MESSAGE = 4;
	private static final int DIALOG_HELP_MESSAGE = 5;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_HELP_MESSAGE:
			Log.v(TAG, "send mms");
			dialog = new AlertDialog.Builder(MenuActivity.this)
					.setIcon(R.drawable.alert_dialog_icon).setTitle(
							R.string.help_title).setMessage(R.string.help_content)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								// The empty listener only needs to exist: an AlertDialog button
								// dismisses the dialog after its click.
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		}
		return dialog;
	}
}
