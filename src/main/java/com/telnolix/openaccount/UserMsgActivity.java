/*
 * Shows the user's profile screen (phone, name or an unverified label, risk-rating text and
 * avatar) and lets the user replace the avatar. A photo comes either from the camera, written to a
 * fixed file, or from a picked URI resolved to a file path. compressImage re-encodes files over
 * 200 KB as a rotated, center-cropped JPEG. The result is then shown, and IconUploadRequest
 * uploads it, reporting through UserMsgHandler. photoPath is the state shared by onActivityResult
 * and uploadPhoto. A receiver registered in onCreate and unregistered in onDestroy refreshes the
 * rating after WebActivity saves a new one.
 */
package com.telnolix.openaccount;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalrovex.core.AppConfig;
import com.jalrovex.core.AppUtils;
import com.jalrovex.net.IconUploadRequest;
import com.jalrovex.ui.ChoosePhotoDialog;
import com.jalrovex.ui.RoundImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Description:个人信息界面
 */

public class UserMsgActivity extends BaseActivity implements View.OnClickListener,
		ChoosePhotoDialog.ChoosePhotoInf {

	private ChoosePhotoDialog choosePhotoDialog;
	private RoundImageView photoView;
	/**
	 * Path of the last processed avatar; uploadPhoto sends whatever this holds when it runs.
	 */
	private String photoPath;
	private TextView headerTitleText;
	/**
	 * Only one upload runs at a time, because uploadPhoto interrupts a running one before starting
	 * the next.
	 */
	private IconUploadRequest uploadThread;
	private TextView phoneText;
	private TextView realNameText;
	private TextView fengkongStateText;
	/**
	 * Created in onCreate and shown by uploadPhoto.
	 */
	ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usermsg);
		// riskReceiver is set by a field initializer, so it already exists when it is registered
		// here.
		registerRiskReceiver();
		choosePhotoDialog = new ChoosePhotoDialog(this, this);
		photoView = (RoundImageView) findViewById(R.id.usercenter_photo);
		phoneText = (TextView) findViewById(R.id.usercenter_set_phone);
		realNameText = (TextView) findViewById(R.id.usercenter_set_realname);
		headerTitleText = (TextView) findViewById(R.id.header_title);
		fengkongStateText = (TextView) findViewById(R.id.usercenter_fengkong_state);
		headerTitleText.setVisibility(View.VISIBLE);
		headerTitleText.setText("个人信息");
		// Needs fengkongStateText, so it comes after the view lookups above.
		showRiskRating();
		findViewById(R.id.header_back).setVisibility(View.VISIBLE);
		findViewById(R.id.header_back).setOnClickListener(this);
		
		findViewById(R.id.usercenter_fengkong).setOnClickListener(this);

		findViewById(R.id.usercenter_changephote).setOnClickListener(this);
		phoneText.setText(AppConfig.getInstance(this).getPhone());
		String name = AppConfig.getInstance(this).getUserName();
		// A null or empty stored name shows the unverified-name text.
		if (TextUtils.isEmpty(name)){
			realNameText.setText("未实名");
		}else{
			realNameText.setText(name);
		}
		// Without this extra the avatar keeps the layout's default image.
		String filePath = this.getIntent().getStringExtra("USER_PHOTO");
		if (!TextUtils.isEmpty(filePath)) {
			loadImage(photoView, filePath);
		}
		progressDialog = AppUtils.createProgressDialog(this);
		// Dismissing right away keeps the dialog hidden until uploadPhoto shows it.
		progressDialog.dismiss();
	}
	/**
	 * 刷新风险承受能力等级显示
	 */
	final void showRiskRating() {
		fengkongStateText.setText(AppConfig.getInstance(this).getRiskRatingText());
	}
	private void registerRiskReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Constants.MSG_TYPE_FENGKONG_SUC");
		registerReceiver(riskReceiver, intentFilter);

	}

	/**
	 * Re-reads the rating from AppConfig, which WebActivity.htmlCallBack saves before it sends
	 * this same action string.
	 */
	private BroadcastReceiver riskReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("Constants.MSG_TYPE_FENGKONG_SUC")) {
				showRiskRating();
			}
		}
	};
	/**
	 * Passed to IconUploadRequest so upload results come back through UserMsgHandler.
	 */
	private Handler handler = new UserMsgHandler(this);

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.usercenter_changephote:
			choosePhotoDialog.showDialog();
			break;
		case R.id.usercenter_fengkong:
			Intent intent = new Intent();
			intent.setClass(this, WebActivity.class);
			intent.putExtra("WEBPAGE_URL", AppConfig.getInstance(this).getRiskAssessmentUrl());
			intent.putExtra("WEBPAGE_TITLE", "风险承受能力评估");
			startActivity(intent);
			break;
		case R.id.header_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void choosePhotoCallBack(int id) {
		switch (id) {
		case R.id.choose_photo_camero:
			takePhoto();
			break;
		case R.id.choose_photo_pic:
			pickFromGallery();
			break;
		default:
			break;
		}
	}

	/**
	 * Description: 从图库取图片 函数：pickFromGallery Return Type：void
	 */
	private void pickFromGallery() {
		// Request code 0x0b routes the result to the album branch of onActivityResult. The
		// resolveActivity check shows a toast instead of failing when no app can pick images.
		Intent intent = new Intent(
				Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(intent, 0x0b);
		} else {
			showToast("手机中未安装相册应用");
		}
	}

	/**
	 * Description:拍照 函数：takePhoto Return Type：void
	 */
	@SuppressLint("InlinedApi")
	private void takePhoto() {
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			showToast("无法访问SD卡");
		} else {
			// The camera is told to write to a fixed file name, and onActivityResult reads the
			// same name back when the result carries no intent.
			File fileUri = new File(getPhotoDirectory(), "photo365.jpg");
			Uri outFileUri = Uri.fromFile(fileUri);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outFileUri);
			/** 图片大小上限为5M **/
			intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024 * 1024 * 5L);
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivityForResult(intent, 0x0a);
			} else {
				showToast("手机中未安装拍照应用.");
			}
		}
	}

	@SuppressLint("NewApi")
	private static File getPhotoDirectory() {
		File dir;
		// API 8 and later use the public DCIM folder. Older versions use a folder under external
		// storage and create it if it is missing.
		if (Build.VERSION.SDK_INT >= 8) {
			dir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		} else {
			dir = new File(Environment.getExternalStorageDirectory()
					+ "/data/com.jinding.365/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		return dir;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0x0a:// 相机
				// A null intent means the photo is read from the EXTRA_OUTPUT file that takePhoto
				// set. This path has no 5 MB check.
				if (data == null) {
					File file = new File(getPhotoDirectory(), "photo365.jpg");
					if (!file.exists()) {
						showToast("获取照片失败");
					} else {
						photoPath = compressImage(file.getAbsolutePath(),
								"photo365_thumbnail.jpg");
						showPhoto(photoPath);
					}
				} else {
					// This branch handles a camera app that returns a URI. The local variable
					// shadows the field until the compressed path is copied into it.
					String photoPath;
					Uri uri = data.getData();
					if (uri != null) {
						photoPath = getPathFromUri(uri);
						if (photoPath == null) {
							showToast("获取图片失败");
							break;
						}
						// The limit is 1024*1024*5 = 5,242,880 bytes, and a larger file is
						// rejected without being compressed.
						if ((new File(photoPath)).length() > 1024 * 1024 * 5) {
							showToast("图片尺寸不能超过5M");
						} else {
							photoPath = compressImage(photoPath,
									"photo365_thumbnail.jpg");
							this.photoPath = photoPath;
							showPhoto(this.photoPath);
						}
					} else {
						showToast("获取照片失败");
					}
				}
				break;
			case 0x0b:// 相册
				Uri imageUri = data.getData(); // photo uri
				// A null URI does nothing and shows no message.
				if (imageUri != null) {
					String imgPath = getPathFromUri(imageUri);
					if (imgPath == null) {
						showToast("获取图片失败");
						break;
					}
					if ((new File(imgPath)).length() > 1024 * 1024 * 5) {
						showToast("图片尺寸不能超过5M");
					} else {
						this.photoPath = compressImage(imgPath,
								"photo365_thumbnail.jpg");
						showPhoto(this.photoPath);
					}
				}
				break;
			}
		}
	}
	/**
	 * Decodes twice: first only the bounds, then the pixels with an inSampleSize near the avatar
	 * size. Both targets read the same dimension, so the target is square. Example: a 1200x900
	 * image with a target of 150 gives min(1200/150, 900/150) = min(8, 6) = 6. Every photo shown
	 * here is also uploaded.
	 */
	private void showPhoto(final String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		/**
		 * 最关键在此，把options.inJustDecodeBounds = true;这里我们设置为true
		 **/
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options); // 此时返回 bitmap 为 null
		/**
		 * options.outHeight为原始图片的高
		 */
		options.inJustDecodeBounds = false;
		int w = options.outWidth;
		int h = options.outHeight;
		final int required = getResources().getDimensionPixelSize(
				R.dimen.user_center_photo_height);
		final int required2 = getResources().getDimensionPixelSize(
				R.dimen.user_center_photo_height);
		int scale = 1;
		// Both sides must exceed the target; otherwise the image is decoded at scale 1.
		if (w > required && h > required2) { 
			scale = Math.min(w / required, h / required2);
		}
		options.inSampleSize = scale;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		photoView.setImageBitmap(bitmap);
		uploadPhoto();
	}

	private String getPathFromUri(Uri uri) {
		String pathString = null;
		final String scheme = uri.toString();
		if (scheme.startsWith("file:///")) {
			if (getApplicationContext().checkCallingUriPermission(uri,
					Intent.FLAG_GRANT_READ_URI_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
				pathString = uri.getPath();
			} else {
				showToast("无法读取该文件夹图片，请选择其他图片");
			}
		} else {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(uri, proj, null, null,
					null);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					pathString = cursor.getString(column_index);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return pathString;
	}

	/**
	 * A file of 200 KB or less is returned unchanged. A larger one is decoded down toward 200 px,
	 * cropped to a center square, rotated by its EXIF orientation and written as a JPEG into the
	 * photo directory under filename. The method returns that file's path, or null if the output
	 * cannot be opened or the decode fails.
	 */
	private static String compressImage(String str, String filename) {
		File f = new File(str);
		if (f.length() > 200 * 1024) {
			if (f.length() != 0) {
				File compressFile = new File(getPhotoDirectory(), filename);
				if (!compressFile.exists()) {
					try {
						compressFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				FileOutputStream outputStream = null;
				try {
					outputStream = new FileOutputStream(compressFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return null;
				}
				ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
				final int maxOutSize = 200;
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(str, options);
				// Both dimensions take the shorter side so the sample size aims at the square
				// crop. Example: 3000x2000 becomes 2000x2000, and inSampleSize = ceil(2000/200) =
				// 10.
				if (options.outWidth > options.outHeight) {
					options.outWidth = options.outHeight;
				} else {
					options.outHeight = options.outWidth;
				}
				options.inSampleSize = (int) Math.max(
						Math.ceil(options.outWidth * 1.0f / maxOutSize),
						Math.ceil(options.outHeight * 1.0f / maxOutSize));
				options.inJustDecodeBounds = false;
				Bitmap tempBitmap = cropCenterSquare(BitmapFactory.decodeFile(str, options));
				if (tempBitmap == null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return null;
				}
				Bitmap finalBitmap = rotateBitmap(getExifRotation(str), tempBitmap);
				final int maxQuality = 100;
				finalBitmap.compress(Bitmap.CompressFormat.JPEG, maxQuality,
						outputBuffer);
				// Quality starts at 100 and drops by 10 on each pass (90, 80, ...). Each pass
				// re-encodes the same bitmap into the reset buffer until the output is no more
				// than 204,800 bytes.
				int quality = maxQuality;
				final int step = 10;
				final int maxSize = 200 * 1024;
				while (outputBuffer.toByteArray().length > maxSize) {
					quality -= step;
					outputBuffer.reset();
					finalBitmap.compress(Bitmap.CompressFormat.JPEG, quality,
							outputBuffer);
				}
				try {
					outputStream.write(outputBuffer.toByteArray());
					outputStream.flush();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				finalBitmap.recycle();
				return compressFile.getAbsolutePath();
			} else {
				return null;
			}
		} else {
			return str;
		}
	}

	/**
	 * Scales the bitmap so its shorter side becomes min (the shorter side minus one), then cuts a
	 * min x min square from the middle. Example: 300x200 gives min 199 and maxXScale = 300*199/200
	 * = 298 in integer math. The bitmap is scaled to 298x199 and cropped from x = (298-199)/2 =
	 * 49, giving 199x199. It returns null if scaling or cropping throws.
	 */
	private static Bitmap cropCenterSquare(Bitmap tempBitmap) {
		if (tempBitmap == null) {
			return null;
		}
		int width = tempBitmap.getWidth();
		int height = tempBitmap.getHeight();
		int min = Math.min(width, height) - 1;
		if ((width <= min) || (height <= min)) {
			return tempBitmap;
		}
		int newwidth = min;
		int newheight = min;
		float maxXScale = (Math.max(width, height) * min)
				/ Math.min(width, height);
		int scalePixcW;
		int scalePixcH;
		if (width > height) {
			scalePixcW = (int) maxXScale;
		} else {
			scalePixcW = min;
		}
		if (width > height) {
			scalePixcH = min;
		} else {
			scalePixcH = (int) maxXScale;
		}
		Bitmap scaleBitmap;
		try {
			scaleBitmap = Bitmap.createScaledBitmap(tempBitmap, scalePixcW,
					scalePixcH, true);
		} catch (Exception e) {
			scaleBitmap = null;
			return scaleBitmap;
		}
		int copWidth = (scalePixcW - newwidth) / 2;
		int copHeight = (scalePixcH - newheight) / 2;
		Bitmap newbBitmap = null;
		try {
			newbBitmap = Bitmap.createBitmap(scaleBitmap, copWidth, copHeight,
					newwidth, newheight);
			scaleBitmap.recycle();
		} catch (Exception e) {
			newbBitmap = null;
		}
		return newbBitmap;
	}

	/**
	 * Maps the EXIF orientation to 0, 90, 180 or 270 degrees. Mirrored orientations, a missing tag
	 * and read errors all give 0.
	 */
	private static int getExifRotation(String imgPath) {
		int rotation = 0;
		try {
			ExifInterface exif = new ExifInterface(imgPath);
			// 读取图片中相机方向信息
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotation = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotation = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotation = 270;
				break;
			case ExifInterface.ORIENTATION_NORMAL:
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rotation;
	}

	/**
	 * Rotates through a matrix; at 90 or 270 degrees width and height swap, which leaves the
	 * square crop square.
	 */
	private static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
		Matrix m = new Matrix();
		m.postRotate(degrees);
		System.out.println("angle2=" + degrees);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), m, true);
		return bitmap;
	}

	/**
	 * Description: 上传头像 函数：uploadPhoto Return Type：void
	 */
	private void uploadPhoto() {
		if (uploadThread != null && uploadThread.isRunning()) {
			uploadThread.interrupt();
			uploadThread = null;
		}
		// Reads photoPath now, so the field must already hold the new avatar path.
		uploadThread = new IconUploadRequest(this, handler, AppConfig.getInstance(
				this).getUploadIconUrl(), photoPath);
		uploadThread.start();
		progressDialog.show();
	}

	/**
	 * Description: 加载头像图片 函数：loadImage Return Type：void
	 */
	private void loadImage(ImageView view, String imgUrl) {
		// Shows the default avatar while loading and caches in memory and on disk. RGB_565 uses 2
		// bytes per pixel instead of ARGB_8888's 4.
		DisplayImageOptions imageOption = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.showImageOnLoading(R.drawable.photo_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(AppUtils.getImageUrl(this, imgUrl), view, imageOption);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering throws if the receiver is not registered, so the call is wrapped and the
		// exception only logged.
		try {
			if (riskReceiver != null)
				unregisterReceiver(riskReceiver);
		} catch (Exception e) {
			Log.e("UserMsgActivity", e.toString());
		}
	}
}
