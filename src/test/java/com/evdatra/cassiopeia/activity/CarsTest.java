/*
 * Exercises the car, fuel record, nearby place and emergency call screens against the server.
 * Helpers set data up directly through call (addCar, addFuel) and read it back (cars, car), so
 * each test can check the UI against what the server stores. Screen helpers such as fuelList,
 * places and numbers build an activity, wait for its data, and then read rows through the adapter.
 * Most tests call registerAndLogin first because the car screens send visitors to login. The place
 * tests call locateAt before building the list, since the distances and order come from that
 * position.
 */
package com.evdatra.cassiopeia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.evdatra.cassiopeia.AppTest;
import com.evdatra.cassiopeia.R;
import com.evdatra.cassiopeia.model.Car;
import com.evdatra.cassiopeia.model.ServiceType;
import com.evdatra.cassiopeia.task.BaseTask;
import com.evdatra.cassiopeia.util.ConnectionUtil;
import com.evdatra.cassiopeia.view.XListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Cars, fuel records, nearby places and emergency calls. */
public class CarsTest extends AppTest {

	/** The car list shows the user's cars; a tap opens the car's fuel records, add opens CarAddActivity. */
	@Test
	public void carListOpensFuelRecordsAndAdd() throws Exception {
		// The car is added on the server before the list opens, so the list's first load must show
		// it.
		registerAndLogin();
		addCar("大众朗逸", "川A12345");
		CarListActivity activity = Robolectric.buildActivity(CarListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.car_list);
		// Both the adapter count and the laid-out children are awaited, because the rows below are
		// read through getChildAt.
		waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
		assertEquals("大众朗逸", text(list.getChildAt(0), R.id.name_textview));
		assertEquals("川A12345", text(list.getChildAt(0), R.id.brand_textview));

		// The tapped car travels to FuelListActivity as a serializable extra under "car", checked
		// here by its plate.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FuelListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("川A12345", ((Car) next.getSerializableExtra("car")).getCarNo());

		// right_button is the title bar's add action.
		activity.findViewById(R.id.right_button).performClick();
		assertEquals(CarAddActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The car list's delete: a swipe shows delete, the dialog asks; cancel keeps the car, confirm
	 * deletes it on the server.
	 */
	@Test
	public void deleteOnlyAfterTheConfirm() throws Exception {
		registerAndLogin();
		addCar("丰田卡罗拉", "川B54321");
		addCar("本田雅阁", "川C11111");
		CarListActivity activity = Robolectric.buildActivity(CarListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.car_list);
		waitFor(() -> list.getChildCount() == 2);

		View row = list.getChildAt(0);
		View delete = row.findViewById(R.id.delete_button);
		// The back view holding the delete button starts hidden; only a swipe reveals it.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.swipelist_backview).getVisibility());
		swipeLeft(list, row);
		assertEquals(View.VISIBLE, row.findViewById(R.id.swipelist_backview).getVisibility());
		// A negative translation means the front view slid left to uncover the back view.
		assertTrue(row.findViewById(R.id.swipelist_frontview).getTranslationX() < 0);

		delete.performClick();
		// The message names row 0's car by its type and plate joined with a hyphen.
		AlertDialog dialog = latestAlert();
		assertEquals("删除爱车\"丰田卡罗拉-川B54321\"的档案，确认删除？", shadowOf(dialog).getMessage().toString());
		// Cancel must change neither the adapter nor the server, so both counts stay at 2.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, cars().length());

		delete.performClick();
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The success toast comes after the server answers, so it is awaited before the rows are
		// counted.
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, list.getAdapter().getCount());
		JSONArray left = cars();
		assertEquals(1, left.length());
		// The car left is the second one, which proves the delete took the row's own car.
		assertEquals("本田雅阁", left.getJSONObject(0).getString("carType"));
	}

	/** The car list's delete: the confirm deletes the car it named, though the list changed while it was open. */
	@Test
	public void confirmDeletesTheNamedCarAfterTheListChanged() throws Exception {
		registerAndLogin();
		// The first car's id is kept so it can be deleted from outside the screen.
		int first = addCar("丰田卡罗拉", "川B54321");
		addCar("本田雅阁", "川C11111");
		ActivityController<CarListActivity> controller = Robolectric.buildActivity(CarListActivity.class).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.car_list);
		waitFor(() -> list.getChildCount() == 2);
		// The dialog is opened for row 1, the second car, before the list changes under it.
		list.getChildAt(1).findViewById(R.id.delete_button).performClick();
		AlertDialog dialog = latestAlert();
		// another device deletes the first car; coming back, the list shows only the second
		call(ConnectionUtil.API_CAR_DELETE, new JSONObject().put("carId", first));
		// Pausing and resuming makes the list reload, leaving one row: the second car, now at
		// position 0.
		controller.pause().resume();
		waitFor(() -> list.getAdapter().getCount() == 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// Both counts reaching 0 show the confirm removed the car the dialog named, not whatever
		// now sits at its old row.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, cars().length());
	}

	/** Adding a car: an empty name is refused; a saved car closes the screen and shows in the list. */
	@Test
	public void addedCarShowsInTheList() {
		registerAndLogin();
		CarAddActivity add = Robolectric.buildActivity(CarAddActivity.class).setup().get();
		EditText name = (EditText) add.findViewById(R.id.name_edittext);
		EditText plate = (EditText) add.findViewById(R.id.brand_edittext);
		// The empty-name refusal toast uses the same text as the name hint.
		assertEquals("请输入车型", name.getHint().toString());
		assertEquals("请输入车牌号", plate.getHint().toString());
		plate.setText("川A88888");
		add.findViewById(R.id.save_btn).performClick();
		assertEquals("请输入车型", ShadowToast.getTextOfLatestToast());

		// The surrounding spaces are trimmed before saving, so the list shows the name without
		// them.
		name.setText(" 比亚迪秦 ");
		add.findViewById(R.id.save_btn).performClick();
		// Saving finishes the screen once the server answers, so finishing is the signal that the
		// save is done.
		waitFor(add::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		CarListActivity list = Robolectric.buildActivity(CarListActivity.class).setup().get();
		ListView cars = (ListView) list.findViewById(R.id.car_list);
		waitFor(() -> cars.getChildCount() == 1);
		assertEquals("比亚迪秦", text(cars.getChildAt(0), R.id.name_textview));
		assertEquals("川A88888", text(cars.getChildAt(0), R.id.brand_textview));
	}

	/** The fuel car list shows each plate with its consumption; a tap opens its fuel records. */
	@Test
	public void fuelCarListOpensFuelRecords() throws Exception {
		registerAndLogin();
		int id = addCar("大众朗逸", "川A12345");
		// 40 litres over 500 km gives 40 / 500 × 100 = 8.00 litres per 100 km, the value the row
		// shows.
		addFuel(id, 500, 40, 7.45, 298, 1);
		FuelButlerCarListActivity activity = Robolectric.buildActivity(FuelButlerCarListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.car_list);
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("川A12345", text(list.getChildAt(0), R.id.carno_textview));
		assertEquals("8.00", text(list.getChildAt(0), R.id.fuel_consumption_textview));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FuelListActivity.class.getName(), next.getComponent().getClassName());
		// The extra carries the car with its server id, which getId returns boxed.
		assertEquals(id, ((Car) next.getSerializableExtra("car")).getId().intValue());
	}

	/** Fuel records: a car's records, one a row, under the car and its totals. */
	@Test
	public void fuelRecordsShowTheirTotals() throws Exception {
		registerAndLogin();
		int id = addCar("大众朗逸", "川A12345");
		addFuel(id, 420, 30.2, 7.45, 225, 1);
		addFuel(id, 390, 27.8, 7.93, 220.45, 2);
		// Totals: courses 420 + 390 = 810.0, money 225 + 220.45 = 445.45, and consumption (30.2 +
		// 27.8) / 810 × 100 = 7.16.
		FuelListActivity activity = fuelList(id);
		XListView list = (XListView) activity.findViewById(R.id.car_fuel_list);
		assertEquals(2, rows(list));
		assertEquals("大众朗逸", text(activity, R.id.car_type_textview));
		assertEquals("川A12345", text(activity, R.id.car_no_textview));
		assertEquals("810.0", text(activity, R.id.total_course_textview));
		assertEquals("445.45", text(activity, R.id.total_cast_textview));
		assertEquals("7.16", text(activity, R.id.consumption_textview));
		View second = row(list, 1);
		assertEquals("390.0", text(second, R.id.textview1));
		assertEquals("27.8", text(second, R.id.textview2));
		assertEquals("220.45", text(second, R.id.textview3));
		// Each row shows its own consumption: 27.8 / 390 × 100 = 7.128, shown as 7.13.
		assertEquals("7.13", text(second, R.id.textview4));
		assertEquals("里程(公里)", text(activity, R.id.h_textview1));
	}

	/** Fuel records' paging: 17 records come as 15 and then the last 2; the totals count all 17 from the start. */
	@Test
	public void fuelRecordsPageToTheLastPage() throws Exception {
		registerAndLogin();
		int id = addCar("大众朗逸", "川A12345");
		// Courses run from 100 to 1700 in steps of 100, each with 10 litres for 74.5, so the last
		// record has the largest course.
		for (int i = 1; i <= 17; i++)
			addFuel(id, 100 * i, 10, 7.45, 74.5, 1);
		FuelListActivity activity = fuelList(id);
		XListView list = (XListView) activity.findViewById(R.id.car_fuel_list);
		assertEquals(15, rows(list));
		// The totals cover all 17 records though only 15 rows show: 100 + 200 + … + 1700 = 15300,
		// and 17 × 74.5 = 1266.5.
		assertEquals("15300.0", text(activity, R.id.total_course_textview));
		assertEquals("1266.5", text(activity, R.id.total_cast_textview));
		// before the last page, a tap on the last row shown opens nothing
		list.performItemClick(row(list, 14), 15, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The footer loads the next page; the second tap, with nothing left to load, must add no
		// rows.
		footer(list).performClick();
		waitFor(() -> rows(list) == 17);
		assertEquals("1700.0", text(row(list, 16), R.id.textview1));
		footer(list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(17, rows(list));
		// on the last page the newest record opens for editing
		list.performItemClick(row(list, 16), 17, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FuelAddActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1700.0, ((com.evdatra.cassiopeia.model.CarFuel) next.getSerializableExtra("fuel")).getCourseNum(), 0);
	}

	/**
	 * Adding a fuel record: pick the oil number, the volume follows from money and price; the saved
	 * record changes the totals.
	 */
	@Test
	public void addedFuelRecordChangesTheTotals() throws Exception {
		registerAndLogin();
		int id = addCar("大众朗逸", "川A12345");
		addFuel(id, 500, 40, 7.45, 298, 1);
		// The car extra is taken from the server's list, so it carries the same fields the list
		// screens would pass.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FuelAddActivity.class).putExtra("car", car(id));
		FuelAddActivity add = Robolectric.buildActivity(FuelAddActivity.class, intent).setup().get();
		// settle lets the screen's startup requests finish and their results show before the save
		// is tried.
		settle();
		add.findViewById(R.id.save_btn).performClick();
		// With nothing entered, the course is the first field the save asks for.
		assertEquals(add.getString(R.string.input_course), ShadowToast.getTextOfLatestToast());

		add.findViewById(R.id.fuel_type_textview).performClick();
		ViewGroup oils = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.alert_item_parent);
		// There are four oil choices; picking index 1 fills its name and its price, 7.93, into the
		// form.
		assertEquals(4, oils.getChildCount());
		assertEquals("95#汽油", text(oils.getChildAt(1), R.id.item_btn));
		oils.getChildAt(1).performClick();
		assertEquals("95#汽油", text(add, R.id.fuel_type_textview));
		assertEquals("7.93", text(add, R.id.fuel_price_edittext));

		EditText money = (EditText) add.findViewById(R.id.fuel_money_edittext);
		((EditText) add.findViewById(R.id.fuel_course_edittext)).setText("500");
		assertTrue(money.requestFocus());
		money.setText("198.25");
		// Moving focus from the money field to the volume field is what fills the volume in:
		// 198.25 / 7.93 = 25.00.
		add.findViewById(R.id.fuel_volume_edittext).requestFocus();
		assertEquals("25.00", text(add, R.id.fuel_volume_edittext));
		add.findViewById(R.id.save_btn).performClick();
		waitFor(add::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		FuelListActivity list = fuelList(id);
		// Together with the earlier record: course 500 + 500 = 1000, money 298 + 198.25 = 496.25,
		// and consumption (40 + 25) / 1000 × 100 = 6.50.
		assertEquals("1000.0", text(list, R.id.total_course_textview));
		assertEquals("496.25", text(list, R.id.total_cast_textview));
		assertEquals("6.50", text(list, R.id.consumption_textview));
		// the record keeps its oil number: the edit screen shows it
		XListView rows = (XListView) list.findViewById(R.id.car_fuel_list);
		// Row 1, at position 2, is the record just added.
		rows.performItemClick(row(rows, 1), 2, 0);
		FuelAddActivity edit = Robolectric.buildActivity(FuelAddActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		waitFor(() -> "95#汽油".equals(text(edit, R.id.fuel_type_textview)));
		assertEquals("198.25", text(edit, R.id.fuel_money_edittext));
	}

	/** Nearby places: gas stations nearest first from the last location; a tap navigates with the map app. */
	@Test
	public void gasStationsNearestFirstAndNavigate() {
		// The first station lies at this position, so it shows 0 m.
		locateAt(30.6598, 104.0657);
		PackageInfo map = new PackageInfo();
		// Installing a package under this name makes the map choice dialog offer that app.
		map.packageName = "com.baidu.BaiduMap";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(map);
		GasStationListActivity activity = Robolectric.buildActivity(GasStationListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.gas_station_listview);
		waitFor(() -> list.getAdapter().getCount() == 5 && list.getChildCount() > 0);
		assertEquals("加油站", text(activity, R.id.title_textview));
		View first = list.getChildAt(0);
		assertEquals("天府广场加油站", text(first, R.id.name_textview));
		assertEquals("0米", text(first, R.id.distance_textview));
		assertEquals("028-85551202", text(first, R.id.telephone_textview));

		// Choosing the offered map app starts an intent aimed at its package, with the station's
		// title and coordinates in the data URI.
		list.performItemClick(list.getChildAt(1), 1, 0);
		ViewGroup maps = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.alert_item_parent);
		assertEquals("百度地图", text(maps.getChildAt(0), R.id.item_btn));
		maps.getChildAt(0).performClick();
		Intent navigation = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", navigation.getPackage());
		assertEquals("人民南路加油站", navigation.getData().getQueryParameter("title"));
		assertTrue(navigation.getDataString().contains("location=30.6295,104.0712"));
	}

	/** Nearby places on a device with no fix: the home shortcut's list still asks and shows the stations. */
	@Test
	public void gasStationsShownWithoutAFix() {
		// noFixYet leaves no location at all, yet the list still asks for and shows its five
		// stations.
		noFixYet();
		FirstFrameActivity frame = Robolectric.setupActivity(FirstFrameActivity.class);
		// Idling lets the home screen's posted startup work run before the shortcut is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		frame.findViewById(R.id.gas_station_linearlayout).performClick();
		GasStationListActivity activity = Robolectric.buildActivity(GasStationListActivity.class,
				shadowOf(frame).getNextStartedActivity()).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.gas_station_listview);
		waitFor(() -> list.getAdapter().getCount() == 5);
	}

	/** Nearby places' order: the other kinds come from api_baidu_types, ordered from wherever the user is. */
	@Test
	public void placesOrderFollowsTheLocation() {
		locateAt(30.643, 104.065);
		List<String> nearHuaxi = places(ServiceType.HOSPITAL);
		assertEquals(List.of("华西社区医院", "市第一人民医院"), nearHuaxi);
		// A second position reverses the two hospitals, so the order is computed from the current
		// position and not fixed.
		locateAt(30.669, 104.064);
		GasStationListActivity activity = Robolectric.buildActivity(GasStationListActivity.class,
				new Intent().putExtra(GasStationListActivity.INTENT_SERVICE_TYPE, ServiceType.HOSPITAL)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.gas_station_listview);
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("医院", text(activity, R.id.title_textview));
		assertEquals("市第一人民医院", text(list.getChildAt(0), R.id.name_textview));
		assertEquals("华西社区医院", text(list.getChildAt(1), R.id.name_textview));
		assertEquals("2.9公里", text(list.getChildAt(1), R.id.distance_textview));
		// without a map app a tap only says so
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("未安装地图软件", ShadowToast.getTextOfLatestToast());
	}

	/** Emergency calls: the numbers grouped by type, one page a type; a tap on call dials. */
	@Test
	public void emergencyCallsGroupedAndDialled() {
		locateAt(30.6598, 104.0657);
		EmergencyCallListActivity activity = Robolectric.buildActivity(EmergencyCallListActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.information_list);
		RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.information_radiogroup);
		// Tapping the second tab selects page 1.
		tabs.getChildAt(1).performClick();
		// The wait needs all three pages built and the first page's adapter set before they are
		// read.
		waitFor(() -> pager.getChildCount() == 3 && ((ListView) pager.getChildAt(0)).getAdapter() != null);
		assertEquals(1, pager.getCurrentItem());
		List<ListView> pages = new ArrayList<ListView>();
		for (int i = 0; i < pager.getChildCount(); i++)
			pages.add((ListView) pager.getChildAt(i));
		// ViewPager's child order need not match page order, so the pages are sorted by their left
		// edge to put them in on-screen order.
		pages.sort(Comparator.comparingInt(View::getLeft));
		assertEquals(List.of("110", "119", "120", "122"), numbers(pages.get(0)));
		assertEquals(List.of("95518", "95511", "95500"), numbers(pages.get(1)));
		assertEquals(List.of("028-86663001", "028-86663002"), numbers(pages.get(2)));

		// The row is built from the adapter, so its call button can be clicked without the list
		// laying it out.
		View police = pages.get(0).getAdapter().getView(0, null, pages.get(0));
		assertEquals("报警电话", text(police, R.id.name_textview));
		police.findViewById(R.id.call_imageview).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:110", call.getDataString());
	}

	/** The car and fuel screens send a visitor to log in, and send nothing. */
	@Test
	public void carScreensAskForTheLogin() {
		Car car = new Car();
		// There is no registerAndLogin here: as a visitor, each screen must start LoginActivity
		// while it is set up.
		assertLogin(Robolectric.buildActivity(CarListActivity.class).setup().get());
		assertLogin(Robolectric.buildActivity(FuelButlerCarListActivity.class).setup().get());
		assertLogin(Robolectric.buildActivity(FuelListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FuelListActivity.class).putExtra("car", car)).setup().get());
		CarAddActivity add = Robolectric.buildActivity(CarAddActivity.class).setup().get();
		((EditText) add.findViewById(R.id.name_edittext)).setText("比亚迪秦");
		((EditText) add.findViewById(R.id.brand_edittext)).setText("川A88888");
		// Saving as a visitor goes to login and keeps the screen open.
		add.findViewById(R.id.save_btn).performClick();
		assertLogin(add);
		assertFalse(add.isFinishing());
	}

