/*
 * Drives the app's image screens end to end under Robolectric with native graphics: each test logs
 * in a freshly registered account through the splash screen, reaches a picker, camera, filter,
 * crop, scrawl or photo-viewer screen by tapping real views, and checks the pixels of the files
 * those screens write. Test images are one-colour PNGs written to external storage by image(), and
 * the camera photo is written by photograph() to the Uri the app asked for. Results pass between
 * screens only through answer(), which hands a finished callee's result code and intent back to
 * its caller, so each launched screen must finish before its caller continues. Waiting is done by
 * until(), which polls a condition while Screens idles. The acc field set by login() and the first
 * and second files set by pickTwo() are shared state that later helpers read, so those calls must
 * come first.
 */
package com.galnovik.physician.assistants;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.FaceDetector;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galnovik.physician.assistants.activity.CertificationActivity;
import com.galnovik.physician.assistants.activity.NeweActivity;
import com.galnovik.physician.assistants.activity.SplashActivity;
import com.galnovik.physician.assistants.chatmenu.MenuInfo;
import com.galvino.config.PreVals;
import com.selrelio.imagefactory.FigureImageView;
import com.selrelio.imagefactory.ImageFilterActivity;
import com.selrelio.util.XMPPUtil;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Image tools (J42–J47), each from the app's start, on images made for the run. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ImageToolsTest.FaceFinder.class)
public class ImageToolsTest {

	/**
	 * Account of the most recent login(); chat() addresses messages to its JID and uploaded()
	 * looks under its folder, so login() must run before either.
	 */
	private String acc;

