/*
 * Lists file and folder paths in a file manager list, showing only the last path part with a file
 * or folder icon. The entry equal to the "empty" string resource is drawn as a centred, padded
 * placeholder.
 */
package at.DS.mobilecis;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

class FilemanagerAdapter extends ArrayAdapter<String> {

	private final Context context;

	// Konstruktor initialisiert Datenquelle und Layout eines Arrayadapters
	public FilemanagerAdapter(Context context_, List<String> files) {
		super(context_, android.R.layout.simple_list_item_1, files);
		context = context_;
	}

	/**
	 * Rows are recycled: a new row is inflated only when no convertView is passed in.
	 */
	@Override public View getView(int position, View convertView, ViewGroup parent) {
		// Pruefe, ob die View existiert
		if (null == convertView) {
			// Ansonsten:	LayoutInflater liest Parameter aus und setzt einzelne Views
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.filemanager_item, null);
		}
	
		final String path = getItem(position);
		if (path != null) {
			TextView listItemText = (TextView) convertView.findViewById(R.id.list_item_text_view);
			if (listItemText != null) {
				// Strips the parent directory and slash. For example, /x/docs/a.pdf has parent
				// /x/docs, so "a.pdf" is shown.
				listItemText.setText(path.replace(new File(path).getParent() + "/",""));
				
				ImageView icon = (ImageView) convertView.findViewById(R.id.filemanagaer_item_picture);
				
				if(path.equals(context.getString(R.string.empty))) {
					listItemText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					listItemText.setPadding(utilities.dpToPx(20), utilities.dpToPx(20), utilities.dpToPx(20), utilities.dpToPx(20));
				}
				else if (new File(path).isFile()) {
					icon.setImageResource(R.drawable.ic_insert_drive_file_black_24dp);
				} else {
					icon.setImageResource(R.drawable.ic_folder_black_24dp);
				}
				// The primary colour is multiplied into whatever the icon shows, including a
				// recycled row's previous icon when the placeholder sets none.
				icon.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
			}
		}
		return convertView;
	}
}
