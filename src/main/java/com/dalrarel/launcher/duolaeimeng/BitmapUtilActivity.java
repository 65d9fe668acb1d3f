/*
 * Shows a theme preview screen with a swipeable gallery of four fixed drawables, the package size
 * and the theme name, and handles one "use theme" button. Tapping it sets the wallpaper size, then
 * branches on whether the launcher package is installed. If it is, applyTheme starts it and may
 * broadcast the theme path. If not, the activity tries the bundled launcher apk, then a market
 * intent, and finally a dialog whose download button comes back to the same onClick. Bitmap
 * helpers mask an icon by a background's alpha and frame it on that background.
 */
package com.dalrarel.launcher.duolaeimeng;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrarel.launcher.duolaeimeng.download.DownloadUtil;
import com.dalrarel.launcher.duolaeimeng.util.MarketUtil;
import com.dalrarel.launcher.duolaeimeng.util.PackageUtil;
import com.dalrarel.launcher.duolaeimeng.util.Util;
import com.dalrarel.launcher.duolaeimeng.util.WidgetNotificationManager;

import java.io.File;

/**
 * Acts as the click listener for both the use-theme layout and the dialog's download button;
 * onClick tells them apart by view id.
 */
public class BitmapUtilActivity extends Activity implements View.OnClickListener {
	private Context mContext;
	private Gallery mGallery;
	private GalleryAdapter mAdapter;
	private LinearLayout mLayUseTheme;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.x_activity_main);
		mContext = this;
		TextView mThemeSize = (TextView) findViewById(R.id.theme_size);
		TextView mThemeName = (TextView) findViewById(R.id.theme_name);
		mLayUseTheme = (LinearLayout) findViewById(R.id.lay_use_theme);
		mLayUseTheme.setOnClickListener(this);

		// 主题安装包大小
		mThemeSize.setText(getString(R.string.theme_size, Util.getSelfApkSize(this)));
		// 主题安装包名称
		mThemeName.setText(getResources().getString(R.string.theme_name));
		mGallery = (Gallery) findViewById(R.id.gallery);
		mAdapter = new GalleryAdapter();
		mGallery.setAdapter(mAdapter);

		WallpaperManager mWallpaperManager = WallpaperManager.getInstance(this);
		// Asks WallpaperManager for a wallpaper exactly one screen in size, using the sizes
		// ThemeApplication reports.
		mWallpaperManager.suggestDesiredDimensions(ThemeApplication.getScreenWidth(),
				ThemeApplication.getScreenHeight());

	}

	/**
	 * Array order is the gallery page order, and getCount uses its length, so adding an id here
	 * adds a page.
	 */
	private Integer[] imageId = { R.drawable.theme_img_cover, R.drawable.theme_img_des_1, R.drawable.theme_img_des_2,
			R.drawable.theme_img_des_3 };

	private class GalleryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return imageId.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new ImageView is built on each call, and FIT_XY stretches every drawable to the
			// full cell regardless of its aspect ratio.
			ImageView iv = new ImageView(BitmapUtilActivity.this);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,
					Gallery.LayoutParams.FILL_PARENT);
			iv.setLayoutParams(layoutParams);

			iv.setImageResource(imageId[position]);
			return iv;
		}
	}

	/* 创建ItemStyle */
	@SuppressWarnings("unused")
	public Bitmap createThemeStyleBitmap(Bitmap bitmap, Bitmap bgBitmap) {

		// With no background the icon is returned untouched; otherwise it is masked first and then
		// framed, and the frame step only runs if masking returned a bitmap.
		if (bgBitmap == null) {
			return bitmap;
		}

		try {
			bitmap = roundCorner(bitmap, bgBitmap);
			if (bitmap != null) {
				bitmap = addThemeBackground(bitmap, bgBitmap);
			}
		} catch (Exception e) {

		}

		return bitmap;

	}

	/* 用背景图的形状裁剪图标 */
	private Bitmap roundCorner(Bitmap bitmap, Bitmap bgBitmap) {
		try {
			final int width = bitmap.getWidth();
			final int height = bitmap.getHeight();

			// The icon is copied into a new same-size bitmap so the DST_IN draw below changes the
			// copy, not the caller's bitmap.
			Bitmap bitmap1 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);

			Canvas canvas = new Canvas();

			canvas.setBitmap(bitmap1);

			BitmapDrawable bgDrawable = new BitmapDrawable(bitmap);
			bgDrawable.setBounds(0, 0, width, height);
			bgDrawable.draw(canvas);

			bitmap = bitmap1;

			Paint p = new Paint();
			p.setAntiAlias(true);
			// An opaque paint keeps the mask's own alpha unscaled, so DST_IN keeps icon pixels
			// only where the background is opaque.
			int color = 0xFF000000;
			p.setColor(color);
			p.setStyle(Paint.Style.FILL);
			canvas = new Canvas(bitmap);
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

			// 按照图标的大小缩放背景图
			float scaleX = (float) width / bgBitmap.getWidth();
			float scaleY = (float) height / bgBitmap.getHeight();
			Matrix matrix = new Matrix();
			matrix.postScale(scaleX, scaleY);
			bgBitmap = Bitmap.createBitmap(bgBitmap, 0, 0, bgBitmap.getWidth(), bgBitmap.getHeight(), matrix, true);
			Rect r = new Rect(0, 0, bgBitmap.getWidth(), bgBitmap.getHeight());
			canvas.drawBitmap(bgBitmap, r, r, p);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	private Bitmap addThemeBackground(Bitmap bitmap, Bitmap bgBitmap) {
		if (bgBitmap == null) {
			return bitmap;
		}

		try {
			// 取得bg的高度、宽度
			final int bgWidth = bgBitmap.getWidth();
			final int bgHeight = bgBitmap.getHeight();

			// The framed result takes the background's size, not the icon's.
			Bitmap bitmap1 = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas();

			canvas.setBitmap(bitmap1);

			BitmapDrawable bgDrawable = new BitmapDrawable(bgBitmap);

			bgDrawable.setBounds(0, 0, bgBitmap.getWidth(), bgBitmap.getHeight());
			bgDrawable.draw(canvas);

			BitmapDrawable bitmapdrawable = new BitmapDrawable(bitmap);
			// Insets the icon by a fifteenth on each side; a 150x150 background gives left=top=10,
			// so the icon fills 10..140, a centred 130x130 area.
			int left = bgWidth / 15;
			int top = bgHeight / 15;
			bitmapdrawable.setBounds(left, top, bgWidth - left, bgHeight - top);
			bitmapdrawable.draw(canvas);

			bitmap = bitmap1;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/* 设置壁纸、被用户的主题文件 */
		case R.id.lay_use_theme:
			final WallpaperManager mWallpaperManager = WallpaperManager.getInstance(this);
			int wallpaperHeight = mWallpaperManager.getDesiredMinimumHeight();
			int wallpaperWidth = mWallpaperManager.getDesiredMinimumWidth();
			// Re-submits the manager's current desired minimum size as the suggestion.
			mWallpaperManager.suggestDesiredDimensions(wallpaperWidth, wallpaperHeight);
			// Its return value is unused here; applyTheme calls it again on the installed path.
			Util.getSelfThemeApkFile(this, Util.getSelfThemeApkFilePath(mContext));
			/* 判断launcher是否已经安装到用户手机 */
			if (PackageUtil.isInstalledApk(this, "com.dalrarel.launcher")) {
				applyTheme();
			} else {
				File launcherApk = Util.getAssetLauncherApkFile();
				if (launcherApk != null) {
					String launcherPath = launcherApk.getAbsolutePath();
					// Success launches the launcher after a 2000 ms delay; failure falls back to a
					// normal install. In both cases the activity then finishes.
					boolean installResult = PackageUtil.installApkSilent(this, launcherPath);
					if (installResult) {
						PackageUtil.startAppDelay(this, "com.dalrarel.launcher", 2000L);
					} else {
						PackageUtil.installApkNormal(launcherPath);
					}

					finish();
				} else {

					boolean noMarketApp = false;
					try {
						Intent i = MarketUtil.getIntent("com.dalrarel.launcher");
						// A false result means the market intent is started, and the break leaves
						// the switch, skipping the dialog; a true result or any exception falls
						// through to showDialog.
						noMarketApp = MarketUtil.judge(this, i);
						if (!noMarketApp) {
							startActivity(i);
							break;
						}
					} catch (Exception e) {

					}

					showDialog();
				}

			}

			break;
		/* 通过包名下载Launcher */
		case R.id.dialog_down:
			// Reached from the download button that showDialog wires to this listener.
			Util.getSelfThemeApkFile(this, Util.getSelfThemeApkFilePath(mContext));
			String apkUrl = "http://203.0.113.16/dd.myapp.com/16891/2E71FD2C925AE9507043D4AA2611B7D3.apk?mkey=MKEY_PLACEHOLDER&f=188a&fsname=com.dalrarel.launcher_2.3_2030000.apk&asr=ab43&p=.apk";
			if (!TextUtils.isEmpty(apkUrl)) {
				WidgetNotificationManager.getInstance();
				DownloadUtil.getInstance().downloadUrlWithPkg(this, 1, apkUrl, "com.dalrarel.launcher", null, true);

				// The dialog is only set once showDialog has run, so it is checked before
				// dismissing.
				if (mAlertDialog != null)
					mAlertDialog.dismiss();
			}
			break;
		default:
			break;
		}

	}

	private Dialog mAlertDialog;

	/**
	 * Inflates the dialog layout, points its download button back at onClick, and fills the text
	 * with the theme name.
	 */
	private void showDialog() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.x_lay_dialog, (ViewGroup) findViewById(R.id.dialog));
		layout.findViewById(R.id.dialog_down).setOnClickListener(this);
		TextView content = (TextView) layout.findViewById(R.id.dialog_content);
		content.setText(getString(R.string.dialog_content, getResources().getString(R.string.theme_name)));
		// Fixes the dialog width at four fifths of the screen, e.g. 1080 px gives 864 px, with
		// height wrapping the content.
		int minWidth = mContext.getResources().getDisplayMetrics().widthPixels * 4 / 5;
		ViewGroup.LayoutParams slparams = new ViewGroup.LayoutParams(minWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		mAlertDialog = new Dialog(mContext, R.style.MCustomDialog);
		mAlertDialog.setContentView(layout, slparams);
		mAlertDialog.show();

	}

	/* 启动Launcher，启动相应的功能操作 */
	private void applyTheme() {
		// When getTopRunningApp is true, the launcher is started and, if the theme path is
		// non-empty, the path is broadcast as the theme_path extra of action.changeTheme.
		// Otherwise the launcher is just started.
		if (PackageUtil.getTopRunningApp(this)) {// 如果Launcher正在运行
			String path = Util.getSelfThemeApkFile(this, Util.getSelfThemeApkFilePath(this));
			PackageUtil.startApp("com.dalrarel.launcher");

			if (!path.equals("")) {
				Intent intentAction = new Intent();
				intentAction.setAction("action.changeTheme");
				intentAction.putExtra("theme_path", path);
				sendBroadcast(intentAction);
			}

		} else {
			Util.getSelfThemeApkFile(this, Util.getSelfThemeApkFilePath(this));
			PackageUtil.startApp("com.dalrarel.launcher");
		}

	}

}