	// ---- helpers

	private static void assertLogin(android.app.Activity activity) {
		// getNextStartedActivity consumes the intent, so each screen is checked only once.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	private static JSONArray cars() throws Exception {
		// The list holds the logged-in user's cars as the server keeps them.
		return call(ConnectionUtil.API_CAR_LIST, new JSONObject()).getJSONArray("list");
	}

	/** Adds a car for the logged-in user and gives its id. */
	private static int addCar(String type, String no) throws Exception {
		call(ConnectionUtil.API_CAR_ADD, new JSONObject().put("carType", type).put("carNo", no));
		JSONArray cars = cars();
		// The new car's id is taken from the last entry, so this relies on the server listing cars
		// in the order they were added.
		return cars.getJSONObject(cars.length() - 1).getInt("id");
	}

	private static Car car(int id) throws Exception {
		JSONArray cars = cars();
		// A linear search by id; an unknown id gives null.
		for (int i = 0; i < cars.length(); i++) {
			if (cars.getJSONObject(i).getInt("id") == id)
				return Car.getInstanceFromJSON(cars.getJSONObject(i).toString());
		}
		return null;
	}

	private static void addFuel(int carId, double course, double volume, double price, double money, int oilId) throws Exception {
		// Stores a fuel record straight through the API, without FuelAddActivity, so each test
		// starts from known data.
		call(ConnectionUtil.API_FUEL_SAVE, new JSONObject().put("carId", carId).put("courseNum", course).put("fuelVolume", volume)
				.put("fuelPrice", price).put("fuelMonney", money).put("oilId", oilId));
	}