	@Before
	public void mounted() {
		// Runs before each test, so the external storage that image() writes test pictures to is
		// reported as available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void pickOneImageForTheCertificate() throws Exception {
		// The picked image is 120x80 green; a second image is added so the picker offers more than
		// one tile and pick() has to choose.
		File picked = image("DCIM/badge.png", 120, 80, Color.GREEN);
		image("DCIM/other.png", 60, 60, Color.BLUE);
		Activity cert = certification();
		cert.findViewById(R.id.upload_doctag_btn).performClick();
		// The chooser's TOLOCAL button starts the picker; its intent is kept so the picker's
		// result can be routed back by answer().
		ShadowDialog.getLatestDialog().findViewById(R.id.TOLOCAL).performClick();
		Intent request = shadowOf(cert).getNextStartedActivity();
		Activity find = Screens.launch(request);
		Screens.idle(500);
		Screens.shot(find, "j42-find-one");
		pick(find, picked);
		// The picker returns the tapped file's absolute path in the "path" extra.
		assertEquals(picked.getAbsolutePath(), shadowOf(find).getResultIntent().getStringExtra("path"));
		answer(cert, request, find);
		// The uploaded copy must match the picked file byte for byte, so the certificate image
		// goes up without re-encoding.
		assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(uploaded().toPath()));
	}

	@Test
	public void pickSeveralImagesForAPost() throws Exception {
		// pickTwo() also fills first and second, which the asserts below read.
		Intent request = pickTwo();
		assertEquals(ImageFilterActivity.class.getName(), request.getComponent().getClassName());
		// Mode 3 is the several-images mode; the list keeps the picking order and "path" names the
		// first of them.
		assertEquals(3, request.getIntExtra("mode", 0));
		assertEquals(Arrays.asList(first.getAbsolutePath(), second.getAbsolutePath()),
				request.getStringArrayListExtra("ImagePathList"));
		assertEquals(first.getAbsolutePath(), request.getStringExtra("path"));
	}

	@Test
	public void photoGoesThroughTheFilterScreen() throws Exception {
		Activity cert = certification();
		ImageFilterActivity filter = photograph(cert);
		Screens.shot(filter, "j43-filter");
		View board = filter.findViewById(R.id.myView);
		// A quarter of the board's spare height is taken as the image's top offset; the stroke at
		// top + 120 from x 40 to 280 is expected to land on row 120 of the saved 320x240 image, so
		// red shows at (160, 120).
		int top = (board.getHeight() - 240) / 4;
		stroke(board, 40, top + 120, 280, top + 120);
		Screens.shot(filter, "j43-stroke");
		// photograph() only peeked at this request, so it is still queued; it is taken now for
		// answer() to route the filter's result back to the certification screen.
		Intent request = shadowOf(cert).getNextStartedActivity();
		sure(filter).performClick();
		String path = shadowOf(filter).getResultIntent().getStringExtra("path");
		answer(cert, request, filter);
		Bitmap edited = BitmapFactory.decodeFile(path);
		// The 640x480 photo comes back as 320x240, and its yellow left half and cyan right half
		// are checked at points away from the stroke.
		assertEquals(320, edited.getWidth());
		assertEquals(240, edited.getHeight());
		assertNear(Color.YELLOW, edited.getPixel(40, 20));
		assertNear(Color.CYAN, edited.getPixel(280, 220));
		assertNear(Color.RED, edited.getPixel(160, 120));
		assertArrayEquals(Files.readAllBytes(new File(path).toPath()), Files.readAllBytes(uploaded().toPath()));
	}

	@Test
	public void annotateSavesStrokesStickerAndFaceMask() throws Exception {
		ImageFilterActivity filter = (ImageFilterActivity) Screens.launch(pickTwo());
		// Drawing starts only once the right button is enabled.
		until(() -> sure(filter).isEnabled());
		View board = filter.findViewById(R.id.myView);
		// The 300x200 image is centred across the board and offset by a quarter of the spare
		// height down, so image point (x, y) is board point (left + x, top + y).
		int top = (board.getHeight() - 200) / 4, left = (board.getWidth() - 300) / 2;
		// blue from the colour picker's presets, 30 wide from the size bar
		filter.findViewById(R.id.imagefilter_color).performClick();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		preset(picker.getWindow().getDecorView(), Color.BLUE).performClick();
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle(100);
		((SeekBar) filter.findViewById(R.id.penSizeSb)).setProgress(30);
		stroke(board, left + 20, top + 50, left + 280, top + 50);
		stroke(board, left + 260, top + 80, left + 260, top + 190);
		filter.findViewById(R.id.imagefilter_pen).performClick(); // undo: the second stroke goes
		filter.findViewById(R.id.imagefilter_arrow).performClick();
		View sticker = filter.findViewById(R.id.showIv);
		Screens.idle(300);
		// The sticker's offset from the image origin, so its pixel (40, 40) can be found at (sx +
		// 40, sy + 40) in the saved image.
		int sx = sticker.getLeft() - left, sy = sticker.getTop() - top;
		// A down and up at (5, 5) with no move between; afterwards the saved image is expected to
		// carry the sticker.
		sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		sticker.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 5, 5, 0));
		Screens.shot(filter, "j44-first");
		// the second image: faces masked
		ViewGroup strip = (ViewGroup) filter.getActionBar().getCustomView().findViewById(R.id.selected_image_layout);
		// Strip child 1 is the second picked image; its loading dialog must close before the face
		// tool is used.
		strip.getChildAt(1).performClick();
		settled();
		filter.findViewById(R.id.imagefilter_face).performClick();
		// The face tool reports its count in a toast; FaceFinder always returns one face, so the
		// text must end in 1.
		until(() -> ShadowToast.showedToast("检测到人脸: 1"));
		Screens.shot(filter, "j44-second");
		// Both images are written only now, after every edit, when saved() presses the right
		// button.
		List<String> saved = saved(filter);
		assertEquals(2, saved.size());
		Bitmap one = BitmapFactory.decodeFile(saved.get(0));
		assertNear(Color.BLUE, one.getPixel(150, 50));
		assertNear(Color.BLUE, one.getPixel(150, 50 + 12));
		assertNear(Color.GREEN, one.getPixel(150, 50 + 20));
		assertNear(Color.GREEN, one.getPixel(260, 150)); // undone
		Bitmap paper = BitmapFactory.decodeResource(filter.getResources(), R.drawable.smallpaper00);
		// The test expects the sticker's pixels to come from smallpaper00, compared at its own
		// point (40, 40).
		assertNear(paper.getPixel(40, 40), one.getPixel(sx + 40, sy + 40));
		Bitmap two = BitmapFactory.decodeFile(saved.get(1));
		// With eyes 40 px apart around (150, 100), each eye sits 20 px either side of the
		// midpoint; both must be black, while the corner (5, 5), far from the face, stays white.
		assertNear(Color.BLACK, two.getPixel(FACE_X - 20, FACE_Y));
		assertNear(Color.BLACK, two.getPixel(FACE_X + 20, FACE_Y));
		assertNear(Color.WHITE, two.getPixel(5, 5));
	}

	@Test
	public void editsFollowTheirImageAndUndoneStrokesStayGone() throws Exception {
		ImageFilterActivity filter = (ImageFilterActivity) Screens.launch(pickTwo());
		until(() -> sure(filter).isEnabled());
		// The drawing layer is read through getBitmap(); alpha 0 there means nothing is drawn at
		// that point.
		FigureImageView board = (FigureImageView) filter.findViewById(R.id.myView);
		ViewGroup strip = (ViewGroup) filter.getActionBar().getCustomView().findViewById(R.id.selected_image_layout);
		// Row 100 of the 200-high image, using the same quarter-of-spare-height offset.
		int y = (board.getHeight() - 200) / 4 + 100;
		stroke(board, 40, y, 280, y);
		strip.getChildAt(1).performClick();
		settled();
		// The second image's layer is empty at the stroke's spot: strokes belong to the image they
		// were drawn on.
		assertEquals(0, Color.alpha(board.getBitmap().getPixel(160, y)));
		strip.getChildAt(0).performClick();
		settled();
		// Back on the first image, the red stroke is shown again.
		assertNear(Color.RED, board.getBitmap().getPixel(160, y));
		// Undo clears it from the layer at once.
		filter.findViewById(R.id.imagefilter_pen).performClick();
		assertEquals(0, Color.alpha(board.getBitmap().getPixel(160, y)));
		// Switching away and saving must not bring the undone stroke back, so row 100 of the first
		// saved image stays green.
		strip.getChildAt(1).performClick();
		settled();
		assertNear(Color.GREEN, BitmapFactory.decodeFile(saved(filter).get(0)).getPixel(150, 100));
	}

	@Test
	public void cropTurnsAndCutsThePhoto() throws Exception {
		Activity cert = certification();
		ImageFilterActivity filter = photograph(cert);
		FigureImageView board = (FigureImageView) filter.findViewById(R.id.myView);
		// Kept to check by identity that a cancelled crop leaves the background bitmap object
		// untouched.
		Bitmap shown = board.getbgBitmap();
		filter.findViewById(R.id.imagefilter_cut).performClick();
		Intent request = shadowOf(filter).getNextStartedActivity();
		Activity crop = Screens.launch(request);
		// The left button cancels; answer() still delivers the crop's result, and the filter must
		// keep the same bitmap.
		crop.getActionBar().getCustomView().findViewById(R.id.custom_left_btn).performClick(); // cancelled
		answer(filter, request, crop);
		assertSame(shown, board.getbgBitmap());
		filter.findViewById(R.id.imagefilter_cut).performClick();
		request = shadowOf(filter).getNextStartedActivity();
		crop = Screens.launch(request);
		// The asserts below expect crop_right to make a quarter turn clockwise: the yellow left
		// half moves to the top, the cyan right half to the bottom, and the 640x480 landscape
		// becomes taller than wide.
		crop.findViewById(R.id.imagefilter_crop_right).performClick();
		Screens.idle(300);
		Screens.shot(crop, "j45-crop");
		sure(crop).performClick();
		answer(filter, request, crop);
		Screens.idle(300);
		Screens.shot(filter, "j45-cropped");
		sure(filter).performClick();
		Bitmap cut = BitmapFactory.decodeFile(shadowOf(filter).getResultIntent().getStringExtra("path"));
		assertTrue(cut.getWidth() + "x" + cut.getHeight(), cut.getHeight() > cut.getWidth());
		assertNear(Color.YELLOW, cut.getPixel(cut.getWidth() / 2, 5));
		assertNear(Color.CYAN, cut.getPixel(cut.getWidth() / 2, cut.getHeight() - 5));
	}

	@Test
	public void scrawlReturnsItsPng() throws Exception {
		// The peer is a second registered account; chat() connects with its password to send.
		String peer = Stubs.register("张医生", "secret2");
		Activity chat = chat(login(false), peer, null, "你好");
		// Menu id 9 in the chat's tools grid opens the scrawl screen.
		Intent request = tool(chat, 9);
		Activity scrawl = Screens.launch(request);
		View panel = scrawl.findViewById(R.id.drawpanel);
		// Blue at width_3 along row 100, then green at width_1 along row 200.5, where the half
		// pixel centres the thin line on row 200.
		shadowOf(scrawl).clickMenuItem(R.id.blue);
		shadowOf(scrawl).clickMenuItem(R.id.width_3);
		stroke(panel, 20, 100, 300, 100);
		shadowOf(scrawl).clickMenuItem(R.id.green);
		shadowOf(scrawl).clickMenuItem(R.id.width_1);
		stroke(panel, 20, 200.5f, 300, 200.5f);
		Screens.shot(scrawl, "j46-scrawl");
		shadowOf(scrawl).clickMenuItem(R.id.save);
		String path = shadowOf(scrawl).getResultIntent().getStringExtra("path");
		assertTrue(path, path.endsWith(".png"));
		Bitmap png = BitmapFactory.decodeFile(path);
		// Rows 97 and 102 lie inside the wide blue line and row 106 outside it, where the PNG
		// stays transparent; the green line covers row 200 but not 202.
		assertNear(Color.BLUE, png.getPixel(160, 97));
		assertNear(Color.BLUE, png.getPixel(160, 102));
		assertEquals(0, Color.alpha(png.getPixel(160, 106)));
		assertNear(Color.GREEN, png.getPixel(160, 200));
		assertEquals(0, Color.alpha(png.getPixel(160, 202)));
		// The scrawl screen must have finished after save, which answer() checks before handing
		// its result to the chat.
		answer(chat, request, scrawl);
	}

	@Test
	public void photosShowFullScreenFromTheChat() throws Exception {
		String peer = Stubs.register("张医生", "secret2");
		// The URL points at the peer's DocImage folder on the file server; the blue picture is
		// moved there, not copied, so it can only be shown by loading it from the URL.
		String url = System.getProperty("files.url") + "/NeweFile/" + peer + "/DocImage/xray.png";
		File xray = image("xray.png", 64, 64, Color.BLUE);
		File served = new File(System.getenv("FTP_ROOT"), "NeweFile/" + peer + "/DocImage/xray.png");
		served.getParentFile().mkdirs();
		Files.move(xray.toPath(), served.toPath());
		// Magenta for the user's own reply, so the two pages can be told apart by colour.
		File local = image("DCIM/mine.png", 64, 64, Color.MAGENTA);
		// The peer's message has title "file" and the URL as body, and the chat later lists that
		// URL among its pictures.
		Activity chat = chat(login(false), peer, "file", url);
		ListView list = (ListView) chat.findViewById(R.id.msg_listView);
		until(() -> list.getCount() - list.getHeaderViewsCount() == 1);
		// Menu id 6 opens the picker; the picked local file becomes the chat's second message.
		Intent request = tool(chat, 6);
		Activity find = Screens.launch(request);
		pick(find, local);
		answer(chat, request, find);
		until(() -> list.getCount() - list.getHeaderViewsCount() == 2);
		Screens.idle(500);
		Screens.shot(chat, "j47-chat");
		// The last row's picture opens the viewer with every picture of the chat in order, the URL
		// first and the local path second, starting on the tapped one: index 1, label 2/2.
		list.getChildAt(list.getChildCount() - 1).findViewById(R.id.chat_get_img).performClick();
		Intent view = shadowOf(chat).getNextStartedActivity();
		assertEquals(Arrays.asList(url, local.getAbsolutePath()), view.getStringArrayListExtra("pathes"));
		Activity photo = Screens.launch(view);
		ViewPager pager = (ViewPager) photo.findViewById(R.id.imageshow_pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/2", ((TextView) photo.findViewById(R.id.imageshow_page_text)).getText().toString());
		until(() -> shows(pager, Color.MAGENTA));
		Screens.shot(photo, "j47-local");
		// Paging to 0 without animation must show the blue picture from the URL and the label 1/2.
		pager.setCurrentItem(0, false);
		until(() -> shows(pager, Color.BLUE));
		assertEquals("1/2", ((TextView) photo.findViewById(R.id.imageshow_page_text)).getText().toString());
		Screens.shot(photo, "j47-url");
	}

	/** The peer's message (title, body) arrives; the chat opens from the chats page's row. */
	private Activity chat(NeweActivity main, String peer, String title, String body) throws Exception {
		// Connects as the peer with the password it was registered with.
		XMPPConnection peerConn = Stubs.xmpp(peer, "secret2");
		// Addressed to the logged-in account's JID, so login() must have set acc.
		Message msg = new Message(XMPPUtil.parseJidAndServer(acc), Message.Type.chat);
		// The title property is set only when given; scrawlReturnsItsPng passes null and sends
		// plain text.
		if (title != null) {
			msg.setProperty("title", title);
		}
		msg.setBody(body);
		peerConn.sendPacket(msg);
		ListView recent = (ListView) main.findViewById(R.id.recent_listview);
		// Waits until the chats page lists exactly one conversation; the peer's connection is then
		// closed.
		until(() -> recent.getCount() - recent.getHeaderViewsCount() == 1);
		peerConn.disconnect();
		// The first row after the headers is the new conversation; its index serves as both
		// position and id.
		int at = recent.getHeaderViewsCount();
		recent.performItemClick(recent.getChildAt(at), at, at);
		Activity chat = Screens.next(main);
		Screens.idle(500);
		return chat;
	}

	/** Taps the chat's tool (menu id) in its tools grid; the intent it starts. */
	private static Intent tool(Activity chat, int menuId) {
		GridView tools = (GridView) chat.findViewById(R.id.chat_tools_grid);
		// Every item with a matching menuId is clicked, not only the first; the intent returned is
		// whatever those clicks started.
		for (int i = 0; i < tools.getAdapter().getCount(); i++) {
			if (((MenuInfo) tools.getAdapter().getItem(i)).menuId == menuId) {
				tools.performItemClick(null, i, i);
			}
		}
		return shadowOf(chat).getNextStartedActivity();
	}

	/** Whether the page in view shows a picture of the colour. */
	private static boolean shows(ViewPager pager, int color) {
		// The page in view is the child whose left edge equals the pager's scroll offset; its
		// centre pixel must equal the colour exactly, which holds for one-colour lossless PNGs,
		// and false is returned while no such page holds a bitmap, so until() keeps polling.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView iv = (ImageView) pager.getChildAt(i);
			if (iv.getLeft() == pager.getScrollX() && iv.getDrawable() instanceof BitmapDrawable) {
				Bitmap bm = ((BitmapDrawable) iv.getDrawable()).getBitmap();
				return bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2) == color;
			}
		}
		return false;
	}

	/**
	 * Set by pickTwo() and read by pickSeveralImagesForAPost().
	 */
	private File first, second;
	/**
	 * The face FaceFinder reports, in the second image's pixels; the annotate test checks its mask
	 * against the same numbers.
	 */
	private static final int FACE_X = 150, FACE_Y = 100;

	/**
	 * A verified doctor's add-figure button opens the picker for several images; two are picked
	 * (a green one and a white one with a face) and "完成" pressed. The intent it starts.
	 */
	private Intent pickTwo() throws Exception {
		// Both images are 300x200; the white second one lets the black mask stand out.
		first = image("DCIM/case1.png", 300, 200, Color.GREEN);
		second = image("DCIM/case2.png", 300, 200, Color.WHITE);
		// login(true) approves the account first, so the add-figure item leads to the picker
		// rather than to certification.
		NeweActivity main = login(true);
		shadowOf(main).clickMenuItem(R.id.action_add_figure);
		Activity find = Screens.next(main);
		pick(find, first);
		pick(find, second);
		Screens.idle(300);
		Screens.shot(find, "j42-find-two");
		// The done button starts the filter screen with the picked list; that intent is returned
		// without being launched.
		find.findViewById(R.id.zhy_done_btn).performClick();
		return shadowOf(find).getNextStartedActivity();
	}

	/** The colour picker's preset button of the given colour. */
	private static View preset(View v, int color) {
		// Depth-first through the dialog's views for a Button whose background is a ColorDrawable
		// of exactly that colour; the first one in child order wins, and null comes back when none
		// matches.
		if (v instanceof Button && v.getBackground() instanceof ColorDrawable
				&& ((ColorDrawable) v.getBackground()).getColor() == color) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = preset(((ViewGroup) v).getChildAt(i), color);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The device's face detector (a native library Robolectric lacks): it finds the one face of
	 * the second test image, eyes 40 px apart around (FACE_X, FACE_Y).
	 */
	@Implements(FaceDetector.class)
	public static class FaceFinder {
		/**
		 * Left empty, so no native detector is set up.
		 */
		@Implementation
		protected void __constructor__(int width, int height, int maxFaces) {
		}

		@Implementation
		protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) throws Exception {
			// Builds a Face through its private constructor by reflection with a null detector and
			// writes its private fields: confidence 0.9, midpoint (150, 100), eye distance 40.
			// Only faces[0] is filled and 1 returned whatever the bitmap, so the array needs at
			// least one slot.
			Constructor<FaceDetector.Face> make = FaceDetector.Face.class.getDeclaredConstructor(FaceDetector.class);
			make.setAccessible(true);
			FaceDetector.Face face = make.newInstance((FaceDetector) null);
			set(face, "mConfidence", 0.9f);
			set(face, "mMidPointX", FACE_X);
			set(face, "mMidPointY", FACE_Y);
			set(face, "mEyesDist", 40);
			faces[0] = face;
			return 1;
		}

		/**
		 * Sets a private float field declared on the object's own class; int arguments such as
		 * FACE_X widen to float at the call.
		 */
		private static void set(Object o, String field, float value) throws Exception {
			Field f = o.getClass().getDeclaredField(field);
			f.setAccessible(true);
			f.setFloat(o, value);
		}
	}

	/**
	 * The chooser's camera button: the camera (a device) answers ACTION_IMAGE_CAPTURE by writing a
	 * 640x480 photo (yellow left half, cyan right half) to EXTRA_OUTPUT; the filter screen opens on it.
	 */
	private ImageFilterActivity photograph(Activity cert) throws Exception {
		cert.findViewById(R.id.upload_doctag_btn).performClick();
		// The chooser's TOCAM button must start an image-capture intent.
		ShadowDialog.getLatestDialog().findViewById(R.id.TOCAM).performClick();
		Intent camera = shadowOf(cert).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// clipRect limits drawColor to x 320 to 639, so the left half stays yellow.
		Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.YELLOW);
		Canvas c = new Canvas(photo);
		c.clipRect(320, 0, 640, 480);
		c.drawColor(Color.CYAN);
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The photo goes where the app asked, as JPEG at quality 95; this lossy step is why pixel
		// checks use assertNear.
		try (FileOutputStream o = new FileOutputStream(out.getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 95, o);
		}
		// RESULT_OK with null data, since the photo is already in the file named by EXTRA_OUTPUT.
		shadowOf(cert).receiveResult(camera, Activity.RESULT_OK, null);
		// Peeked, not taken, so the request stays queued for the caller to fetch for answer().
		Intent request = shadowOf(cert).peekNextStartedActivity();
		// Mode 1 is the single-photo mode.
		assertEquals(1, request.getIntExtra("mode", 0));
		ImageFilterActivity filter = (ImageFilterActivity) Screens.launch(request);
		until(() -> sure(filter).isEnabled());
		return filter;
	}

	/** The filter screen's right action-bar button ("确定并使用" / "下一步"). */
	private static View sure(Activity filter) {
		return filter.getActionBar().getCustomView().findViewById(R.id.custom_right_btn);
	}

	/** A finger drawn from (x0, y0) to (x1, y1) in steps. */
	private static void stroke(View v, float x0, float y0, float x1, float y1) {
		// One down, ten moves and one up, with event times 0 to 11; move i lies i/10 of the way,
		// so from x 40 to 280 each step advances 24 px and the last move sits on the end point.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(0, 11, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** Same colour give or take JPEG's loss and edge smoothing (alpha aside). */
	private static void assertNear(int want, int got) {
		// Each of red, green and blue must differ by under 40: yellow (255,255,0) passes against
		// (230,250,30) but not against (200,255,0). Alpha is not compared, so transparency is
		// checked with Color.alpha.
		assertTrue(String.format("want %08x got %08x", want, got),
				Math.abs(Color.red(want) - Color.red(got)) < 40 && Math.abs(Color.green(want) - Color.green(got)) < 40
						&& Math.abs(Color.blue(want) - Color.blue(got)) < 40);
	}

	/** Logs in with a new account through the stored credentials and the splash screen; the main window. */
	private NeweActivity login(boolean verified) throws Exception {
		// A new account on each call, overwriting acc, so every test starts from an empty account.
		acc = Stubs.register("李医生", "secret1");
		if (verified) {
			approve(acc);
		}
		// The stored credentials must be written before the splash screen launches.
		PreVals.setString(RuntimeEnvironment.getApplication(), "account", acc);
		PreVals.setString(RuntimeEnvironment.getApplication(), "password", "secret1");
		Activity splash = Screens.launch(new Intent(Intent.ACTION_MAIN).setClassName(
				RuntimeEnvironment.getApplication(), SplashActivity.class.getName()));
		// Waits until the splash starts its next screen, which must be the main window and
		// connected.
		until(() -> shadowOf(splash).peekNextStartedActivity() != null);
		NeweActivity main = (NeweActivity) Screens.next(splash);
		until(main::isConnected);
		return main;
	}

	/** An unverified doctor's add-figure button opens the certification screen. */
	private Activity certification() throws Exception {
		NeweActivity main = login(false);
		shadowOf(main).clickMenuItem(R.id.action_add_figure);
		Activity cert = Screens.next(main);
		// An unverified account must land on certification; any other screen fails here.
		assertEquals(CertificationActivity.class, cert.getClass());
		return cert;
	}

	/** The operator's approval of the account's certification, in the backend's database. */
	private static void approve(String acc) throws Exception {
		// Runs python3 on the backend's SQLite file under BACKEND_DATA to set verified = 1 for the
		// account; the values arrive through argv and bind to the placeholder, and a non-zero exit
		// fails the test.
		Process p = new ProcessBuilder("python3", "-c", "import sqlite3, sys; c = sqlite3.connect(sys.argv[1]); "
				+ "c.execute('UPDATE accounts SET verified = 1 WHERE acc = ?', (sys.argv[2],)); c.commit()",
				System.getenv("BACKEND_DATA") + "/backend.sqlite3", acc).inheritIO().start();
		assertEquals(0, p.waitFor());
	}

	/** Hands the finished activity's result back to the one that started it, as Android does. */
	private static void answer(Activity caller, Intent request, Activity callee) {
		// A callee that has not finished fails here; the result code and intent it set reach the
		// caller as if it had returned.
		assertTrue(callee.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** Taps the file's tile in the picker. */
	private static void pick(Activity find, File file) {
		GridView grid = (GridView) find.findViewById(R.id.zhy_image_grid);
		// Adapter items are compared with the file's absolute path; the first match is clicked and
		// the search stops, and a file not offered fails with AssertionError.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (file.getAbsolutePath().equals(grid.getAdapter().getItem(i))) {
				grid.performItemClick(grid.getChildAt(i), i, i);
				return;
			}
		}
		throw new AssertionError(file + " not offered");
	}

	/** The one file the certification screen uploaded by FTP. */
	private File uploaded() throws Exception {
		// The per-account DocImage folder under FTP_ROOT; the wait holds until it contains exactly
		// one file, so no upload or a second one fails.
		File dir = new File(System.getenv("FTP_ROOT"), "NeweFile/" + acc + "/DocImage");
		until(() -> dir.list() != null && dir.list().length == 1);
		return dir.listFiles()[0];
	}

	/** Waits for the filter screen's "loading" dialog to close. */
	private static void settled() throws InterruptedException {
		// Only the most recent dialog is checked.
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Mode 3's "下一步": the files it hands to the post screen. */
	private static List<String> saved(Activity filter) throws InterruptedException {
		// In mode 3 the right button starts the post screen; the wait covers its start, and its
		// list of written paths is returned in strip order.
		sure(filter).performClick();
		until(() -> shadowOf(filter).peekNextStartedActivity() != null);
		return shadowOf(filter).getNextStartedActivity().getStringArrayListExtra("ImagePathList");
	}

	/** A one-colour PNG on the phone's storage. */
	private static File image(String name, int w, int h, int color) throws Exception {
		// The name is relative to external storage and parent folders are made first; PNG is
		// lossless and ignores the quality 100, so pixels read back exactly.
		File file = new File(Environment.getExternalStorageDirectory(), name);
		file.getParentFile().mkdirs();
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static void until(BooleanSupplier done) throws InterruptedException {
		// Up to 150 rounds of Screens.idle(200), stopping once the condition holds; the condition
		// is then evaluated once more and the test fails if it is still false.
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
			Screens.idle(200);
		}
		assertTrue(done.getAsBoolean());
	}
}
