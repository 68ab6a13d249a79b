/*
 * Tests the activity detail, comment list and preferential list screens against the stub server,
 * using the menu, confirm, send, rowText and serverComments helpers from ArticleTest. Detail
 * screens are opened by activity(id), which waits for the title to load. The comment tests compare
 * the screen's count with the server's count before and after a send. The recycling test binds one
 * row view to two adapter items in turn and uses the image loader's memory cache to check that the
 * view shows a picture only while bound to the item that has one.
 */
package com.evdatra.cassiopeia.activity;

import static com.evdatra.cassiopeia.activity.ArticleTest.confirm;
import static com.evdatra.cassiopeia.activity.ArticleTest.menu;
import static com.evdatra.cassiopeia.activity.ArticleTest.rowText;
import static com.evdatra.cassiopeia.activity.ArticleTest.send;
import static com.evdatra.cassiopeia.activity.ArticleTest.serverComments;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.evdatra.cassiopeia.AppTest;
import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.adapter.ActivityCommentsListAdapter;
import com.evdatra.cassiopeia.adapter.ActivityListAdapter;
import com.evdatra.cassiopeia.model.ActivityComment;
import com.evdatra.cassiopeia.model.CaActivity;
import com.evdatra.cassiopeia.model.MobileUser;
import com.evdatra.cassiopeia.util.Constants;
import com.evdatra.cassiopeia.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** An activity with join, share and comments; the preferential list. */
public class ActivityDetailTest extends AppTest {

	/** The lists' pictures load through the image loader that the app's launch sets up. */
	@Before
	public void launched() {
		ImageLoaderUtil.initImageLoader(RuntimeEnvironment.getApplication());
	}

	@Test
	public void activityIsJoinedOnceAndSharedForPoints() {
		registerAndLogin();
		ActivityDetailActivity detail = activity(2);
		assertEquals("春季自驾游集结", text(detail, R.id.textView2));
		assertEquals("进行中", text(detail, R.id.textView1));
		assertEquals("2025-02-28到2030-06-30", text(detail, R.id.textView3));
		// The first press joins; the second is refused as already joined, so a user joins an
		// activity only once.
		detail.findViewById(R.id.button1).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		detail.findViewById(R.id.button1).performClick();
		waitFor(() -> "您已参加过该活动".equals(ShadowToast.getTextOfLatestToast()));

		menu(detail, 0);
		// The first menu item shares; confirm(true) accepts the dialog before the points toast is
		// awaited.
		confirm(true);
		waitFor(() -> "分享成功，获得5积分".equals(ShadowToast.getTextOfLatestToast()));

		// an activity past its end shows so and offers no join
		ActivityDetailActivity over = activity(16);
		assertEquals("已过期", text(over, R.id.textView1));
		assertEquals(View.GONE, over.findViewById(R.id.button1).getVisibility());
	}

