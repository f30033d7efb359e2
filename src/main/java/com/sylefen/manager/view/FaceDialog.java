/*
 * Shows the emoticons in a six-column grid built from StringUtil's parallel arrays. Each cell's
 * image comes from FACE_IDS, and a tap inserts the code from FACE_CODES at the same position. The
 * dialog then closes itself.
 */
package com.sylefen.manager.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.sylefen.manager.util.StringUtil;

/**
 * 表情框：点选一个表情，在输入框光标处插入其代码（如“[微笑]”）。
 */
public class FaceDialog extends Dialog {

	public FaceDialog(Context context, int theme, final EditText editText) {
		super(context, theme);
		GridView grid = new GridView(context);
		grid.setNumColumns(6);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return StringUtil.FACE_IDS.length;
			}

			@Override
			public Object getItem(int position) {
				return StringUtil.FACE_CODES[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled cells are reused, and only their image is replaced.
				ImageView iv = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
				iv.setImageResource(StringUtil.FACE_IDS[position]);
				iv.setPadding(8, 8, 8, 8);
				return iv;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getSelectionStart is -1 when the field has no cursor; clamping it to 0 puts the
				// code at the front.
				int index = Math.max(editText.getSelectionStart(), 0);
				editText.getText().insert(index, StringUtil.FACE_CODES[position]);
				dismiss();
			}
		});
		setContentView(grid);
	}
}
