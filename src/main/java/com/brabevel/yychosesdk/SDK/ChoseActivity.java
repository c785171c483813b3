// ChoseActivity: translucent screen that opens the system picker (ACTION_GET_CONTENT), copies each
// picked item into the cache dir keeping its extension, answers the listener and closes.
package com.brabevel.yychosesdk.SDK;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.brabevel.yychosesdk.models.album.entity.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ChoseActivity extends Activity {
    private static final int REQUEST_CHOSE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the picker is already open; its result comes to the new instance.
        if (savedInstanceState == null) {
            // CATEGORY_OPENABLE limits the picker to items that openInputStream can read. The type
            // comes from YYChoseSDK, for example image/gif.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(getIntent().getStringExtra("mimeType"));
            // Multiple selection is offered only when max is above 1. The picker itself does not
            // limit the count, so onActivityResult cuts the list to max.
            if (getIntent().getIntExtra("max", 1) > 1) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            startActivityForResult(intent, REQUEST_CHOSE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int max = getIntent().getIntExtra("max", 1);
        ArrayList<Photo> photos = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            List<Uri> uris = new ArrayList<>();
            // A multiple pick arrives in ClipData and a single pick may arrive only in getData.
            // ClipData is checked first so that a multiple pick is not reduced to one item.
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            for (Uri uri : uris) {
                // Keeps at most max copies. With max 3 and 5 items picked, copying stops once 3
                // have succeeded. A failed copy does not count, so the next item takes its place.
                if (photos.size() >= max) {
                    break;
                }
                // Using photos.size() as the index keeps names distinct within one result even
                // when the millisecond timestamp repeats.
                String path = copyToCache(uri, photos.size());
                if (path != null) {
                    photos.add(new Photo(path));
                }
            }
        }
        // A cancelled picker, an empty pick, and copies that all failed each end in onCancel.
        // finish comes after the callback.
        YYChoseSDK.OnSelectListener listener = YYChoseSDK.mOnSelectListener;
        YYChoseSDK.mOnSelectListener = null;
        if (listener != null) {
            if (photos.isEmpty()) {
                listener.onCancel();
            } else {
                listener.onResult(photos, false);
            }
        }
        finish();
    }

    //复制到缓存目录，文件名保留原扩展名，失败返回 null;
    private String copyToCache(Uri uri, int index) {
        try {
            // The name looks like yy_chose_<millis>_0 followed by the extension, which is empty
            // when none is found.
            File file = new File(getCacheDir(), "yy_chose_" + System.currentTimeMillis() + "_" + index + getExtension(uri));
            try (InputStream in = getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                // Copies in 8 KB chunks. Any exception, including one while opening, is caught
                // below and gives null.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //扩展名（含点）：先看显示名，再看 MIME 类型，最后看 Uri 路径，都没有时为空;
    private String getExtension(Uri uri) {
        String ext = null;
        // try-with-resources skips close when the cursor is null.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                ext = extensionOf(cursor.getString(0));
            }
        }
        if (TextUtils.isEmpty(ext)) {
            // The extension comes back without a dot, for example png for image/png.
            ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        }
        if (TextUtils.isEmpty(ext)) {
            ext = extensionOf(uri.getLastPathSegment());
        }
        // Example: the display name IMG.JPG gives .JPG, and a name without a dot falls through to
        // the MIME type.
        return TextUtils.isEmpty(ext) ? "" : "." + ext;
    }

    private static String extensionOf(String name) {
        // Uses the last dot, so a.tar.gz gives gz. A trailing dot gives an empty string, which the
        // callers treat like no extension.
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? null : name.substring(dot + 1);
    }
}