	@Test
	public void activityCommentsAreListedAndAdded() {
		MobileUser user = registerAndLogin();
		ActivityDetailActivity detail = activity(3);
		// Reads the count from the server first, so the check holds whatever comments earlier
		// tests added.
		int before = serverComments("api_activity_details", "activityId", 3);
		assertEquals("评论(" + before + ")", text(detail, R.id.comment_num));
		detail.findViewById(R.id.comment_num).performClick();
		ActivityCommentListActivity comments = Robolectric.buildActivity(ActivityCommentListActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		send(comments, "第二件半价很划算");
		// The new comment shows at the top at once, but the server's count has to be waited for
		// because the send finishes in the background.
		assertEquals("第二件半价很划算", rowText(comments, 0, R.id.comment_textview));
		waitFor(() -> serverComments("api_activity_details", "activityId", 3) == before + 1);

		// the activity opened again counts and lists the comment from the server
		ActivityDetailActivity again = activity(3);
		// Reopening waits for the count, which arrives from the server after the screen is built.
		waitFor(() -> ("评论(" + (before + 1) + ")").equals(text(again, R.id.comment_num)));
		again.findViewById(R.id.comment_num).performClick();
		ActivityCommentListActivity listed = Robolectric.buildActivity(ActivityCommentListActivity.class,
				shadowOf(again).getNextStartedActivity()).setup().get();
		assertEquals("第二件半价很划算", rowText(listed, 0, R.id.comment_textview));
		// The row's name is the registered user's, so the comment was stored under the logged-in
		// user.
		assertEquals(user.getUserName(), rowText(listed, 0, R.id.name_textview));
	}

	@Test
	public void preferentialListPagesAndOpensAnActivity() {
		PreferentialActivity preferential = Robolectric.buildActivity(PreferentialActivity.class).setup().get();
		assertEquals("优惠活动", text(preferential, R.id.title_textview));
		ListView list = (ListView) preferential.findViewById(R.id.activity_listview);
		waitFor(() -> rows(list) == 15);
		// Position 1 opens the activity with id 1, which is passed as an int extra.
		shadowOf(list).performItemClick(1);
		Intent next = shadowOf(preferential).getNextStartedActivity();
		assertEquals(ActivityDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("id", -1));

		View footer = footer(list);
		footer.performClick();
		waitFor(() -> rows(list) == 16);
		// With the 16th row loaded, the footer's content is gone.
		assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());
		shadowOf(list).performItemClick(16);
		assertEquals(16, shadowOf(preferential).getNextStartedActivity().getIntExtra("id", -1));
	}

	/**
	 * Activity comments and the preferential list: a recycled row shows only its own picture, none
	 * from an earlier bind nor from a late load.
	 */
	@Test
	public void recycledRowsShowOnlyTheirOwnPicture() throws Exception {
		// Empties the memory cache so each picture is fetched again and its arrival shows up in
		// the cache.
		ImageLoader.getInstance().clearMemoryCache();
		Context app = RuntimeEnvironment.getApplication();
		ActivityComment pictured = new ActivityComment();
		pictured.setIcon(Constants.PIC_URL + "consult_1.png");
		onlyItsOwnPicture(new ActivityCommentsListAdapter(app, 0, List.of(pictured, new ActivityComment())), pictured.getIcon());
		List<CaActivity> activities = List.of(CaActivity.getInstanceFromJSON("{\"type\":1,\"icon\":\"" + Constants.PIC_URL + "consult_2.png\"}"),
				CaActivity.getInstanceFromJSON("{\"type\":1}"));
		onlyItsOwnPicture(new ActivityListAdapter(app, 0, activities), activities.get(0).getIcon());
	}

	/** Row 0 has the picture at uri, row 1 none: one row view bound to them in turn. */
	private static void onlyItsOwnPicture(ArrayAdapter<?> adapter, String uri) throws Exception {
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		View row = adapter.getView(0, null, parent);
		ImageView image = (ImageView) row.findViewById(R.id.message_imageview);
		// recycled before its picture came
		adapter.getView(1, row, parent);
		MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
		// Waits until the loader holds the picture in memory, which means its load for row 0 has
		// finished.
		waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(uri, cache).isEmpty());
		// The extra time and an idle let any display posted by the finished load run, so a late
		// picture would be showing by now.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap picture = MemoryCacheUtils.findCachedBitmapsForImageUri(uri, cache).get(0);
		// Now bound to row 1, the view must not have taken row 0's late picture.
		assertNotSame(picture, bitmap(image));
		adapter.getView(0, row, parent);
		// Rebinding to row 0 shows the cached bitmap itself at once, and rebinding to row 1 below
		// clears it again.
		assertSame(picture, bitmap(image));
		adapter.getView(1, row, parent);
		assertNotSame(picture, bitmap(image));
	}

	private static Bitmap bitmap(ImageView image) {
		// Null when the view has no drawable or one that is not a bitmap.
		return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
	}

	/** Opened as the activity lists open it, with the id as a number. */
	private static ActivityDetailActivity activity(int id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailActivity.class).putExtra("id", id);
		ActivityDetailActivity a = Robolectric.buildActivity(ActivityDetailActivity.class, intent).setup().get();
		// Waits for the title, which is filled when the server's detail answer arrives.
		waitFor(() -> text(a, R.id.textView2).length() > 0);
		return a;
	}
}
