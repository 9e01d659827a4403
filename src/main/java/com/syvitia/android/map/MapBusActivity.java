/*
 * Shows school buses on an AMap 2D map for the school of the signed-in account's first class. Each
 * onResume fetches the bus list in the background and rebuilds a list view. Picking a row clears
 * the map, queues one route-label request for the current AM or PM half of the day and, on the
 * first pick only, a looping location poller on the shared thread pool. Workers post results to
 * the handler as message codes 1, 2 and 3, which draw route markers with a dotted line or move the
 * single bus marker. The poller shares bus_id, thread_getlocation and isPause with the UI thread.
 */
package com.syvitia.android.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.PolylineOptions;
import com.syvitia.android.AppContext;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.account.Classes;
import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.NetUtils;
import com.syvitia.android.utils.ThreadPoolManager;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Serves as its own location source and listener: the map calls activate and deactivate, the
 * location client calls onLocationChanged, and marker taps reach onMarkerClick.
 */
public class MapBusActivity extends Activity implements
		LocationSource, AMapLocationListener,AMap.OnMarkerClickListener {

	private ImageButton ib_back,ib_setting;
	private TextView tv_bus_num;
	private LinearLayout ll_list_bus;
	private ListView listview_bus;
	private BusListAdapter mbusListAdapter;
	/**
	 * Bus numbers from the last successful list fetch; row clicks index it by position and the
	 * settings screen receives it.
	 */
	private ArrayList<String> bus_numbers;

	private AMap aMap;
	private MapView mapView;
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	/**
	 * Last successful fix, replayed to the location layer after aMap.clear when a bus is picked;
	 * null until the first fix arrives.
	 */
	private AMapLocation myLocation;
	private TextView mLocationErrText;

	ThreadPoolManager mManager = ThreadPoolManager.getInstance();
	/**
	 * Loop condition of the poller; only onDestroy sets it false, which ends the loop after at
	 * most one more 15-second sleep.
	 */
	private boolean thread_getlocation = true;
	/**
	 * True means the poller sends requests; onResume sets it true and deactivate sets it false, so
	 * while paused the thread keeps looping but stays idle.
	 */
	private boolean isPause = true;
	/**
	 * Currently selected bus; the poller reads it on every pass and the handler checks label
	 * replies against it; empty until a row is tapped.
	 */
	private String bus_id = "";
	/**
	 * Single poller instance; once set, later selections reuse it by changing bus_id instead of
	 * starting another thread.
	 */
	private GetLocationMsgRunnable runable_location = null;
	private Marker busMarker;

	final View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.map_bus_back: {
				finish();
			}
				break;

			case R.id.map_bus_setting: {
				Intent intent = new Intent();
				intent.setClass(MapBusActivity.this, SettingBusActivity.class);
				// Hands the current bus list to the settings screen under the key
				// "school_bus_number".
				intent.putStringArrayListExtra("school_bus_number", bus_numbers);
				startActivity(intent);
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 *处理网络请求返回结果字符串
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result;
			// Runs on the main thread, so map drawing is safe here: code 1 carries route labels,
			// code 2 reports a failed label fetch, code 3 carries the latest bus position.
			switch (msg.what) {

			case 1: {
				// A reply for a bus that is no longer selected is dropped.
				if (!bus_id.equals(msg.getData().getString("label_bus"))) {
					break;
				}
				result = msg.getData().getString("label_result");
				LabelRequestBack mLabelRequestBack = new Gson().fromJson(
						result, LabelRequestBack.class);
				// An empty or missing list shows a "no route" toast for the current half of the
				// day instead of drawing anything.
				List<Label> label_data = mLabelRequestBack.datas;
				if (label_data != null && label_data.size() > 0) {
					PolylineOptions mpolylineOptions = new PolylineOptions();
					for (int i = 0; i < label_data.size(); i++) {

						String location = label_data.get(i)._location;
						Log.i("chjymap", "-------------add marker label location ------"
								+ location);

						if (location != null && location.length() > 0) {
							// Locations are "longitude,latitude": "116.40,39.90" gives latitude
							// 39.90 and longitude 116.40. Points with a zero coordinate are
							// skipped; each kept point gets a marker and extends the polyline in
							// list order.
							String[] loc = location.split(",");
							double latitude = Double.valueOf(loc[1]);
							double longitude = Double.valueOf(loc[0]);
							if (latitude != 0 && longitude != 0) {
								LatLng latlng = new LatLng(latitude, longitude);
								AddMarker(latlng, label_data.get(i));
								mpolylineOptions.add(latlng);
							}
						}
					}

					mpolylineOptions.width(10);
					mpolylineOptions.setDottedLine(true);
					mpolylineOptions.geodesic(true);
					mpolylineOptions.color(Color.argb(255, 1, 1, 1));
					aMap.addPolyline(mpolylineOptions);
				}else {
				    // judgeTime returns 0 before noon, selecting the AM message.
				    int judge = judgeTime();
				    if(judge == 0){
						ToastUtils.showLongToast(MapBusActivity.this, R.string.label_route_am_fail);
					}else{
						ToastUtils.showLongToast(MapBusActivity.this, R.string.label_route_pm_fail);
					}
				}
			}
				break;
			case 2: {
				ToastUtils.showLongToast(MapBusActivity.this, R.string.label_route_get_fail);
			}
			break;
            case 3: {
            	result = msg.getData().getString("location_result");
				LocationRequestBack mLocationRequestBack = new Gson().fromJson(
						result, LocationRequestBack.class);

				List<Location> location_data = mLocationRequestBack.datas;
				if (location_data != null && location_data.size() > 0) {
					// Only the first entry is used as the bus's current position.
					String location = location_data.get(0)._location;
					Log.i("chjymap", "-------------add marker label location ------"
							+ location);
					if (location != null && location.length() > 0) {
						String[] loc = location.split(",");
						double latitude = Double.valueOf(loc[1]);
						double longitude = Double.valueOf(loc[0]);
						if (latitude != 0 && longitude != 0) {
							LatLng latlng = new LatLng(latitude, longitude);
							MarkerOptions mLocationOptions = new MarkerOptions()
							        .anchor(0.5f, 0.5f)
							        .icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_img_3));
							mLocationOptions.visible(true);
							mLocationOptions.draggable(true);
							mLocationOptions.position(latlng);
							String title = location_data.get(0)._name;
							// The snippet is address, newline, real_time (or _createtime when
							// real_time is empty), two spaces, then driver number; with no address
							// it stays empty. Example: "Gate 2", "08:15", "D1" gives "Gate
							// 2\n08:15  D1".
							String tip = "";
							if(location_data.get(0)._address != null && location_data.get(0)._address.length() > 0){
								tip = tip + location_data.get(0)._address + "\n";

								if(location_data.get(0).real_time != null && location_data.get(0).real_time.length() > 0){
									tip = tip + location_data.get(0).real_time + "  ";
								}else{
									tip = tip + location_data.get(0)._createtime + "  ";
								}

								if(location_data.get(0).driver_number != null && location_data.get(0).driver_number.length() > 0){
									tip = tip + location_data.get(0).driver_number;
								}
							}

							mLocationOptions.title(title).snippet(tip);
							// One marker follows the bus: each poll moves it to the new place.
							if (busMarker != null) {
								busMarker.remove();
							}
							busMarker = aMap.addMarker(mLocationOptions);
							// Opens the info window right away so the snippet shows without a tap.
							busMarker.showInfoWindow();
						}
					}
				}

            }
            break;
			default:
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_map_bus);

		ib_back = (ImageButton) findViewById(R.id.map_bus_back);
		ib_back.setOnClickListener(onClickListener);

		tv_bus_num = (TextView) findViewById(R.id.tv_bus_num);

		ib_setting = (ImageButton) findViewById(R.id.map_bus_setting);
		ib_setting.setOnClickListener(onClickListener);

		ll_list_bus = (LinearLayout)findViewById(R.id.ll_list_bus);

		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写

		// Runs after mapView.onCreate so getMap returns the created map.
		init();

		// Created here, before onResume starts the bus-list task that fills it.
		bus_numbers =  new ArrayList<String>();

	}

	private void initListView() {

		// Rebuilt each time a bus list arrives, so the previous list view is dropped first.
		ll_list_bus.removeAllViews();
		LinearLayout.LayoutParams relLayoutParams;
		// Fewer than 4 buses wrap to content; 4 or more get a fixed 400-pixel height and scroll.
		if(bus_numbers.size() < 4){
			relLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		}else {
			relLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 400);
		}
		// 设置布局样式
		listview_bus = new ListView(this);
		ll_list_bus.addView(listview_bus, relLayoutParams);
		ll_list_bus.setVisibility(View.VISIBLE);

		mbusListAdapter = new BusListAdapter(this,bus_numbers);
		listview_bus.setAdapter(mbusListAdapter);
		listview_bus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				String bus_num = bus_numbers.get(position);
				if (bus_num != null && bus_num.length() > 0) {
					tv_bus_num.setText(bus_num);
					bus_id = bus_num;
					if (NetUtils.hasNetwork(MapBusActivity.this)) {
						// Clearing wipes the previous route, markers and location layer, so the
						// style is reapplied and the last fix replayed to redraw the user's
						// position.
						aMap.clear();
						setMyLocationStyle();
						if (mListener != null) {
							mListener.onLocationChanged(myLocation);
						}
						// Requests the "am" or "pm" route according to the current half of the
						// day.
						int judge = judgeTime();
						if(judge == 0){
							GetLabelMsgRunnable runable = new GetLabelMsgRunnable(bus_num,"am");
							mManager.addTask(runable);
						}else{
							GetLabelMsgRunnable runable = new GetLabelMsgRunnable(bus_num,"pm");
							mManager.addTask(runable);
						}

						// The poller starts only on the first selection; it follows later
						// selections through bus_id.
						if(runable_location == null){
							runable_location = new GetLocationMsgRunnable();
							mManager.addTask(runable_location);
						}
					} else {
						ToastUtils.showLongToast(MapBusActivity.this, R.string.networkerror_please_checknetwork);
					}

				}

			}
		});

	}
	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// Fetches the map only once; later calls keep the same instance.
		if (aMap == null) {
			aMap = mapView.getMap();
		}

		mLocationErrText = (TextView)findViewById(R.id.location_errInfo_text);
		mLocationErrText.setVisibility(View.GONE);

	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// Called on every onResume; enabling the location layer makes the map call activate with
		// its listener.
		setMyLocationStyle();
		aMap.setLocationSource(this);// 设置定位监听
		aMap.moveCamera(CameraUpdateFactory.zoomTo(14));//设置级别
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

		aMap.setOnMarkerClickListener(this);
	}
	private void setMyLocationStyle(){
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.BLUE);// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.TRANSPARENT);// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(2.0f);// 设置圆形的边框粗细

		aMap.setMyLocationStyle(myLocationStyle);
	}
	/**
	 * 添加标签marker
	 * @param latlng
	 * @param label_data
	 */
	public void AddMarker(LatLng latlng,Label label_data) {
		// Route-label markers use their own icon, with the label name as title and its address as
		// snippet.
		MarkerOptions otMarkerOptions = new MarkerOptions();
		otMarkerOptions.position(latlng);
		otMarkerOptions.visible(true);
		otMarkerOptions.title(label_data._name).snippet(label_data._address);
		otMarkerOptions.draggable(true);
		otMarkerOptions
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_map_location_img_1));

		aMap.addMarker(otMarkerOptions);

	}
    @Override
    public boolean onMarkerClick(Marker arg0) {
        // Opens the info window itself; returning false does not mark the tap as consumed.
        arg0.showInfoWindow();
    	return false;
    }

	/**
	 * 定位回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes arriving after deactivate are ignored because mListener is null then; error code 0
		// means success.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null
					&& amapLocation.getErrorCode() == 0) {
				mLocationErrText.setVisibility(View.GONE);
				myLocation = amapLocation;
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
			} else {
				String errText = "定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo();
				Log.e("AmapErr",errText);
				mLocationErrText.setVisibility(View.VISIBLE);
				mLocationErrText.setText(errText);
			}
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// The client is built once per activate/deactivate cycle, asking for a high-accuracy fix
		// every 10000 ms.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mlocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			mLocationOption.setInterval(10000);
			mlocationClient.setLocationOption(mLocationOption);

			mlocationClient.startLocation();
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Called by the map and from onPause; destroying and nulling the client makes the next
		// activate build a fresh one.
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
		thread_getlocation = true;
		// Stops the poller from sending requests while the activity is not in front.
		isPause = false;

	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// Re-registers the location source, which triggers activate again, and refetches the bus
		// list on every resume.
		setUpMap();
		thread_getlocation = true;
		isPause = true;
        new GetSyncTask().execute("");
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}


	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		if (mlocationClient != null) {
			mlocationClient.onDestroy();
		}
		// Lets the poller loop exit after its current sleep.
		thread_getlocation = false;
	}

	/**
	 * 定时获取校车定位数据的线程类
	 */
	class GetLocationMsgRunnable implements Runnable {
		@Override
		public void run() {
			// Polls every 15 seconds. bus_id is reread on each pass, so a new selection takes
			// effect on the next request; results that are null or empty are dropped until the
			// next pass.
			while(thread_getlocation){
				if(isPause){
					String scar_num = "";
					try {
						scar_num = URLEncoder.encode(bus_id, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if(scar_num != ""){
						String data = "_name:" + scar_num;
						String request_labeldata = HandlerMapData.HandleGetLocationData(data);
						if (request_labeldata != null) {
							String url = NetMapManager.url + NetMapManager.API_get_data;
							String result = NetMapManager.HttpGetData(url, request_labeldata);
							Log.i("chjymap", "-------------get location data result ------"
									+ result);
							if (result != null && result.length() > 0) {
								Message msg = new Message();
								Bundle bundle = new Bundle();
								bundle.putString("location_result", result);
								msg.what = 3;
								msg.setData(bundle);
								handler.sendMessage(msg);
							}
						}
					}
				}
				try {
					Thread.sleep(15000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取标签坐标点数据的线程类
	 */
	class GetLabelMsgRunnable implements Runnable {

		private String car_number;
		private String route_label;

		/**
		 * Holds one bus number and its "am" or "pm" route label for a single request.
		 */
		public GetLabelMsgRunnable(String car_number,String route_label) {
			this.car_number =  car_number;
			this.route_label = route_label;
		}
		@Override
		public void run() {

			String scar_num = "";
			try {
				scar_num = URLEncoder.encode(car_number, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(scar_num != ""){
				String data = "car_number:" + scar_num + "+route_label:"
						+ route_label;
				String request_labeldata = HandlerMapData.HandleGetLabelData(data);

				if (request_labeldata != null) {
					String url = NetMapManager.url + NetMapManager.API_get_data;
					String result = NetMapManager.HttpGetData(url, request_labeldata);
					Log.i("chjymap", "-------------get label data result ------" + result);
					if (result != null && result.length() > 0) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("label_result", result);
						// Tags the reply with its bus so the handler can drop it if the selection
						// changed meanwhile.
						bundle.putString("label_bus", car_number);
						msg.what = 1;
						msg.setData(bundle);
						handler.sendMessage(msg);
					}else {
						// A null or empty reply becomes code 2, shown as a fetch-failure toast.
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}

				}
			}
		}
	}

	/**
	 * 异步获取校车列表
	 */
	class GetSyncTask extends AsyncTask<String, Void, String> {
		/**
		 * 通过执行这个方法来执行 异步加载操作
		 */
		@Override
		protected String doInBackground(String... params) {
			// Returns the server reply, or the marker "noschool" when the account has no class
			// with a school id.
			String result;
			String school_id = getSchoolId();
			if(school_id!=null && school_id != ""){
				String url =  NetMapManager.url + NetMapManager.API_get_data;

				String request_birthdaydata = HandlerMapData.HandleGetBusData(school_id);

				result = NetMapManager.HttpGetData(url, request_birthdaydata);
			}else {
				result = "noschool";
			}

			return result;
		}

		/**
		 * 当doInBackground这个方法执行完成之后会被调用
		 */
		@Override
		protected void onPostExecute(String result) {
			if(result != "noschool"){
				// 更新校车列表，给出更新提示
				GetBusCallBack mCallBack = new Gson().fromJson(result, GetBusCallBack.class);
				if (mCallBack != null && mCallBack.status == 1) {
                    if (mCallBack.datas!=null) {
                        Log.i("busmap", "get bus message data ------------ "+mCallBack.datas);
	                    if(mCallBack.datas.size() > 0){
	                    	bus_numbers.clear();
							for (int i = 0; i < mCallBack.datas.size(); i++) {
								String bus_number = mCallBack.datas.get(i).getbus_number();
								bus_numbers.add(bus_number);
							}
	                    }
						initListView();
						ToastUtils.showLongToast(MapBusActivity.this, R.string.map_setting_get_success);
					}

				} else {
					ToastUtils.showLongToast(MapBusActivity.this, R.string.map_setting_get_fail);
				}
			}else {
				ToastUtils.showLongToast(MapBusActivity.this, "没有添加学校信息！");
			}
		}
	}

    /*
     获取默认学校ID
     */
	public String getSchoolId() {
		// Uses the school of the first class only; returns "" when the account has no classes.
		Account account = AppContext.getInstance().mAccountManager
				.getCurrentAccount();
		List<Classes> mclasses = account.classes;
		String school_id = "";
		if (mclasses != null && mclasses.size() > 0) {
			school_id = "" + mclasses.get(0).getSchool_id();
		}
		return school_id;
	}
	public int judgeTime() {
		GregorianCalendar gc = new GregorianCalendar();
		// Reads AM_PM from the device's local time: 0 for AM, 1 for PM.
		int am_pm = gc.get(GregorianCalendar.AM_PM);
		return am_pm;
	}


}
