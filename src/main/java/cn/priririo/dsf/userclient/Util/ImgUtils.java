package cn.priririo.dsf.userclient.Util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片处理：压缩、base64 解码、保存到相册
 */
public class ImgUtils {

    /**
     * Scales the bitmap down until its JPEG form (quality 85) is at most maxBytes, e.g. 32 KB
     * for a WeChat thumbnail. A bitmap already small enough comes back as it is.
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int maxBytes) {
        Bitmap result = bitmap;
        while (jpegSize(result) > maxBytes && result.getWidth() > 1 && result.getHeight() > 1) {
            int w = Math.max(1, (int) (result.getWidth() * 0.8f));
            int h = Math.max(1, (int) (result.getHeight() * 0.8f));
            result = Bitmap.createScaledBitmap(result, w, h, true);
        }
        return result;
    }

    private static int jpegSize(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.size();
    }

    /**
     * Decodes base64 image data, with or without a "data:image/...;base64," prefix. Returns null
     * when it is not an image.
     */
    public static Bitmap base64ToBitmap(String base64) {
        try {
            int comma = base64.indexOf(',');
            if (base64.startsWith("data:") && comma >= 0) {
                base64 = base64.substring(comma + 1);
            }
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    //按时间生成文件名，如 IMG_20210305_102000.jpg
    public static String filenameGenerate() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
    }

    /**
     * Saves the bitmap as a JPEG into the gallery (Pictures). Returns false when the bitmap is
     * null or it can't be written.
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return false;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                ContentResolver resolver = context.getContentResolver();
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    return false;
                }
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    return out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }
            File file = new File(dir, fileName);
            boolean saved;
            try (OutputStream out = new FileOutputStream(file)) {
                saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            // Lets the gallery pick up the new file.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return saved;
        } catch (Exception e) {
            return false;
        }
    }
}
