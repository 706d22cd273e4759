/*
 * Starts camera capture, video recording and an in-app image picker for activity results, and also
 * decodes, saves and scales bitmaps and sets sized drawables on TextViews. The camera and video
 * launchers store their output Uri in static fields, so the caller's onActivityResult reads the
 * file from those fields once the matching request code returns. Each new launch overwrites these
 * fields. decodeBitmap opens the stream twice: once to read the size and once to decode the
 * pixels. saveImage writes PNG data into the file that getOutputImageFile creates with a timestamp
 * in the public Pictures directory.
 */
package utils.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.bririrex.data.extra.DensityUtils;
import com.bririrex.views.CustomToast;
import com.bririrex.xiaokebao.ImageListActivity;
import com.bririrex.xiaokebao.MyApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BitmapUtils {
	
	/**
	 * Set by chooseCameraImage before the camera starts, and read after
	 * REQUEST_CODE_CHOOSE_CAMERA_IMAGE returns. Because it is static, every caller shares it, and
	 * a second launch replaces the first Uri.
	 */
	public static Uri imageUri;
	/**
	 * Holds the current millis followed by "_IMG.jpg". It is assigned together with imageUri, so
	 * the two always name the same file.
	 */
	public static String imageName = "";
	/**
	 * Always points at the same tmp.mp4 file, so each recording replaces the one before it.
	 */
	public static Uri videoUri;
	
	/**
	 * onActivityResult tells the results apart by these three distinct request codes.
	 */
	public final static int REQUEST_CODE_CHOOSE_GALLERY_IMAGE = 102; 
	public final static int REQUEST_CODE_CHOOSE_CAMERA_IMAGE = 103; 
	public final static int REQUEST_CODE_RECORD_VIDEO = 112; 
	
	public final static String DEFAULT_VIDEO_THUMB_PARAM = "?vframe/jpg/offset/0/rotate/90";
	public final static String DEFAULT_AVATAR_PARAM = "?imageView2/1/h/100/w/100";
	
	/**
	 * Item 0 opens the camera and item 1 opens the image picker. Dismissing the dialog launches
	 * nothing.
	 */
	public static void showChooseImageDialog(final Activity activity) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle("选择图片");

		String[] options = new String[]{"拍照","选择手机中的图片"};
		alert.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0) {
					chooseCameraImage(activity);
				} else if(which == 1) {
					chooseGalleryImage(activity);
				} 
			}
		});
		alert.show();
	}
	
	static void chooseGalleryImage(Activity activity) {
		// Picking uses the app's own ImageListActivity rather than a system chooser, and its
		// result arrives with code 102.
		Intent intent = new Intent(activity, ImageListActivity.class);
		activity.startActivityForResult(intent, REQUEST_CODE_CHOOSE_GALLERY_IMAGE);
	}
	
	static void chooseCameraImage(Activity activity) {
		try {
			imageName = System.currentTimeMillis() + "_IMG.jpg";
			imageUri = Uri.fromFile(MyApplication.instance.fileManager.getImageFileHelper().readAsFile(imageName));
			
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			activity.startActivityForResult(intent, REQUEST_CODE_CHOOSE_CAMERA_IMAGE);
		} catch(RuntimeException e) {
			CustomToast.showToast("照相机不可用", false, false);
		}
	}
	
	public static void recordVideo(Activity activity) {
		try {
			videoUri = Uri.fromFile(MyApplication.instance.fileManager.getVideoFileHelper().readAsFile("tmp.mp4"));
			
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
			intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 120*1000);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);	//视频质量，0为低(较小的文件尺寸)
			activity.startActivityForResult(intent, REQUEST_CODE_RECORD_VIDEO);
		} catch(RuntimeException e) {
			CustomToast.showToast("摄像不可用", false, false);
		}
	}
	
	/**
	 * Returns null if the Uri cannot be opened or reading fails. For example, a 2000x1500 image
	 * has 3,000,000 pixels, which is above 2,000,000, so it is sampled by subsampling. A 1600x1200
	 * image has 1,920,000 pixels and is decoded at full size.
	 */
	public static Bitmap decodeBitmap(Activity activity, Uri imageUri, int subsampling) {
		Bitmap bitmap = null;
		try {
			InputStream in = activity.getContentResolver().openInputStream(imageUri);
			
			BitmapFactory.Options option = new BitmapFactory.Options();
			// The bounds-only pass fills outWidth and outHeight without allocating pixels.
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, option);
			if(option.outHeight * option.outWidth > 1000 * 1000 * 2) {
				option.inSampleSize = subsampling;
			}
			// The first decode has consumed the stream, so the stream is reopened for the real
			// decode below.
			in.close();
			
			// RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha.
			option.inPreferredConfig = Bitmap.Config.RGB_565;
	        option.inPurgeable = true;
	        option.inInputShareable = true;
	        option.inJustDecodeBounds = false;
			
			in = activity.getContentResolver().openInputStream(imageUri);
			bitmap = BitmapFactory.decodeStream(in, null, option);
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return bitmap;
	}
	
	/** Create a File for saving an image */
	public static  File getOutputImageFile(){
	    // Returns null when the directory cannot be created or createNewFile throws. The name has
	    // one-second resolution, so two calls within the same second get the same path.
	    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
	              Environment.DIRECTORY_PICTURES), "Xiaokebao");

	    // Create the storage directory if it does not exist
	    if (! mediaStorageDir.exists()){
	        if (! mediaStorageDir.mkdirs()){
	            return null;
	        }
	    }

	    // Create a media file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
	    File mediaFile;
        mediaFile = new File(mediaStorageDir.getPath() + File.separator +
	        "IMG_"+ timeStamp + ".png");
        try {
            mediaFile.createNewFile();
        } catch (Exception e) {
            mediaFile = null;
            e.printStackTrace();
        }
	    return mediaFile;
	}
	
	/**
	 * Returns the absolute path on success. It returns an empty string when no file could be
	 * created, compress returned false, or writing failed. PNG is lossless, so the quality value
	 * 100 has no effect.
	 */
	public static String saveImage(Bitmap bmp) {
		String filename = "";
		File file = getOutputImageFile();
		if (file == null) {
			return filename;
		}
		try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
			boolean ret = bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);			//压缩
			bos.flush();
			if(ret) {
				filename = file.getAbsolutePath();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return filename;
	}
	
	/**
	 * For example, "a/video/x.mp4" becomes "a/pic/x.jpg". replaceAll treats "video" as a regex and
	 * replaces every occurrence. A url with no '.' makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	public static String generateThumbUrlFromVideoUrl(String url) {
		url = url.replaceAll("video", "pic");//路径中的video替换为pic
		
		int index = url.lastIndexOf('.');
		String result = url.substring(0, index) + ".jpg";
		return result;
		
	}
	
	
	public static Bitmap getScaledBitmap(Bitmap org, int newWidth) {
		// Keeps the aspect ratio: a 400x300 bitmap scaled to width 200 gives 200/400*300 = 150.
		// The cast truncates any fraction.
		float nNewHeight = (float)newWidth / org.getWidth() * org.getHeight();//根据比例缩放
		Bitmap bit = Bitmap.createScaledBitmap(org, newWidth, (int)nNewHeight, false);
		return bit;
	}
	
	/**
	 * v must be a TextView, or the cast throws ClassCastException. Width and height are in dp and
	 * are converted with DensityUtils.dp2px. The bounds must be set because setCompoundDrawables
	 * draws using the drawable's existing bounds.
	 */
	public static void setLeftDrawable(View v, int drawable_id, int width, int height) {
		TextView tv = (TextView)v;
		Drawable drawable= v.getContext().getResources().getDrawable(drawable_id);
		drawable.setBounds(0, 0, DensityUtils.dp2px(width), DensityUtils.dp2px(height));
		tv.setCompoundDrawables(drawable, null, null, null);
	}
	
	/**
	 * Same as setLeftDrawable, but places the drawable in the right slot.
	 */
	public static void setRightDrawable(View v, int drawable_id, int width, int height) {
		TextView tv = (TextView)v;
		Drawable drawable= v.getContext().getResources().getDrawable(drawable_id);
		drawable.setBounds(0, 0, DensityUtils.dp2px(width), DensityUtils.dp2px(height));
		tv.setCompoundDrawables(null, null, drawable, null);
	}
}
