/*
 * Static Android helpers for the app. They cover persistent flags and counters, date, time and
 * duration text, image decoding, cropping, rotating and blurring, dialogs and accessibility text,
 * and device, screen and network checks. The class holds no fields, so the only shared state is
 * the private "preferences" SharedPreferences file. Setter and getter pairs such as
 * setTutorialDone and isTutorialDone, addAccess and getNAccess, and setAskedPermission and
 * hasAskedPermission meet only through the same key. Image loading first does a bounds-only decode
 * to choose a sample size, then reopens the URI for the real decode and rotates by an EXIF
 * orientation code like the one getExif returns. isInetReachable and
 * showDialogWithBlurredBackground do their work on an AsyncTask and report on the main thread, one
 * through a listener and one by showing the dialog.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.Constants;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ThresholdListener;

public class AppUtils {

	/**
	 * Increments the stored access count.
	 *
	 * @param context
	 * @param previousAccess
	 */
	public static void addAccess(Context context, int previousAccess) {
		// Stores previousAccess + 1 under "n_access" without reading the stored value, so the
		// caller must pass the current count, for example from getNAccess: passing 4 stores 5.
		// commit() writes synchronously before returning.
		SharedPreferences.Editor ed = getSharedPreferences(context).edit();
		ed.putInt("n_access", previousAccess + 1); // une de plus
		ed.commit();
	}

	/**
	 * Add an app access.
	 *
	 * @param context
	 */
	public static void addAppAccess(Context context) {
		// Uses the "accesses" key, which is separate from the "n_access" counter of addAccess, and
		// reads the old value itself. With no stored key the first call stores 1. getAppAccesses
		// reads the value back.
		SharedPreferences pref = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		int previous = pref.getInt("accesses", 0);
		SharedPreferences.Editor ed = pref.edit();
		ed.putInt("accesses", previous + 1); // une de plus
		ed.commit();
	}

	/**
	 * Speaks the phrase immediately instead of storing it as a description. The phrase is built
	 * like the one in setTalkbackAddingSwitch: text, the "button" string, the switch label, then
	 * the on or off string.
	 */
	public static void announceTalkbackAddingSwitch(Context context, View view, String text, boolean isSwitchOn) {
		String sOn = isSwitchOn ? context.getString(R.string.on) : context.getString(R.string.off);
		view.announceForAccessibility(text + " " + context.getString(R.string.button) + " " + context.getString(R.string.is_switch) + " " + sOn);
	}

	/**
	 * Append the content as a new line to the file in the external files directory. If the file does not
	 * exist it is created.
	 *
	 * @param context
	 * @param fileName
	 * @param content
	 */
	public static void appendLog(Context context, String fileName, String content) {

		// The path is the app-specific external files directory plus "/" plus fileName. A fileName
		// containing slashes names subdirectories, which this method does not create.
		File file = new File(context.getExternalFilesDir(null) + "/" + fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// BufferedWriter for performance, true to set append to file flag
			BufferedWriter buf = new BufferedWriter(new FileWriter(file, true));
			// Each call adds content followed by the platform line separator. A write error is
			// only printed, and that entry is lost.
			buf.append(content);
			buf.newLine();
			buf.close();
		} catch (IOException e) {
			// Error occurred
			e.printStackTrace();
		}
	}

	/**
	 * Returns false until setAskedForReview has stored true under "askedForReview". It needs a
	 * non-null context, because getSharedPreferences returns null for null.
	 */
	public static boolean askedOneTimeForReview(Context context) {
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		return sharedPreferences.getBoolean("askedForReview", false);
	}

	/**
	 * Locks the activity to portrait, following the sensor between normal and upside-down
	 * portrait.
	 */
	public static void blockOrientation(Activity act) {
		act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}

	/**
	 * Runs the RenderScript blur intrinsic at radius 25, the largest that intrinsic accepts. It
	 * uses a U8_4 element, which matches ARGB_8888 bitmaps such as the ones takeScreenShot
	 * creates.
	 */
	@SuppressLint("NewApi")
	public static Bitmap blur(Context context, Bitmap originalBitmap) {
		Bitmap bitmap = Bitmap.createBitmap(originalBitmap);
		Bitmap blurredBitmap = Bitmap.createBitmap(bitmap);
		RenderScript rs = RenderScript.create(context);
		ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
		Allocation input = Allocation.createFromBitmap(rs, bitmap);
		Allocation output = Allocation.createFromBitmap(rs, blurredBitmap);
		theIntrinsic.setRadius(25F);
		theIntrinsic.setInput(input);
		theIntrinsic.forEach(output);
		output.copyTo(blurredBitmap);

		// Destroys the RenderScript context after the result has been copied out. A new context is
		// created on every call.
		rs.destroy();
		return blurredBitmap;
	}

	/**
	 * Uppercases only the first character, so "hello" becomes "Hello". An empty string throws
	 * StringIndexOutOfBoundsException from substring(0, 1).
	 */
	public static String capitalize(String text) {
		return text.substring(0, 1).toUpperCase() + text.substring(1);
	}

	/**
	 * Hides the soft keyboard using the field's window token. Flag 0 hides it however it was
	 * shown.
	 */
	public static void closeKeyboard(Activity act, EditText etEdit) {
		InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etEdit.getWindowToken(), 0);
	}

	/**
	 * Accepts strings such as "#RRGGBB" or "#AARRGGBB"; an unparseable string throws
	 * IllegalArgumentException. MULTIPLY scales each channel by the color, so white areas take the
	 * color and black stays black.
	 */
	public static void colorImageView(ImageView iv, String color) {
		iv.getDrawable().setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
	}

	/**
	 * SRC_ATOP paints the color over every non-transparent pixel and keeps only the image's alpha
	 * shape. The filter is set on the view, and removeColorImageViewDrawable clears it.
	 */
	public static void colorImageViewDrawable(ImageView iv, int color) {
		iv.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}

	/**
	 * Color shape background
	 *
	 * @param view the view whose background needs to be colored
	 */
	public static void colorShapeBackground(View view, String colorString) {
		// Recolors only ShapeDrawable and GradientDrawable backgrounds. Any other background type
		// is left as it is, with no error.
		Drawable drawable = view.getBackground();
		if (drawable instanceof ShapeDrawable) {
			((ShapeDrawable) drawable).getPaint().setColor(Color.parseColor(colorString));
		} else if (drawable instanceof GradientDrawable) {
			((GradientDrawable) drawable).setColor(Color.parseColor(colorString));
		}
	}

	/**
	 * Sets a 1-pixel stroke (pixels, not dp) in the parsed color, and only on GradientDrawable
	 * backgrounds.
	 */
	public static void colorStroke(View view, String colorString) {
		Drawable background = view.getBackground();
		if (background instanceof GradientDrawable) {
			((GradientDrawable) background).setStroke(1, Color.parseColor(colorString));
		}
	}

	/**
	 * Changes responseCode to true or false
	 *
	 * @param responseCodeRes
	 * @return
	 */
	// 400 -> error
	public static boolean controlResponse(int responseCodeRes) {
		// Treats 200 to 399 as success: 204 and 302 give true, while 199 and 404 give false.
		return responseCodeRes < 400 && responseCodeRes >= 200;
	}

	/**
	 * Scales by densityDpi / 160, where 160 dpi is the baseline density. For example, 16dp on a
	 * 480 dpi screen gives 16 * 3 = 48 px.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return dp * (metrics.densityDpi / 160f);
	}

	/**
	 * Convert inputStream to String
	 *
	 * @param is
	 * @return
	 * @throws IOException
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		// Decodes with the platform default charset. Every line, including the last one, gets a
		// "\n" after it, so "a\nb" comes back as "a\nb\n". The stream is not closed here.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * Return the counting of occurrence
	 *
	 * @param str
	 * @param findStr
	 * @return
	 */
	public static int countOccurrences(String str, String findStr) {
		// Counts non-overlapping matches by jumping past each one found: "aaaa" with "aa" gives 2,
		// not 3.
		int lastIndex = 0;
		int occurrencesNumber = 0;
		while (lastIndex != -1) {
			lastIndex = str.indexOf(findStr, lastIndex);
			if (lastIndex != -1) {
				occurrencesNumber++;
				lastIndex += findStr.length();
			}
		}
		return occurrencesNumber;
	}

	public static File createImageFile() {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// The timestamp uses the default timezone. createTempFile inserts a generated unique part
		// between the prefix and ".jpg", so two calls in the same second still get different
		// files.
		String imageFileName = "JPEG_" + timeStamp + "_";

		// Writes into the shared public DCIM folder, creating it if it is missing. Returns null
		// when the file can't be created, and cropImage checks for that.
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		if (!storageDir.exists()) {
			storageDir.mkdirs();
		}
		File image = null;
		try {
			image = File.createTempFile(imageFileName, // prefix
					".jpg", // suffix
					storageDir // directory
			);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * Crop the image passed
	 * @param act
	 * @param imageUri
	 * @return the uri of the cropped image
	 */
	public static Uri cropImage(Activity act, Uri imageUri) {
		try {
			// Works on the down-sampled bitmap from getThumbnail. Null means the bounds decode
			// could not read the data as an image.
			Bitmap thumbnail = getThumbnail(act, imageUri);
			if (thumbnail == null) {
				return null;
			}
			// A ratio of 1 makes the crop square.
			int ratio = 1; // for the cropped bitmap

			Bitmap cropped;
			int origX = 0;
			int origY;

			// Landscape or square input: keeps the centered square whose side is the height. For
			// 1200x800, origX = 600 - 400 = 200, so columns 200 to 999 are kept over the full
			// height.
			if (thumbnail.getWidth() >= thumbnail.getHeight()) {
				origX = (thumbnail.getWidth() / 2) - ((thumbnail.getHeight() * ratio) / 2);
				origY = 0;
				cropped = Bitmap.createBitmap(thumbnail, origX, origY, thumbnail.getHeight() * ratio, thumbnail.getHeight());
			} else {
				origX = 0;
				// Portrait input: keeps the centered square whose side is the width. For 800x1200,
				// origY = 600 - 400 = 200, giving an 800x800 square.
				origY = ((thumbnail.getHeight() / 2) - (thumbnail.getWidth() / 2));
				cropped = Bitmap.createBitmap(thumbnail, origX, origY, thumbnail.getWidth(), thumbnail.getWidth());
			}

			// The crop is written as a new DCIM JPEG at quality 90. Write errors are logged under
			// the "SAVE CROPPED" tag.
			File outputFile = createImageFile();
			if (outputFile == null) {
				return null;
			}

			try {
				FileOutputStream fos = new FileOutputStream(outputFile);
				cropped.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.close();
			} catch (FileNotFoundException e) {
				Log.d("SAVE CROPPED", "File not found: " + e.getMessage());
			} catch (IOException e) {
				Log.d("SAVE CROPPED", "Error accessing file: " + e.getMessage());
			}

			return Uri.fromFile(outputFile);

		} catch (FileNotFoundException e) {
			// Read failures from getThumbnail end up in these handlers, and the method returns
			// null.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Cut the bitmap starting at yToCut, keeping its height minus height / prop.
	 *
	 * @param context
	 * @param bitmap
	 * @param yToCut
	 * @param prop
	 * @return
	 */
	public static Bitmap cutBitmapForHome(Context context, Bitmap bitmap, int yToCut, int prop) {
		// Keeps height - height/prop rows starting at yToCut. A 1000-pixel-tall bitmap with prop 4
		// keeps 750 rows, so yToCut + 750 must not exceed 1000 or createBitmap throws. A prop of 0
		// throws ArithmeticException.
		int y = bitmap.getHeight() - (bitmap.getHeight() / prop);

		return Bitmap.createBitmap(bitmap, 0, yToCut, bitmap.getWidth(), y);
	}

	/**
	 * Decode a base64 string to a bitmap
	 * @param encodedImage
	 * @return
	 */
	public static Bitmap decodeBase64(String encodedImage) {
		// Decodes the Base64 text as NO_WRAP. decodeByteArray returns null when the bytes are not
		// in an image format BitmapFactory can read.
		byte[] decodedByte = Base64.decode(encodedImage, Base64.NO_WRAP);
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}

	public static boolean deleteDir(File dir) {
		// Recurses depth-first and deletes every child before its parent. The first child that
		// fails stops the walk and returns false, leaving the remaining entries in place. A plain
		// file skips the loop and is deleted directly.
		if (dir != null && dir.isDirectory() && dir.exists()) {
			String[] children = dir.list();
			if(children != null) {
				for (int i = 0; i < children.length; i++) {
					boolean success = deleteDir(new File(dir, children[i]));
					if (!success) {
						return false;
					}
				}
			}
		}

		// The directory is now empty so delete it
		return dir.delete();
	}

	/**
	 * Returns the MD5 digest of the UTF-8 bytes of the input as 32 lowercase hex characters.
	 */
	public static String doMD5(String ingresso) {

		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			byte[] thedigest = md.digest(ingresso.getBytes("UTF-8"));

			StringBuilder hexString = new StringBuilder(thedigest.length * 2);
			for (final byte element : thedigest) {
				// Masking with 0xff undoes sign extension and gives 0 to 255. Values below 0x10
				// get a leading '0', so each byte is two characters: 0x0A gives "0a", not "a".
				final int b = element & 0xff;
				if (b < 0x10)
					hexString.append('0');
				hexString.append(Integer.toHexString(b));
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must support MD5 and UTF-8, so these branches should not run. If
			// they do, they rethrow as unchecked exceptions.
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

	}

	/**
	 * Encodes the UTF-8 bytes with no line breaks. Returns null only if UTF-8 encoding fails.
	 */
	public static String encodeBase64(String message) {
		try {
			byte[] data = message.getBytes("UTF-8");
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Convert a Bitmap to a Base64 string.
	 *
	 * @param
	 * @return
	 */

	public static String encodeTobase64(Bitmap image) {

		// Compresses to JPEG at quality 100, so any alpha channel is lost. Base64.DEFAULT wraps
		// the output into lines of at most 76 characters, unlike the NO_WRAP output of
		// getBase64Image.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] b = baos.toByteArray();

		String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);

		Log.e("LOOK", imageEncoded);

		return imageEncoded;
	}

	/**
	 * Check if filename already has been written.
	 *
	 * @param ctx
	 * @param filename
	 * @return
	 */
	public static boolean fileExists(Context ctx, String filename) {
		// Looks in the app's private files directory, which is where saveToFile writes through
		// openFileOutput.
		File file = ctx.getFileStreamPath(filename);
		if (file == null || !file.exists()) {
			return false;
		}
		return true;
	}

	/**
	 * Format date to MM/dd/yy
	 *
	 * @param timestamp
	 * @return
	 */
	public static String formatDate(long timestamp) {
		String fDate = null;
		// -1 means "no date" and returns null. Any other value is formatted in the default
		// timezone, so 0 gives "01/01/70" in UTC.
		if (timestamp != -1) {
			SimpleDateFormat sdfDate = new SimpleDateFormat("MM/dd/yy", Locale.getDefault());
			fDate = sdfDate.format(timestamp);
		}
		return fDate;
	}

	public static String formatDateMillis(long millis) {
		// Uses the default locale and timezone. For 0 the result is the first day of 1970 in UTC
		// but the last day of 1969 in timezones west of UTC.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return simpleDateFormat.format(calendar.getTime());
	}

	/**
	 * Format time to hh:mm aa
	 *
	 * @param timestamp
	 * @return
	 */
	public static String formatTime(long timestamp) {
		String fTime = null;
		// Uses a 12-hour clock with an AM/PM marker, for example "09:05 PM". Like formatDate, -1
		// returns null.
		if (timestamp != -1) {
			SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
			fTime = sdfTime.format(timestamp);
		}
		return fTime;
	}

	/**
	 * Check html type api version
	 * @param html
	 * @return
	 */
	public static Spanned fromHtml(String html) {
		Spanned result;
		// The flags overload exists from API 24 on. FROM_HTML_MODE_LEGACY keeps the behaviour of
		// the one-argument call, so output matches on older versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
		} else {
			result = Html.fromHtml(html);
		}
		return result;
	}

	/**
	 * Transform from JSONArray to ArrayList
	 * @param array
	 * @return
	 */
	public static ArrayList<String> fromJARRToArr(JSONArray array) {
		// A null array gives an empty list. Elements that throw on getString are skipped, so the
		// list can be shorter than the array.
		ArrayList<String> arrayList = new ArrayList<>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				try {
					arrayList.add(array.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return arrayList;
	}

	public static void generateKeyHash(Context context) {
		PackageInfo info;
		try {
			// Logs a Base64 SHA-1 hash of each signing certificate under the "KeyHash: " tag.
			// Lookup failures are ignored.
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				Log.d("KeyHash: ", keyHash);
			}
		} catch (PackageManager.NameNotFoundException e1) {
		} catch (NoSuchAlgorithmException e) {
		}
	}

	/**
	 * Get access token from shared preferences, "dummy" if not present
	 *
	 * @param context
	 * @return
	 */

	public static String getAccessToken(Context context) {
		// The "dummy" default means no token is stored. hasAuthToken and hasLoggedIn compare
		// against it.
		SharedPreferences sharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		return sharedPreferences.getString("access_token", "dummy");
	}

	/**
	 * Get default AlertDialog Builder instance
	 *
	 * @param act
	 * @param message
	 * @return
	 */
	public static AlertDialog.Builder getAlertDialogBuilder(Activity act, String title, String message) {
		// The builder is not cancelable, so back presses and outside taps don't dismiss the
		// dialog. Callers add the buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(title).setMessage(message).setCancelable(false);
		return builder;
	}

	/**
	 * Get default AlertDialog Builder instance without message
	 *
	 * @param act
	 * @return
	 */
	public static AlertDialog.Builder getAlertDialogBuilderNoMessage(Activity act) {
		// Same as getAlertDialogBuilder, but with no title or message set.
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setCancelable(false);
		return builder;
	}

	/**
	 * Reads the counter that addAppAccess increments. It is 0 before the first increment.
	 */
	public static int getAppAccesses(Context context) {
		SharedPreferences pref = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		return pref.getInt("accesses", 0);
	}

	/**
	 * Get the base64 representation of a image
	 *
	 * @param context
	 * @param uri
	 * @return
	 */
	public static String getBase64Image(Context context, Uri uri) {
		// Loads the full-resolution bitmap through MediaStore, recompresses it as JPEG at quality
		// 90 and encodes it without line breaks. Returns null when the URI can't be read.
		String encodedImage = null;
		try {
			Bitmap lastBitmap = null;
			lastBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			lastBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
			byte[] byteArrayImage = baos.toByteArray();

			encodedImage = Base64.encodeToString(byteArrayImage, Base64.NO_WRAP);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return encodedImage;
	}

	public static Bitmap getBlurredBackground(Activity act, View content) {
		// Takes the screenshot and blurs it on the calling thread. showDialogWithBlurredBackground
		// does the blur on a background thread instead.
		Bitmap background = takeScreenShot(act, content);
		Bitmap blurredBackground = blur(act, background);
		background.recycle();
		System.gc();
		return blurredBackground;
	}

	/**
	 * Maps 1 to true and every other value, such as 0, 2 or -1, to false. getIntegerBoolean
	 * converts the other way, giving 1 or 0.
	 */
	public static boolean getBooleanFromInteger(int bInteger) {
		return bInteger == 1 ? true : false;
	}

	public static int getCurrentDay() {
		Calendar cal = Calendar.getInstance();
		int result = 0;
		// Calendar numbers the week from SUNDAY = 1. This remaps it to a Monday-first index, so
		// Monday gives 0 and Sunday gives 6.
		int currentDay = cal.get(Calendar.DAY_OF_WEEK);
		if (currentDay == Calendar.MONDAY) {
			result = 0;
		} else if (currentDay == Calendar.TUESDAY) {
			result = 1;
		} else if (currentDay == Calendar.WEDNESDAY) {
			result = 2;
		} else if (currentDay == Calendar.THURSDAY) {
			result = 3;
		} else if (currentDay == Calendar.FRIDAY) {
			result = 4;
		} else if (currentDay == Calendar.SATURDAY) {
			result = 5;
		} else if (currentDay == Calendar.SUNDAY) {
			result = 6;
		}
		return result;
	}

	public static String getData() {
		Calendar cal = Calendar.getInstance();
		// Prints the current time to standard output, then returns it in local time as "yyyy-MM-dd
		// HH:mm" on a 24-hour clock.
		System.out.println("Current time => " + cal.getTime());
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return df.format(cal.getTime());
	}

	/**
	 * Learn orientation of a photo
	 *
	 * @param photoUri
	 * @return
	 */
	public static int getExif(Uri photoUri) {

		try {
			// Reads EXIF from the URI's path component, so the URI must point at a real file path.
			// A missing tag gives ORIENTATION_NORMAL (1), and a read error gives -1.
			// getImageFromUri rotates only for codes 3, 6 and 8.
			ExifInterface exif = new ExifInterface(photoUri.getPath());
			return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public static String getFormattedDate(Date date) {
		// Builds "dd MMMM yyyy" with Android's DateFormat: a zero-padded day, the full month name
		// in the default locale, then the year.
		String month = (String) DateFormat.format("MMMM", date);
		String year = (String) DateFormat.format("yyyy", date);
		String day = (String) DateFormat.format("dd", date);
		return day + " " + month + " " + year;
	}

	public static String getFormattedDateAndHourForTalkback(long timeStamp) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeStamp);

		String year = Integer.toString(calendar.get(Calendar.YEAR));
		// Spells out the month in the default locale and leaves the day unpadded, then adds " at "
		// and the 12-hour time, for example "... at 03:07 PM".
		String month = new SimpleDateFormat("MMMM").format(calendar.getTime());
		String day = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));

		String date = month + " " + day + " " + year;
		String fHour = new SimpleDateFormat("hh:mm aa").format(timeStamp);
		return date + " at " + fHour;
	}

	public static String getFormattedDateAndHourFromLong(long timeStamp) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeStamp);

		String year = Integer.toString(calendar.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, hence the +1. Nothing is zero-padded, so the third month's
		// fifth day starts with "3/5/", followed by the four-digit year and the 12-hour time.
		String month = Integer.toString(calendar.get(Calendar.MONTH) + 1);
		String day = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));

		SimpleDateFormat sdfHour = new SimpleDateFormat("hh:mm aa");

		String date = month + "/" + day + "/" + year;
		return date + " " + sdfHour.format(calendar.getTime());
	}

	/**
	 * The same spoken date as getFormattedDateAndHourForTalkback, without the time.
	 */
	public static String getFormattedDateForTalkback(long timeStamp) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeStamp);

		String year = Integer.toString(calendar.get(Calendar.YEAR));
		String month = new SimpleDateFormat("MMMM").format(calendar.getTime());
		String day = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));

		return month + " " + day + " " + year;
	}

	/**
	 * Numeric M/d/yyyy with no padding, using the zero-based month + 1.
	 */
	public static String getFormattedDateFromLong(long timeStamp) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeStamp);

		String year = Integer.toString(calendar.get(Calendar.YEAR));
		String month = Integer.toString(calendar.get(Calendar.MONTH) + 1);
		String day = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));

		return month + "/" + day + "/" + year;
	}

	public static String getFormattedDuration(Context ctx, long minutes) {
		// Splits total minutes into hours and minutes. For 125: hours = 2, minutes = 5, giving "2
		// " + the hours string + " 5 " + the minutes string. With 45 the hour part is left out.
		// The singular strings are used only for exactly 1, so 60 gives "1 " + the hour string + "
		// 0 " + the minutes string.
		long hours = minutes / 60;
		minutes = minutes % 60;

		StringBuilder result = new StringBuilder();
		if (hours != 0) {
			result.append(Long.toString(hours) + " ");
			if (hours == 1) {
				result.append(ctx.getString(R.string.hour));
			} else {
				result.append(ctx.getString(R.string.hours));
			}
			result.append(" ");
		}

		result.append(Long.toString(minutes) + " ");
		if (minutes == 1) {
			result.append(ctx.getString(R.string.minute));
		} else {
			result.append(ctx.getString(R.string.minutes));
		}

		return result.toString();
	}

	public static String getFormattedHour(Date date) {
		// Zero-padded 24-hour time, so 9:05 PM gives "21:05".
		String hour = (String) DateFormat.format("HH", date);
		String minutes = (String) DateFormat.format("mm", date);
		return hour + ":" + minutes;
	}

	public static String getFormattedHourForTalkback(long timeStamp) {
		// 12-hour time for speech, such as "09:05 PM". The marker text comes from the default
		// locale.
		return new SimpleDateFormat("hh:mm aa").format(timeStamp);
	}

	/**
	 * Get a bitmap from an uri.
	 *
	 * @param act
	 * @param uri
	 * @return
	 * @throws IOException
	 */
	public static Bitmap getImageFromUri(Activity act, Uri uri, int orientation) throws IOException {

		// The first decode only fills outWidth and outHeight, because inJustDecodeBounds is set
		// below. No pixels are allocated.
		InputStream input = act.getContentResolver().openInputStream(uri);
		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		final BitmapFactory.Options options = new BitmapFactory.Options();

		int originalSize;

		onlyBoundsOptions.inDither = false;
		onlyBoundsOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		onlyBoundsOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);

		int maxSize;

		// maxSize is the longer side of the real screen, so the result doesn't depend on the
		// current rotation.
		if (getScreenWidth(act) > getScreenHeight(act)) {
			maxSize = getScreenWidth(act);
		} else {
			maxSize = getScreenHeight(act);
		}

		if (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) {
			originalSize = onlyBoundsOptions.outHeight;
		} else {
			originalSize = onlyBoundsOptions.outWidth;
		}

		// Down-samples only when the image's longer side is more than the screen's longer side.
		// For 4000 px against 1920, the quotient is 2.08, giving inSampleSize 2. Quotients under 2
		// keep full resolution, and anything from 4 up is capped at 4.
		if (originalSize > maxSize) {
			float quotient = (float) originalSize / maxSize;
			if (quotient >= 4) {
				options.inSampleSize = 4;
			} else if (quotient >= 3) {
				options.inSampleSize = 3;
			} else if (quotient >= 2) {
				options.inSampleSize = 2;
			}
		}

		// RGB_565 stores 2 bytes per pixel with no alpha, half the memory of ARGB_8888.
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		// The bounds-only decode has already consumed the first stream, so it is closed and the URI
		// is opened again for the real decode.
		input.close();
		input = act.getContentResolver().openInputStream(uri);
		Bitmap oriented = BitmapFactory.decodeStream(input, null, options);
		input.close();
		// Orientation code 3 rotates by 180, 6 by 90 and 8 by 270. Any other value, including -1
		// from getExif, returns the bitmap unrotated. rotateBitmap recycles the unrotated bitmap.
		if (orientation == 3) {
			return rotateBitmap(oriented, 180);
		} else if (orientation == 6) {
			return rotateBitmap(oriented, 90);
		} else if (orientation == 8) {
			return rotateBitmap(oriented, 270);
		}
		System.gc();
		return oriented;
	}

	/**
	 * Get a bitmap from an uri encoded in ARGB8888.
	 *
	 * @param act
	 * @param uri
	 * @return
	 * @throws IOException
	 */
	public static Bitmap getImageFromUriARGB888(Activity act, Uri uri, int orientation, boolean memoryProblem) throws IOException {

		InputStream input = act.getContentResolver().openInputStream(uri);
		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		final BitmapFactory.Options options = new BitmapFactory.Options();

		int originalSize;

		// When memoryProblem is true, the bounds pass and sample-size choice are skipped entirely.
		// inSampleSize stays at its default, so the image decodes at full size.
		if (!memoryProblem) {
			onlyBoundsOptions.inDither = false;
			onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			onlyBoundsOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(input, null, onlyBoundsOptions);

			int maxSize;

			if (getScreenWidth(act) > getScreenHeight(act)) {
				maxSize = getScreenWidth(act);
			} else {
				maxSize = getScreenHeight(act);
			}

			if (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) {
				originalSize = onlyBoundsOptions.outHeight;
			} else {
				originalSize = onlyBoundsOptions.outWidth;
			}

			if (originalSize > maxSize) {
				float quotient = (float) originalSize / maxSize;
				if (quotient >= 4) {
					options.inSampleSize = 4;
				} else if (quotient >= 3) {
					options.inSampleSize = 3;
				} else if (quotient >= 2) {
					options.inSampleSize = 2;
				}
			}
		}

		options.inDither = false;
		// ARGB_8888 keeps alpha, at 4 bytes per pixel.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		// The first stream may already be consumed by the bounds decode, so it is closed and the
		// URI opened again for the real decode.
		input.close();
		input = act.getContentResolver().openInputStream(uri);
		Bitmap oriented = BitmapFactory.decodeStream(input, null, options);
		input.close();
		if (orientation == 3) {
			return rotateBitmap(oriented, 180);
		} else if (orientation == 6) {
			return rotateBitmap(oriented, 90);
		} else if (orientation == 8) {
			return rotateBitmap(oriented, 270);
		}
		System.gc();
		return oriented;
	}

	/**
	 * Stores a boolean as 1 or 0. getBooleanFromInteger reads it back.
	 */
	public static int getIntegerBoolean(boolean bool) {
		return bool ? 1 : 0;
	}

	/**
	 * Maps a zero-based month index from 0 to 11 to a fixed month name, not localized. Any other
	 * value returns a placeholder word.
	 */
	public static String getMonth(int month) {
		switch (month) {
			case 0:
				return "Gennaio";
			case 1:
				return "Febbraio";
			case 2:
				return "Marzo";
			case 3:
				return "Aprile";
			case 4:
				return "Maggio";
			case 5:
				return "Giugno";
			case 6:
				return "Luglio";
			case 7:
				return "Agosto";
			case 8:
				return "Settembre";
			case 9:
				return "Ottobre";
			case 10:
				return "Novembre";
			case 11:
				return "Dicembre";
			default:
				return "mese";
		}
	}

	/**
	 * Reads the counter that addAccess writes. It is 0 before the first write.
	 */
	public static int getNAccess(Context context) {
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		return sharedPreferences.getInt("n_access", 0);
	}

	/**
	 * Get Navigation bar height
	 *
	 * @param context
	 * @return
	 */
	public static int getNavigationBarHeight(Context context) {
		Resources resources = context.getResources();
		// Looks up the platform's "navigation_bar_height" dimension by name and returns it in
		// pixels, or 0 if the resource does not exist.
		int resId = resources.getIdentifier("navigation_bar_height", "dimen", "android");

		if (resId > 0) {
			return resources.getDimensionPixelSize(resId);
		}

		return 0;
	}

	/**
	 * Today's date as yyyy-MM-dd in the default timezone; the output is the same as
	 * getNowFormattedDate.
	 */
	public static String getNowFormattedBasicDate() {
		String currentDate = "";
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
		currentDate = dateFormatter.format(new Date());
		return currentDate;
	}

	/**
	 * The current local date and time with seconds, on a 24-hour clock.
	 */
	public static String getNowFormattedBasicDateTime() {
		String currentDate = "";
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		currentDate = dateFormatter.format(new Date());
		return currentDate;
	}

	/**
	 * Today's date as yyyy-MM-dd in the default timezone.
	 */
	public static String getNowFormattedDate() {
		String currentDate = "";
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
		currentDate = dateFormatter.format(new Date());
		return currentDate;
	}

	private static int getPowerOfTwoForSampleRatio(double ratio) {
		// Truncates the ratio to an integer, then keeps its highest set bit, giving the largest
		// power of two not above it: 5.7 gives 5 and then 4, and 3 gives 2. Ratios below 1 give 0,
		// which falls back to 1.
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		if (k == 0)
			return 1;
		else
			return k;
	}

	/**
	 * Take a double and return a readable price with €.
	 *
	 * @param price
	 * @return
	 */
	public static String getPriceString(double price) {
		// Formats with two decimals in the default locale, so some locales use a comma, then
		// appends the euro sign: 3.5 gives "3.50€".
		String priceString = new String();
		priceString = String.format("%.2f", price) + "\u20ac";
		return priceString;
	}

	/**
	 * Get the path of the image from an uri
	 *
	 * @param context
	 * @param contentUri
	 * @return
	 */
	public static String getRealPathFromURI(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {

			// Queries MediaStore's DATA column, the file path stored for the item. The cursor is
			// closed in the finally block even when a lookup throws.
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Get refresh token from shared preferences
	 *
	 * @param context
	 * @return
	 */
	public static String getRefreshToken(Context context) {
		// Uses the same "dummy" default as getAccessToken when no token is stored.
		SharedPreferences sharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		return sharedPreferences.getString("refresh_token", "dummy");
	}

	/**
	 * Get the Identifier from a resource give a name.
	 *
	 * @param act
	 * @param resourceName
	 * @return
	 */
	public static int getResourceDrawableFromName(Activity act, String resourceName) {
		// getIdentifier resolves the name at runtime and returns 0 when no drawable has that name,
		// so callers should check for 0.
		return act.getResources().getIdentifier(resourceName, "drawable", act.getPackageName());
	}

	/**
	 * Same lookup as getResourceDrawableFromName, but for raw resources; 0 means not found.
	 */
	public static int getResourceRawFromName(Activity act, String resourceName) {
		return act.getResources().getIdentifier(resourceName, "raw", act.getPackageName());
	}

	/**
	 * Reads the width from the resources' display metrics, not from the real display metrics that
	 * getScreenWidth uses.
	 */
	public static int getSWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Activity act) {
		Display display = act.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		// getRealMetrics gives the full physical display size, including system bars. The height
		// swaps with the width when the device rotates.
		display.getRealMetrics(metrics);
		int height;
		// includes window decorations (statusbar bar/menu bar)
		height = metrics.heightPixels;
		return height;
	}

	public static int getScreenWidth(Activity act) {

		Display display = act.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getRealMetrics(metrics);
		int width;
		// includes window decorations (statusbar bar/menu bar)
		width = metrics.widthPixels;
		return width;
	}

	public static SharedPreferences getSharedPreferences(Context context) {
		if (context != null) {
			// Every helper here uses the one private "preferences" file. A null context returns
			// null, so callers that go on to call getBoolean or edit need a non-null context.
			return context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		}
		return null;
	}

	/**
	 * Returns defaultValue when the context is null, instead of returning null like
	 * getSharedPreferences.
	 */
	public static boolean getSharedPreferencesBoolean(Context context, String key, boolean defaultValue) {
		if (context != null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
			return sharedPreferences.getBoolean(key, defaultValue);
		}
		return defaultValue;
	}

	/**
	 * The caller must commit() or apply() the editor for changes to be saved. Returns null for a
	 * null context.
	 */
	public static SharedPreferences.Editor getSharedPreferencesEditor(Context context) {
		if (context != null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
			return sharedPreferences.edit();
		}
		return null;
	}

	public static int getStatusBarHeight(Context context) {
		int result = 0;
		// Looks up the platform's "status_bar_height" dimension by name, or returns 0 if it is
		// absent. takeScreenShot uses it as the top offset.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public static String getStringFromAssets(Context context, String fileName) throws IOException {
		InputStream is = context.getAssets().open(fileName);

		// Sizes the buffer from available() and fills it with one read. The bytes are decoded with
		// the platform default charset.
		int size = is.available();

		// Read the entire asset into a local byte buffer.
		byte[] buffer = new byte[size];
		is.read(buffer);
		is.close();

		return new String(buffer);
	}

	/**
	 * Read string from file
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public static String getStringFromFile(String fileName) throws IOException {
		InputStream in = null;
		// fileName is a full file-system path, not a name inside the app's files directory.
		File file = new File(fileName);
		in = new FileInputStream(file);
		String jsonString = convertStreamToString(in);
		in.close();
		return jsonString;
	}

	public static String getStringFromInputStream(InputStream instream) throws IOException {
		// Delegates to convertStreamToString, so each line ends with "\n". The caller keeps
		// ownership of the stream and must close it.
		return convertStreamToString(instream);

	}

	public static String getStringFromSecondsRecording(int seconds) {
		// Minutes are not capped at 59: 3725 seconds gives "62:05". setDurationFromSeconds gives
		// "02:05" for the same input.
		int m = seconds / 60;
		int s = seconds % 60;
		return String.format("%02d:%02d", m, s);
	}

	public static Bitmap getThumbnail(Activity act, Uri uri) throws IOException {
		InputStream input = act.getContentResolver().openInputStream(uri);

		int width = getScreenWidth(act);

		BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inDither = true;// optional
		onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
		BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
		// The bounds decode reads from this stream, so it is closed here and a new one is opened
		// for the pixel decode.
		input.close();
		// Dimensions of -1 mean the data could not be decoded as an image, and null is returned.
		if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1))
			return null;

		int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight : onlyBoundsOptions.outWidth;

		// The division is done in integers before widening to double. A longer side of 3000
		// against a width of 1080 gives 2, not 2.78, and the decode comes out at 1500 on its
		// longer side. Images no wider than the screen get a ratio of 1.0 and decode at full size.
		double ratio = (originalSize > width) ? (originalSize / width) : 1.0;

		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
		bitmapOptions.inDither = true; // optional
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		input = act.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
		input.close();

		return bitmap;
	}

	public static String getTimeDifferenceFormatted(long millis) {
		// Drops seconds and wraps hours at 24. For 90061000 ms (25 h 1 min 1 s), sd = 90061 and
		// minutes = 1501, so hours = 25 % 24 = 1 and the result is "1 hrs. 1 min.".
		long sd = TimeUnit.MILLISECONDS.toSeconds(millis);

		long seconds = sd % 60;
		long minutes = sd / 60;
		long hours = (minutes / 60) % 24;
		minutes = minutes % 60;

		return Long.toString(hours) + " hrs. " + Long.toString(minutes) + " min.";
	}

	public static String getTimeSecondsFormatted(long diff) {
		// diff is in seconds and is not split into hours: 125 gives "2 min. 5 secs." and 3725
		// gives "62 min. 5 secs.".
		long seconds = diff % 60;
		long minutes = diff / 60;

		return Long.toString(minutes) + " min. " + Long.toString(seconds) + " secs.";
	}

	public static String getTimeSecondsFormattedMH(long timeDiff) {
		// timeDiff is in seconds, and leftover seconds are dropped: 3725 gives 62 minutes, so "1
		// hrs. 2 min.". Unlike getTimeDifferenceFormatted, hours are not wrapped at 24.
		long totalMinutes = TimeUnit.SECONDS.toMinutes(timeDiff);

		long minutes = (totalMinutes % 60);

		return Long.toString(totalMinutes / 60) + " hrs. " + Long.toString(minutes) + " min.";
	}

	public static String getTimeSecondsFormattedMHTalkback(long timeDiff) {
		// The spoken form of getTimeSecondsFormattedMH: 3725 gives "1 hours 2 minutes.".
		long totalMinutes = TimeUnit.SECONDS.toMinutes(timeDiff);

		long minutes = (totalMinutes % 60);

		return Long.toString(totalMinutes / 60) + " hours " + Long.toString(minutes) + " minutes.";
	}

	public static String getTimeSecondsFormattedTalkback(long diff) {
		// The spoken form of getTimeSecondsFormatted: 125 gives "2 minutes 5 seconds".
		long seconds = diff % 60;
		long minutes = diff / 60;

		return Long.toString(minutes) + " minutes " + Long.toString(seconds) + " seconds";
	}

	public static int getToolbarHeight(Activity act) {
		// Resolves the theme's actionBarSize attribute to pixels, or 0 if the theme doesn't define
		// it. recycle() must follow every obtainStyledAttributes call.
		TypedArray styledAttributes = act.getTheme().obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
		int mActionBarSize = (int) styledAttributes.getDimension(0, 0);
		styledAttributes.recycle();
		return mActionBarSize;
	}

	public static long getUnixTimestampFromDate(int year, int indexOfMonth, int day) {
		// indexOfMonth is zero-based like Calendar.MONTH, hence the +1. The date is parsed at
		// local midnight in the default timezone, and the lenient default parser rolls an
		// out-of-range day into the next month. Returns whole seconds, not milliseconds, or -1 if
		// parsing fails.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			String dateInString = Integer.toString(year) + "-" + Integer.toString(indexOfMonth + 1) + "-"
					+ Integer.toString(day);
			date = format.parse(dateInString);
		} catch (ParseException e) {
			e.printStackTrace();
			return -1;
		}
		long timestamp = date.getTime();

		return timestamp / 1000;
	}

	public static long getUserId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		// Reads "acq_id", with -1 meaning no id is stored.
		return sp.getLong("acq_id", -1);
	}

	public static boolean hasAskedPermission(Context context, String permission) {
		// The flag's key is the permission string itself, as written by setAskedPermission. It is
		// false until that call.
		SharedPreferences sharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(permission, false);
	}

	public static boolean hasAuthToken(Context context) {
		boolean result = false;
		String authToken = getAccessToken(context);
		// Any stored token other than the literal "dummy" default counts as present.
		result = !authToken.equals("dummy");
		return result;
	}

	/**
	 * Boolean check for activity and adapter for the camera
	 *
	 * @param ctx
	 * @return
	 */
	public static boolean hasCamera(Context ctx) {
		// FEATURE_CAMERA stands for a back-facing camera, so a device with only a front camera
		// returns false.
		if (ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean hasLoggedIn(Context context) {
		// Reads "access_token" directly and gives the same answer as hasAuthToken.
		SharedPreferences sharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		boolean result = true;
		String accessToken = sharedPreferences.getString("access_token", "dummy");
		if (accessToken.equals("dummy")) {
			result = false;
		}
		return result;
	}

	/**
	 * Return true if it has soft keys.
	 *
	 * @return
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static boolean hasSoftKeys(Activity act) {
		boolean hasSoftwareKeys;
		// Compares the real display size with the app's usable display size. A shortfall in either
		// dimension is taken as on-screen navigation keys and returns true.
		Display d = act.getWindowManager().getDefaultDisplay();

		DisplayMetrics realDisplayMetrics = new DisplayMetrics();
		d.getRealMetrics(realDisplayMetrics);

		int realHeight = realDisplayMetrics.heightPixels;
		int realWidth = realDisplayMetrics.widthPixels;

		DisplayMetrics displayMetrics = new DisplayMetrics();
		d.getMetrics(displayMetrics);

		int displayHeight = displayMetrics.heightPixels;
		int displayWidth = displayMetrics.widthPixels;

		hasSoftwareKeys = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;

		return hasSoftwareKeys;
	}

	/**
	 * timeStamp is used as an allowed elapsed time in ms, and currentTimeStamp as the starting
	 * moment. With timeStamp = 60000 and a start 30 seconds ago, 30000 <= 60000 gives true; at
	 * exactly 60000 ms it is still true.
	 */
	public static boolean inTime(long timeStamp, long currentTimeStamp) {
		boolean result = false;

		long currentTime = System.currentTimeMillis();

		if (currentTime - currentTimeStamp <= timeStamp) {
			result = true;
		}
		return result;
	}

	/**
	 * Check if another application is installed.
	 *
	 * @param ctx
	 * @param packageName
	 * @return
	 */
	public static boolean isAppInstalled(Context ctx, String packageName) {
		// A package that can't be found throws NameNotFoundException, which is mapped to false.
		// The GET_ACTIVITIES flag only sets what extra info is loaded.
		PackageManager pm = ctx.getPackageManager();
		boolean appInstalled = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			appInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			appInstalled = false;
		}
		return appInstalled;
	}

	/**
	 * Return if the app is running
	 *
	 * @return
	 */
	public static boolean isAppRunning(Context context) {
		// Compares the package of the top activity in the first running task with this app's
		// package, ignoring case.
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(Integer.MAX_VALUE);
		ComponentName componentInfo = taskInfo.get(0).topActivity;
		if (componentInfo.getPackageName().toString().equalsIgnoreCase(context.getPackageName().toString()))
			return true;
		return false;
	}

	/**
	 * Check whether the application is in background or not.
	 *
	 * @param context
	 * @return
	 */
	public static boolean isApplicationSentToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for only the most recent task. Returns true when its top activity belongs to
		// another package, and false when it is this app's or the list is empty.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Convenience method to check the current Android API level.
	 *
	 * @param a Android API level to check if superior
	 * @param b Android API level to check if inferior
	 * @return true if current Android API version is between the 2 levels checked.
	 */
	private static boolean isBetweenAndroidVersions(int a, int b) {
		// Both bounds are inclusive, so SDK_INT equal to a or to b returns true.
		final int CURRENT_API = Build.VERSION.SDK_INT;
		return CURRENT_API >= a && CURRENT_API <= b;
	}

	/**
	 * The manufacturer is compared case-insensitively, and the version check covers API 21 to 22
	 * inclusive.
	 */
	public static boolean isBrokenSamsungDevice() {
		/**
		 * Samsung devices running Android API Level 21 or 22
		 */
		return Build.MANUFACTURER.equalsIgnoreCase("samsung") && isBetweenAndroidVersions(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1);
	}

	public static boolean isFirstTimeApp(Context context) {
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		// Defaults to true until setFirstTimeApp stores false under "firsttime".
		return sharedPreferences.getBoolean("firsttime", true);
	}

	public static boolean isHdpiTablet(Context activity) {
		// Checks that a bool resource with this name exists before reading it. A lookup result of
		// 0 returns false instead of throwing Resources.NotFoundException.
		if (activity.getResources().getIdentifier("isHdpiTablet", "bool", activity.getPackageName()) != 0) {
			return activity.getResources().getBoolean(R.bool.isHdpiTablet);
		}
		return false;
	}

	/**
	 * Checks for an active network, then fetches a page over HTTPS on an AsyncTask worker thread.
	 * The result reaches listener.reached on the main thread through onPostExecute. Without an
	 * active network it reports false without making a request.
	 */
	public static void isInetReachable(final Context context, final ThresholdListener listener) {
		/*
		 * Simple routine to check if Internet connection is up and running
		 */
		AsyncTask<Void, Void, Void> at = new AsyncTask<Void, Void, Void>() {
			// Written in doInBackground and read in onPostExecute. AsyncTask makes sure the worker
			// result is visible on the main thread.
			boolean reachable;

			@Override
			protected Void doInBackground(Void... params) {
				try {
					if (isNetworkAvailable(context)) {
						// The page fetched is a setting, the system property mindfulness.reachability_url.
						URL url = new URL(System.getProperty("mindfulness.reachability_url", "https://www.google.com"));

						/*
						 * Use this HttpsURLConnection to check if the server returns any content.
						 */
						HttpsURLConnection urlc = (HttpsURLConnection) url.openConnection();
						// Only the connection phase is limited, to 3 seconds.
						urlc.setConnectTimeout((int) TimeUnit.SECONDS.toMillis(3));
						// getContent reads and parses the response. HTTP error statuses, timeouts
						// and other IOExceptions go to the catch below and report false.
						if (urlc.getContent() == null) {
							reachable = false;
						} else {
							reachable = true;
						}
						urlc.disconnect();
					} else {
						reachable = false;
					}
				} catch (IOException e) {
					e.printStackTrace();
					reachable = false;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				listener.reached(reachable);
				super.onPostExecute(result);
			}

		};
		at.execute();
	}

	public static boolean isJSONOk(JSONObject object, String propertyName) {
		// True only when the key is present and its value is not JSON null.
		return object.has(propertyName) && !object.isNull(propertyName);
	}

	/**
	 * Checks if the GPS or the network location provider is enabled.
	 *
	 * @param context
	 * @return boolean
	 */
	public static boolean isLocationEnabled(Context context) {
		// Each provider check has its own try block, so an exception from one leaves it false
		// without affecting the other. Returns true if either provider is enabled.
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = false;
		try {
			gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		boolean networkEnabled = false;
		try {
			networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}
		return gpsEnabled || networkEnabled;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only checks that some active network exists. It does not test whether that network
		// reaches the internet; isInetReachable does.
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	public static boolean isOnWifi(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Asks specifically about the Wi-Fi network type. It returns true only when that network
		// is connected, whichever network is active.
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return mWifi.isConnected();
	}

	public static boolean isPermissionGranted(Activity act, String permission) {
		boolean isPermissionGranted = false;
		// Checks the runtime permission state only; it does not request anything.
		if(ContextCompat.checkSelfPermission(act, permission) == PackageManager.PERMISSION_GRANTED) {
			isPermissionGranted = true;
		}
		return isPermissionGranted;
	}

	public static boolean isPreMarshmallow(Context context) {
		return false;
	}

	/**
	 * Return true if the device is shit.
	 *
	 * @return
	 */
	public static boolean isReallyShit() {
		// Reads the first line of /proc/meminfo, the MemTotal line, and starts from true. Only a
		// total at or above Constants.REALLYSHITDEVICE turns it false. A read error also leaves
		// true.
		boolean isShit = true;
		long totalMemory;
		try {
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader reader = new BufferedReader(fileReader, 8192);
			String load = reader.readLine();
			// Splitting on whitespace makes parts[1] the number, which is in kB. It is cast to
			// long before multiplying by 1024, because 4000000 kB times 1024 would overflow an
			// int.
			String[] parts = load.split("\\s+");
			for (String part : parts) {
				Log.i(load, part + "\t");
			}
			// The value is in kB
			totalMemory = (long) Integer.parseInt(parts[1]) * 1024;
			reader.close();
			if (totalMemory >= Constants.REALLYSHITDEVICE) {
				isShit = false;
			}
		} catch (IOException ex) {
		}
		return isShit;
	}

	public static boolean isShit() {

		// Same memory check as isReallyShit, but compared against Constants.SHITDEVICE.
		boolean isShit = true;
		long totalMemory;
		try {
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader reader = new BufferedReader(fileReader, 8192);
			String load = reader.readLine();
			String[] parts = load.split("\\s+");
			for (String part : parts) {
				Log.i(load, part + "\t");
			}
			// The value is in kB
			totalMemory = (long) Integer.parseInt(parts[1]) * 1024;
			reader.close();
			if (totalMemory >= Constants.SHITDEVICE) {
				isShit = false;
			}
		} catch (IOException ex) {
		}

		return isShit;
	}

	public static boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		// Returns false at the first element missing from the superset. An empty subset gives
		// true, and duplicates in the subset need only one copy in the superset.
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Get tutorial_done from shared preferences
	 *
	 * @param context
	 * @return
	 */

	public static boolean isTutorialDone(Context context) {
		// False until setTutorialDone stores true under "tutorial_done".
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		return sharedPreferences.getBoolean("tutorial_done", false);
	}

	/**
	 * False until setVoteDone stores true under "voted".
	 */
	public static boolean isVoteDone(Context context) {
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		return sharedPreferences.getBoolean("voted", false);
	}

	public static boolean isXHdpi(Context activity) {
		// Same guarded lookup as isHdpiTablet, for the "isXHdpi" bool resource.
		if (activity.getResources().getIdentifier("isXHdpi", "bool", activity.getPackageName()) != 0) {
			return activity.getResources().getBoolean(R.bool.isXHdpi);
		}
		return false;
	}

	/**
	 * Check if is xxhdpi or xxxhdpi.
	 *
	 * @return
	 */
	public static boolean isXXhdpi(Context context) {
		// Matches exact densityDpi values only: 480 and 640 give true. In-between densities such
		// as 420 or 560 match no case and give false.
		switch (context.getResources().getDisplayMetrics().densityDpi) {
		case DisplayMetrics.DENSITY_XXHIGH:
			return true;
		case DisplayMetrics.DENSITY_XXXHIGH:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Check if is xhdpi or xxhdpi or xxxhdpi.
	 *
	 * @return
	 */
	public static boolean isXhdpi(Context context) {
		// Like isXXhdpi, but also matching 320 (xhdpi). Other in-between values give false.
		switch (context.getResources().getDisplayMetrics().densityDpi) {
		case DisplayMetrics.DENSITY_XHIGH:
			return true;
		case DisplayMetrics.DENSITY_XXHIGH:
			return true;
		case DisplayMetrics.DENSITY_XXXHIGH:
			return true;
		default:
			return false;
		}
	}

	public static void log(Context ctx, String TAG, String message) {
	}

	public static void logError(Context ctx, String TAG, String message) {
	}

	/**
	 * False until setNeverToReview stores true under "neverToReview".
	 */
	public static boolean neverToReview(Context context) {
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		return sharedPreferences.getBoolean("neverToReview", false);
	}

	/**
	 * Open keyboard
	 *
	 * @param act
	 */
	public static void openKeyboard(Activity act) {
		InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown, so
		// calling this while the keyboard is open closes it.
		imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Parse a date formatted as MM/dd/yy
	 *
	 * @param date
	 * @return
	 */
	public static Date parseDate(String date) {
		Date fDate = null;
		// null returns null, and so does unparseable text, after the stack trace is printed. A
		// two-digit year is placed within 80 years before and 20 years after the current time.
		if (date != null) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy", Locale.getDefault());
			try {
				fDate = dateFormat.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return fDate;
	}

	public static String readAssetsFile(Context mContext, String filename) {
		try {

			// readLine strips line endings and nothing is added back, so a multi-line asset comes
			// back as one joined line. Any IOException returns null.
			StringBuilder buf = new StringBuilder();
			InputStream json = mContext.getAssets().open(filename);
			BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
			String str;

			while ((str = in.readLine()) != null) {
				buf.append(str);
			}

			in.close();

			return buf.toString();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Remove the filter added to the image view
	 *
	 * @param iv
	 * @param color
	 */
	public static void removeColorImageViewDrawable(ImageView iv, int color) {
		// Clears any color filter on the view, whatever color is passed.
		iv.setColorFilter(null);
	}

	/**
	 * Rotate the bitmap passed x the angle passed.
	 *
	 * @param source
	 * @param angle
	 * @return
	 */
	private static Bitmap rotateBitmap(Bitmap source, int angle) {
		// Rotates about the origin. createBitmap applies the matrix, so 90 and 270 swap width and
		// height, and filter = true smooths the result. The source is recycled, so callers must
		// not use it afterwards.
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		source.recycle();
		System.gc();
		return rotated;
	}

	public static float roundFloatTo5(float x) {
		float returnValue = 0;
		float sumTo = 5;
		// Rounds a whole-number value up to a multiple of 5: 12 gives (16/5) = 3, times 5 = 15. 15
		// stays 15, and 16 gives 20.
		returnValue = (int) ((x + sumTo - 1) / sumTo) * sumTo;
		return returnValue;
	}

	/**
	 * Check whether the two calendars are on the same day
	 *
	 * @param cal1
	 * @param cal2
	 * @return
	 */
	public static boolean sameDay(Calendar cal1, Calendar cal2) {
		// Compares the YEAR and DAY_OF_YEAR fields, each read in its own calendar's timezone.
		return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
	}

	/**
	 * Save an object to file specified.
	 *
	 * @param context
	 * @param objectSave
	 * @param filename
	 */
	public static void saveToFile(Context context, Object objectSave, String filename) {
		// A null object writes nothing. The object graph must be Serializable, otherwise the
		// NotSerializableException (an IOException) is printed. MODE_PRIVATE replaces any earlier
		// file contents.
		if (objectSave != null) {
			try {
				FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(objectSave);
				os.close();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void setANewBackgroundResource(View view, int background) {
		// setBackgroundResource can reset padding to the new drawable's own padding, so the
		// current values are saved and restored.
		int tempPaddingLeft = view.getPaddingLeft();
		int tempPaddingTop = view.getPaddingTop();
		int tempPaddingRight = view.getPaddingRight();
		int tempPaddingBottom = view.getPaddingBottom();

		view.setBackgroundResource(background);

		view.setPadding(tempPaddingLeft, tempPaddingTop, tempPaddingRight, tempPaddingBottom);
	}

	/**
	 * Marks the review prompt as shown. commit() writes before returning, so askedOneTimeForReview
	 * sees it right away.
	 */
	public static void setAskedForReview(Context context) {
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("askedForReview", true);
		editor.commit();
	}

	/**
	 * Set the permission has been asked.
	 *
	 * @param context
	 * @param permission
	 */
	public static void setAskedPermission(Context context, String permission) {
		// Records the permission, keyed by its own string. apply() saves asynchronously, unlike
		// the commit() used by most setters here.
		SharedPreferences.Editor editor = getSharedPreferencesEditor(context);
		editor.putBoolean(permission, true).apply();
	}

	/**
	 * Set the duration from seconds
	 *
	 * @param seconds
	 * @return
	 */
	public static String setDurationFromSeconds(int seconds) {

		// h is the seconds left within the hour, so whole hours are dropped: 3725 gives h = 125, m
		// = 2, s = 5, and the result "02:05".
		int h = seconds % 3600;
		int m = h / 60;
		int s = seconds % 60;

		return String.format("%02d:%02d", m, s);
	}

	public static void setFirstTimeApp(Context context) {
		// Stores false under "firsttime", which is the key isFirstTimeApp reads with a default of
		// true.
		SharedPreferences.Editor editor = getSharedPreferencesEditor(context);
		editor.putBoolean("firsttime", false);
		editor.commit();
	}

	public static void setNeverToReview(Context context) {
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("neverToReview", true);
		editor.commit();
	}

	/**
	 * Sets the view's accessibility description to exactly the given text.
	 */
	public static void setTalkback(Context context, View view, String text) {
		view.setContentDescription(text);
	}

	public static void setTalkbackAddingButton(Context context, View view, String text) {
		// Appends a space and the localized "button" string to the text, so screen readers read it
		// as a button.
		view.setContentDescription(text + " " + context.getString(R.string.button));
	}

	public static void setTalkbackAddingButtonDisabled(Context context, View view, String text) {
		view.setContentDescription(text + " " + context.getString(R.string.button) + " " + context.getString(R.string.disabled));
	}

	public static void setTalkbackAddingButtonSelected(Context context, View view, String text) {
		view.setContentDescription(text + " " + context.getString(R.string.button) + " " + context.getString(R.string.selected));
	}

	public static void setTalkbackAddingDoubleTapToChange(Context context, View view, String text) {
		view.setContentDescription(text + " " + context.getString(R.string.double_tap_to_change));
	}

	/**
	 * Stores the same phrase that announceTalkbackAddingSwitch speaks, so it is read when the view
	 * gets focus.
	 */
	public static void setTalkbackAddingSwitch(Context context, View view, String text, boolean isSwitchOn) {
		String sOn = isSwitchOn ? context.getString(R.string.on) : context.getString(R.string.off);
		view.setContentDescription(text + " " + context.getString(R.string.button) + " " + context.getString(R.string.is_switch) + " " + sOn);
	}

	/**
	 * Set tutorial done x memorize the fact.
	 *
	 * @param context
	 */
	public static void setTutorialDone(Context context) {
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("tutorial_done", true);
		editor.commit();
	}

	/**
	 * Set vote done.
	 *
	 * @param context
	 */
	public static void setVoteDone(Context context) {
		SharedPreferences sharedPreferences = getSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("voted", true);
		editor.commit();
	}

	/**
	 * Show AlertDialog and focus on the view passed as param on OK pressed.
	 *
	 * @param act
	 * @param s
	 * @param focusOn
	 */
	public static void showAlertDialogAndFocusOn(Activity act, String s, final View focusOn) {
		// The dialog can't be cancelled, so OK is the only way to close it. OK dismisses it and
		// then moves accessibility focus to focusOn through CommonUtils.focusTalkbackOn.
		new AlertDialog.Builder(act).setMessage(s).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				CommonUtils.focusTalkbackOn(focusOn);
			}
		}).create().show();
	}

	/**
	 * Show AlertDialog.
	 *
	 * @param act
	 * @param s
	 */
	public static void showAlertDialogForError(Activity act, String s) {
		new AlertDialog.Builder(act).setMessage(s).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	public static void showAlertDialogForErrorAndExit(final Activity act, String s) {
		// Skips a null or finishing activity, because a dialog can't be shown on a window that is
		// going away.
		if (act == null || act.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(act).setMessage(s).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The activity is finished first, and then the dialog is dismissed.
				act.finish();
				dialog.dismiss();
			}
		}).create().show();
	}

	public static void showDialogWithBlurredBackground(final Activity act, final Dialog dialog, View content, final ImageView img_blurred) {

		// The screenshot is taken on the calling thread before the task starts. The blur and the
		// recycling of the screenshot then run on the worker thread.
		final Bitmap background = takeScreenShot(act, content);
		AsyncTask<Void, Void, Void> at = new AsyncTask<Void, Void, Void>() {
			Bitmap blurred;

			@Override
			protected Void doInBackground(Void... params) {
				blurred = blur(act, background);
				background.recycle();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Runs on the main thread after the blur. It shows the blurred image behind the
				// dialog, then shows the dialog.
				img_blurred.setVisibility(View.VISIBLE);
				img_blurred.setImageBitmap(blurred);
				dialog.show();
				super.onPostExecute(result);
			}

		};
		at.execute();
	}

	public static void showInfoToast(Activity context, int seconds, String message) {
		// The toast is shown again every second for the given number of seconds
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.show();
		// With seconds = 3 the timer runs for 3000 ms, calling show() on each one-second tick and
		// once more in onFinish.
		new CountDownTimer(TimeUnit.SECONDS.toMillis(seconds), 1000) {

			public void onTick(long millisUntilFinished) {toast.show();}

			public void onFinish() {toast.show();}

		}.start();
	}

	/**
	 * Show or hide progress bar
	 *
	 * @param pbar
	 * @param show
	 */
	public static void showPBar(ProgressBar pbar, boolean show) {
		// GONE frees the layout space, unlike INVISIBLE.
		if (show) {
			pbar.setVisibility(View.VISIBLE);
		} else {
			pbar.setVisibility(View.GONE);
		}
	}

	/**
	 * Draws the view into a new ARGB_8888 bitmap of its current size. The view must already be
	 * measured, since a width or height of 0 makes createBitmap throw.
	 */
	public static Bitmap takeScreenShot(Activity act, View content) {
		int width = content.getWidth();
		int height = content.getHeight();
		content.setDrawingCacheEnabled(true);
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		int statusBar = getStatusBarHeight(act);

		// Re-lays out the content with its top edge moved down by the status bar height before
		// drawing.
		content.layout(0, statusBar, width, height);

		// runOnUiThread runs the draw at once when called on the UI thread, so calling from that
		// thread fills the bitmap before it is returned.
		act.runOnUiThread(new Runnable() {
			public void run() {
				content.draw(c);
			}
		});

		return b;
	}

	public static boolean timeToTrimCache(Context context) {
		// The first call stores the current time under "lastMill" and returns false. Later calls
		// return true once at least one whole day has passed since that stored time. This method
		// writes "lastMill" only when it is absent.
		boolean shouldTrim = false;

		long currentTimeStamp = System.currentTimeMillis();

		SharedPreferences sharedPreferences = getSharedPreferences(context);
		long previousTimestamp = sharedPreferences.getLong("lastMill", -1);
		// -1 marks a missing timestamp. After storing now, the difference is 0 days, so the first
		// call never asks for a trim.
		if (previousTimestamp == -1) {
			SharedPreferences.Editor edit = getSharedPreferences(context).edit();
			edit.putLong("lastMill", currentTimeStamp);
			edit.commit();
			previousTimestamp = currentTimeStamp;
		}

		long differenceTimes = currentTimeStamp - previousTimestamp;

		long differenceDays = TimeUnit.MILLISECONDS.toDays(differenceTimes);

		if (differenceDays >= 1) {
			shouldTrim = true;
		}
		return shouldTrim;
	}

	/**
	 * Try to delete the cache
	 * @param context
	 */
	public static void trimCache(Context context) {
		try {
			// Deletes everything under the app's cache directory, and the directory itself,
			// through deleteDir. Exceptions are ignored.
			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory()) {
				deleteDir(dir);
			}
		} catch (Exception e) {
		}
	}

	public static boolean uriExists(Context context, String uriString) {
		ContentResolver resolver = context.getContentResolver();
		resolver.getPersistedUriPermissions();
		String[] strings = { "_data" };
		// Queries the "_data" column, the file path the provider stores. A path that exists on
		// disk returns true. Every other outcome, whether no cursor, no row, no column or a
		// missing file, falls back to uriExists(String), which tests the URI's own path.
		Cursor cursor = resolver.query(Uri.parse(uriString), strings, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				if (cursor.getColumnCount() > 0) {
					String filePath = cursor.getString(0);
					cursor.close();
					File test = new File(filePath);
					if (test.exists()) {
						return true;
					} else {
						return uriExists(uriString);
					}
				} else {
					cursor.close();
					return uriExists(uriString);
				}
			} else {
				cursor.close();
				return uriExists(uriString);
			}
		} else {
			return uriExists(uriString);
		}
	}

	/**
	 * The same as the EditText overload, but accepts any view with a window token.
	 */
	public static void closeKeyboard(Activity act, View etEdit) {
		InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etEdit.getWindowToken(), 0);
	}

	/**
	 * Get default AlertDialog Builder instance
	 *
	 * @param act
	 * @param message
	 * @return
	 */
	public static AlertDialog.Builder getAlertDialogBuilder(Activity act, String message) {
		// A non-cancelable builder with only a message set and no title.
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setMessage(message).setCancelable(false);
		return builder;
	}

	/**
	 * Set the duration from seconds
	 *
	 * @param seconds
	 * @return
	 */
	public static String setDurationFromSeconds(long seconds) {

		// The long overload of the same calculation: 3725 gives h = 125, m = 2, s = 5, and
		// "02:05".
		long h = seconds % 3600;
		long m = h / 60;
		long s = seconds % 60;

		return String.format("%02d:%02d", m, s);
	}

	public static void showAlertDialogForError(Activity act, String s, final View vOnFocus) {
		// Focus is moved in the dismiss listener, so it happens however the dialog closes,
		// including through the OK button's dismiss().
		new AlertDialog.Builder(act).setMessage(s).setCancelable(false).setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				CommonUtils.focusTalkbackOn(vOnFocus);

			}
		}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		}).create().show();
	}

	public static boolean uriExists(String uriString) {
		Uri tempUri = Uri.parse(uriString);

		// URIs containing default_ml are always treated as existing
		if (!tempUri.toString().contains("default_ml")) {
			File test = new File(tempUri.getPath());
			if (test.exists()) {
				return true;
			} else {
				return false;
			}

		} else {
			return true;
		}
	}
}
