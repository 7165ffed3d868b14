// Stand-in for the OpenIntents file manager's picker (org.openintents.action.PICK_FILE): it lists
// the folders and files of external storage; a folder opens, a file goes back to the caller as
// RESULT_OK with the file's path as the data.
package org.openintents.filemanager;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

public class FileManagerActivity extends ListActivity {
	private File[] files;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		open(Environment.getExternalStorageDirectory());
	}

	private void open(File folder) {
		setTitle(folder.getPath());
		files = folder.listFiles();
		if (files == null) {
			files = new File[0];
		}
		Arrays.sort(files);
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			names[i] = files[i].getName() + (files[i].isDirectory() ? "/" : "");
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		File file = files[position];
		if (file.isDirectory()) {
			open(file);
		} else {
			setResult(RESULT_OK, new Intent().setData(Uri.parse(file.getAbsolutePath())));
			finish();
		}
	}
}
