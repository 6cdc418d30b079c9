/*
 * Opens the system picker for any image as soon as the screen starts. It copies the picked content
 * into one fixed file in the app's private files directory and records that file's absolute path
 * under image_path in the "info" preferences. Each pick overwrites the same photo.jpg.
 */
package com.torvalia.venture;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.torvalia.venture.common.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择一张图片，复制到应用的文件目录，路径保存在 "info" 的 image_path 中。
 */
public class PhotoActivity extends BaseActivity {

	private static final int PICK_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or one without a content address, skips the copy, and the screen still
		// closes below.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			File file = new File(getFilesDir(), "photo.jpg");
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int n;
				// Copies in 8192-byte chunks until read returns 0 or -1, the end of the stream.
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
				// The path is written only after a full copy, and commit saves it before finish
				// runs.
				getSharedPreferences("info", MODE_PRIVATE).edit()
						.putString("image_path", file.getAbsolutePath()).commit();
			} catch (Exception e) {
				Log.i("error", String.valueOf(e.getMessage()));
			}
		}
		finish();
	}
}
