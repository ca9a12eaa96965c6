/*
 * Builds the My Downloads list from the app's folder. The file names are sorted, only those ending
 * in ".mp3" are kept, and each one is shown without that extension in a plain one-line list.
 */
package task.u2ri6.lkn;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the ringtones saved in the app's folder, by name, in alphabetical order.
 */
public class MyDownloadActivity extends ListActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> names = new ArrayList<String>();
		// File.list() gives null when the folder does not exist yet, as before the first download,
		// and the list then stays empty.
		String[] files = new File(Util.APP_DIR).list();
		if (files != null) {
			Arrays.sort(files);
			for (String file : files) {
				if (file.endsWith(".mp3")) {
					// Cutting the last four characters drops ".mp3", so "Song.mp3" is listed as
					// "Song".
					names.add(file.substring(0, file.length() - 4));
				}
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}
}