	/** FuelListActivity for the car, after its first page came. */
	private static FuelListActivity fuelList(int carId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FuelListActivity.class).putExtra("car", car(carId));
		FuelListActivity activity = Robolectric.buildActivity(FuelListActivity.class, intent).setup().get();
		XListView list = (XListView) activity.findViewById(R.id.car_fuel_list);
		// The first page is awaited so callers can count and read rows at once.
		waitFor(() -> rows(list) > 0);
		return activity;
	}

	/** The place names GasStationListActivity shows for a service type. */
	private static List<String> places(int type) {
		GasStationListActivity activity = Robolectric.buildActivity(GasStationListActivity.class,
				new Intent().putExtra(GasStationListActivity.INTENT_SERVICE_TYPE, type)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.gas_station_listview);
		waitFor(() -> list.getAdapter().getCount() > 0);
		List<String> names = new ArrayList<String>();
		// Rows are built from the adapter, so every entry counts even if it is not laid out.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(text(list.getAdapter().getView(i, null, list), R.id.name_textview));
		return names;
	}

	private static List<String> numbers(ListView page) {
		List<String> numbers = new ArrayList<String>();
		ListAdapter a = page.getAdapter();
		// Header and footer views occupy adapter positions, so the loop skips them and reads only
		// the number rows.
		for (int i = page.getHeaderViewsCount(); i < a.getCount() - page.getFooterViewsCount(); i++)
			numbers.add(text(a.getView(i, null, page), R.id.number_textview));
		return numbers;
	}

	/** Swipes the row's front view to the left, as a finger does, and lets the slide finish. */
	private static void swipeLeft(ListView list, View row) {
		// All the events share one down time t, and their event times advance 30 ms a step.
		long t = SystemClock.uptimeMillis();
		// The touch runs along the row's vertical middle, starting 10 px inside the list's right
		// edge.
		float y = row.getTop() + row.getHeight() / 2f;
		float x = list.getWidth() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x - i * list.getWidth() / 15f, y, 0));
		// The up event lands at that same end point, 330 ms after the down.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x - list.getWidth() * 2 / 3f, y, 0));
		// Idling 500 ms of main-looper time lets the slide finish before visibility is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Waits until BaseTask's requests are answered and their answers shown. */
	private static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) BaseTask.getThreadPoolInstance();
		// No active threads means every request BaseTask started has returned; the idle then runs
		// the result handlers they posted to the main thread.
		waitFor(() -> pool.getActiveCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog latestAlert() {
		// Idling first makes sure a dialog shown by posted work exists before the latest one is
		// taken.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		return (AlertDialog) d;
	}
}
